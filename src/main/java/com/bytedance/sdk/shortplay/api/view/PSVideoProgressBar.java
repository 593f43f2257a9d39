/*
 * setMaxSeconds and setProgressSeconds pass seconds straight to the seek bar's max and progress,
 * so one unit of the bar is one second.
 */
package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/** The video's progress in seconds; in drag state (paused) its thumb shows. */
public class PSVideoProgressBar extends PSSeekBar {
    public PSVideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showDragState(boolean drag) {
        Drawable thumb = getThumb();
        // Alpha 255 shows the thumb fully and 0 makes it invisible; a bar without a thumb drawable
        // is left as is.
        if (thumb != null) thumb.setAlpha(drag ? 255 : 0);
    }

    public void setMaxSeconds(int seconds) {
        setMax(seconds);
    }

    public void setProgressSeconds(int seconds) {
        setProgress(seconds);
    }
}
