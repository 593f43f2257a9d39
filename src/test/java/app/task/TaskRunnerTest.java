/*
 * Drives TaskRunner, whose kind number picks the job run() performs on its payload, through one
 * test per kind or small group of kinds. The jobs cover keyboard display, player progress polling,
 * a local proxy with a header store, list auto-scroll frames, preference flags, log flushing, view
 * exposure, oaid storage, activity transitions, reference cleanup, drawables, toolbars, pagers,
 * connection-pool cleanup and bottom-sheet settling. Time-based jobs run against Robolectric's
 * controllable clock, and jobs that work on other threads are awaited by polling.
 */
package app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activity.BaseActivity;
import agent.CallbackDispatcher;
import agent.ExposureTask;
import agent.LogConfig;
import agent.LogEngine;
import agent.OaidManager;
import agent.TaskWrapper;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import autoscroll.ClampedScroller;
import autoscroll.ListAutoScrollHelper;
import cleanup.DeprecatedFileCleaner;
import com.bumptech.glide.l_2;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.store.kv.IKVStore;
import com.bytedance.sdk.openadsdk.core.pr.Vqm.ClockVideo;
import com.dramafree.video.dramasdk.DFVideoProgressBar;
import com.dramafree.video.dramasdk.DramaPlayActivity;
import com.dramafree.video.dramasdk.MainActivity;
import com.dramafree.video.dramasdk.SplashActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sun.net.httpserver.HttpServer;
import connpool.HttpConnectionPool;
import connpool.PooledConnection;
import drag.DragHelper;
import drawable.AnimatedContainerDrawable;
import headerstore.HeaderStore;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import kvstore.KvStores;
import oaidcache.OaidCache;
import oaidresult.OaidResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import overflow.OverflowPresenter;
import player.PlayerHost;
import proxy.ProxyServer;
import refcache.ActiveResourceCache;
import sheet.SettleTracker;
import shared.OaidModel;
import shared.PressableView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  private static void run(int kind, Object payload) {
    new TaskRunner(kind, payload).run();
  }

  /**
   * Polls up to 1000 times at 10 ms intervals, about 10 seconds, then asserts, so a job that never
   * finishes fails instead of hanging.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(10);
    assertTrue(done.getAsBoolean());
  }

  /**
   * Moves Robolectric's clock so time-based jobs see elapsed milliseconds without real sleeping.
   */
  private static void advance(long ms) {
    ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
  }

  @Test
  public void keyboardShown() {
    // Kind 0 shows the soft keyboard for the given EditText.
    run(0, new EditText(ctx));
    assertTrue(shadowOf((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
  }

  @Test
  public void pollReportsProgressBufferingAndReposts() {
    ClockVideo video = new ClockVideo(1000);
    List<String> events = new ArrayList<>();
    PlayerHost host = new PlayerHost(video, new PlayerHost.Listener() {
      public void onInfo(int what, int extra) {
        events.add("i" + what);
      }

      public void onProgress(long position, long duration) {
        events.add(position + "/" + duration);
      }
    }, 200);
    // The video is 1000 ms long and the host polls every 200 ms.
    TaskRunner poll = new TaskRunner(1, host);
    video.start();
    advance(100);
    for (int i = 0; i < 4; i++) poll.run(); // the third unchanged poll has stalled 400 ms
    advance(50);
    // Once the position moves again, this fifth poll emits info 702 before the new progress,
    // 150/1000.
    poll.run();
    assertEquals(Arrays.asList("100/1000", "i701", "i702", "150/1000"), events);
    PlayerHost.prepareHandler(host);
    // With a handler prepared, the poll reposts itself; that callback is removed so the final
    // check starts clean.
    poll.run();
    assertTrue(PlayerHost.getHandler(host).hasCallbacks(poll));
    PlayerHost.getHandler(host).removeCallbacks(poll);
    advance(900);
    poll.run(); // done: a last report, no repost
    // After 900 more ms the position reaches the 1000 ms end, and events 4 and 5 both read
    // 1000/1000.
    assertEquals(Arrays.asList("1000/1000", "1000/1000"), events.subList(4, 6));
    assertFalse(PlayerHost.getHandler(host).hasCallbacks(poll));
    host.release();
  }

  @Test
  public void proxyRelaysKeepsHeadersAndKind5DropsFlag0() throws Exception {
    HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    origin.createContext("/", ex -> {
      byte[] body = ("got " + ex.getRequestURI()).getBytes();
      ex.getResponseHeaders().add("Content-Type", "video/mp4");
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    origin.start();
    // Starting the proxy installs its own selector, so the old default is saved here and restored
    // in finally.
    ProxySelector old = ProxySelector.getDefault();
    HeaderStore store = new HeaderStore(ctx);
    CountDownLatch served = new CountDownLatch(1);
    ProxyServer server = new ProxyServer(store, (url, status, complete) -> served.countDown());
    ProxyServer bare = new ProxyServer(null, null);
    try {
      run(4, server); // returns at once: kind 3 runs on the pool
      // Connections are opened only once the server reports state 1.
      await(() -> server.state.get() == 1);
      String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/v?a=1";
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(); // through the selector
      assertEquals("got /v?a=1", new String(conn.getInputStream().readAllBytes()));
      assertTrue(served.await(5, TimeUnit.SECONDS));
      SQLiteDatabase db = store.helper.getWritableDatabase();
      // The header row is keyed by the full URL and holds the mime type, the body length (10 for
      // "got /v?a=1") and flag 1.
      assertEquals("video/mp4|10|1", DatabaseUtils.stringForQuery(db,
          "SELECT mime||'|'||contentLength||'|'||flag FROM video_http_header_t WHERE key=?", new String[] {url}));
      db.execSQL("INSERT INTO video_http_header_t (key, flag) VALUES ('cut', 0)");
      // Kind 5 deletes the flag 0 row that was just inserted, leaving one row.
      run(5, store);
      assertEquals(1, DatabaseUtils.queryNumEntries(db, "video_http_header_t"));

      run(4, bare);
      await(() -> bare.state.get() == 1);
      try (Socket client = new Socket(ProxyServer.getHost(), bare.port)) {
        // Without a header store, the proxy closes each connection at once, so read returns -1.
        assertEquals(-1, client.getInputStream().read()); // no header store: closed
      }
      // Shutting down restores the old default selector; finally shuts down again, so a second
      // shutdown must do no harm.
      bare.shutdown();
      server.shutdown();
      assertSame(old, ProxySelector.getDefault());
    } finally {
      bare.shutdown();
      server.shutdown();
      ProxySelector.setDefault(old);
      origin.stop(0);
    }
  }

  @Test
  public void autoScrollFrameFollowsRampUntilStopped() {
    ListView list = new ListView(ctx);
    String[] items = new String[50];
    Arrays.fill(items, "item");
    list.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, items));
    // Measuring and laying out at 100 by 200 creates the child views whose positions the frames
    // move.
    list.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
    list.layout(0, 0, 100, 200);
    ListAutoScrollHelper helper = new ListAutoScrollHelper(list, new ClampedScroller(0.1F, 100, 100));
    helper.start();
    TaskRunner frame = new TaskRunner(6, helper);
    frame.run(); // the ramp starts at 0
    int top = list.getChildAt(0).getTop();
    advance(100);
    frame.run(); // full speed: 100 ms x 0.1 px/ms
    assertEquals(top - 10, list.getChildAt(0).getTop());
    // Setting the stop time 101 ms in the past makes the next frame end the animation.
    helper.scroller.stopTime = AnimationUtils.currentAnimationTimeMillis() - 101;
    frame.run();
    assertFalse(helper.animating);
  }

  @Test
  public void smallJobs() throws Exception {
    int[] calls = new int[3];
    TaskWrapper wrapper = new TaskWrapper(() -> calls[0]++);
    // Kind 7 runs the wrapped runnable once and marks the wrapper done.
    run(7, wrapper);
    assertTrue(wrapper.done);
    run(8, ctx);
    // Kind 8 sets the "_install_started_v2" flag in the "applog_kv" preferences.
    assertTrue(ctx.getSharedPreferences("applog_kv", 0).getBoolean("_install_started_v2", false));
    run(12, new CallbackDispatcher(() -> calls[1]++));
    File dir = ctx.getCacheDir();
    File udid = new File(dir, "udid.dat");
    File other = new File(dir, "other.dat");
    assertTrue(udid.createNewFile() && other.createNewFile());
    // Kind 13 deletes udid.dat from the listed directories but leaves other files alone; the empty
    // path in the list does not stop it.
    run(13, new DeprecatedFileCleaner(Arrays.asList("", dir.getPath())));
    assertFalse(udid.exists());
    assertTrue(other.exists());
    DragHelper drag = new DragHelper(5);
    drag.setState(2);
    run(14, drag);
    // Kind 14 resets the drag state from 2 to 0.
    assertEquals(0, drag.state);
    l_2 manager = new l_2(new l_2.Lifecycle());
    run(16, manager);
    assertTrue(manager.c.listeners.contains(manager));
    DFVideoProgressBar bar = new DFVideoProgressBar(ctx);
    bar.progress = 30;
    bar.secondaryProgress = 60;
    run(17, bar);
    // Kind 17 sets animState to 1 and copies progress 30 and secondary 60 into the drawn values.
    assertEquals("1 30 60", bar.animState + " " + bar.drawnProgress + " " + bar.drawnSecondary);
    run(20, (Runnable) () -> calls[2] = Process.getThreadPriority(Process.myTid()));
    // calls holds one run each for kinds 7 and 12, plus thread priority 10 recorded while kind 20
    // ran the runnable.
    assertArrayEquals(new int[] {1, 1, 10}, calls);
  }

  @Test
  public void backgroundFlushUnlessBlockedDisabledOrTold() {
    SharedPreferences prefs = ctx.getSharedPreferences("log", 0);
    List<List<String>> sent = new ArrayList<>();
    LogEngine engine = new LogEngine(new LogConfig(prefs), sent::add);
    engine.events.add("e");
    engine.blockedApis.add("getConfig");
    // Kind 9 sends nothing while "getConfig" is blocked, while the config is disabled, or while
    // "enter_background_not_send" is true.
    run(9, engine);
    engine.blockedApis.clear();
    engine.session.config.disabled = true;
    run(9, engine);
    engine.session.config.disabled = false;
    prefs.edit().putBoolean("enter_background_not_send", true).commit();
    run(9, engine);
    assertTrue(sent.isEmpty());
    prefs.edit().clear().commit();
    // Only this fourth run, with all three conditions cleared, flushes the pending event "e".
    run(9, engine);
    assertEquals(Arrays.asList(Arrays.asList("e")), sent);
  }

  @Test
  public void exposureOnlyWithCurrentActivity() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    TextView view = new TextView(activity);
    view.setText("x");
    activity.setContentView(view);
    // Idling the main looper runs pending work, such as layout, before exposure is checked.
    shadowOf(Looper.getMainLooper()).idle();
    ExposureTask.Tracker tracker = new ExposureTask.Tracker();
    tracker.observed.add(view);
    run(10, new ExposureTask(tracker));
    // With no current activity set on the tracker, kind 10 records nothing.
    assertTrue(tracker.exposed.isEmpty());
    tracker.currActivity = activity;
    run(10, new ExposureTask(tracker));
    assertEquals(Arrays.asList(view), tracker.exposed);
  }

  @Test
  public void oaidStoredWithRequestIdAndCountAlwaysNotified() {
    IKVStore kv = KvStores.provider.get(ctx);
    // The stored model has query count 4, so the next save must hold 5.
    kv.putString("oaid", new OaidModel("old", "req", null, 1L, 1L, 4, null).toJson().toString());
    List<String> seen = new ArrayList<>();
    IOaidObserver observer = oaid -> seen.add(oaid.id);
    OaidManager.getObservers().add(observer);
    OaidManager.callback = limited -> seen.add("limited " + limited);
    try {
      run(11, new OaidManager(ctx, new OaidCache(kv), c -> new OaidResult("new", true, "d")));
      OaidModel saved = new OaidCache(kv).load();
      // The new id and limit flag are saved with the old request id kept and the count raised to
      // 5.
      assertEquals("new req 5 true", saved.id + " " + saved.requestId + " " + saved.queryCount + " " + saved.limited);
      assertThrows(IllegalStateException.class, () -> run(11, new OaidManager(ctx, new OaidCache(kv), c -> {
        throw new IllegalStateException();
      })));
      // Even when fetching throws, observers and the static callback are notified again with the
      // saved id, which is why each entry appears twice.
      assertEquals(Arrays.asList("new", "limited true", "new", "limited true"), seen);
    } finally {
      // The observer list and the callback are static, so they are cleared for later tests.
      OaidManager.getObservers().remove(observer);
      OaidManager.callback = null;
    }
  }

  @Test
  public void backPressFinishes() {
    BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void immersiveEnteredOnce() {
    DramaPlayActivity activity = Robolectric.buildActivity(DramaPlayActivity.class).get();
    activity.autoImmersiveEnabled = true;
    View control = new View(ctx);
    activity.controlViews.add(control);
    activity.controlViews.add(null);
    // Kind 18 hides the control views and skips null entries.
    run(18, activity);
    assertEquals(View.GONE, control.getVisibility());
    control.setVisibility(View.VISIBLE);
    run(18, activity);
    // A second run does not hide them again.
    assertEquals(View.VISIBLE, control.getVisibility());
  }

  @Test
  public void splashOpensMainWithFade() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
    // Kind 19 starts MainActivity, finishes the splash and uses fade_in as the enter transition.
    run(19, splash);
    assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertTrue(splash.isFinishing());
    assertEquals(android.R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
  }

  @Test
  public void queuedReferencesCleanedOnDaemonThread() throws Exception {
    // Kind 21 blocks on the queue until its thread is interrupted, so the cache runs it on a daemon
    // thread.
    ActiveResourceCache cache = new ActiveResourceCache();
    Object resource = new Object();
    cache.activate("a", resource).enqueue();
    cache.activate("b", resource);
    // "a" is cleared before the test starts its own kind 21 thread, so the cache already drains
    // its queue; "b" was never enqueued and stays active.
    await(() -> !cache.isActive("a"));
    assertTrue(cache.isActive("b"));
    Thread worker = new Thread(new TaskRunner(21, cache));
    worker.setDaemon(true);
    worker.start();
    // The interrupt must end the blocking loop so the thread dies within 5 seconds.
    worker.interrupt();
    worker.join(5000);
    assertFalse(worker.isAlive());
  }

  @Test
  public void drawableViewAndPagerJobs() {
    AnimationDrawable frames = new AnimationDrawable();
    frames.addFrame(new ColorDrawable(1), 50);
    frames.addFrame(new ColorDrawable(2), 50);
    run(22, new AnimatedContainerDrawable(frames));
    // Kind 22 starts the frame animation inside the container drawable.
    assertTrue(frames.isRunning());

    PressableView pressable = new PressableView(ctx);
    StateListDrawable background = new StateListDrawable();
    ColorDrawable pressed = new ColorDrawable(1);
    background.addState(new int[] {android.R.attr.state_pressed}, pressed);
    background.addState(new int[0], new ColorDrawable(2));
    pressable.setBackground(background);
    pressable.pendingState = new int[] {android.R.attr.state_pressed};
    pressable.refreshDrawableState();
    assertSame(pressed, background.getCurrent());
    run(23, pressable);
    // Kind 23 moves the background off the pressed state that pendingState had applied.
    assertNotSame(pressed, background.getCurrent());

    Toolbar toolbar = new Toolbar(ctx);
    run(24, toolbar);
    toolbar.a_4 = new ActionMenuView(ctx);
    run(24, toolbar);
    PopupMenu popup = new PopupMenu(ctx, toolbar);
    popup.getMenu().add("More");
    toolbar.a_4.t = new OverflowPresenter(popup);
    // Kind 24 does nothing while a_4 is missing or has no presenter, and shows the overflow once a
    // presenter is set.
    run(24, toolbar);
    assertTrue(toolbar.a_4.t.isOverflowShowing());

    ViewPager pager = new ViewPager(ctx);
    pager.addView(new View(ctx));
    pager.addView(new View(ctx));
    pager.currentItem = 1;
    pager.scrollState = 2;
    // Kind -1 resets scrollState to 0 and hides child 0, which is not the current item.
    run(-1, pager);
    assertEquals(0, pager.scrollState);
    assertEquals(View.GONE, pager.getChildAt(0).getVisibility());
  }

  @Test
  public void poolCleanupEvictsBeyondFiveThenPastKeepAliveAndEnds() throws Exception {
    HttpConnectionPool pool = new HttpConnectionPool(1500, TimeUnit.MILLISECONDS);
    List<Socket> sockets = new ArrayList<>();
    // Holding the pool lock while adding keeps cleanup from scanning until all six connections are
    // in.
    synchronized (pool) { // all six are in before the first scan
      for (int i = 0; i < 6; i++) {
        sockets.add(new Socket());
        pool.put(new PooledConnection(sockets.get(i)));
      }
    }
    await(() -> sockets.get(0).isClosed());
    // The first scan closes only the oldest connection, the one beyond five; the rest wait out the
    // 1500 ms keep-alive.
    assertFalse(sockets.get(5).isClosed());
    await(() -> {
      synchronized (pool) {
        return !pool.cleanupRunning;
      }
    });
    for (Socket socket : sockets) assertTrue(socket.isClosed());
    // Cleanup stops once every socket is closed and the pool is empty.
    assertTrue(pool.connections.isEmpty());
  }

  @Test
  public void settleStepContinuesThenSetsState() {
    View sheet = new View(ctx);
    DragHelper drag = new DragHelper(5);
    // The drag helper settles the sheet toward top 15.
    drag.settleViewAt(sheet, 0, 15);
    BottomSheetBehavior behavior = new BottomSheetBehavior();
    behavior.K = drag;
    behavior.J = 2;
    SettleTracker tracker = new SettleTracker(behavior, sheet);
    tracker.targetState = 3;
    TaskRunner step = new TaskRunner(26, tracker);
    step.run();
    assertTrue(tracker.posted);
    // The first step is still settling, so it posts itself again and J stays 2.
    assertEquals(2, behavior.J);
    step.run();
    assertEquals(15, sheet.getTop());
    // The second step finishes at top 15 and sets J to the target state 3.
    assertEquals(3, behavior.J);
  }
}
