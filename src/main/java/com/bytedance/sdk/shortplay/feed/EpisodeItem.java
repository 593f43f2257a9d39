package com.bytedance.sdk.shortplay.feed;

import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.feed.play.PlayInfo;

/** The state of one episode on the detail page. */
public class EpisodeItem {
    public final ShortPlay shortPlay;
    public EpisodeData episodeData;
    public long blockStartTime;
    public boolean refreshing;
    public boolean refreshed;
    public PlayInfo playInfo;

    /**
     * DetailFragment swaps episodeData in place when loaded data arrives, so every holder sharing
     * this item sees it.
     */
    public EpisodeItem(ShortPlay shortPlay, EpisodeData episodeData) {
        this.shortPlay = shortPlay;
        this.episodeData = episodeData;
    }

    /** True once the episode's data is loaded (a placeholder has no vid). */
    public boolean isReady() {
        return episodeData != null && episodeData.vid != null;
    }
}
