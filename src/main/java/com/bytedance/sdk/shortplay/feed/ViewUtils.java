/*
 * Converts density-independent pixels to pixels, using the system resources when the context is
 * null.
 */
package com.bytedance.sdk.shortplay.feed;

import android.content.Context;
import android.content.res.Resources;

/** View size helpers. */
public final class ViewUtils {
    private ViewUtils() {}

    public static int dpToPx(Context context, float dp) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        // For example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * res.getDisplayMetrics().density);
    }
}
