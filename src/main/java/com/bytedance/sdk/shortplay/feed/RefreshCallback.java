/*
 * Refreshes the play info of one episode and reports the outcome to the listener held by the
 * RefreshPlayUrlTask. The RefreshPlayUrlTask is reached through the RefreshListener in outer. On a
 * transport failure it clears the episode's refreshing flag and reports code -1 with the exception
 * message. On a response it parses play_info_list for the episode's vid and stores the result on
 * the episode. It then marks the episode refreshed, and the listener hears success only if play
 * info was stored.
 */
package com.bytedance.sdk.shortplay.feed;

import com.bytedance.sdk.shortplay.api.PSSDK;

import java.io.IOException;

import com.bytedance.sdk.shortplay.feed.play.PlayInfo;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

final class RefreshCallback implements NetClient.JsonCallback {
    final RefreshListener outer;

    RefreshCallback(RefreshListener refreshListener) {
        this.outer = refreshListener;
    }

    @Override
    public final boolean onResponse(Response response, Object body) {
        return parseResponse(response, (JSONObject) body);
    }

    @Override
    public final void onFailure(IOException e) {
        // A transport failure clears only refreshing; refreshed stays as it was, unlike the
        // response path below.
        RefreshPlayUrlTask task = this.outer.task;
        task.episode.refreshing = false;
        PSSDK.ActionResultListener listener = task.listener;
        if (listener != null) {
            listener.onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
        }
    }

    private boolean parseResponse(Response response, JSONObject json) {
        // This flag alone decides success for the listener: a zero code with no play_info_list, or
        // with a list from which no PlayInfo is parsed, still ends in onFail.
        boolean stored = false;
        try {
            int code = json.optInt("code");
            String message = json.optString("message");
            Logger.log("get.logId=", json.optString("req_id"));
            if (code != 0) {
                AdTracker.reportApiError(response, code, message);
            } else {
                JSONArray playInfoList = json.optJSONArray("play_info_list");
                if (playInfoList != null) {
                    PlayInfo playInfo = LicenseHolder.parsePlayInfo(this.outer.task.episode.episodeData.vid, playInfoList);
                    if (playInfo != null) {
                        this.outer.task.episode.playInfo = playInfo;
                        stored = true;
                    }
                }
            }
            // True only means the body parsed without throwing, even when the server code was
            // non-zero.
            return true;
        } catch (Exception e) {
            Logger.log("parse response exception", e);
            return false;
        } finally {
            // The episode is marked refreshed and the listener notified whatever the outcome.
            RefreshPlayUrlTask task = this.outer.task;
            EpisodeItem episode = task.episode;
            episode.refreshed = true;
            episode.refreshing = false;
            PSSDK.ActionResultListener listener = task.listener;
            if (stored) {
                if (listener != null) {
                    listener.onSuccess();
                }
            } else if (listener != null) {
                listener.onFail(new PSSDK.ErrorInfo(-1, "refresh fail"));
            }
        }
    }
}
