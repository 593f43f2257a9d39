package core;

/** HTTP/2 settings by id (below 10): bit id of flags marks values[id] as set. */
public class SettingsFrame {
  public static final int INITIAL_WINDOW_SIZE = 4;
  public int flags;
  public final int[] values = new int[10];

  public void set(int id, int value) {
    // Ids outside 0..9 are ignored. For example, set(4, 65535) sets the flag bit worth 16.
    if (id < 0 || id >= values.length) return;
    flags |= 1 << id;
    values[id] = value;
  }

  /** The initial window size, or -1 when it is not set. */
  public int currentValue() {
    // << binds tighter than &, so this tests bit 4 of flags.
    return (flags & 1 << INITIAL_WINDOW_SIZE) != 0 ? values[INITIAL_WINDOW_SIZE] : -1;
  }
}
