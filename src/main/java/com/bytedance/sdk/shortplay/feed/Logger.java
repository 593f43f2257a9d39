/*
 * Writes debug lines under the tag "PSSDK" by joining the parts with no separator, a null part
 * showing as "null"; play errors go to the error level with their code and description.
 */
package com.bytedance.sdk.shortplay.feed;

import android.util.Log;

/** The SDK's log. */
public final class Logger {
    private static final String TAG = "PSSDK";

    private Logger() {}

    public static void log(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) line.append(part);
        Log.d(TAG, line.toString());
    }

    public static void error(com.ss.ttvideoengine.utils.Error error) {
        Log.e(TAG, "play error " + error.code + ": " + error.description);
    }
}
