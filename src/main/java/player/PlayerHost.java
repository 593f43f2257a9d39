/*
 * Wraps another SX player, passing the SX methods it overrides straight through. It adds a handler
 * thread per host, made on first need, and the state a position poll keeps: last position,
 * buffering flag and times, and stall count. startPolling makes the thread if needed and posts a
 * TaskRunner to it. The handler stores the display object carried by a message. The static methods
 * cast an SX back to PlayerHost and read or change that state, or call the listener. They
 * therefore work only on SX values that are PlayerHost instances.
 */
package player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import app.task.TaskRunner;
import com.bytedance.sdk.openadsdk.core.pr.Vqm.SX;

/**
 * Hosts a video player: its own handler thread takes the display (surface texture, surface holder
 * or frame) and polls the position (TaskRunner kind 1) to report progress and buffering.
 */
public class PlayerHost implements SX {
  /** Receives the player's info (701 buffering start, 702 end) and progress reports. */
  public interface Listener {
    void onInfo(int what, int extra);

    void onProgress(long position, long duration);
  }

  private final SX video;
  private final Listener listener;
  private final long interval;
  /**
   * Long.MIN_VALUE until a position is stored, so no real position matches the initial value.
   */
  private long lastPosition = Long.MIN_VALUE;
  private boolean buffering;
  private long bufferingTime;
  private long totalBufferTime;
  private int bufferCount;
  private HandlerThread thread;
  private Handler handler;
  /**
   * Written on the host's handler thread; volatile makes the new value visible to other threads.
   */
  public volatile Surface surface;
  public volatile Object frame;

  public PlayerHost(SX video, Listener listener, long interval) {
    this.video = video;
    this.listener = listener;
    this.interval = interval;
  }

  /** Starts polling the position on the host's thread. */
  public void startPolling() {
    // The handler must exist before the post. Each call posts one more TaskRunner.
    prepareHandler(this);
    handler.post(new TaskRunner(1, this));
  }

  public void release() {
    // quitSafely lets messages already due run, then stops the looper. The handler field is not
    // cleared, so prepareHandler will not start a new thread after this.
    if (thread != null) thread.quitSafely();
  }

  @Override
  public long FoO() {
    return video.FoO();
  }

  @Override
  public boolean xa() {
    return video.xa();
  }

  @Override
  public long CN() {
    return video.CN();
  }

  @Override
  public boolean rdk() {
    return video.rdk();
  }

  private static PlayerHost host(SX video) {
    // Throws ClassCastException for an SX that is not a PlayerHost.
    return (PlayerHost) video;
  }

  /**
   * Synchronized on the class, so concurrent callers cannot both see a null handler and start two
   * threads for one host.
   */
  public static synchronized void prepareHandler(PlayerHost host) {
    if (host.handler != null) return;
    host.thread = new HandlerThread("PlayerHost");
    host.thread.start();
    host.handler = new Handler(host.thread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // 111 carries a SurfaceTexture, which gets a new Surface. 110 carries a SurfaceHolder,
        // whose Surface is used. 107 stores the object as the frame. Any other message is ignored.
        if (msg.what == 111) {
          host.surface = new Surface((SurfaceTexture) msg.obj);
        } else if (msg.what == 110) {
          host.surface = ((SurfaceHolder) msg.obj).getSurface();
        } else if (msg.what == 107) {
          host.frame = msg.obj;
        }
      }
    };
  }

  public static Handler getHandler(SX video) {
    return host(video).handler;
  }

  public static Listener getCallback(SX video) {
    return host(video).listener;
  }

  public static long getLastPosition(SX video) {
    return host(video).lastPosition;
  }

  public static void setLastPosition(SX video, long position) {
    host(video).lastPosition = position;
  }

  public static boolean isBuffering(SX video) {
    return host(video).buffering;
  }

  public static void setBuffering(SX video, boolean buffering) {
    host(video).buffering = buffering;
  }

  public static long getBufferingTime(SX video) {
    return host(video).bufferingTime;
  }

  public static void setBufferingTime(SX video, long time) {
    host(video).bufferingTime = time;
  }

  public static long getTotalBufferTime(SX video) {
    return host(video).totalBufferTime;
  }

  public static void setTotalBufferTime(SX video, long time) {
    host(video).totalBufferTime = time;
  }

  public static long getInterval(SX video) {
    return host(video).interval;
  }

  /** Counts one finished stall; returns how many there have been. */
  public static int bufferEnded(SX video) {
    // Pre-increment, so the first finished stall returns 1.
    return ++host(video).bufferCount;
  }

  public static void notifyInfo(SX video, int what, int extra) {
    host(video).listener.onInfo(what, extra);
  }

  public static void notifyProgress(SX video, long position, long duration) {
    host(video).listener.onProgress(position, duration);
  }
}
