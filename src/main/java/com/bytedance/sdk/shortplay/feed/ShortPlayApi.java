/*
 * Static client for the short-play backend. The request methods queue a named task on TaskExecutor
 * and pass through runWhenSdkReady. Only when that gate succeeds do they build a JSON body from
 * buildBaseParams plus their own fields and send it through NetClient to a /ps/shortplay/ path.
 * Each response handler reads code and message and treats a non-zero code as a failure, given both
 * to the caller and to AdTracker.reportApiError. Otherwise the handler turns the payload into
 * plays, episode items, categories or behavior entries before calling the caller's success method.
 * Transport and parse errors reach the caller with code -1, and the language helpers fall back to
 * the device default language when none is given.
 */
package com.bytedance.sdk.shortplay.feed;

import android.text.TextUtils;

import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShortPlayApi {
    /**
     * Orders episode data ascending by index: indexes 3 and 7 give 3 - 7 = -4, so index 3 sorts
     * first. It holds no state, so this single instance is shared by every sort.
     */
    private static final Comparator<EpisodeData> EPISODE_INDEX_COMPARATOR = new Comparator<EpisodeData>() {
        @Override
        public final int compare(EpisodeData first, EpisodeData second) {
            return first.index - second.index;
        }
    };
    /**
     * Same ascending index order for EpisodeItem, read through each item's episodeData, which must
     * therefore be non-null for every item being sorted.
     */
    private static final Comparator<EpisodeItem> ITEM_INDEX_COMPARATOR = new Comparator<EpisodeItem>() {
        @Override
        public final int compare(EpisodeItem first, EpisodeItem second) {
            return first.episodeData.index - second.episodeData.index;
        }
    };

    /**
     * Like and collect state for one episode, built by requestBehavior. The collect fields come
     * from the play-level info and are the same for every episode of that play. The like fields
     * are filled per episode and stay 0 and false when the response has no like info.
     */
    public static final class EpisodeBehavior {
        public int collectCount;
        public boolean collected;
        public final String episodeId;
        public int likeCount;
        public boolean liked;
        public String vid;

        public EpisodeBehavior(String vid, String episodeId, int collectCount, boolean collected) {
            this.vid = vid;
            this.episodeId = episodeId;
            this.collectCount = collectCount;
            this.collected = collected;
        }
    }

    /**
     * Result sink for the list and detail requests: failures carry an ErrorInfo, successes a
     * FeedListLoadResult whose dataList holds T items.
     */
    public interface FeedCallback<T> {
        void onFail(PSSDK.ErrorInfo errorInfo);

        void onSuccess(PSSDK.FeedListLoadResult<T> feedListLoadResult);
    }

    /**
     * Starts every request body with package name, APK signature and user id. The puts run in
     * order inside one try, so an exception from one getter drops that key and every key after it.
     * For example, if getApkSign throws, both apk_sign and user_id are missing, yet the request
     * still goes out.
     */
    public static JSONObject buildBaseParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("package_name", ShortPlaySdk.getAppContext().getPackageName());
            params.put("apk_sign", DeviceInfo.getApkSign());
            params.put("user_id", DeviceInfo.getUserId());
        } catch (Exception e) {
        }
        // The object is returned even when partly filled; each caller adds its own keys on top of
        // it.
        return params;
    }

    /**
     * Exposes the shared comparator so response handlers can sort in place with Collections.sort.
     */
    public static Comparator<EpisodeData> getEpisodeComparator() {
        return EPISODE_INDEX_COMPARATOR;
    }

    public static Comparator<EpisodeItem> getItemComparator() {
        return ITEM_INDEX_COMPARATOR;
    }

    /**
     * Wraps one language in a JSON array that holds exactly one entry. It is the given language
     * when non-empty, otherwise the device default, so a null or empty argument still yields a
     * usable display_languages value.
     */
    public static JSONArray toLanguageArray(String language) {
        JSONArray array = new JSONArray();
        if (!TextUtils.isEmpty(language)) {
            array.put(language);
        }
        if (array.length() == 0) {
            array.put(DeviceInfo.getDefaultLanguage());
        }
        return array;
    }

    /**
     * Sends a collect (operate 1) or uncollect (operate 2) for a whole short play. The listener
     * may be null, and every notification checks for it. A gate failure is forwarded unchanged, a
     * transport error becomes code -1, and a non-zero server code reaches the caller with the
     * server's own code and message.
     */
    public static void reportCollect(final long shortPlayId, final boolean collect, final PSSDK.ActionResultListener actionResultListener) {
        TaskExecutor.execute(new TaskExecutor.NamedTask("reportCollect") {
            @Override
            public final void run() {
                // Nothing is built or sent unless the gate reports success, so with an
                // uninitialized SDK the caller only sees the gate's ErrorInfo.
                ShortPlayApi.runWhenSdkReady(new PSSDK.ActionResultListener() {
                    @Override
                    public final void onFail(PSSDK.ErrorInfo errorInfo) {
                        if (actionResultListener != null) {
                            actionResultListener.onFail(errorInfo);
                        }
                    }

                    @Override
                    public final void onSuccess() {
                        JSONObject params = ShortPlayApi.buildBaseParams();
                        try {
                            params.put("shortplay_id", shortPlayId);
                            // The server takes 1 for collect and 2 for removal rather than a
                            // boolean.
                            params.put("operate", collect ? 1 : 2);
                        } catch (JSONException ignored) {
                        }
                        // The trailing null is the feed type argument, the same value
                        // requestEpisodeList passes when useCache is false; the feed requests pass
                        // a FeedType here instead.
                        NetClient.getInstance().request("/ps/shortplay/collect", params, new NetClient.JsonCallback() {
                            @Override
                            public final boolean onResponse(Response response, Object body) {
                                return parseResponse(response, (JSONObject) body);
                            }

                            @Override
                            public final void onFailure(IOException e) {
                                if (actionResultListener != null) {
                                    actionResultListener.onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                }
                            }

                            private boolean parseResponse(Response response, JSONObject json) {
                                try {
                                    // optInt defaults a missing code to 0, so a body without code
                                    // counts as success here, unlike the feed handlers that use
                                    // getInt.
                                    int code = json.optInt("code");
                                    String message = json.optString("message");
                                    Logger.log("collect.logId=", json.optString("req_id"));
                                    // A non-zero code is both reported to AdTracker with the raw
                                    // response and passed to the caller.
                                    if (code != 0) {
                                        AdTracker.reportApiError(response, code, message);
                                        if (actionResultListener != null) {
                                            actionResultListener.onFail(new PSSDK.ErrorInfo(code, message));
                                        }
                                    } else {
                                        if (actionResultListener != null) {
                                            actionResultListener.onSuccess();
                                        }
                                    }
                                    return true;
                                } catch (Exception e) {
                                    Logger.log("parse response exception", e);
                                    return false;
                                }
                            }
                        }, null);
                    }
                });
            }
        });
    }

    /**
     * Same flow as reportCollect, but per episode: the body carries both shortplay_id and
     * episode_id, and operate is 1 for like and 2 for unlike. The listener may be null and is
     * checked before every call.
     */
    public static void reportLike(final long shortPlayId, final long episodeId, final boolean like, final PSSDK.ActionResultListener actionResultListener) {
        TaskExecutor.execute(new TaskExecutor.NamedTask("reportLike") {
            @Override
            public final void run() {
                ShortPlayApi.runWhenSdkReady(new PSSDK.ActionResultListener() {
                    @Override
                    public final void onFail(PSSDK.ErrorInfo errorInfo) {
                        if (actionResultListener != null) {
                            actionResultListener.onFail(errorInfo);
                        }
                    }

                    @Override
                    public final void onSuccess() {
                        JSONObject params = ShortPlayApi.buildBaseParams();
                        try {
                            params.put("shortplay_id", shortPlayId);
                            params.put("episode_id", episodeId);
                            // 1 marks a like and 2 its removal, mirroring the collect encoding.
                            params.put("operate", like ? 1 : 2);
                        } catch (JSONException ignored) {
                        }
                        NetClient.getInstance().request("/ps/shortplay/like", params, new NetClient.JsonCallback() {
                            @Override
                            public final boolean onResponse(Response response, Object body) {
                                return parseResponse(response, (JSONObject) body);
                            }

                            @Override
                            public final void onFailure(IOException e) {
                                if (actionResultListener != null) {
                                    actionResultListener.onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                }
                            }

                            private boolean parseResponse(Response response, JSONObject json) {
                                try {
                                    int code = json.optInt("code");
                                    String message = json.optString("message");
                                    Logger.log("like.logId=", json.optString("req_id"));
                                    if (code != 0) {
                                        AdTracker.reportApiError(response, code, message);
                                        if (actionResultListener != null) {
                                            actionResultListener.onFail(new PSSDK.ErrorInfo(code, message));
                                        }
                                    } else {
                                        if (actionResultListener != null) {
                                            actionResultListener.onSuccess();
                                        }
                                    }
                                    return true;
                                } catch (Exception e) {
                                    Logger.log("parse response exception", e);
                                    return false;
                                }
                            }
                        }, null);
                    }
                });
            }
        });
    }

    /**
     * Queues a RefreshPlayUrlTask. Its RefreshCallback stores new play info on the item and clears
     * its refreshing flag, so the caller learns the outcome only through the listener, which may
     * be null.
     */
    public static void refreshPlayUrl(EpisodeItem episodeItem, PSSDK.ActionResultListener actionResultListener) {
        TaskExecutor.execute(new RefreshPlayUrlTask("ref_pla_tok", episodeItem, actionResultListener));
    }

    /**
     * Fetches like and collect state for the given vids and returns a map keyed by vid joined with
     * episode_id. behaviorCallback must be non-null, since no call here checks it.
     */
    public static void requestBehavior(final List<String> vids, final BehaviorCallback<HashMap<String, EpisodeBehavior>> behaviorCallback) {
        // This check runs on the calling thread before any task is queued, so without a user id
        // onFailure can fire before requestBehavior returns.
        if (TextUtils.isEmpty(DeviceInfo.getUserId())) {
            behaviorCallback.onFailure();
            return;
        }
        TaskExecutor.execute(new TaskExecutor.NamedTask("req_behavior") {
            @Override
            public final void run() {
                ShortPlayApi.runWhenSdkReady(new PSSDK.ActionResultListener() {
                    @Override
                    public final void onFail(PSSDK.ErrorInfo errorInfo) {
                        Logger.log("req fail ".concat(String.valueOf(errorInfo)));
                        behaviorCallback.onFailure();
                    }

                    @Override
                    public final void onSuccess() {
                        JSONObject params = ShortPlayApi.buildBaseParams();
                        try {
                            // Null or empty vids become null, and org.json's put with a null value
                            // removes the key, so the body then has no vids field at all.
                            params.put("vids", ShortPlayApi.toJsonArrayOrNull(vids));
                        } catch (JSONException ignored) {
                        }
                        NetClient.getInstance().request("/ps/shortplay/behavior", params, new NetClient.JsonCallback() {
                            @Override
                            public final boolean onResponse(Response response, Object body) {
                                return parseResponse(response, (JSONObject) body);
                            }

                            @Override
                            public final void onFailure(IOException e) {
                                Logger.log("behavior req fail", e);
                                // Transport errors take the same route as gate errors: logged as
                                // req fail, then onFailure with no details.
                                onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                            }

                            private boolean parseResponse(Response response, JSONObject json) {
                                HashMap<String, EpisodeBehavior> behaviors = new HashMap<>();
                                try {
                                    // getInt and getString throw when code or message is absent,
                                    // which the catch below turns into a -1 failure.
                                    int code = json.getInt("code");
                                    String message = json.getString("message");
                                    Logger.log("behavior.reqId = ", json.optString("req_id"));
                                    if (code != 0) {
                                        onFail(new PSSDK.ErrorInfo(code, message));
                                        AdTracker.reportApiError(response, code, message);
                                        return false;
                                    }
                                    // A missing data array is not an error: the caller gets an
                                    // empty map.
                                    JSONArray data = json.optJSONArray("data");
                                    if (data != null) {
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject play = data.getJSONObject(i);
                                            JSONArray episodes = play.getJSONArray("episodes");
                                            JSONObject totalCollectInfo = play.optJSONObject("total_collect_info");
                                            // Collect totals belong to the play and are copied
                                            // into every episode of it; absent info counts as 0.
                                            int collectCount = totalCollectInfo != null ? totalCollectInfo.optInt("count") : 0;
                                            JSONObject userCollectInfo = play.optJSONObject("user_collect_info");
                                            // Collected only when user_collect_info.count is
                                            // exactly 1; any other value, or no object at all,
                                            // reads as false.
                                            boolean collected = userCollectInfo != null && userCollectInfo.optInt("count") == 1;
                                            for (int j = 0; j < episodes.length(); j++) {
                                                JSONObject episode = episodes.getJSONObject(j);
                                                EpisodeBehavior episodeBehavior = new EpisodeBehavior(episode.getString("vid"), episode.getString("episode_id"), collectCount, collected);
                                                // The key joins vid and episode id with no
                                                // separator, e.g. "v1" and "23" give "v123". A later
                                                // entry with the same key replaces the earlier one.
                                                behaviors.put(episodeBehavior.vid + episodeBehavior.episodeId, episodeBehavior);
                                                JSONObject totalLikeInfo = episode.optJSONObject("total_like_info");
                                                if (totalLikeInfo != null) {
                                                    // The like fields are set after the put; this works
                                                    // because the map holds the same object.
                                                    episodeBehavior.likeCount = totalLikeInfo.optInt("count");
                                                }
                                                JSONObject userLikeInfo = episode.optJSONObject("user_like_info");
                                                if (userLikeInfo != null) {
                                                    episodeBehavior.liked = userLikeInfo.optInt("count") == 1;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.log("parse response exception", e);
                                    onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                    return false;
                                }
                                // Success is called outside the try, so an exception thrown from
                                // the caller's onSuccess is not reported back as a parse failure.
                                behaviorCallback.onSuccess(behaviors);
                                return true;
                            }
                        }, null);
                    }
                });
            }
        });
    }

    /**
     * Loads the category list in the given language, or in the device default when the language is
     * null or empty. The listener must be non-null. The request passes FeedType.CATEGORY to
     * NetClient, and the result's fromCache records whether the response came marked as cached.
     */
    public static void requestCategories(final String language, final PSSDK.CategoryListResultListener categoryListResultListener) {
        TaskExecutor.execute(new TaskExecutor.NamedTask("req_cate_list") {
            @Override
            public final void run() {
                ShortPlayApi.runWhenSdkReady(new PSSDK.ActionResultListener() {
                    @Override
                    public final void onFail(PSSDK.ErrorInfo errorInfo) {
                        categoryListResultListener.onFail(errorInfo);
                    }

                    @Override
                    public final void onSuccess() {
                        JSONObject params = ShortPlayApi.buildBaseParams();
                        try {
                            String lang = language;
                            if (TextUtils.isEmpty(lang)) {
                                lang = DeviceInfo.getDefaultLanguage();
                            }
                            params.put("lang", lang);
                        } catch (JSONException ignored) {
                        }
                        NetClient.getInstance().request("/ps/shortplay/category", params, new NetClient.JsonCallback() {
                            @Override
                            public final boolean onResponse(Response response, Object body) {
                                return parseResponse(response, (JSONObject) body);
                            }

                            @Override
                            public final void onFailure(IOException e) {
                                categoryListResultListener.onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                            }

                            private boolean parseResponse(Response response, JSONObject json) {
                                PSSDK.FeedListLoadResult feedListLoadResult = new PSSDK.FeedListLoadResult();
                                // fromCache is true only for the exact header value "1"; a null
                                // response or a missing header gives false.
                                feedListLoadResult.fromCache = "1".equals(response == null ? null : response.header("X-From-Cache"));
                                try {
                                    int code = json.getInt("code");
                                    String message = json.getString("message");
                                    Logger.log("category.reqId = ", json.optString("req_id"));
                                    if (code != 0) {
                                        categoryListResultListener.onFail(new PSSDK.ErrorInfo(code, message));
                                        AdTracker.reportApiError(response, code, message);
                                        return false;
                                    }
                                    // category_list is required: getJSONArray throws when it is
                                    // missing, failing the whole request with -1, while an empty
                                    // array gives an empty result.
                                    JSONArray categories = json.getJSONArray("category_list");
                                    for (int i = 0; i < categories.length(); i++) {
                                        feedListLoadResult.dataList.add(new ShortPlay.ShortPlayCategory(categories.getJSONObject(i)));
                                    }
                                } catch (Exception e) {
                                    Logger.log("parse response exception", e);
                                    categoryListResultListener.onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                    return false;
                                }
                                categoryListResultListener.onSuccess(feedListLoadResult);
                                return true;
                            }
                        }, NetClient.FeedType.CATEGORY);
                    }
                });
            }
        });
    }

    /**
     * Loads count episodes of one play starting at index and wraps each in an EpisodeItem sorted
     * by episode index. As a side effect, it updates the collect total and flag on the ShortPlay
     * object passed in. Unlike the list requests, it checks neither index, count nor a null
     * callback. useCache selects FeedType.DETAIL, and false passes null.
     */
    public static void requestEpisodeList(final ShortPlay shortPlay, final int index, final int count, final FeedCallback<EpisodeItem> feedCallback, final boolean useCache) {
        TaskExecutor.execute(new TaskExecutor.NamedTask("req_epi_list") {
            @Override
            public final void run() {
                ShortPlayApi.runWhenSdkReady(new PSSDK.ActionResultListener() {
                    @Override
                    public final void onFail(PSSDK.ErrorInfo errorInfo) {
                        feedCallback.onFail(errorInfo);
                    }

                    @Override
                    public final void onSuccess() {
                        JSONObject params = ShortPlayApi.buildBaseParams();
                        try {
                            params.put("shortplay_id", shortPlay.id);
                            params.put("index", index);
                            params.put("count", count);
                            // display_languages uses the play's own language, falling back to the
                            // device default when that is empty.
                            params.put("display_languages", ShortPlayApi.toLanguageArray(shortPlay.language));
                        } catch (JSONException ignored) {
                        }
                        NetClient.getInstance().request("/ps/shortplay/detail", params, new NetClient.JsonCallback() {
                            @Override
                            public final boolean onResponse(Response response, Object body) {
                                return parseResponse(response, (JSONObject) body);
                            }

                            @Override
                            public final void onFailure(IOException e) {
                                feedCallback.onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                            }

                            private boolean parseResponse(Response response, JSONObject json) {
                                PSSDK.FeedListLoadResult feedListLoadResult = new PSSDK.FeedListLoadResult();
                                feedListLoadResult.fromCache = "1".equals(response == null ? null : response.header("X-From-Cache"));
                                try {
                                    int code = json.getInt("code");
                                    String message = json.getString("message");
                                    Logger.log("detail.reqId = ", json.optString("req_id"));
                                    if (code != 0) {
                                        feedCallback.onFail(new PSSDK.ErrorInfo(code, message));
                                        AdTracker.reportApiError(response, code, message);
                                        return false;
                                    }
                                    // data is required (getJSONObject throws without it), while
                                    // country, collect info and episodes are all optional.
                                    JSONObject data = json.getJSONObject("data");
                                    String country = data.optString("country");
                                    // Both collect fields on the shared ShortPlay are reset before
                                    // parsing. A response without collect info therefore clears
                                    // earlier values rather than keeping them, and a missing
                                    // count, read as -1, leaves the reset value too.
                                    shortPlay.totalCollectCount = 0;
                                    JSONObject totalCollectInfo = data.optJSONObject("total_collect_info");
                                    if (totalCollectInfo != null) {
                                        int collectCount = totalCollectInfo.optInt("count", -1);
                                        if (collectCount >= 0) {
                                            shortPlay.totalCollectCount = collectCount;
                                        }
                                    }
                                    shortPlay.isCollected = false;
                                    JSONObject userCollectInfo = data.optJSONObject("user_collect_info");
                                    if (userCollectInfo != null) {
                                        int userCollectCount = userCollectInfo.optInt("count", -1);
                                        if (userCollectCount >= 0) {
                                            // Only a count of exactly 1 means collected; 0 or 2
                                            // both give false.
                                            shortPlay.isCollected = userCollectCount == 1;
                                        }
                                    }
                                    JSONArray episodes = data.optJSONArray("episodes");
                                    if (episodes != null) {
                                        for (int i = 0; i < episodes.length(); i++) {
                                            // Every item gets the response-level country, which
                                            // optString makes an empty string when the field is
                                            // absent.
                                            EpisodeItem episodeItem = new EpisodeItem(shortPlay, new EpisodeData(episodes.getJSONObject(i), country));
                                            feedListLoadResult.dataList.add(episodeItem);
                                        }
                                    }
                                    // Sorted by episode index whatever the server order, so the
                                    // first item holds the lowest index received.
                                    Collections.sort(feedListLoadResult.dataList, ShortPlayApi.getItemComparator());
                                } catch (Exception e) {
                                    Logger.log("parse response exception", e);
                                    feedCallback.onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                    return false;
                                }
                                feedCallback.onSuccess(feedListLoadResult);
                                return true;
                            }
                        }, useCache ? NetClient.FeedType.DETAIL : null);
                    }
                });
            }
        });
    }

    /**
     * Pages through plays filtered by categories, play ids and tags, with sortType passed through
     * unchanged. pageIndex and pageSize must be at least 1, and a bad value is reported to the
     * callback on the calling thread. Empty filter lists are left out of the body, and a null
     * callback means nothing is sent.
     */
    public static void requestFilteredList(final List<Long> categoryIds, final List<Long> shortPlayIds, final List<Long> tagIds, final int pageIndex, final int pageSize, final int sortType, final FeedCallback<ShortPlay> feedCallback) {
        // Checks run in this order: index, then size, then callback. So with pageIndex 0 and a
        // null callback the method returns without a callback or a log line.
        if (pageIndex <= 0) {
            if (feedCallback != null) {
                feedCallback.onFail(new PSSDK.ErrorInfo(-1, "index should be great than 0"));
            }
        } else if (pageSize <= 0) {
            if (feedCallback != null) {
                feedCallback.onFail(new PSSDK.ErrorInfo(-1, "count should be great than 0"));
            }
        } else if (feedCallback == null) {
            Logger.log("request feed list cancelled by listener is null");
        } else {
            TaskExecutor.execute(new TaskExecutor.NamedTask("req_feed_list") {
                @Override
                public final void run() {
                    ShortPlayApi.runWhenSdkReady(new PSSDK.ActionResultListener() {
                        @Override
                        public final void onFail(PSSDK.ErrorInfo errorInfo) {
                            Logger.log("req fail ".concat(String.valueOf(errorInfo)));
                            feedCallback.onFail(errorInfo);
                        }

                        @Override
                        public final void onSuccess() {
                            JSONObject params = ShortPlayApi.buildBaseParams();
                            try {
                                params.put("category_ids", ShortPlayApi.toJsonArrayOrNull(categoryIds));
                                params.put("shortplay_ids", ShortPlayApi.toJsonArrayOrNull(shortPlayIds));
                                // The language filter comes from the SDK-wide contentLanguages
                                // setting, not from a parameter.
                                params.put("display_languages", ShortPlayApi.toLanguageArray(ShortPlaySdk.contentLanguages));
                                params.put("page", pageIndex);
                                params.put("page_size", pageSize);
                                params.put("sort_type", sortType);
                                params.put("tag_list", ShortPlayApi.toJsonArrayOrNull(tagIds));
                                // Taken from AdTracker's static sessionId at the moment the body
                                // is built.
                                params.put("session_id", AdTracker.sessionId);
                            } catch (JSONException ignored) {
                            }
                            NetClient.getInstance().request("/ps/shortplay/list", params, new NetClient.JsonCallback() {
                                @Override
                                public final boolean onResponse(Response response, Object body) {
                                    return parseResponse(response, (JSONObject) body);
                                }

                                @Override
                                public final void onFailure(IOException e) {
                                    Logger.log("list req fail", e);
                                    // Transport errors reuse the gate's onFail, so they are logged
                                    // twice, once with the exception and once as req fail, before
                                    // reaching the caller.
                                    onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                }

                                private boolean parseResponse(Response response, JSONObject json) {
                                    PSSDK.FeedListLoadResult feedListLoadResult;
                                    try {
                                        int code = json.getInt("code");
                                        String message = json.getString("message");
                                        Logger.log("list.reqId = ", json.optString("req_id"));
                                        if (code != 0) {
                                            onFail(new PSSDK.ErrorInfo(code, message));
                                            AdTracker.reportApiError(response, code, message);
                                            return false;
                                        }
                                        feedListLoadResult = new PSSDK.FeedListLoadResult();
                                        // has_more is mandatory: a response without it fails with
                                        // -1 even when data is present.
                                        feedListLoadResult.hasMore = json.getBoolean("has_more");
                                        String country = json.optString("country");
                                        json.optLong("play_url_expire_time");
                                        JSONArray data = json.optJSONArray("data");
                                        if (data != null) {
                                            for (int i = 0; i < data.length(); i++) {
                                                // Each play's episodes are sorted ascending by index
                                                // before the play is added, so callers can walk them
                                                // in order.
                                                ShortPlay play = ShortPlay.createFromJSON(country, data.getJSONObject(i));
                                                Collections.sort(play.episodes, ShortPlayApi.getEpisodeComparator());
                                                feedListLoadResult.dataList.add(play);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.log("parse response exception", e);
                                        onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                        return false;
                                    }
                                    feedCallback.onSuccess(feedListLoadResult);
                                    return true;
                                }
                            }, NetClient.FeedType.LIST);
                        }
                    });
                }
            });
        }
    }

    /**
     * Same validation, parsing and FeedType.LIST as requestFilteredList, but filtered only by
     * content language and paging, against the new_list path.
     */
    public static void requestNewList(final int pageIndex, final int pageSize, final FeedCallback<ShortPlay> feedCallback) {
        if (pageIndex <= 0) {
            if (feedCallback != null) {
                feedCallback.onFail(new PSSDK.ErrorInfo(-1, "index should be great than 0"));
            }
        } else if (pageSize <= 0) {
            if (feedCallback != null) {
                feedCallback.onFail(new PSSDK.ErrorInfo(-1, "count should be great than 0"));
            }
        } else if (feedCallback == null) {
            Logger.log("request feed list cancelled by listener is null");
        } else {
            TaskExecutor.execute(new TaskExecutor.NamedTask("req_feed_list") {
                @Override
                public final void run() {
                    ShortPlayApi.runWhenSdkReady(new PSSDK.ActionResultListener() {
                        @Override
                        public final void onFail(PSSDK.ErrorInfo errorInfo) {
                            Logger.log("req fail ".concat(String.valueOf(errorInfo)));
                            feedCallback.onFail(errorInfo);
                        }

                        @Override
                        public final void onSuccess() {
                            JSONObject params = ShortPlayApi.buildBaseParams();
                            try {
                                params.put("display_languages", ShortPlayApi.toLanguageArray(ShortPlaySdk.contentLanguages));
                                params.put("page", pageIndex);
                                params.put("page_size", pageSize);
                            } catch (JSONException ignored) {
                            }
                            NetClient.getInstance().request("/ps/shortplay/new_list", params, new NetClient.JsonCallback() {
                                @Override
                                public final boolean onResponse(Response response, Object body) {
                                    return parseResponse(response, (JSONObject) body);
                                }

                                @Override
                                public final void onFailure(IOException e) {
                                    Logger.log("new_list req fail", e);
                                    onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                }

                                private boolean parseResponse(Response response, JSONObject json) {
                                    PSSDK.FeedListLoadResult feedListLoadResult;
                                    try {
                                        int code = json.getInt("code");
                                        String message = json.getString("message");
                                        Logger.log("new_list.reqId = ", json.optString("req_id"));
                                        if (code != 0) {
                                            onFail(new PSSDK.ErrorInfo(code, message));
                                            AdTracker.reportApiError(response, code, message);
                                            return false;
                                        }
                                        feedListLoadResult = new PSSDK.FeedListLoadResult();
                                        // As in the filtered list, a missing has_more makes the
                                        // whole page fail.
                                        feedListLoadResult.hasMore = json.getBoolean("has_more");
                                        String country = json.optString("country");
                                        json.optLong("play_url_expire_time");
                                        JSONArray data = json.optJSONArray("data");
                                        if (data != null) {
                                            for (int i = 0; i < data.length(); i++) {
                                                ShortPlay play = ShortPlay.createFromJSON(country, data.getJSONObject(i));
                                                Collections.sort(play.episodes, ShortPlayApi.getEpisodeComparator());
                                                feedListLoadResult.dataList.add(play);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.log("parse response exception", e);
                                        onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                        return false;
                                    }
                                    feedCallback.onSuccess(feedListLoadResult);
                                    return true;
                                }
                            }, NetClient.FeedType.LIST);
                        }
                    });
                }
            });
        }
    }

    /**
     * Gate used by the request methods. Init state 0 fails at once with SDK_NOT_INITIALIZED on the
     * calling thread. Any other state hands the listener, wrapped in SdkReadyListener, to
     * ShortPlaySdk.addInitListener.
     */
    public static void runWhenSdkReady(PSSDK.ActionResultListener actionResultListener) {
        if (ShortPlaySdk.getInitState() == 0) {
            actionResultListener.onFail(PSSDK.ErrorInfo.SDK_NOT_INITIALIZED);
        } else {
            ShortPlaySdk.addInitListener(new SdkReadyListener(actionResultListener));
        }
    }

    /**
     * Searches plays by keyword with paging. The null callback is checked first and only logs;
     * then keyword, pageIndex and pageSize each fail on the calling thread in that order. Results
     * are parsed like the list pages and sent with FeedType.SEARCH.
     */
    public static void searchShortPlays(final String keyword, final boolean isFuzzy, final int pageIndex, final int pageSize, final FeedCallback<ShortPlay> feedCallback) {
        if (feedCallback == null) {
            Logger.log("search cancelled by listener is null");
        } else if (TextUtils.isEmpty(keyword)) {
            feedCallback.onFail(new PSSDK.ErrorInfo(-1, "keyword is invalid"));
        } else if (pageIndex <= 0) {
            feedCallback.onFail(new PSSDK.ErrorInfo(-1, "pageIndex should be great than 0"));
        } else if (pageSize <= 0) {
            feedCallback.onFail(new PSSDK.ErrorInfo(-1, "pageSize should be great than 0"));
        } else {
            TaskExecutor.execute(new TaskExecutor.NamedTask("search") {
                @Override
                public final void run() {
                    ShortPlayApi.runWhenSdkReady(new PSSDK.ActionResultListener() {
                        @Override
                        public final void onFail(PSSDK.ErrorInfo errorInfo) {
                            Logger.log("req fail ".concat(String.valueOf(errorInfo)));
                            feedCallback.onFail(errorInfo);
                        }

                        @Override
                        public final void onSuccess() {
                            JSONObject params = ShortPlayApi.buildBaseParams();
                            try {
                                params.put("query", keyword);
                                // is_fuzzy is 1 for a fuzzy search and 2 otherwise, in the same
                                // two-value style as operate.
                                params.put("is_fuzzy", isFuzzy ? 1 : 2);
                                params.put("display_languages", ShortPlayApi.toLanguageArray(ShortPlaySdk.contentLanguages));
                                params.put("page", pageIndex);
                                params.put("page_size", pageSize);
                            } catch (JSONException ignored) {
                            }
                            NetClient.getInstance().request("/ps/shortplay/search", params, new NetClient.JsonCallback() {
                                @Override
                                public final boolean onResponse(Response response, Object body) {
                                    return parseResponse(response, (JSONObject) body);
                                }

                                @Override
                                public final void onFailure(IOException e) {
                                    Logger.log("search req fail", e);
                                    onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                }

                                private boolean parseResponse(Response response, JSONObject json) {
                                    PSSDK.FeedListLoadResult feedListLoadResult;
                                    try {
                                        int code = json.getInt("code");
                                        String message = json.getString("message");
                                        Logger.log("search.reqId = ", json.optString("req_id"));
                                        if (code != 0) {
                                            onFail(new PSSDK.ErrorInfo(code, message));
                                            AdTracker.reportApiError(response, code, message);
                                            return false;
                                        }
                                        feedListLoadResult = new PSSDK.FeedListLoadResult();
                                        feedListLoadResult.hasMore = json.getBoolean("has_more");
                                        String country = json.optString("country");
                                        json.optLong("play_url_expire_time");
                                        JSONArray data = json.optJSONArray("data");
                                        if (data != null) {
                                            for (int i = 0; i < data.length(); i++) {
                                                ShortPlay play = ShortPlay.createFromJSON(country, data.getJSONObject(i));
                                                Collections.sort(play.episodes, ShortPlayApi.getEpisodeComparator());
                                                feedListLoadResult.dataList.add(play);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.log("parse response exception", e);
                                        onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                        return false;
                                    }
                                    feedCallback.onSuccess(feedListLoadResult);
                                    return true;
                                }
                            }, NetClient.FeedType.SEARCH);
                        }
                    });
                }
            });
        }
    }

    /**
     * Copies the list's elements in order into a JSONArray, so Long ids stay numbers. A null or
     * empty list returns null, which makes the caller's put drop the key.
     */
    public static JSONArray toJsonArrayOrNull(List list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            array.put(it.next());
        }
        return array;
    }

    /**
     * Copies each language as given without filtering. The device default is added only when
     * nothing was copied, so ["en","fr"] stays two entries while null or an empty list gives just
     * the default.
     */
    public static JSONArray toLanguageArray(List<String> languages) {
        JSONArray array = new JSONArray();
        if (languages != null) {
            for (String language : languages) {
                array.put(language);
            }
        }
        if (array.length() == 0) {
            array.put(DeviceInfo.getDefaultLanguage());
        }
        return array;
    }

    // Fire-and-forget POST of the JSON body to the given URL; the response is ignored.
    public static void postJson(JSONObject json, String url) {
        // Builds the request by hand on NetClient's httpClient, so no base params, path prefix or
        // code handling are added.
        NetClient netClient = NetClient.getInstance();
        String body = json.toString();
        NetClient.StringCallback callback = new NetClient.StringCallback() {
            @Override
            public final void onFailure(IOException e) {
            }

            @Override
            public final boolean onResponse(Response response, Object text) {
                return false;
            }
        };
        Request.Builder builder = new Request.Builder();
        // The url must be a full http or https address; OkHttp's Request.Builder.url throws
        // IllegalArgumentException on the calling thread otherwise.
        builder.url(url);
        builder.method("POST", RequestBody.create(body, NetClient.JSON_MEDIA_TYPE));
        Request request = builder.build();
        // enqueue runs the call on OkHttp's own dispatcher, so postJson returns at once;
        // NetCallbackAdapter links the result to the empty callback above.
        netClient.httpClient.newCall(request).enqueue(new NetCallbackAdapter(netClient, callback));
    }

    /**
     * Result sink for requestBehavior. onFailure carries no error detail, so on its paths the code
     * and message appear only in the log lines written before it is called.
     */
    public interface BehaviorCallback<T> {
        void onFailure();

        void onSuccess(T t);
    }
}
