/*
 * Hosts a play's episode pages in a RecyclerView that moves one page per fling, with the adapter's
 * currentIndex as the page shown. showPage changes the page and, for a loaded episode, fetches its
 * like and collect state; loadEpisode fetches episode data in batches and rebinds the matching
 * pages. Both network answers are posted to the main thread by onMain before they touch the
 * adapter. Lifecycle calls are passed to the adapter's holders, and each
 * PSSDK.ShortPlayDetailPageListener call goes to the host's listener unchanged.
 */
package com.bytedance.sdk.shortplay.detail;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.PSSDK.ErrorInfo;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.feed.EpisodeItem;
import com.bytedance.sdk.shortplay.feed.ShortPlayApi;
import com.bytedance.sdk.shortplay.feed.TaskExecutor;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A play's detail page: its episodes in a pager, one page at a time. It drives the holders'
 * lifecycle, loads the data of episodes that are not ready and hands the host's listener on.
 */
public class DetailFragment extends Fragment implements DetailCallback {
    /**
     * Number of episodes requested per loadEpisode call, starting at the requested episode's
     * index.
     */
    private static final int LOAD_COUNT = 10;
    private final ShortPlay play;
    private final PSSDK.DetailPageConfig config;
    private final PSSDK.ShortPlayDetailPageListener listener;
    EpisodeAdapter adapter;
    RecyclerView pager;
    /**
     * Set in onResume and cleared in onPause; together with isHidden it decides isPageVisible.
     */
    private boolean resumed;

