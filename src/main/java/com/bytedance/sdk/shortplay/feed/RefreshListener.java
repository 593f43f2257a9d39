/*
 * Sends the request for a fresh play address of the task's episode once the SDK reports ready,
 * marking the episode as refreshing first. On an SDK failure it clears that mark and passes the
 * error to the task's listener, if one is set.
 */
package com.bytedance.sdk.shortplay.feed;

import com.bytedance.sdk.shortplay.api.PSSDK;
import org.json.JSONException;
import org.json.JSONObject;

/** Once the SDK is ready, asks the server for a fresh play address of the task's episode. */
final class RefreshListener implements PSSDK.ActionResultListener {
    static final String PATH = "/ps/shortplay/play_url/get";
    final RefreshPlayUrlTask task;

    RefreshListener(RefreshPlayUrlTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        EpisodeItem episode = task.episode;
        episode.refreshing = true;
        JSONObject body = ShortPlayApi.buildBaseParams();
        // If a put throws, the remaining fields are skipped and the request is still sent.
        try {
            body.put("shortplay_id", episode.shortPlay.id);
            body.put("episode_id", episode.episodeData.id);
            body.put("vid", episode.episodeData.vid);
        } catch (JSONException ignored) {
        }
        // The response goes to a RefreshCallback built around this listener, which reaches the
        // task through it.
        NetClient.getInstance().request(PATH, body, new RefreshCallback(this), null);
    }

    @Override
    public void onFail(PSSDK.ErrorInfo errorInfo) {
        task.episode.refreshing = false;
        if (task.listener != null) task.listener.onFail(errorInfo);
    }
}
