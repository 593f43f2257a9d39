/*
 * Wraps the platform seek bar listener so that callers get progress without the SeekBar argument,
 * and get this PSSeekBar itself when a touch starts and stops.
 */
package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A seek bar that tells its own listener type. */
public class PSSeekBar extends SeekBar {
    public PSSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces the platform listener set before, so only the last listener passed in
     * receives events.
     */
    public void setSeekBarChangeListener(OnSeekBarChangeListener listener) {
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // PSSeekBar.this is the same view as the seekBar argument, passed with its
                // subclass type so the listener needs no cast.
                listener.onStartTrackingTouch(PSSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(PSSeekBar.this);
            }
        });
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress, boolean fromUser);

        void onStartTrackingTouch(PSSeekBar seekBar);

        void onStopTrackingTouch(PSSeekBar seekBar);
    }
}