    public DetailFragment(ShortPlay play, PSSDK.DetailPageConfig config,
            PSSDK.ShortPlayDetailPageListener listener) {
        this.play = play;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        pager = new RecyclerView(inflater.getContext());
        pager.setBackgroundColor(Color.BLACK);
        adapter = new EpisodeAdapter(play, config, this);
        pager.setAdapter(adapter);
        // Each holder the RecyclerView recycles gets onRecycled; the cast relies on the adapter
        // creating only BaseItemViewHolder instances.
        pager.setRecyclerListener(holder -> ((BaseItemViewHolder) holder).onRecycled());
        pager.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // A fling moves exactly one page whatever its speed: positive velocityY goes
                // forward, zero or negative goes back, e.g. from page 3 to 4 or to 2. Returning
                // true stops the default fling scroll.
                showPage(adapter.currentIndex + (velocityY > 0 ? 1 : -1));
                return true;
            }
        });
        // A negative position from findEpisodePosition, which episodesLoaded also treats as no
        // page, falls back to the first page.
        showPage(Math.max(0, adapter.findEpisodePosition(config.startPlayIndex)));
        return pager;
    }

    /** Makes position the adapter's current page, so that binding it reports the show. */
    void showPage(int position) {
        // Out-of-range positions are dropped, which stops flings past the first or last page; the
        // current page is dropped so its behavior is not fetched again.
        if (position < 0 || position >= adapter.getItemCount() || position == adapter.currentIndex) {
            return;
        }
        adapter.currentIndex = position;
        // With currentHolder null, onResume and onHiddenChanged have nothing to call until the new
        // page's holder takes that role.
        adapter.currentHolder = null;
        pager.scrollToPosition(position);
        requestBehavior(position);
    }

    /** Asks the server for the like and collect state of the episode at position, then shows it. */
    private void requestBehavior(int position) {
        ListItem listItem = adapter.items.get(position);
        // Ad pages and episodes whose data has not loaded have no vid to ask about, so nothing is
        // sent.
        if (!(listItem instanceof EpisodeListItem) || !((EpisodeListItem) listItem).state.isReady()) {
            return;
        }
        EpisodeItem item = ((EpisodeListItem) listItem).state;
        ShortPlayApi.requestBehavior(Collections.singletonList(item.episodeData.vid),
                new ShortPlayApi.BehaviorCallback<HashMap<String, ShortPlayApi.EpisodeBehavior>>() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(HashMap<String, ShortPlayApi.EpisodeBehavior> behaviors) {
                        // The answer map is keyed by vid and episode id joined as strings, e.g.
                        // vid "v1" and id 7 give "v17"; an answer without that key is ignored.
                        ShortPlayApi.EpisodeBehavior behavior = behaviors.get(item.episodeData.vid + item.episodeData.id);
                        if (behavior != null) onMain(() -> behaviorLoaded(item, position, behavior));
                    }
                });
    }

    /** Puts the behavior into the page's data and refreshes that page's controls. */
    private void behaviorLoaded(EpisodeItem item, int position, ShortPlayApi.EpisodeBehavior behavior) {
        // The answer can arrive after the view is destroyed; with no view the result is dropped.
        if (getView() == null) return;
        item.episodeData.isLiked = behavior.liked;
        item.episodeData.totalLikeCount = behavior.likeCount;
        item.shortPlay.isCollected = behavior.collected;
        item.shortPlay.totalCollectCount = behavior.collectCount;
        // Passing behavior as the payload lets the adapter rebind only part of that page instead
        // of all of it.
        adapter.notifyItemChanged(position, behavior);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Only the page shown resumes; the other holders stay paused.
        if (adapter.currentHolder != null) adapter.currentHolder.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Every holder is paused, not only the current one, so no off-screen page keeps playing.
        for (BaseItemViewHolder holder : adapter.holders) holder.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        for (BaseItemViewHolder holder : adapter.holders) holder.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        BaseItemViewHolder holder = adapter.currentHolder;
        if (holder == null) return;
        holder.onVisibilityChanged(!hidden);
        if (!hidden) holder.reportShow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (BaseItemViewHolder holder : adapter.holders) {
            holder.onDestroy();
            // Each holder the adapter still tracks gets both calls, since the view goes away
            // without the RecyclerView recycling them.
            holder.onRecycled();
        }
    }

    @Override
    public boolean isPageVisible() {
        // True only between onResume and onPause while the fragment is not hidden.
        return resumed && !isHidden();
    }

    @Override
    public void loadEpisode(EpisodeItem item) {
        ShortPlayApi.requestEpisodeList(item.shortPlay, item.episodeData.index, LOAD_COUNT,
                new ShortPlayApi.FeedCallback<EpisodeItem>() {
                    @Override
                    public void onFail(ErrorInfo error) {
                        onMain(() -> episodeFailed(item, error));
                    }

                    @Override
                    public void onSuccess(PSSDK.FeedListLoadResult<EpisodeItem> result) {
                        // Each loaded episode fills its own page, so one request can make up to
                        // LOAD_COUNT pages ready.
                        onMain(() -> episodesLoaded(result.dataList));
                    }
                }, true);
    }

    /**
     * Behavior updates, loaded episodes and failures are all posted through TaskExecutor.runOnMain
     * under the one task name "episodes_loaded".
     */
    private static void onMain(Runnable work) {
        TaskExecutor.runOnMain(new TaskExecutor.NamedTask("episodes_loaded") {
            @Override
            public void run() {
                work.run();
            }
        });
    }

    /** Puts the data into the pages' items and rebinds them; the current one then plays. */
    private void episodesLoaded(List<EpisodeItem> loaded) {
        for (EpisodeItem item : loaded) {
            int position = adapter.findEpisodePosition(item.episodeData.index);
            // Loaded episodes that have no page in the adapter are skipped.
            if (position < 0) continue;
            ((EpisodeListItem) adapter.items.get(position)).state.episodeData = item.episodeData;
            adapter.notifyItemChanged(position);
        }
    }

    private void episodeFailed(EpisodeItem item, ErrorInfo error) {
        int position = adapter.findEpisodePosition(item.episodeData.index);
        // When the page is off screen no holder is found, and only the listener hears of the
        // error.
        RecyclerView.ViewHolder holder = pager.findViewHolderForAdapterPosition(position);
        if (holder instanceof DetailViewHolder) ((DetailViewHolder) holder).showError();
        listener.onPlayFailed(error);
    }

    @Override
    public void requestUnlock(EpisodeItem item, PSSDK.ShortPlayBlockResultListener unlock) {
        // The host's listener receives the unlock listener and reports the block result through
        // it.
        listener.showAdIfNeed(item.shortPlay, item.episodeData.index, unlock);
    }

    @Override
    public String getVideoId() {
        EpisodeItem item = adapter.getCurrentState();
        // Before any page is current this returns "", and getDuration returns 0.
        return item != null ? item.episodeData.vid : "";
    }

    @Override
    public int getDuration() {
        EpisodeItem item = adapter.getCurrentState();
        return item != null ? item.episodeData.duration : 0;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public boolean isNeedBlock(ShortPlay shortPlay, int episodeIndex) {
        return listener.isNeedBlock(shortPlay, episodeIndex);
    }

    @Override
    public void showAdIfNeed(ShortPlay shortPlay, int episodeIndex,
            PSSDK.ShortPlayBlockResultListener unlock) {
        listener.showAdIfNeed(shortPlay, episodeIndex, unlock);
    }

    @Override
    public void onShortPlayPlayed(ShortPlay shortPlay, int episodeIndex) {
        listener.onShortPlayPlayed(shortPlay, episodeIndex);
    }

    @Override
    public void onVideoPlayStateChanged(ShortPlay shortPlay, int episodeIndex, int state) {
        listener.onVideoPlayStateChanged(shortPlay, episodeIndex, state);
    }

    @Override
    public void onVideoPlayCompleted(ShortPlay shortPlay, int episodeIndex) {
        listener.onVideoPlayCompleted(shortPlay, episodeIndex);
    }

    @Override
    public void onVideoInfoFetched(ShortPlay shortPlay, int episodeIndex,
            PSSDK.VideoPlayInfo info) {
        listener.onVideoInfoFetched(shortPlay, episodeIndex, info);
    }

    @Override
    public boolean onPlayFailed(ErrorInfo errorInfo) {
        return listener.onPlayFailed(errorInfo);
    }

    @Override
    public List<View> onObtainPlayerControlViews() {
        return listener.onObtainPlayerControlViews();
    }

    @Override
    public void onVideoClick() {
        listener.onVideoClick();
    }
}
