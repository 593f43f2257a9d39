package com.bytedance.sdk.shortplay.feed;

import E3.U_2;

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

import l4.D_2;
import l4.G_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShortPlayApi {
    /**
     * Orders episodes by their index field, ascending, so that a play's episodes appear in
     * playback order.
     */
    private static final Comparator<EpisodeData> EPISODE_INDEX_COMPARATOR = new Comparator() {
        @Override
        public final int compare(Object obj, Object obj2) {
            EpisodeData episodeData = (EpisodeData) obj;
            EpisodeData episodeData2 = (EpisodeData) obj2;
            // Subtraction of two episode indexes gives ascending order; it could overflow only if
            // indexes were near the int limits, which episode numbers are not expected to be.
            return episodeData.index - episodeData2.index;
        }
    };
    /**
     * Same ordering as EPISODE_INDEX_COMPARATOR, applied through the EpisodeData held by each
     * EpisodeItem.
     */
    private static final Comparator<EpisodeItem> ITEM_INDEX_COMPARATOR = new Comparator() {
        @Override
        public final int compare(Object obj, Object obj2) {
            EpisodeItem episodeItem = (EpisodeItem) obj;
            EpisodeItem episodeItem2 = (EpisodeItem) obj2;
            return episodeItem.episodeData.index - episodeItem2.episodeData.index;
        }
    };

    /**
     * Per-episode like and collect state parsed from the behavior response; collect figures are
     * copied from the play level to every episode of that play.
     */
    public static final class EpisodeBehavior {
        public int collectCount;
        public boolean collected;
        public final String episodeId;
        public int likeCount;
        public boolean liked;
        public String vid;

        public EpisodeBehavior(String str, String str2, int i, boolean z) {
            this.vid = str;
            this.episodeId = str2;
            this.collectCount = i;
            this.collected = z;
        }
    }

    public interface FeedCallback<T> {
        void onFail(PSSDK.ErrorInfo errorInfo);

        void onSuccess(PSSDK.FeedListLoadResult<T> feedListLoadResult);
    }

    /**
     * Every request body starts from these three fields; a failure while filling them is
     * swallowed, so the caller may get a partly filled or empty object rather than an exception.
     */
    public static JSONObject buildBaseParams() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("package_name", ShortPlaySdk.getAppContext().getPackageName());
            jSONObject.put("apk_sign", DeviceInfo.getApkSign());
            jSONObject.put("user_id", DeviceInfo.getUserId());
        } catch (Exception e) {
        }
        return jSONObject;
    }

    public static Comparator getEpisodeComparator() {
        return EPISODE_INDEX_COMPARATOR;
    }

    public static Comparator getItemComparator() {
        return ITEM_INDEX_COMPARATOR;
    }

    /**
     * Always returns a one-element array: the given language, or the device default when the
     * string is null or empty.
     */
    public static JSONArray toLanguageArray(String str) {
        JSONArray jSONArray = new JSONArray();
        if (!TextUtils.isEmpty(str)) {
            jSONArray.put(str);
        }
        if (jSONArray.length() == 0) {
            jSONArray.put(DeviceInfo.getDefaultLanguage());
        }
        return jSONArray;
    }

    /**
     * Sends collect (operate 1) or un-collect (operate 2) for a play; the listener may be null and
     * is then simply not told.
     */
    public static void reportCollect(final long j, final boolean z, final PSSDK.ActionResultListener actionResultListener) {
        TaskExecutor.execute(new TaskExecutor.NamedTask("reportCollect") {
            @Override
            public final void run() {
                ShortPlayApi.runWhenSdkReady(new PSSDK.ActionResultListener() {
                    @Override
                    public final void onFail(PSSDK.ErrorInfo errorInfo) {
                        PSSDK.ActionResultListener actionResultListener2 = actionResultListener;
                        if (actionResultListener2 != null) {
                            actionResultListener2.onFail(errorInfo);
                        }
                    }

                    @Override
                    public final void onSuccess() {
                        JSONObject buildBaseParams = ShortPlayApi.buildBaseParams();
                        try {
                            buildBaseParams.put("shortplay_id", j);
                            // The server uses 1 and 2 here, not 1 and 0, so false must map to 2.
                            buildBaseParams.put("operate", z ? 1 : 2);
                        } catch (JSONException unused) {
                        }
                        NetClient.getInstance().request("/ps/shortplay/collect", buildBaseParams, new NetClient.JsonCallback() {
                            @Override
                            public final boolean onResponse(G_2 response, Object obj) {
                                return parseResponse(response, (JSONObject) obj);
                            }

                            @Override
                            public final void onFailure(IOException iOException) {
                                PSSDK.ActionResultListener actionResultListener2 = actionResultListener;
                                if (actionResultListener2 != null) {
                                    actionResultListener2.onFail(new PSSDK.ErrorInfo(-1, iOException.getMessage()));
                                }
                            }

                            // Any non-zero code counts as failure and is also reported to
                            // AdTracker; returning false only when the body itself cannot be read.
                            private boolean parseResponse(G_2 response, JSONObject jSONObject) {
                                try {
                                    int optInt = jSONObject.optInt("code");
                                    String optString = jSONObject.optString("message");
                                    Logger.log("collect.logId=", jSONObject.optString("req_id"));
                                    if (optInt != 0) {
                                        AdTracker.reportApiError(response, optInt, optString);
                                        PSSDK.ActionResultListener actionResultListener2 = actionResultListener;
                                        if (actionResultListener2 != null) {
                                            actionResultListener2.onFail(new PSSDK.ErrorInfo(optInt, optString));
                                        }
                                    } else {
                                        PSSDK.ActionResultListener actionResultListener3 = actionResultListener;
                                        if (actionResultListener3 != null) {
                                            actionResultListener3.onSuccess();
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
     * Like (1) or unlike (2) for one episode of a play; same flow and null-listener rule as
     * reportCollect.
     */
    public static void reportLike(final long j, final long j2, final boolean z, final PSSDK.ActionResultListener actionResultListener) {
        TaskExecutor.execute(new TaskExecutor.NamedTask("reportLike") {
            @Override
            public final void run() {
                ShortPlayApi.runWhenSdkReady(new PSSDK.ActionResultListener() {
                    @Override
                    public final void onFail(PSSDK.ErrorInfo errorInfo) {
                        PSSDK.ActionResultListener actionResultListener2 = actionResultListener;
                        if (actionResultListener2 != null) {
                            actionResultListener2.onFail(errorInfo);
                        }
                    }

                    @Override
                    public final void onSuccess() {
                        JSONObject buildBaseParams = ShortPlayApi.buildBaseParams();
                        try {
                            buildBaseParams.put("shortplay_id", j);
                            buildBaseParams.put("episode_id", j2);
                            buildBaseParams.put("operate", z ? 1 : 2);
                        } catch (JSONException unused) {
                        }
                        NetClient.getInstance().request("/ps/shortplay/like", buildBaseParams, new NetClient.JsonCallback() {
                            @Override
                            public final boolean onResponse(G_2 response, Object obj) {
                                return parseResponse(response, (JSONObject) obj);
                            }

                            @Override
                            public final void onFailure(IOException iOException) {
                                PSSDK.ActionResultListener actionResultListener2 = actionResultListener;
                                if (actionResultListener2 != null) {
                                    actionResultListener2.onFail(new PSSDK.ErrorInfo(-1, iOException.getMessage()));
                                }
                            }

                            // Same handling as the collect response: non-zero code fails and is
                            // reported, true is returned once the body was read.
                            private boolean parseResponse(G_2 response, JSONObject jSONObject) {
                                try {
                                    int optInt = jSONObject.optInt("code");
                                    String optString = jSONObject.optString("message");
                                    Logger.log("like.logId=", jSONObject.optString("req_id"));
                                    if (optInt != 0) {
                                        AdTracker.reportApiError(response, optInt, optString);
                                        PSSDK.ActionResultListener actionResultListener2 = actionResultListener;
                                        if (actionResultListener2 != null) {
                                            actionResultListener2.onFail(new PSSDK.ErrorInfo(optInt, optString));
                                        }
                                    } else {
                                        PSSDK.ActionResultListener actionResultListener3 = actionResultListener;
                                        if (actionResultListener3 != null) {
                                            actionResultListener3.onSuccess();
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

    public static void refreshPlayUrl(EpisodeItem episodeItem, PSSDK.ActionResultListener actionResultListener) {
        TaskExecutor.execute(new RefreshPlayUrlTask("ref_pla_tok", episodeItem, actionResultListener));
    }

    /**
     * Fetches like and collect state for the given vids and returns it keyed by vid concatenated
     * with episode id.
     */
    public static void requestBehavior(final List<String> list, final BehaviorCallback<HashMap<String, EpisodeBehavior>> behaviorCallback) {
        // Without a user id the request is not sent; the callback fails at once on the calling
        // thread, not on the executor.
        if (TextUtils.isEmpty(DeviceInfo.getUserId())) {
            final PSSDK.ErrorInfo errorInfo = new PSSDK.ErrorInfo(-1, "user id is empty");
            behaviorCallback.onFailure();
            return;
        }
        TaskExecutor.execute(new TaskExecutor.NamedTask("req_behavior") {
            @Override
            public final void run() {
                ShortPlayApi.runWhenSdkReady(new PSSDK.ActionResultListener() {
                    @Override
                    public final void onFail(PSSDK.ErrorInfo errorInfo2) {
                        Logger.log("req fail ".concat(String.valueOf(errorInfo2)));
                        behaviorCallback.onFailure();
                    }

                    @Override
                    public final void onSuccess() {
                        JSONObject buildBaseParams = ShortPlayApi.buildBaseParams();
                        try {
                            // An empty or null list puts null, which JSONObject.put treats as
                            // removing the key, so "vids" is then omitted.
                            buildBaseParams.put("vids", ShortPlayApi.toJsonArrayOrNull(list));
                        } catch (JSONException unused) {
                        }
                        NetClient.getInstance().request("/ps/shortplay/behavior", buildBaseParams, new NetClient.JsonCallback() {
                            @Override
                            public final boolean onResponse(G_2 response, Object obj) {
                                return parseResponse(response, (JSONObject) obj);
                            }

                            @Override
                            public final void onFailure(IOException iOException) {
                                Logger.log("behavior req fail", iOException);
                                // Routes network failure through the ready-listener's onFail so it
                                // is logged and the callback is told once.
                                onFail(new PSSDK.ErrorInfo(-1, iOException.getMessage()));
                            }

                            private boolean parseResponse(G_2 response, JSONObject jSONObject) {
                                HashMap hashMap = new HashMap();
                                try {
                                    // getInt and getString throw when code or message is missing,
                                    // turning a malformed body into a failure.
                                    int i = jSONObject.getInt("code");
                                    String string = jSONObject.getString("message");
                                    Logger.log("behavior.reqId = ", jSONObject.optString("req_id"));
                                    if (i != 0) {
                                        onFail(new PSSDK.ErrorInfo(i, string));
                                        AdTracker.reportApiError(response, i, string);
                                        return false;
                                    }
                                    JSONArray optJSONArray = jSONObject.optJSONArray("data");
                                    if (optJSONArray != null) {
                                        for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                                            JSONObject jSONObject2 = optJSONArray.getJSONObject(i2);
                                            JSONArray jSONArray = jSONObject2.getJSONArray("episodes");
                                            JSONObject optJSONObject = jSONObject2.optJSONObject("total_collect_info");
                                            // Missing collect info leaves a count of 0 and
                                            // collected false.
                                            int optInt = optJSONObject != null ? optJSONObject.optInt("count") : 0;
                                            JSONObject optJSONObject2 = jSONObject2.optJSONObject("user_collect_info");
                                            // Only a count of exactly 1 means the user has
                                            // collected this play.
                                            boolean z = optJSONObject2 != null && optJSONObject2.optInt("count") == 1;
                                            for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                                                JSONObject jSONObject3 = jSONArray.getJSONObject(i3);
                                                EpisodeBehavior episodeBehavior = new EpisodeBehavior(jSONObject3.getString("vid"), jSONObject3.getString("episode_id"), optInt, z);
                                                // The key is a plain concatenation with no
                                                // separator, e.g. vid "ab" plus id "12" gives
                                                // "ab12"; a duplicate key keeps the later entry.
                                                hashMap.put(episodeBehavior.vid + episodeBehavior.episodeId, episodeBehavior);
                                                JSONObject optJSONObject3 = jSONObject3.optJSONObject("total_like_info");
                                                if (optJSONObject3 != null) {
                                                    episodeBehavior.likeCount = optJSONObject3.optInt("count");
                                                }
                                                JSONObject optJSONObject4 = jSONObject3.optJSONObject("user_like_info");
                                                if (optJSONObject4 != null) {
                                                    // As with collect, liked is true only when the
                                                    // user's count is exactly 1.
                                                    episodeBehavior.liked = optJSONObject4.optInt("count") == 1;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.log("parse response exception", e);
                                    onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                    return false;
                                }
                                // Reached only when the whole body parsed; any exception above
                                // fails without a partial map.
                                behaviorCallback.onSuccess((HashMap<String, EpisodeBehavior>) hashMap);
                                return true;
                            }
                        }, null);
                    }
                });
            }
        });
    }

    /**
     * Loads the category list for a language, falling back to the device default when none is
     * given.
     */
    public static void requestCategories(final String str, final PSSDK.CategoryListResultListener categoryListResultListener) {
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
                        JSONObject buildBaseParams = ShortPlayApi.buildBaseParams();
                        try {
                            String str2 = str;
                            if (TextUtils.isEmpty(str2)) {
                                str2 = DeviceInfo.getDefaultLanguage();
                            }
                            buildBaseParams.put("lang", str2);
                        } catch (JSONException unused) {
                        }
                        NetClient.getInstance().request("/ps/shortplay/category", buildBaseParams, new NetClient.JsonCallback() {
                            @Override
                            public final boolean onResponse(G_2 response, Object obj) {
                                return parseResponse(response, (JSONObject) obj);
                            }

                            @Override
                            public final void onFailure(IOException iOException) {
                                categoryListResultListener.onFail(new PSSDK.ErrorInfo(-1, iOException.getMessage()));
                            }

                            private boolean parseResponse(G_2 response, JSONObject jSONObject) {
                                PSSDK.FeedListLoadResult feedListLoadResult = new PSSDK.FeedListLoadResult();
                                // The cache flag is read from the response header before the body
                                // so it is set even though parsing may fail later.
                                feedListLoadResult.fromCache = "1".equals(G_2.a(response, "X-From-Cache"));
                                try {
                                    int i = jSONObject.getInt("code");
                                    String string = jSONObject.getString("message");
                                    Logger.log("category.reqId = ", jSONObject.optString("req_id"));
                                    if (i != 0) {
                                        categoryListResultListener.onFail(new PSSDK.ErrorInfo(i, string));
                                        AdTracker.reportApiError(response, i, string);
                                        return false;
                                    }
                                    JSONArray jSONArray = jSONObject.getJSONArray("category_list");
                                    for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                                        feedListLoadResult.dataList.add(new ShortPlay.ShortPlayCategory(jSONArray.getJSONObject(i2)));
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
     * Loads count episodes of a play starting at index; the play object itself is updated with
     * collect totals from the response.
     */
    public static void requestEpisodeList(final ShortPlay shortPlay, final int i, final int i2, final FeedCallback<EpisodeItem> feedCallback, final boolean z) {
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
                        JSONObject buildBaseParams = ShortPlayApi.buildBaseParams();
                        try {
                            buildBaseParams.put("shortplay_id", shortPlay.id);
                            buildBaseParams.put("index", i);
                            buildBaseParams.put("count", i2);
                            buildBaseParams.put("display_languages", ShortPlayApi.toLanguageArray(shortPlay.language));
                        } catch (JSONException unused) {
                        }
                        NetClient.getInstance().request("/ps/shortplay/detail", buildBaseParams, new NetClient.JsonCallback() {
                            @Override
                            public final boolean onResponse(G_2 response, Object obj) {
                                return parseResponse(response, (JSONObject) obj);
                            }

                            @Override
                            public final void onFailure(IOException iOException) {
                                feedCallback.onFail(new PSSDK.ErrorInfo(-1, iOException.getMessage()));
                            }

                            private boolean parseResponse(G_2 response, JSONObject jSONObject) {
                                PSSDK.FeedListLoadResult feedListLoadResult = new PSSDK.FeedListLoadResult();
                                feedListLoadResult.fromCache = "1".equals(G_2.a(response, "X-From-Cache"));
                                try {
                                    int i3 = jSONObject.getInt("code");
                                    String string = jSONObject.getString("message");
                                    Logger.log("detail.reqId = ", jSONObject.optString("req_id"));
                                    if (i3 != 0) {
                                        feedCallback.onFail(new PSSDK.ErrorInfo(i3, string));
                                        AdTracker.reportApiError(response, i3, string);
                                        return false;
                                    }
                                    JSONObject jSONObject2 = jSONObject.getJSONObject("data");
                                    String str = jSONObject2.optString("country");
                                    ShortPlay shortPlay2 = shortPlay;
                                    // Reset first so a missing or negative count leaves 0 rather
                                    // than a stale value from an earlier load.
                                    shortPlay2.totalCollectCount = 0;
                                    JSONObject optJSONObject = jSONObject2.optJSONObject("total_collect_info");
                                    if (optJSONObject != null) {
                                        // -1 as default marks a missing count, so only values of 0
                                        // or more replace the reset value.
                                        int optInt = optJSONObject.optInt("count", -1);
                                        if (optInt >= 0) {
                                            shortPlay2.totalCollectCount = optInt;
                                        }
                                    }
                                    // Reset so a missing or negative user count leaves the play
                                    // marked not collected.
                                    shortPlay2.isCollected = false;
                                    JSONObject optJSONObject2 = jSONObject2.optJSONObject("user_collect_info");
                                    if (optJSONObject2 != null) {
                                        int optInt2 = optJSONObject2.optInt("count", -1);
                                        if (optInt2 >= 0) {
                                            shortPlay2.isCollected = optInt2 == 1;
                                        }
                                    }
                                    JSONArray optJSONArray = jSONObject2.optJSONArray("episodes");
                                    if (optJSONArray != null) {
                                        for (int i4 = 0; i4 < optJSONArray.length(); i4++) {
                                            EpisodeItem episodeItem = new EpisodeItem(shortPlay, new EpisodeData(optJSONArray.getJSONObject(i4), str));
                                            feedListLoadResult.dataList.add(episodeItem);
                                        }
                                    }
                                    // Episodes are sorted by index, since the server order is not
                                    // relied on.
                                    Collections.sort(feedListLoadResult.dataList, ShortPlayApi.getItemComparator());
                                } catch (Exception e) {
                                    Logger.log("parse response exception", e);
                                    feedCallback.onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                    return false;
                                }
                                feedCallback.onSuccess(feedListLoadResult);
                                return true;
                            }
                        }, z ? NetClient.FeedType.DETAIL : null);
                    }
                });
            }
        });
    }

    /**
     * Paged play list filtered by categories, plays and tags; page and page size must be at least
     * 1, and a null callback stops the request.
     */
    public static void requestFilteredList(final List<Long> list, final List<Long> list2, final List<Long> list3, final int i, final int i2, final int i3, final FeedCallback<ShortPlay> feedCallback) {
        if (i <= 0) {
            if (feedCallback != null) {
                feedCallback.onFail(new PSSDK.ErrorInfo(-1, "index should be great than 0"));
            }
        } else if (i2 <= 0) {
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
                            JSONObject buildBaseParams = ShortPlayApi.buildBaseParams();
                            try {
                                // Empty or null filter lists become null, so those keys are left
                                // out of the body rather than sent empty.
                                buildBaseParams.put("category_ids", ShortPlayApi.toJsonArrayOrNull(list));
                                buildBaseParams.put("shortplay_ids", ShortPlayApi.toJsonArrayOrNull(list2));
                                buildBaseParams.put("display_languages", ShortPlayApi.toLanguageArray(ShortPlaySdk.tags));
                                buildBaseParams.put("page", i);
                                buildBaseParams.put("page_size", i2);
                                buildBaseParams.put("sort_type", i3);
                                buildBaseParams.put("tag_list", ShortPlayApi.toJsonArrayOrNull(list3));
                                buildBaseParams.put("session_id", AdTracker.sessionId);
                            } catch (JSONException unused) {
                            }
                            NetClient.getInstance().request("/ps/shortplay/list", buildBaseParams, new NetClient.JsonCallback() {
                                @Override
                                public final boolean onResponse(G_2 response, Object obj) {
                                    return parseResponse(response, (JSONObject) obj);
                                }

                                @Override
                                public final void onFailure(IOException iOException) {
                                    Logger.log("list req fail", iOException);
                                    onFail(new PSSDK.ErrorInfo(-1, iOException.getMessage()));
                                }

                                private boolean parseResponse(G_2 response, JSONObject jSONObject) {
                                    PSSDK.FeedListLoadResult feedListLoadResult;
                                    try {
                                        int i4 = jSONObject.getInt("code");
                                        String string = jSONObject.getString("message");
                                        Logger.log("list.reqId = ", jSONObject.optString("req_id"));
                                        if (i4 != 0) {
                                            onFail(new PSSDK.ErrorInfo(i4, string));
                                            AdTracker.reportApiError(response, i4, string);
                                            return false;
                                        }
                                        feedListLoadResult = new PSSDK.FeedListLoadResult();
                                        // getBoolean throws when has_more is missing, making the
                                        // whole response a failure.
                                        feedListLoadResult.hasMore = jSONObject.getBoolean("has_more");
                                        String optString = jSONObject.optString("country");
                                        // The expiry value is read but not kept.
                                        jSONObject.optLong("play_url_expire_time");
                                        JSONArray optJSONArray = jSONObject.optJSONArray("data");
                                        if (optJSONArray != null) {
                                            for (int i5 = 0; i5 < optJSONArray.length(); i5++) {
                                                ShortPlay createFromJSON = ShortPlay.createFromJSON(optString, optJSONArray.getJSONObject(i5));
                                                // Each play's episodes are sorted by index before
                                                // the play is handed out.
                                                Collections.sort(createFromJSON.episodes, ShortPlayApi.getEpisodeComparator());
                                                feedListLoadResult.dataList.add(createFromJSON);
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
     * Paged list of new plays; same argument checks and response handling as requestFilteredList.
     */
    public static void requestNewList(final int i, final int i2, final FeedCallback<ShortPlay> feedCallback) {
        if (i <= 0) {
            if (feedCallback != null) {
                feedCallback.onFail(new PSSDK.ErrorInfo(-1, "index should be great than 0"));
            }
        } else if (i2 <= 0) {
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
                            JSONObject buildBaseParams = ShortPlayApi.buildBaseParams();
                            try {
                                buildBaseParams.put("display_languages", ShortPlayApi.toLanguageArray(ShortPlaySdk.tags));
                                buildBaseParams.put("page", i);
                                buildBaseParams.put("page_size", i2);
                            } catch (JSONException unused) {
                            }
                            NetClient.getInstance().request("/ps/shortplay/new_list", buildBaseParams, new NetClient.JsonCallback() {
                                @Override
                                public final boolean onResponse(G_2 response, Object obj) {
                                    return parseResponse(response, (JSONObject) obj);
                                }

                                @Override
                                public final void onFailure(IOException iOException) {
                                    Logger.log("new_list req fail", iOException);
                                    onFail(new PSSDK.ErrorInfo(-1, iOException.getMessage()));
                                }

                                private boolean parseResponse(G_2 response, JSONObject jSONObject) {
                                    PSSDK.FeedListLoadResult feedListLoadResult;
                                    try {
                                        int i3 = jSONObject.getInt("code");
                                        String string = jSONObject.getString("message");
                                        Logger.log("new_list.reqId = ", jSONObject.optString("req_id"));
                                        if (i3 != 0) {
                                            onFail(new PSSDK.ErrorInfo(i3, string));
                                            AdTracker.reportApiError(response, i3, string);
                                            return false;
                                        }
                                        feedListLoadResult = new PSSDK.FeedListLoadResult();
                                        feedListLoadResult.hasMore = jSONObject.getBoolean("has_more");
                                        String optString = jSONObject.optString("country");
                                        jSONObject.optLong("play_url_expire_time");
                                        JSONArray optJSONArray = jSONObject.optJSONArray("data");
                                        if (optJSONArray != null) {
                                            for (int i4 = 0; i4 < optJSONArray.length(); i4++) {
                                                ShortPlay createFromJSON = ShortPlay.createFromJSON(optString, optJSONArray.getJSONObject(i4));
                                                Collections.sort(createFromJSON.episodes, ShortPlayApi.getEpisodeComparator());
                                                feedListLoadResult.dataList.add(createFromJSON);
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
     * Init state 0 fails at once with SDK_NOT_INITIALIZED; any other state defers to
     * SdkReadyListener, which decides when the listener runs.
     */
    public static void runWhenSdkReady(PSSDK.ActionResultListener actionResultListener) {
        if (ShortPlaySdk.getInitState() == 0) {
            actionResultListener.onFail(PSSDK.ErrorInfo.SDK_NOT_INITIALIZED);
        } else {
            ShortPlaySdk.addInitListener(new SdkReadyListener(actionResultListener));
        }
    }

    /**
     * Checks run in order: null callback, empty keyword, page index, page size; the first failing
     * one stops the request.
     */
    public static void searchShortPlays(final String str, final boolean z, final int i, final int i2, final FeedCallback<ShortPlay> feedCallback) {
        if (feedCallback == null) {
            Logger.log("search cancelled by listener is null");
        } else if (TextUtils.isEmpty(str)) {
            feedCallback.onFail(new PSSDK.ErrorInfo(-1, "keyword is invalid"));
        } else if (i <= 0) {
            feedCallback.onFail(new PSSDK.ErrorInfo(-1, "pageIndex should be great than 0"));
        } else if (i2 <= 0) {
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
                            JSONObject buildBaseParams = ShortPlayApi.buildBaseParams();
                            try {
                                buildBaseParams.put("query", str);
                                // Fuzzy search is sent as 1 and exact as 2.
                                buildBaseParams.put("is_fuzzy", z ? 1 : 2);
                                buildBaseParams.put("display_languages", ShortPlayApi.toLanguageArray(ShortPlaySdk.tags));
                                buildBaseParams.put("page", i);
                                buildBaseParams.put("page_size", i2);
                            } catch (JSONException unused) {
                            }
                            NetClient.getInstance().request("/ps/shortplay/search", buildBaseParams, new NetClient.JsonCallback() {
                                @Override
                                public final boolean onResponse(G_2 response, Object obj) {
                                    return parseResponse(response, (JSONObject) obj);
                                }

                                @Override
                                public final void onFailure(IOException iOException) {
                                    Logger.log("search req fail", iOException);
                                    onFail(new PSSDK.ErrorInfo(-1, iOException.getMessage()));
                                }

                                private boolean parseResponse(G_2 response, JSONObject jSONObject) {
                                    PSSDK.FeedListLoadResult feedListLoadResult;
                                    try {
                                        int i3 = jSONObject.getInt("code");
                                        String string = jSONObject.getString("message");
                                        Logger.log("search.reqId = ", jSONObject.optString("req_id"));
                                        if (i3 != 0) {
                                            onFail(new PSSDK.ErrorInfo(i3, string));
                                            AdTracker.reportApiError(response, i3, string);
                                            return false;
                                        }
                                        feedListLoadResult = new PSSDK.FeedListLoadResult();
                                        feedListLoadResult.hasMore = jSONObject.getBoolean("has_more");
                                        String optString = jSONObject.optString("country");
                                        jSONObject.optLong("play_url_expire_time");
                                        JSONArray optJSONArray = jSONObject.optJSONArray("data");
                                        if (optJSONArray != null) {
                                            for (int i4 = 0; i4 < optJSONArray.length(); i4++) {
                                                ShortPlay createFromJSON = ShortPlay.createFromJSON(optString, optJSONArray.getJSONObject(i4));
                                                Collections.sort(createFromJSON.episodes, ShortPlayApi.getEpisodeComparator());
                                                feedListLoadResult.dataList.add(createFromJSON);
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
     * Null and empty lists both give null so callers can drop the key from a request body.
     */
    public static JSONArray toJsonArrayOrNull(List list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        JSONArray jSONArray = new JSONArray();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            jSONArray.put(it.next());
        }
        return jSONArray;
    }

    /**
     * Copies all given languages; with a null or empty list the result holds only the device
     * default.
     */
    public static JSONArray toLanguageArray(List<String> list) {
        JSONArray jSONArray = new JSONArray();
        if (list != null) {
            for (String str : list) {
                jSONArray.put(str);
            }
        }
        if (jSONArray.length() == 0) {
            jSONArray.put(DeviceInfo.getDefaultLanguage());
        }
        return jSONArray;
    }

    // Fire-and-forget POST of the JSON body to the given URL; the response is ignored.
    public static void postJson(JSONObject jSONObject, String str) {
        NetClient netClient = NetClient.getInstance();
        String body = jSONObject.toString();
        NetClient.StringCallback callback = new NetClient.StringCallback() {
            @Override
            public final void onFailure(IOException iOException) {
            }

            @Override
            public final boolean onResponse(G_2 response, Object obj) {
                return false;
            }
        };
        U_2 builder = new U_2();
        builder.p(str);
        // The body is sent with NetClient's JSON media type.
        builder.j("POST", com.bumptech.glide.c_2.e(body, NetClient.JSON_MEDIA_TYPE));
        D_2 request = builder.f();
        netClient.httpClient.b(request).a(new NetCallbackAdapter(netClient, callback));
    }

    public interface BehaviorCallback<T> {
        void onFailure();

        void onSuccess(T t);
    }
}
