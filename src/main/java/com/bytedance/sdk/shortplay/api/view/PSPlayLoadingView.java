package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The spinner shown while a video loads. */
public class PSPlayLoadingView extends ProgressBar {
    /**
     * Takes the constructor that layout inflation uses; no other is declared.
     */
    public PSPlayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
