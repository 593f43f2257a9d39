/*
 * Tests MultiTaskRunnable, which picks one of many unrelated actions by an integer kind and
 * applies it to a target and a payload. Each test builds the objects that one or more kinds
 * expect, runs the action on the test thread and checks the side effects. Work that an action
 * posts to the Robolectric main looper runs only when idle() advances its clock. Failures that an
 * action catches are detected through logged(), which searches the captured log. Tests share no
 * state beyond that log and the main looper.
 */
package app.task.runner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.bytedance.applog.oneid.IDBindCallback;
import com.bytedance.applog.oneid.IDBindResult;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.sun.net.httpserver.HttpServer;
import core.Consumer;
import drag.DragHelper;
import drawing.ViewState;
import executors.ExecutorGuard;
import headers.HeaderRecord;
import headers.StatementHolder;
import headerstore.HeaderDbHelper;
import http2.ConnectionCore;
import http2.FrameReader;
import http2.StreamChannel;
import io.flutter.plugin.platform.z_2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import media.FrameHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import player.PlayerHost;
import tasks.TaskQueue;
import text.ViewHolderRef;
import textfield.*;
import tracker.ActivityTracker;
import tracking.*;

@RunWith(RobolectricTestRunner.class)
public class MultiTaskRunnableTest {
  /**
   * Runs the action synchronously on the calling thread; every test except the swipe test uses
   * this form, with false as the last argument.
   */
  private static void run(Object target, Object payload, int kind) {
    new MultiTaskRunnable(target, payload, kind, false).run();
  }

  /**
   * Advances the paused main looper by one second, so posted work and short-delayed work due in
   * that window runs before the next assertion.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /**
   * Concatenating msg with throwable turns a null throwable into the text "null", so the match
   * covers both the message and the exception's string form, which includes its message.
   */
  private static boolean logged(String text) {
    return ShadowLog.getLogs().stream().anyMatch(l -> (l.msg + l.throwable).contains(text));
  }

  /**
   * Records onStop so the test can see that kind 2 really stopped the activity.
   */
  public static class StopActivity extends Activity {
    boolean stopped;

    @Override
    protected void onStop() {
      super.onStop();
      stopped = true;
    }
  }

  @Test
  public void recreation() throws Exception {
    ActivityController<StopActivity> c = Robolectric.buildActivity(StopActivity.class).setup();
    Application app = c.get().getApplication();
    RecreationCallbacks kept = new RecreationCallbacks(c.get());
    RecreationCallbacks dropped = new RecreationCallbacks(null);
    app.registerActivityLifecycleCallbacks(kept);
    app.registerActivityLifecycleCallbacks(dropped);
    // Kind 0 hands the activity to the callbacks that were built without one.
    run(c.get(), dropped, 0);
    assertSame(c.get(), dropped.currentActivity);
    // Kind 1 with the application detaches dropped, which is why, after destroy, kept is cleared
    // but dropped still holds the activity.
    run(app, dropped, 1);
    // Kind 2 needs the process's ActivityThread, which is reached by reflection because its
    // accessor is hidden.
    Object thread = Class.forName("android.app.ActivityThread")
        .getMethod("currentActivityThread").invoke(null);
    // A fresh Binder matches no activity, so the stop fails; the action logs the failure instead
    // of throwing, and the next assertion checks that log.
    run(thread, new Binder(), 2);
    assertTrue(logged("performStopActivity"));
    run(thread, c.get().getActivityToken(), 2);
    assertTrue(c.get().stopped);
    c.destroy();
    assertNull(kept.currentActivity);
    assertSame(c.get(), dropped.currentActivity);
  }

  @Test
  public void textFieldDropdown() {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    EditText edit = new EditText(a);
    AutoCompleteTextView auto = new AutoCompleteTextView(a);
    LinearLayout root = new LinearLayout(a);
    root.addView(edit);
    root.addView(auto);
    a.setContentView(root);
    DropdownController clear = new DropdownController(edit);
    AutoCompleteHolder typed = new AutoCompleteHolder(edit);
    DropdownState drop = new DropdownState(auto);
    // The field is edited before any kind runs and the icon flag is still false afterwards, so
    // only the runs below turn it on.
    edit.setText("a");
    edit.setText("");
    assertFalse(clear.iconVisible);
    // Both holders wrap the same field under different kinds; after these runs the icon flag stays
    // true across later edits, and the typed holder still reads empty after "zz".
    run(new TextWatcherHolder(clear), edit, 3);
    run(new TextWatcherHolder(typed), edit, 6);
    assertTrue(clear.iconVisible);
    edit.setText("zz");
    assertEquals("", typed.typed);
    edit.setText("");
    assertTrue(clear.iconVisible);

    // Before kind 5, a text change followed by idle resets both flags; after kind 5, the same
    // change leaves popupShowing set.
    drop.popupShowing = drop.iconChecked = true;
    auto.setText("x");
    idle();
    assertFalse(drop.popupShowing || drop.iconChecked);
    run(new TextWatcherHolder(drop), auto, 5);
    drop.popupShowing = true;
    auto.setText("y");
    idle();
    assertTrue(drop.popupShowing);
  }

