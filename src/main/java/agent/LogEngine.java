package agent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Keeps logged events until flush() hands them to the uploader in one batch. */
public class LogEngine {
  public interface Uploader {
    void upload(List<String> events);
  }

  /** The engine's current session, with its config. */
  public static class Session {
    public final LogConfig config;

    public Session(LogConfig config) {
      this.config = config;
    }
  }

  public final Session session;
  public final List<String> events = new ArrayList<>();
  /** Names of the engine's calls that the host has blocked. */
  public final Set<String> blockedApis = new HashSet<>();
  private final Uploader uploader;

  public LogEngine(LogConfig config, Uploader uploader) {
    this.session = new Session(config);
    this.uploader = uploader;
  }

  public boolean isBlocked(String api) {
    return blockedApis.contains(api);
  }

  public void flush() {
    List<String> batch;
    // Copy and clear under the lock so events added meanwhile go to the next batch. The upload
    // happens outside the lock, so logging never waits on the uploader.
    synchronized (events) {
      // An empty batch never reaches the uploader.
      if (events.isEmpty()) return;
      batch = new ArrayList<>(events);
      events.clear();
    }
    uploader.upload(batch);
  }
}
