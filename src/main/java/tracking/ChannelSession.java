package tracking;

import android.os.Handler;
import org.json.JSONObject;

/** One tracking channel: its settings and the handler that its messages go to. */
public class ChannelSession {
  /** The channel's settings. */
  public static class Settings {
    private final JSONObject extras;

    public Settings(JSONObject extras) {
      this.extras = extras;
    }

    public JSONObject getExtras() {
      return extras;
    }
  }

  public final Settings settings;
  public final Handler handler;

  public ChannelSession(Settings settings, Handler handler) {
    this.settings = settings;
    this.handler = handler;
  }
}
