/*
 * Shows a NativeAdItem's prebuilt view inside a full-size black frame and reports its impression
 * once. bind moves the ad view into this holder's frame, and item keeps the bound ad until
 * recycling. reportShow sends the ad's index through AdTracker and flags the item, so later shows
 * of the same ad, even in another holder, are not reported again.
 */
package com.bytedance.sdk.shortplay.detail;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.sdk.shortplay.feed.AdTracker;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeAdViewHolder extends BaseItemViewHolder {
    private NativeAdItem item;

    public NativeAdViewHolder(FrameLayout itemView) {
        super(itemView);
    }

    @Override
    public void bind(ListItem listItem, Object payload) {
        if (!(listItem instanceof NativeAdItem)) {
            // Other item kinds are ignored, and any earlier ad view and item stay in place.
            return;
        }
        if (itemView instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) itemView;
            // Clearing first keeps just one ad view in the frame when a holder is rebound.
            parent.removeAllViews();
            View content = ((NativeAdItem) listItem).view;
            // Detach the ad view from any previous container before re-adding it.
            ViewParent viewParent = content.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(content);
            }
            parent.addView(content, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        this.item = (NativeAdItem) listItem;
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        if (this.item != null) {
            this.item = null;
        }
    }

    @Override
    public void reportShow() {
        // The flag lives on the item rather than the holder, so it survives recycling and
        // rebinding.
        if (this.item != null && !this.item.reported) {
            JSONObject adInfo = new JSONObject();
            try {
                adInfo.put("index", this.item.index);
            } catch (JSONException ignored) {
            }
            AdTracker.trackNativeShow(this.item.play, adInfo);
            this.item.reported = true;
        }
    }
}
