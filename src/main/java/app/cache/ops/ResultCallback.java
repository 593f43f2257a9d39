package app.cache.ops;

import android.os.Handler;
import android.os.Looper;
import channel.CallResult;

/** Sends a value found for the other side as the reply to its call, on the main thread. */
public final class ResultCallback {
    public final int kind;
    private final CallResult result;

    public ResultCallback(int kind, CallResult result) {
        this.kind = kind;
        this.result = result;
    }

    /** Kind 5 is a localized text, which fails when there is none for the key. */
    public void onResult(String key, Object value) {
        // Posted to the main looper, so the reply goes out on the main thread whichever thread
        // found the value.
        new Handler(Looper.getMainLooper()).post(() -> {
            // For other kinds, null is passed on as a success.
            if (value == null && kind == 5) {
                result.error("NOT_FOUND", "No localized text for key: " + key, null);
            } else {
                result.success(value);
            }
        });
    }
}
