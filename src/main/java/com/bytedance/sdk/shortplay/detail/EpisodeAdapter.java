/*
 * Backs a RecyclerView of one play's episodes and ad slots. loadEpisodes turns the ShortPlay into
 * ListItem entries, getItemViewType picks the holder kind, and binding hands each entry to its
 * holder. The holder bound at currentIndex becomes currentHolder, which is the only one told about
 * volume and control visibility and the one asked for playback state. currentIndex has to be set
 * before that position is bound, or no show is reported.
 */
package com.bytedance.sdk.shortplay.detail;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.shortplay.R;
import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.feed.EpisodeItem;

import java.util.ArrayList;
import java.util.List;

public final class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final PSSDK.DetailPageConfig config;
    private final DetailCallback callback;
    /**
     * In full mode, position i holds episode i+1 right after loading. In single-item mode the list
     * has exactly one entry.
     */
    public final List<ListItem> items = new ArrayList<>();
    public final List<BaseItemViewHolder> holders = new ArrayList<>();
    /**
     * -1 matches no position, so no holder becomes current until this is set.
     */
    public int currentIndex = -1;
    /**
     * Changed only by a plain bind of currentIndex. A payload bind leaves it alone.
     */
    public BaseItemViewHolder currentHolder;
    /**
     * Starts true, and setVisible forwards only real changes.
     */
    boolean visible = true;

    /**
     * A volume set while no holder is current is dropped, not stored for later.
     */
    public void setVolume(float volume) {
        if (currentHolder != null) {
            currentHolder.onVolumeChanged(volume);
        }
    }

    /**
     * Items are rebuilt without notifying observers, so a reload after attachment needs a separate
     * notify call.
     */
    public final void loadEpisodes(ShortPlay play) {
        items.clear();
        if (this.config.playSingleItem) {
            ArrayList<EpisodeData> episodes = play.episodes;
            if (episodes != null) {
                for (EpisodeData episodeData : episodes) {
                    // Only the first episode matching startPlayIndex is kept.
                    if (episodeData.index == this.config.startPlayIndex) {
                        this.items.add(new EpisodeListItem(play, episodeData));
                        break;
                    }
                }
            }
            // Fall back to a placeholder episode when the start episode is not loaded yet.
            if (items.isEmpty()) {
                this.items.add(new EpisodeListItem(play, new EpisodeData(this.config.startPlayIndex)));
            }
        } else {
            // One placeholder is made per episode from 1 to total. For example, total 3 gives
            // positions 0 to 2 for episodes 1 to 3, and a total below 1 leaves the list empty.
            for (int i = 1; i <= play.total; i++) {
                items.add(new EpisodeListItem(play, new EpisodeData(i)));
            }
            ArrayList<EpisodeData> episodes = play.episodes;
            if (episodes != null) {
                for (EpisodeData episodeData : episodes) {
                    // Loaded data replaces the placeholder at index-1. Indexes outside 1..total
                    // are skipped, and a repeated index overwrites the earlier one.
                    if (episodeData.index > 0 && episodeData.index <= items.size()) {
                        ((EpisodeListItem) items.get(episodeData.index - 1)).state.episodeData = episodeData;
                    }
                }
            }
        }
    }

    /**
     * The argument is a 1-based episode index. The search starts at index minus 1 (at 0 in
     * single-item mode), because a position is never lower than that when items hold all episodes
     * and ads. Returns -1 if no match is found or if the index is below 1.
     */
    public final int findEpisodePosition(int episodeIndex) {
        if (episodeIndex > 0) {
            for (int i = config.playSingleItem ? 0 : episodeIndex - 1; i < items.size(); i++) {
                ListItem listItem = items.get(i);
                if (listItem instanceof EpisodeListItem) {
                    // For episode 5 in full mode the scan starts at position 4 and steps past any
                    // non-episode entries.
                    if (((EpisodeListItem) listItem).state.episodeData.index == episodeIndex) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public final void setVisible(boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
            // Only a detail holder has controls, so a current ad holder ignores the change.
            if (this.currentHolder instanceof DetailViewHolder) {
                ((DetailViewHolder) this.currentHolder).setControlsVisible(visible);
            }
        }
    }

    public EpisodeAdapter(ShortPlay play, PSSDK.DetailPageConfig config, DetailCallback callback) {
        this.config = config;
        this.callback = callback;
        // Items are filled before the adapter is attached, so the first getItemCount is already
        // correct.
        loadEpisodes(play);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemViewHolder holder;
        // View type 2 is a native ad slot.
        if (viewType == 2) {
            FrameLayout itemView = new FrameLayout(parent.getContext());
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            itemView.setBackgroundColor(Color.BLACK);
            holder = new NativeAdViewHolder(itemView);
        } else {
            // Any other view type, including 1 from EpisodeListItem, gets the inflated detail
            // page.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.short_play_detail_item, parent, false);
            holder = new DetailViewHolder(view, this, config, callback);
        }
        // Holders are only ever added to this list, never removed, within this class.
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseItemViewHolder) holder, position);
    }

    private void bindHolder(BaseItemViewHolder holder, int position) {
        holder.bind(items.get(position), null);
        // Only a full bind at currentIndex counts as a show and moves currentHolder.
        if (position == currentIndex) {
            holder.reportShow();
            currentHolder = holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        BaseItemViewHolder itemHolder = (BaseItemViewHolder) holder;
        if (payloads != null && !payloads.isEmpty()) {
            // Only the first payload is passed on, and the show report and currentHolder update
            // are skipped.
            itemHolder.bind(items.get(position), payloads.get(0));
        } else {
            bindHolder(itemHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public final EpisodeItem getCurrentState() {
        // Also null when the current holder is an ad slot.
        return currentHolder != null ? currentHolder.getEpisodeState() : null;
    }
}
