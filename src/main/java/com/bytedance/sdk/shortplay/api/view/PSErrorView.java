package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Tells that the video could not be played; a tap asks to retry. */
public class PSErrorView extends TextView {
    public PSErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any click listener set before. The tap calls the listener unchecked, so it must not
     * be null.
     */
    public void setRetryClickListener(RetryClickListener listener) {
        setOnClickListener(view -> listener.onClickRetry());
    }

    public interface RetryClickListener {
        void onClickRetry();
    }
}
