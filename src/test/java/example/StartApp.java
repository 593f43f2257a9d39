/*
 * Runs the app end to end as a demonstration rather than a check: it starts a ShortPlayServer,
 * goes from the splash to MainActivity, and makes the list, search and category calls a Dart
 * screen would. It then opens the first play returned in DramaPlayActivity and prints each call
 * and what the player shows. call() prints every reply, with errors and notImplemented turned into
 * text, and the server is stopped in finally even if a step throws.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import channel.CallResult;
import channel.MethodChannelBinding;
import com.bytedance.sdk.shortplay.feed.ShortPlaySdk;
import com.dramafree.video.dramasdk.DramaPlayActivity;
import com.dramafree.video.dramasdk.MainActivity;
import com.dramafree.video.dramasdk.R;
import com.dramafree.video.dramasdk.SplashActivity;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import messaging.StandardCodec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.ShortPlayServer;

/** Starts the app on the replacement server and plays the Dart screen's part on its channel. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  private MethodChannelBinding dart;

  /**
   * One round gives ten milliseconds of looper time and ten of real time, so posted work and other
   * threads both advance.
   */
  private static void idle() throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    Thread.sleep(10);
  }

  private Object call(String method, Map<String, Object> args) throws InterruptedException {
    Object[] reply = {null};
    dart.invokeMethod(method, args, new CallResult() {
      public void success(Object result) {
        reply[0] = result;
      }
      public void error(String code, String message, Object details) {
        reply[0] = "error " + code + ": " + message;
      }
      public void notImplemented() {
        reply[0] = "not implemented";
      }
    });
    // Waits up to 500 rounds; when none answers, the printed and returned reply is null.
    for (int i = 0; i < 500 && reply[0] == null; i++) idle();
    System.out.println(method + " " + args + "\n  -> " + reply[0]);
    return reply[0];
  }

  private static Map<String, Object> args(Object... pairs) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
    return map;
  }

  @Test
  public void start() throws Exception {
    ShortPlayServer server = ShortPlayServer.start();
    System.setProperty(ShortPlaySdk.SERVER_PROPERTY, server.baseUrl());
    try {
      SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
      // Two seconds of looper time for the splash's delayed start; if nothing has started by then,
      // getNextStartedActivity gives null.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
      MainActivity main = Robolectric.buildActivity(MainActivity.class,
          shadowOf(splash).getNextStartedActivity()).setup().get();
      System.out.println("Splash finished: " + splash.isFinishing() + ", now showing " + main.getLocalClassName());
      dart = new MethodChannelBinding(main.messenger, MainActivity.CHANNEL, StandardCodec.INSTANCE);

      List<?> plays = (List<?>) call("getNewDrama", args("index", 1, "count", 3));
      call("searchDrama", args("keyword", "bride", "isFuzzy", true));
      call("getCategoryList", args("language", "en"));
      // The id is passed on exactly as the channel returned it in the first play map.
      Object id = ((Map<?, ?>) plays.get(0)).get("shortplay_id");
      call("openDramaPlayer", args("shortplay_id", id, "startIndex", 1));

      DramaPlayActivity player = Robolectric.buildActivity(DramaPlayActivity.class,
          shadowOf(main).getNextStartedActivity()).setup().get();
      // Stops on any state other than 0, so the print reports whatever state came, not only
      // playing.
      for (int i = 0; i < 500 && player.playState == 0; i++) idle();
      System.out.println("DramaPlayActivity shows:"
          + "\n  title: " + ((TextView) player.findViewById(R.id.ps_detail_videoTitle)).getText()
          + "\n  info: " + ((TextView) player.findViewById(R.id.ps_detail_videoInfo)).getText()
          + "\n  play state: " + (player.playState == 1 ? "playing" : "state " + player.playState));
    } finally {
      server.stop();
    }
  }
}
