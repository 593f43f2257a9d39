/*
 * A task named change_resolution that, when run, writes one log line with the old resolution, the
 * new resolution and the player's play source.
 */
package com.bytedance.sdk.shortplay.feed;

import com.ss.ttvideoengine.Resolution;

/** Logs a resolution change of a player once it is reported. */
public final class ResolutionChangeTask extends TaskExecutor.NamedTask {
    private final EpisodePlayer player;
    private final Resolution from;
    private final Resolution to;

    public ResolutionChangeTask(EpisodePlayer player, Resolution from, Resolution to) {
        super("change_resolution");
        this.player = player;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        Logger.log("resolution ", from, " -> ", to, " source=", player.playSource);
    }
}
