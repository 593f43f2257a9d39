package com.bytedance.sdk.shortplay.feed;

import android.text.TextUtils;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's requests to the server named by ShortPlaySdk.SERVER_PROPERTY. Answers to feed
 * requests are kept and served again, marked "X-From-Cache: 1", when the server cannot be reached.
 */
public final class NetClient {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final NetClient INSTANCE = new NetClient();

    public final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    /**
     * In memory only, one answer per key, and never cleared.
     */
    private final Map<String, String> cache = new ConcurrentHashMap<>();

    /** The feeds whose answers are cached. */
    public enum FeedType { CATEGORY, DETAIL, LIST, SEARCH }

    /** Gets the answer as a JSONObject; returns true when the body was read. */
    public interface JsonCallback {
        boolean onResponse(Response response, Object body);

        void onFailure(IOException e);
    }

    /** Gets the answer as text; returns true when the body was read. */
    public interface StringCallback {
        boolean onResponse(Response response, Object body);

        void onFailure(IOException e);
    }

    private NetClient() {}

    public static NetClient getInstance() {
        return INSTANCE;
    }

    /** POSTs the JSON body to the server's path; feedType null means no cache. */
    public void request(String path, JSONObject body, JsonCallback callback, FeedType feedType) {
        // The key joins feed type, path and body text, as in "LIST/list{...}". Only an identical
        // request hits the same entry.
        String key = feedType == null ? null : feedType + path + body;
        StringCallback reply = new StringCallback() {
            @Override
            public boolean onResponse(Response response, Object text) {
                return deliver(response, (String) text, callback, key);
            }

            @Override
            public void onFailure(IOException e) {
                // Any failure, including a non-2xx status or a missing server address, falls back
                // to a cached answer when there is one.
                String cached = key == null ? null : cache.get(key);
                if (cached == null) {
                    callback.onFailure(e);
                } else {
                    Logger.log("cached answer for ", path, " after ", e);
                    // The cached text goes out on a made-up 200 response marked X-From-Cache: 1.
                    // Key null keeps it from being stored again.
                    deliver(new Response.Builder().request(new Request.Builder().url("http://localhost" + path).build())
                            .protocol(Protocol.HTTP_1_1).code(200).message("OK").header("X-From-Cache", "1").build(),
                            cached, callback, null);
                }
            }
        };
        // The base address is read on every request, so a change to the property applies to the
        // next call.
        String base = System.getProperty(ShortPlaySdk.SERVER_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            reply.onFailure(new IOException("no server address in " + ShortPlaySdk.SERVER_PROPERTY));
            return;
        }
        Request.Builder builder = new Request.Builder();
        builder.url(base + path);
        builder.method("POST", RequestBody.create(body.toString(), JSON_MEDIA_TYPE));
        // enqueue answers on an OkHttp worker thread, not the main thread.
        httpClient.newCall(builder.build()).enqueue(new NetCallbackAdapter(this, reply));
    }

    private boolean deliver(Response response, String text, JsonCallback callback, String key) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            callback.onFailure(new IOException("answer is not a JSON object", e));
            return false;
        }
        boolean read = callback.onResponse(response, json);
        // Only answers that parse and that the callback reports as read are cached.
        if (read && key != null) cache.put(key, text);
        return read;
    }
}
