/*
 * A static front that forwards each call to ShortPlaySdk or ShortPlayApi and defines the listener,
 * config and value types the host works with. Most list requests differ only in what they pass to
 * requestFilteredList: category ids, play ids, tag ids and a sort type, with null for each filter
 * left off. Results and failures come back through the listener given to each request.
 */
package com.bytedance.sdk.shortplay.api;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import com.bytedance.sdk.shortplay.detail.DetailFragment;
import com.bytedance.sdk.shortplay.feed.ShortPlayApi;
import com.bytedance.sdk.shortplay.feed.ShortPlaySdk;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The drama SDK's front: start-up, content requests and the detail page's types. */
public final class PSSDK {
    /**
     * The sort values passed to requestFilteredList: 0 for the feed, category and tag lists, 1 for
     * the popular list.
     */
    public static final int SORT_TYPE_DEFAULT = 0;
    public static final int SORT_TYPE_POPULAR = 1;

    /**
     * Not instantiable; every member is static or a nested type.
     */
    private PSSDK() {}

    /** Start-up settings of the SDK. */
    public static class Config {
        public String appId;
        /**
         * Starts as an empty, mutable list, so languages can be added before init.
         */
        public List<String> contentLanguages = new ArrayList<>();
    }

    /** Starts the SDK; requests wait for it and fail with SDK_NOT_INITIALIZED before it. */
    public static void init(Context context, Config config) {
        ShortPlaySdk.init(context, config);
    }

    /** The languages of the plays that the lists return. */
    public static void setContentLanguages(List<String> languages) {
        // Stores the caller's list itself rather than a copy.
        ShortPlaySdk.contentLanguages = languages;
    }

    public static void requestNewDrama(int index, int count, FeedListResultListener listener) {
        // Uses its own list request instead of requestFilteredList.
        ShortPlayApi.requestNewList(index, count, listener);
    }

    public static void requestPopularDrama(int index, int count, FeedListResultListener listener) {
        // Popular plays are the unfiltered list with sort type 1.
        ShortPlayApi.requestFilteredList(null, null, null, index, count, SORT_TYPE_POPULAR, listener);
    }

    public static void searchDrama(String keyword, boolean isFuzzy, int pageIndex, int pageCount,
            FeedListResultListener listener) {
        ShortPlayApi.searchShortPlays(keyword, isFuzzy, pageIndex, pageCount, listener);
    }

    public static void requestFeedList(int index, int count, FeedListResultListener listener) {
        // Differs from requestPopularDrama only in the sort type.
        ShortPlayApi.requestFilteredList(null, null, null, index, count, SORT_TYPE_DEFAULT, listener);
    }

    public static void requestFeedListByCategoryIds(List<Long> categoryIds, List<Long> shortPlayIds,
            int index, int count, FeedListResultListener listener) {
        // Either id list may be null to leave that filter off; the tag filter is null here.
        ShortPlayApi.requestFilteredList(categoryIds, shortPlayIds, null, index, count, SORT_TYPE_DEFAULT,
                listener);
    }

    public static void requestDramaByTag(long tagId, int index, int count,
            FeedListResultListener listener) {
        // Wraps the single tag id in an immutable one-element list, the third filter argument.
        ShortPlayApi.requestFilteredList(null, null, Collections.singletonList(tagId), index, count,
                SORT_TYPE_DEFAULT, listener);
    }

    public static void requestCategoryList(String language, CategoryListResultListener listener) {
        ShortPlayApi.requestCategories(language, listener);
    }

    /** The detail page of a play, for the host to add to its layout. */
    public static Fragment createDetailFragment(ShortPlay play, DetailPageConfig config,
            ShortPlayDetailPageListener listener) {
        // Creates a new fragment on every call, each holding its own play, config and listener.
        return new DetailFragment(play, config, listener);
    }

    /**
     * Reports the end of an action that returns no data: onSuccess, or onFail with the error.
     */
    public interface ActionResultListener {
        void onSuccess();

        void onFail(ErrorInfo errorInfo);
    }

    /** Receives one page of plays. */
    public interface FeedListResultListener extends ShortPlayApi.FeedCallback<ShortPlay> {}

    public interface CategoryListResultListener {
        void onFail(ErrorInfo errorInfo);

        void onSuccess(FeedListLoadResult<ShortPlay.ShortPlayCategory> result);
    }

