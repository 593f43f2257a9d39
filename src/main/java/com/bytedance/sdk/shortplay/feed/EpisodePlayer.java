/*
 * Plays one episode through a TTVideoEngine and passes the engine's listener events to the page's
 * Callback. load sets the episode, startPlayback creates the engine on first use with the surface
 * and resolution set beforehand, and release drops it so the next start builds a new one. While
 * the engine reports the playing state, a main-thread tick sends the position in whole seconds to
 * the callback once a second.
 */
package com.bytedance.sdk.shortplay.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.detail.DetailCallback;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.utils.Error;

/**
 * Plays one page's episode on the video engine and tells its holder. The holder hears of a state
 * change before isPlaying() follows it.
 */
public class EpisodePlayer implements TTVideoEngine.VideoEngineListener {
    /** The page's side of the player. */
    public interface Callback {
        void onLoadingStart();

        void onBuffering();

        void onBufferingEnd();

        void onDurationChanged(long durationMillis);

        void onVideoInfo(PSSDK.VideoPlayInfo info);

        void onPlayerStateChanged(int state);

        void onPlayStarted();

        void onPlayCompleted();

        void onSpeedChanged(float speed);

        void onError(Error error);

        void setProgress(int seconds);
    }

    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int seconds = (int) (getPosition() / 1000);
            // Progress is capped at the page's length when one is set: position 61500 ms gives 61,
            // shown as 60 when maxSeconds is 60.
            if (holder != null) holder.setProgress(maxSeconds > 0 ? Math.min(seconds, maxSeconds) : seconds);
            // Reposts itself, so the tick runs until onPlaybackStateChanged or release removes it.
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * May be null; every engine event checks it and is dropped when it is.
     */
    public Callback holder;
    /** True once the engine has prepared the episode. */
    public boolean ready;
    /**
     * Null until startPlayback creates it and again after release.
     */
    public TTVideoEngine engine;
    public String playSource;
    public EpisodeItem episode;
    public Surface surface;
    private boolean playing;
    private int maxSeconds;
    private Resolution resolution;

    public EpisodePlayer(Context context, TextureView textureView, PSSDK.DetailPageConfig config,
            DetailCallback callback) {
        this.textureView = textureView;
    }

    public void load(EpisodeItem item) {
        episode = item;
    }

    /** Plays the loaded episode, from its start when fromStart, else from where it stood. */
    public void startPlayback(boolean fromStart) {
        // Placeholder episodes without a vid cannot play, so the call does nothing until their
        // data has loaded.
        if (episode == null || !episode.isReady()) return;
        if (engine == null) {
            EpisodeData data = episode.episodeData;
            engine = new TTVideoEngine();
            engine.setListener(this);
            // surface and resolution are read only here, when the engine is created; later changes
            // apply only to the next engine.
            engine.setSurface(surface);
            engine.configResolution(resolution);
            playSource = episode.playInfo != null && episode.playInfo.url != null
                    ? episode.playInfo.url : data.vid;
            // The duration in seconds becomes a long in milliseconds, e.g. 90 gives 90000.
            engine.setDataSource(playSource, data.duration * 1000L);
            if (holder != null) holder.onLoadingStart();
        }
        // Without fromStart, an engine kept from before resumes at its current position.
        if (fromStart) engine.seekTo(0);
        engine.play();
    }

    public void pause() {
        if (engine != null) engine.pause();
    }

    /** Drops the engine; the loaded episode stays for the next start. */
    public void release() {
        handler.removeCallbacks(tick);
        if (engine != null) engine.release();
        engine = null;
        playSource = null;
        ready = false;
        playing = false;
    }

    public void seek(int seconds) {
        // Seconds become milliseconds; with no engine the seek does nothing.
        if (engine != null) engine.seekTo(seconds * 1000);
    }

    public boolean isPrepared() {
        // True only when the engine has prepared and also reports the playing state.
        return ready && playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return !playing;
    }

    public long getPosition() {
        return engine != null ? engine.getCurrentPlaybackTime() : 0;
    }

    /** The length in seconds that the page knows; progress never passes it. */
    public void setDuration(int seconds) {
        maxSeconds = seconds;
    }

    public void applyResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    /** A hidden page shows no video and pauses. */
    public void setVisible(boolean visible) {
        textureView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // Only pauses; making the page visible again does not restart playback.
        if (!visible) pause();
    }

    @Override
    public void onPrepared(TTVideoEngine engine) {
        ready = true;
        if (holder == null) return;
        holder.onDurationChanged(engine.getDuration());
        holder.onVideoInfo(new PSSDK.VideoPlayInfo(episode.episodeData.vid, engine.getDuration()));
    }

    @Override
    public void onRenderStart(TTVideoEngine engine) {
        if (holder != null) holder.onPlayStarted();
    }

    @Override
    public void onPlaybackStateChanged(TTVideoEngine engine, int state) {
        if (holder != null) holder.onPlayerStateChanged(state);
        // playing changes after the holder is told, so during its callback the holder still sees
        // the old isPlaying().
        playing = state == TTVideoEngine.PLAYBACK_STATE_PLAYING;
        handler.removeCallbacks(tick);
        // The tick restarts on each change and runs only while playing, first firing one second
        // later.
        if (playing) handler.postDelayed(tick, 1000);
    }

    @Override
    public void onLoadStateChanged(TTVideoEngine engine, int state) {
        if (holder == null) return;
        if (state == TTVideoEngine.LOAD_STATE_STALLED) holder.onBuffering();
        else holder.onBufferingEnd();
    }

    @Override
    public void onCompletion(TTVideoEngine engine) {
        if (holder == null) return;
        // Progress is set to the full length before completion is announced, since the last tick
        // may be up to a second behind.
        holder.setProgress((int) (engine.getDuration() / 1000));
        holder.onPlayCompleted();
    }

    @Override
    public void onError(Error error) {
        // Releasing first means the holder sees no engine and ready false, so a later
        // startPlayback builds a new engine.
        release();
        if (holder != null) holder.onError(error);
    }
}
