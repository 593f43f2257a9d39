/*
 * Adapts an OkHttp Callback: network failures and non-2xx answers both reach onFailure, and a
 * successful body is read to text before onResponse.
 */
package com.bytedance.sdk.shortplay.feed;

import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Hands an HTTP answer to a NetClient.StringCallback: the body text, or a failure. */
final class NetCallbackAdapter implements Callback {
    private final NetClient.StringCallback callback;

    NetCallbackAdapter(NetClient client, NetClient.StringCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String text;
        // try-with-resources closes the response once its body is read, so the response handed on
        // afterwards has a consumed, closed body.
        try (Response answer = response) {
            if (!answer.isSuccessful()) throw new IOException("HTTP " + answer.code());
            text = answer.body().string();
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        }
        callback.onResponse(response, text);
    }
}
