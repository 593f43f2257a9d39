package com.bytedance.sdk.shortplay.feed;

import com.bytedance.sdk.shortplay.api.ShortPlay;
import java.util.UUID;
import okhttp3.Response;
import org.json.JSONObject;

/** Records playback, ad and API events to the SDK log. */
public final class AdTracker {
    /** One id per app run, sent with the list requests. */
    public static String sessionId = UUID.randomUUID().toString();

    private AdTracker() {}

    /** Event 1 pause, 2 complete, 3 stop, at a position in the video. */
    public static void report(int event, long position, String videoId, EpisodeItem item) {
        Logger.log("track event=", event, " position=", position, " vid=", videoId, " ", describe(item));
    }

    /** Records the event, then runs its task. */
    public static void reportEvent(String name, EpisodeItem episode, Object extra,
            TaskExecutor.NamedTask task) {
        Logger.log("track ", name, " ", describe(episode), " extra=", extra);
        // The event is logged even without a task; a null task is skipped.
        if (task != null) TaskExecutor.execute(task);
    }

    public static void trackNativeShow(ShortPlay play, JSONObject extra) {
        Logger.log("track native_show play=", play == null ? null : play.id, " ", extra);
    }

    public static void reportApiError(Response response, int code, String message) {
        // http=-1 marks a call that had no response.
        Logger.log("api error code=", code, " message=", message, " http=",
                response == null ? -1 : response.code());
    }

    private static String describe(EpisodeItem item) {
        if (item == null) return "episode=null";
        // Episode 0 is written when the item has no episode data.
        return "play=" + item.shortPlay.id + " episode="
                + (item.episodeData == null ? 0 : item.episodeData.index);
    }
}
