/*
 * Base for the detail list's holders. Each lifecycle, playback, visibility, volume and resolution
 * hook does nothing by default, so a subclass overrides only what it needs. Every subclass must
 * supply bind and reportShow.
 */
package com.bytedance.sdk.shortplay.detail;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.shortplay.feed.EpisodeItem;
import com.ss.ttvideoengine.Resolution;

public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {

    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(ListItem listItem, Object payload);

    public void onRecycled() {
    }

    public void onPositionChanged(int position) {
    }

    public void onPause() {
    }

    public boolean isPlaying() {
        return false;
    }

    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Null means the holder carries no episode, as with ad slots, and
     * EpisodeAdapter.getCurrentState passes that null on.
     */
    public EpisodeItem getEpisodeState() {
        return null;
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onVolumeChanged(float volume) {
    }

    public void onResolutionChanged(Resolution resolution) {
    }

    public abstract void reportShow();

}
