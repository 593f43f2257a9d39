package com.bytedance.sdk.shortplay.feed;

import com.bytedance.sdk.shortplay.api.PSSDK;

import java.io.IOException;

import com.bytedance.sdk.shortplay.feed.play.PlayInfo;

import l4.G_2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the play-URL refresh response; the episode's refreshing flag is cleared on every path so
 * a later refresh is not blocked.
 */
final class RefreshCallback implements NetClient.JsonCallback {
    final RefreshListener outer;

    RefreshCallback(RefreshListener refreshListener) {
        this.outer = refreshListener;
    }

    @Override
    public final boolean onResponse(G_2 response, Object obj) {
        return parseResponse(response, (JSONObject) obj);
    }

    @Override
    public final void onFailure(IOException iOException) {
        RefreshPlayUrlTask refreshPlayUrlTask = this.outer.task;
        // Network failure clears refreshing but does not set refreshed, unlike the parse path
        // below.
        refreshPlayUrlTask.episode.refreshing = false;
        PSSDK.ActionResultListener actionResultListener = refreshPlayUrlTask.listener;
        if (actionResultListener != null) {
            actionResultListener.onFail(new PSSDK.ErrorInfo(-1, iOException.getMessage()));
        }
    }

    private boolean parseResponse(G_2 response, JSONObject jSONObject) {
        // Becomes true only when a play info was parsed and stored; it decides success or failure
        // in the finally block.
        boolean z = false;
        try {
            int optInt = jSONObject.optInt("code");
            String optString = jSONObject.optString("message");
            Logger.log("get.logId=", jSONObject.optString("req_id"));
            if (optInt != 0) {
                // A non-zero code is reported, and the finally block still tells the listener the
                // refresh failed.
                AdTracker.reportApiError(response, optInt, optString);
            } else {
                JSONArray optJSONArray = jSONObject.optJSONArray("play_info_list");
                if (optJSONArray != null) {
                    PlayInfo playInfo = LicenseHolder.parsePlayInfo(this.outer.task.episode.episodeData.vid, optJSONArray);
                    if (playInfo != null) {
                        this.outer.task.episode.playInfo = playInfo;
                        z = true;
                    }
                }
            }
            // True means the body was read, even when the code was non-zero or no play info came
            // back.
            return true;
        } catch (Exception e) {
            Logger.log("parse response exception", e);
            return false;
        } finally {
            // The episode is marked refreshed and the listener notified whatever the outcome.
            RefreshPlayUrlTask refreshPlayUrlTask = this.outer.task;
            EpisodeItem episodeItem = refreshPlayUrlTask.episode;
            // Refreshed is set even after a failed parse, so refreshed alone does not mean the
            // episode holds new play info.
            episodeItem.refreshed = true;
            episodeItem.refreshing = false;
            PSSDK.ActionResultListener actionResultListener = refreshPlayUrlTask.listener;
            if (z) {
                if (actionResultListener != null) {
                    actionResultListener.onSuccess();
                }
            } else if (actionResultListener != null) {
                actionResultListener.onFail(new PSSDK.ErrorInfo(-1, "refresh fail"));
            }
        }
    }
}
