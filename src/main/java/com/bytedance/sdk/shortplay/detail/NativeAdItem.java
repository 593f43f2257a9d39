package com.bytedance.sdk.shortplay.detail;

import android.view.View;
import com.bytedance.sdk.shortplay.api.ShortPlay;

/** An ad page between the episodes of a play; its show is tracked once. */
public final class NativeAdItem implements ListItem {
    public final ShortPlay play;
    public final int index;
    public final View view;
    public boolean reported;

    public NativeAdItem(ShortPlay play, int index, View view) {
        this.play = play;
        this.index = index;
        this.view = view;
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