    public static class ErrorInfo {
        /**
         * Code -2; a single shared instance, so it can be compared by reference.
         */
        public static final ErrorInfo SDK_NOT_INITIALIZED = new ErrorInfo(-2, "sdk not initialized");

        public final int code;
        public final String msg;

        public ErrorInfo(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public String toString() {
            // For example ErrorInfo{code=-2, msg='sdk not initialized'}.
            return "ErrorInfo{code=" + code + ", msg='" + msg + "'}";
        }
    }

    public static class FeedListLoadResult<T> {
        public boolean fromCache;
        public boolean hasMore;
        /**
         * Starts empty rather than null, so a page with no items can be iterated without a null
         * check.
         */
        public List<T> dataList = new ArrayList<>();
    }

    /** How the detail page looks and plays. Text keys: 2 title, 3 info. */
    public static class DetailPageConfig {
        public boolean displayProgressBar = true;
        public int videoProgressBarMarginToBottom;
        public IClickInterceptor videoClickInterceptor;
        public Drawable defaultCoverImage;
        /**
         * These four sparse arrays are keyed by the text keys named above, e.g. textColors.put(2,
         * color) for the title.
         */
        public final SparseBooleanArray textVisibility = new SparseBooleanArray();
        public final SparseIntArray textColors = new SparseIntArray();
        public final SparseIntArray textSizes = new SparseIntArray();
        public final SparseArray<Typeface> textTypeFaces = new SparseArray<>();
        public boolean playSingleItem;
        public int startPlayIndex = 1;
    }

    public enum ControlStatus { Normal, Selected }

    public enum ControlViewType { ERROR_PAGE, Like, Collect }

    public interface IClickInterceptor {
        boolean onInterceptClick();
    }

    /** A view that the host puts on the detail page. */
    public interface IControlView {
        ControlViewType getControlViewType();

        void bindItemData(Fragment fragment, ShortPlay shortPlay, int episodeIndex);
    }

    /** A control with an on/off status, such as like or collect. */
    public interface IControlStatusView extends IControlView {
        ControlStatus getCurrentStatus(ShortPlay shortPlay, int episodeIndex);

        /**
         * Gets the status before the click and returns the status the view moves to.
         */
        ControlStatus onClicked(ShortPlay shortPlay, int episodeIndex, ControlStatus previous);

        void setCurrentStatus(ShortPlay shortPlay, int episodeIndex, ControlStatus status,
                StatusExtraInfo extraInfo);
    }

    public interface IControlLoadingView {
        void startAnimating();

        void stopAnimating();
    }

    public interface ShortPlayBlockResultListener {
        void onShortPlayUnlocked();
    }

    /** The host's side of the detail page. */
    public interface ShortPlayDetailPageListener {
        boolean isNeedBlock(ShortPlay shortPlay, int episodeIndex);

        /** Asked for a blocked episode; the host calls listener.onShortPlayUnlocked() to play it. */
        void showAdIfNeed(ShortPlay shortPlay, int episodeIndex, ShortPlayBlockResultListener listener);

        void onShortPlayPlayed(ShortPlay shortPlay, int episodeIndex);

        void onVideoPlayStateChanged(ShortPlay shortPlay, int episodeIndex, int state);

        void onVideoPlayCompleted(ShortPlay shortPlay, int episodeIndex);

        void onVideoInfoFetched(ShortPlay shortPlay, int episodeIndex, VideoPlayInfo info);

        boolean onPlayFailed(ErrorInfo errorInfo);

        List<View> onObtainPlayerControlViews();

        void onVideoClick();
    }

    /** The episode that a status view shows. */
    public static class StatusExtraInfo {
        public final ShortPlay shortPlay;
        /**
         * Carries both the play and the episode, so a status view can tell which episode its
         * status belongs to.
         */
        public final EpisodeData episodeData;

        public StatusExtraInfo(ShortPlay shortPlay, EpisodeData episodeData) {
            this.shortPlay = shortPlay;
            this.episodeData = episodeData;
        }
    }

    /** What the player learnt of the video it plays. */
    public static class VideoPlayInfo {
        public final String vid;
        /**
         * Milliseconds as a long, unlike EpisodeData.duration, which is an int with no unit given.
         */
        public final long durationMs;

        public VideoPlayInfo(String vid, long durationMs) {
            this.vid = vid;
            this.durationMs = durationMs;
        }
    }
}
