package autoscroll;

/**
 * The ramp of an auto-scroll: the value climbs from 0 to 0.5 over rampUpDuration after
 * startTime and, once stopped, from stopValue on to 1 over rampDownDuration. deltaY is the full
 * speed in px/ms.
 */
public class ClampedScroller {
  public final float deltaY;
  public final int rampUpDuration;
  public final int rampDownDuration;
  public long startTime;
  public long stopTime = -1L;
  public long lastTime;
  public float stopValue;

  public ClampedScroller(float deltaY, int rampUpDuration, int rampDownDuration) {
    this.deltaY = deltaY;
    this.rampUpDuration = rampUpDuration;
    this.rampDownDuration = rampDownDuration;
  }

  public float getValueAt(long time) {
    if (time < startTime) return 0F;
    // Before stop, e.g. a rampUpDuration of 500 at 250 ms in gives 0.5 * 0.5 = 0.25.
    if (stopTime < 0L || time < stopTime) return 0.5F * fraction(time - startTime, rampUpDuration);
    // After stop, e.g. a stopValue of 0.5 halfway through the ramp-down gives 1 - 0.5 + 0.25 =
    // 0.75.
    return 1F - stopValue + stopValue * fraction(time - stopTime, rampDownDuration);
  }

  private static float fraction(long elapsed, int duration) {
    // A zero or negative duration jumps straight to the end.
    return duration <= 0 ? 1F : Math.min(1F, elapsed / (float) duration);
  }
}
