package com.bytedance.sdk.shortplay.feed;

import E3.U_2;
import android.text.TextUtils;
import com.bumptech.glide.c_2;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import l4.G_2;
import l4.HttpClient;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's requests to the server named by ShortPlaySdk.SERVER_PROPERTY. Answers to feed
 * requests are kept and served again, marked "X-From-Cache: 1", when the server cannot be reached.
 */
public final class NetClient {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final NetClient INSTANCE = new NetClient();

    public final HttpClient httpClient = new HttpClient(new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build());
    private final Map<String, String> cache = new ConcurrentHashMap<>();

    /** The feeds whose answers are cached. */
    public enum FeedType { CATEGORY, DETAIL, LIST, SEARCH }

    /** Gets the answer as a JSONObject; returns true when the body was read. */
    public interface JsonCallback {
        boolean onResponse(G_2 response, Object body);

        void onFailure(IOException e);
    }

    /** Gets the answer as text; returns true when the body was read. */
    public interface StringCallback {
        boolean onResponse(G_2 response, Object body);

        void onFailure(IOException e);
    }

    private NetClient() {}

    public static NetClient getInstance() {
        return INSTANCE;
    }

    /** POSTs the JSON body to the server's path; feedType null means no cache. */
    public void request(String path, JSONObject body, JsonCallback callback, FeedType feedType) {
        String key = feedType == null ? null : feedType + path + body;
        StringCallback reply = new StringCallback() {
            @Override
            public boolean onResponse(G_2 response, Object text) {
                return deliver(response, (String) text, callback, key);
            }

            @Override
            public void onFailure(IOException e) {
                String cached = key == null ? null : cache.get(key);
                if (cached == null) {
                    callback.onFailure(e);
                } else {
                    Logger.log("cached answer for ", path, " after ", e);
                    deliver(new G_2(200, Headers.of("X-From-Cache", "1")), cached, callback, null);
                }
            }
        };
        String base = System.getProperty(ShortPlaySdk.SERVER_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            reply.onFailure(new IOException("no server address in " + ShortPlaySdk.SERVER_PROPERTY));
            return;
        }
        U_2 builder = new U_2();
        builder.p(base + path);
        builder.j("POST", c_2.e(body.toString(), JSON_MEDIA_TYPE));
        httpClient.b(builder.f()).a(new NetCallbackAdapter(this, reply));
    }

    private boolean deliver(G_2 response, String text, JsonCallback callback, String key) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            callback.onFailure(new IOException("answer is not a JSON object", e));
            return false;
        }
        boolean read = callback.onResponse(response, json);
        if (read && key != null) cache.put(key, text);
        return read;
    }
}
