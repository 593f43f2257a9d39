// Stand-in for the video engine's playback parameters: the speed only.
package com.ss.ttm.player;

public class PlaybackParams {
  private float speed = 1f;

  public void setSpeed(float speed) {
    this.speed = speed;
  }

  public float getSpeed() {
    return speed;
  }
}
