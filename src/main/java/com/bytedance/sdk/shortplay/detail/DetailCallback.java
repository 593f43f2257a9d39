package com.bytedance.sdk.shortplay.detail;

import android.app.Fragment;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.feed.EpisodeItem;

/** What the detail page's holders ask of the page that hosts them. */
public interface DetailCallback extends PSSDK.ShortPlayDetailPageListener {
    /**
     * DetailFragment answers true only while resumed and not hidden.
     */
    boolean isPageVisible();

    /** Fetches the episode's data and rebinds its page. */
    void loadEpisode(EpisodeItem item);

    /**
     * The host decides on the unlock; the listener hears the result.
     */
    void requestUnlock(EpisodeItem item, PSSDK.ShortPlayBlockResultListener listener);

    /** The video id of the page shown. */
    String getVideoId();

    /** The length in seconds of the episode shown. */
    int getDuration();

    Fragment getFragment();
}
