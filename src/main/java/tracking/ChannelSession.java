package tracking;

import android.os.Handler;
import java.util.Map;
import java.util.UUID;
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

  /** The fields each upload header starts from. */
  public interface HeaderProvider {
    Map<String, Object> buildHeader();
  }

  /** The running session; its mark goes with each upload. */
  public static class Current {
    /**
     * A new random mark for each Current.
     */
    public final String mark = UUID.randomUUID().toString();
  }

  public final Settings settings;
  public final Handler handler;
  public final Current current = new Current();
  /**
   * Set after construction; scope() needs it.
   */
  public UploadEngine engine;
  public HeaderProvider headerProvider;
  public long lastFailTime;

  public ChannelSession(Settings settings, Handler handler) {
    this.settings = settings;
    this.handler = handler;
  }

  public UploadEngine.Options scope() {
    // Throws NullPointerException until engine is set.
    return engine.options;
  }
}
