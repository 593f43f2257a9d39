/*
 * Wraps a play and one of its episodes in a replaceable EpisodeItem state, and reports view type
 * 1, which EpisodeAdapter turns into a detail page holder.
 */
package com.bytedance.sdk.shortplay.detail;

import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.feed.EpisodeItem;

public final class EpisodeListItem implements ListItem {
    public EpisodeItem state;

    public EpisodeListItem(ShortPlay play, EpisodeData episodeData) {
        this.state = new EpisodeItem(play, episodeData);
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
