// Stand-in for the video engine: it "plays" a source of known length by the clock, with no decoding.
package com.ss.ttvideoengine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import com.ss.ttm.player.PlaybackParams;
import com.ss.ttvideoengine.utils.Error;

public class TTVideoEngine {
  public static final int PLAYBACK_STATE_STOPPED = 0;
  public static final int PLAYBACK_STATE_PLAYING = 1;
  public static final int PLAYBACK_STATE_PAUSED = 2;
  public static final int LOAD_STATE_PLAYABLE = 1;
  public static final int LOAD_STATE_STALLED = 2;
  private static final long STALL_MS = 200;

  /** Told on the main thread. */
  public interface VideoEngineListener {
    void onPrepared(TTVideoEngine engine);

    void onRenderStart(TTVideoEngine engine);

    void onPlaybackStateChanged(TTVideoEngine engine, int state);

    void onLoadStateChanged(TTVideoEngine engine, int state);

    void onCompletion(TTVideoEngine engine);

    void onError(Error error);
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable end = this::complete;
  private VideoEngineListener listener;
  private String source;
  private long duration;
  private Surface surface;
  private Resolution resolution;
  private float speed = 1f;
  private boolean preparing;
  private boolean prepared;
  private boolean rendered;
  private int state;
  private long position;
  private long startedAt;

  public void setListener(VideoEngineListener listener) {
    this.listener = listener;
  }

  /** A video id or address and its length; without both the engine cannot play it. */
  public void setDataSource(String source, long durationMs) {
    release();
    this.source = source;
    this.duration = durationMs;
  }

  /**
   * The surface is only stored and nothing is ever drawn on it, whereas the real engine renders
   * the video frames there.
   */
  public void setSurface(Surface surface) {
    this.surface = surface;
  }

  public Surface getSurface() {
    return surface;
  }

  public void setPlaybackParams(PlaybackParams params) {
    position = getCurrentPlaybackTime();
    startedAt = SystemClock.uptimeMillis();
    speed = params.getSpeed();
    schedule();
  }

  public Resolution getCurrentResolution() {
    return resolution;
  }

  public void configResolution(Resolution resolution) {
    this.resolution = resolution;
  }

  public void play() {
    if (state == PLAYBACK_STATE_PLAYING) return;
    if (!prepared) {
      if (!preparing) {
        preparing = true;
        handler.post(this::prepare);
      }
      return;
    }
    if (position >= duration) position = 0;
    startedAt = SystemClock.uptimeMillis();
    setState(PLAYBACK_STATE_PLAYING);
    schedule();
    if (!rendered) {
      rendered = true;
      listener.onRenderStart(this);
    }
  }

  public void pause() {
    preparing = false;
    handler.removeCallbacksAndMessages(null);
    if (state != PLAYBACK_STATE_PLAYING) return;
    position = getCurrentPlaybackTime();
    setState(PLAYBACK_STATE_PAUSED);
  }

  /** Jumps to a position; while playing it buffers there for a moment. */
  public void seekTo(int ms) {
    position = Math.max(0, Math.min(ms, duration));
    startedAt = SystemClock.uptimeMillis();
    if (state != PLAYBACK_STATE_PLAYING) return;
    startedAt += STALL_MS;
    listener.onLoadStateChanged(this, LOAD_STATE_STALLED);
    handler.postDelayed(() -> listener.onLoadStateChanged(this, LOAD_STATE_PLAYABLE), STALL_MS);
    schedule();
  }

  public int getCurrentPlaybackTime() {
    if (state != PLAYBACK_STATE_PLAYING) return (int) position;
    long played = (long) (Math.max(0, SystemClock.uptimeMillis() - startedAt) * speed);
    return (int) Math.min(duration, position + played);
  }

  public int getDuration() {
    return prepared ? (int) duration : 0;
  }

  public void release() {
    handler.removeCallbacksAndMessages(null);
    preparing = prepared = rendered = false;
    state = PLAYBACK_STATE_STOPPED;
    position = 0;
  }

  private void prepare() {
    preparing = false;
    if (TextUtils.isEmpty(source) || duration <= 0) {
      listener.onError(new Error(-1, "no playable source: " + source));
      return;
    }
    prepared = true;
    listener.onPrepared(this);
    play();
  }

  private void schedule() {
    handler.removeCallbacks(end);
    if (state == PLAYBACK_STATE_PLAYING) {
      long wait = Math.max(0, startedAt - SystemClock.uptimeMillis());
      handler.postDelayed(end, wait + (long) ((duration - position) / speed));
    }
  }

  private void complete() {
    position = duration;
    state = PLAYBACK_STATE_STOPPED;
    listener.onCompletion(this);
    listener.onPlaybackStateChanged(this, PLAYBACK_STATE_STOPPED);
  }

  private void setState(int state) {
    this.state = state;
    listener.onPlaybackStateChanged(this, state);
  }
}