  @Test
  public void callbacksGetTheirValue() {
    List<Object> got = new ArrayList<>();
    // Kind 7 passes the target to the holder's consumer. The run with a null consumer must add
    // nothing and must not throw, so the list ends with exactly the three values in call order.
    run(Typeface.DEFAULT_BOLD, new ViewHolderRef(got::add), 7);
    run(Typeface.DEFAULT, new ViewHolderRef(null), 7);
    run("v", (Consumer<Object>) got::add, 8);
    IDBindResult result = new IDBindResult();
    run(result, (IDBindCallback) got::add, 14);
    assertEquals(Arrays.asList(Typeface.DEFAULT_BOLD, "v", result), got);
  }

  /**
   * Handler messages run in posting order, so once this marker runs, every message that kinds 9 to
   * 11 posted earlier has been handled; the wait fails after five seconds.
   */
  private static void drain(PlayerHost host) throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    PlayerHost.getHandler(host).post(done::countDown);
    assertTrue(done.await(5, TimeUnit.SECONDS));
  }

  @Test
  public void playerDisplayReachesItsThread() throws Exception {
    PlayerHost host = new PlayerHost(null, null, 0);
    FrameHolder frame = new FrameHolder();
    // Kind 11 stores the frame and kind 9 turns the SurfaceTexture into a surface, both on the
    // host's handler thread, which is why the test drains before checking.
    run(host, frame, 11);
    run(host, new SurfaceTexture(0), 9);
    drain(host);
    assertSame(frame, host.frame);
    assertNotNull(host.surface);
    // Kind 10 with a SurfaceHolder clears the surface again.
    run(host, new SurfaceView(Robolectric.buildActivity(Activity.class).get()).getHolder(), 10);
    drain(host);
    assertNull(host.surface);
    host.release();
  }

  @Test
  public void headerRowsShareOneStatement() {
    HeaderDbHelper db = new HeaderDbHelper(Robolectric.buildActivity(Activity.class).get(), "h.db");
    StatementHolder holder = new StatementHolder(db);
    run(holder, new HeaderRecord("k1", "video/mp4", 100L, 1L, "e1"), 12);
    // The statement compiled by the first insert must be the same one reused for the following
    // inserts.
    Object statement = holder.insertStatement;
    run(holder, new HeaderRecord("k2", "video/mp4", 200L, 0L, "e2"), 12);
    // A record with a null key is not stored, so only two rows exist; ordered by key, the last row
    // is k2, with 200 as content length, 0 as flag and e2 as extra.
    run(holder, new HeaderRecord(null, "video/mp4", 300L, 0L, "e3"), 12);
    assertSame(statement, holder.insertStatement);
    Cursor c = db.getReadableDatabase().rawQuery(
        "SELECT key, contentLength, flag, extra FROM video_http_header_t ORDER BY key", null);
    assertEquals(2, c.getCount());
    c.moveToLast();
    assertEquals("k2/200/0/e2", c.getString(0) + "/" + c.getLong(1) + "/" + c.getLong(2) + "/" + c.getString(3));
    c.close();
  }

  @Test
  public void eventBatchUpload() throws Exception {
    // Port 0 lets the system pick a free port. Status is an array so that the handler lambda reads
    // the code the test changes before the second upload.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    int[] status = {200};
    List<String> bodies = new ArrayList<>();
    server.createContext("/log", ex -> {
      bodies.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
      ex.sendResponseHeaders(status[0], -1);
      ex.close();
    });
    server.start();
    List<Message> messages = new ArrayList<>();
    // Message.obtain copies each message because the looper recycles the original after dispatch.
    ChannelSession s = new ChannelSession(null, new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m))));
    s.engine = new UploadEngine("http://127.0.0.1:" + server.getAddress().getPort() + "/log");
    s.headerProvider = () -> Collections.singletonMap("app", "demo");
    s.engine.options.headerCallback = h -> h.put("user", "u1");
    List<Object> told = new ArrayList<>();
    s.engine.options.callback = told::add;
    // A nonzero last failure time lets the test check that a successful upload resets it to 0.
    s.lastFailTime = 5;
    // The anonymous record is not an EventItem and does not appear in the body. The body holds
    // only the two items, sent as a then b even though the list puts b first.
    List<EventRecord> list = Arrays.asList(new EventItem("b", 2), new EventRecord() {}, new EventItem("a", 1));
    run(s, list, 13);
    assertEquals(0, s.lastFailTime);
    assertEquals(Collections.singletonList(list), told);
    org.json.JSONObject body = new org.json.JSONObject(bodies.get(0));
    assertEquals("demo/u1/" + s.current.mark, body.getJSONObject("header").getString("app") + "/"
        + body.getJSONObject("header").getString("user") + "/" + body.getJSONObject("header").getString("mark"));
    assertEquals("[\"a\",\"b\"]", "[\"" + body.getJSONArray("events").getJSONObject(0).getString("event") + "\",\""
        + body.getJSONArray("events").getJSONObject(1).getString("event") + "\"]");
    assertEquals(2, body.getJSONArray("events").length());

    // With a 500 reply, the upload records a failure time and posts message 8, carrying the same
    // list, to the main handler. It does not call the callback, which keeps its single earlier
    // entry.
    status[0] = 500;
    run(s, list, 13);
    server.stop(0);
    assertTrue(s.lastFailTime > 0);
    idle();
    assertEquals(8, messages.get(0).what);
    assertSame(list, messages.get(0).obj);
    assertEquals(1, told.size());
  }

  @Test
  public void accountDataClearedOnlyWhenAllWritten() {
    AccountManager am = AccountManager.get(Robolectric.buildActivity(Activity.class).get());
    Account account = new Account("u", "demo");
    shadowOf(am).addAccount(account);
    AccountCache cache = new AccountCache();
    cache.accountManager = am;
    cache.pendingData.put("a", "1");
    cache.pendingData.put("b", "2");
    // Kind 15 with no account fails, logs the failure and keeps both pending entries for a later
    // try.
    run(cache, null, 15);
    assertEquals(2, cache.pendingData.size());
    assertTrue(logged("Set account failed"));
    // With a real account, each entry becomes user data, and only then is the map emptied.
    run(cache, account, 15);
    assertEquals("1/2", am.getUserData(account, "a") + "/" + am.getUserData(account, "b"));
    assertTrue(cache.pendingData.isEmpty());
  }

  @Test
  public void taskQueueRunsSixteenThenRedispatches() {
    List<Runnable> workers = new ArrayList<>();
    // The dispatcher only records the worker, so the test decides when the queue drains.
    TaskQueue queue = new TaskQueue((q, w) -> workers.add(w));
    List<Integer> ran = new ArrayList<>();
    for (int i = 0; i < 20; i++) {
      int n = i;
      queue.post(() -> {
        ran.add(n);
        if (n == 3) throw new IllegalStateException("task three");
      });
    }
    // Twenty posts cause only one dispatch, because the queue already has a worker scheduled.
    assertEquals(1, workers.size());
    // One run handles 16 tasks, then dispatches the same worker again for the remaining 4. Task
    // three's exception is logged and does not stop the run, and tasks keep their posting order.
    workers.get(0).run();
    assertEquals(16, ran.size());
    assertEquals(2, workers.size());
    assertSame(workers.get(0), workers.get(1));
    workers.get(1).run();
    assertEquals(20, ran.size());
    assertEquals(Integer.valueOf(19), ran.get(19));
    assertTrue(logged("task three"));
    // Once the queue is empty, a new post dispatches a worker again.
    queue.post(() -> {});
    assertEquals(3, workers.size());
  }

  @Test
  public void guardedThreadsGetStrictPolicy() throws Exception {
    String[] policies = new String[2];
    // Threads from a guard built with true run under a thread policy that differs from LAX;
    // threads from a guard built with false run under LAX.
    Thread strict = new ExecutorGuard(true).newThread(() -> policies[0] = StrictMode.getThreadPolicy().toString());
    Thread lax = new ExecutorGuard(false).newThread(() -> {
      policies[1] = StrictMode.getThreadPolicy().toString();
      // This uncaught exception must reach the log, as checked below.
      throw new IllegalStateException("guarded boom");
    });
    strict.start();
    lax.start();
    strict.join(5000);
    lax.join(5000);
    String none = StrictMode.ThreadPolicy.LAX.toString();
    assertNotEquals(none, policies[0]);
    assertEquals(none, policies[1]);
    assertTrue(logged("guarded boom"));
  }

  /**
   * Builds an HTTP/2 frame: a nine-byte header holding a 24-bit length, the type, zero flags and
   * stream 0, followed by the payload. Only the low byte of the length is set, so payloads must
   * stay under 256 bytes.
   */
  private static byte[] frame(int type, int... payload) {
    byte[] b = new byte[9 + payload.length];
    b[2] = (byte) payload.length;
    b[3] = (byte) type;
    for (int i = 0; i < payload.length; i++) b[9 + i] = (byte) payload[i];
    return b;
  }

  @Test
  public void http2SettingsAndReadLoop() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    CountDownLatch told = new CountDownLatch(1);
    String[] thread = new String[1];
    ConnectionCore conn = new ConnectionCore("h", out, c -> {
      thread[0] = Thread.currentThread().getName();
      told.countDown();
    });
    StreamChannel stream = new StreamChannel(100);
    conn.streams.put(1, stream);
    // SETTINGS: INITIAL_WINDOW_SIZE (4) = 131070
    byte[] in = frame(4, 0, 4, 0, 1, 0xff, 0xfe);
    // Kind 19 runs the connection's read loop until the input ends.
    run(conn, new FrameReader(new ByteArrayInputStream(in)), 19);
    // Raising the initial window from the default 65535 to 131070 adds the difference, 65535, to
    // each open stream's write window, so 100 becomes 65635.
    assertEquals(100 + 65535, stream.writeWindow);
    assertEquals(131070, conn.peerSettings.currentValue());
    // The only bytes written are a SETTINGS acknowledgement: length 0, type 4, flag 1, stream 0.
    assertArrayEquals(new byte[] {0, 0, 0, 4, 1, 0, 0, 0, 0}, out.toByteArray());
    // At end of input the loop closes the connection with codes 1 and 6 and drops every stream.
    // The listener is told on a thread whose name includes the host "h".
    assertEquals("1/6", conn.closeCode + "/" + conn.streamCloseCode);
    assertTrue(conn.streams.isEmpty());
    assertTrue(told.await(5, TimeUnit.SECONDS));
    assertEquals("OkHttp h settings", thread[0]);

    // A type 6 frame and an empty stream both end the loop through failure, with codes 2 and 2 and
    // a recorded cause.
    for (byte[] bad : new byte[][] {frame(6, 0, 0, 0, 0, 0, 0, 0, 0), {}}) {
      ConnectionCore failed = new ConnectionCore("h", new ByteArrayOutputStream(), c -> {});
      run(failed, new FrameReader(new ByteArrayInputStream(bad)), 19);
      assertEquals("2/2", failed.closeCode + "/" + failed.streamCloseCode);
      assertNotNull(failed.closeCause);
    }
  }

  @Test
  public void firstDrawAndSwipeSettle() {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    LinearLayout root = new LinearLayout(a);
    View v = new View(a);
    root.addView(v, 10, 10);
    a.setContentView(root);
    idle();
    ViewState state = new ViewState();
    state.pending.add(() -> {});
    v.getViewTreeObserver().addOnDrawListener(new z_2(v, state));
    // After idle, the first draw marks the state done, runs and clears its pending work, and sets
    // the tracker's draw flag.
    v.getViewTreeObserver().dispatchOnDraw();
    idle();
    assertTrue(state.done && state.pending.isEmpty() && ActivityTracker.getInstance().drawDone.get());
    // After done is cleared, a second draw leaves it false, so only the first draw is acted on.
    state.done = false;
    v.getViewTreeObserver().dispatchOnDraw();
    idle();
    assertFalse(state.done);

    SwipeDismissBehavior<View> behavior = new SwipeDismissBehavior<>();
    behavior.viewDragHelper = new DragHelper(10);
    List<View> dismissed = new ArrayList<>();
    behavior.listener = dismissed::add;
    // Starting a settle towards left 35 returns true because the view is not there yet.
    assertTrue(behavior.viewDragHelper.settleViewAt(v, 35, 0));
    // This uses the three-argument form. One run moves the view only part of the way, from 0 to
    // 20, and leaves the remaining steps to posted work.
    new MultiTaskRunnable(behavior, v, true).run();
    assertEquals(20, v.getLeft());
    assertTrue(dismissed.isEmpty());
    // Idle finishes the settle at 35; only then is the listener told and the helper back in its
    // idle state.
    idle();
    assertEquals(35, v.getLeft());
    assertEquals(Arrays.asList(v), dismissed);
    assertEquals(DragHelper.STATE_IDLE, behavior.viewDragHelper.state);
  }
}
