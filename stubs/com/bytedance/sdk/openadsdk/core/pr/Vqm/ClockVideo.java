// Stand-in for the ad SDK's video player: it "plays" by the clock, with no decoding or rendering.
package com.bytedance.sdk.openadsdk.core.pr.Vqm;

import android.os.SystemClock;

public class ClockVideo implements SX {
  private final long duration;
  private long position;
  private long startedAt = -1;

  public ClockVideo(long durationMs) {
    this.duration = durationMs;
  }

  public synchronized void start() {
    if (startedAt < 0) startedAt = SystemClock.uptimeMillis() - position;
  }

  public synchronized void pause() {
    position = FoO();
    startedAt = -1;
  }

  @Override
  public synchronized long FoO() {
    return startedAt < 0 ? position : Math.min(duration, SystemClock.uptimeMillis() - startedAt);
  }

  @Override
  public synchronized boolean xa() {
    return startedAt >= 0 && !rdk();
  }

  @Override
  public long CN() {
    return duration;
  }

  @Override
  public boolean rdk() {
    return FoO() >= duration;
  }
}
