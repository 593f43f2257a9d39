/*
 * Exercises MultiRoleAdapter, which each test builds from a different set of arguments (an int
 * with a collaborator, two objects, or a single value) and then drives through the methods that
 * belong to that use. The uses covered are channel handlers for spell check, mouse cursor and text
 * processing; a buffer messenger with task queues; a download writer; an animation fetcher with a
 * file cache; localized strings; a big-endian byte reader; model loaders; menu and pager
 * callbacks; content info; preload cleanup; key-value fields; and listener and enum-set factories.
 * Results are checked either on the collaborator itself or through the Rec recorder.
 */
package app.bridge;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ContentInfo;
import android.view.PointerIcon;
import android.view.View;
import android.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.V_2;
import androidx.viewpager2.widget.ViewPager2;
import channel.CallResult;
import channel.MethodChannelBinding;
import com.bytedance.sdk.component.rdk.BUe.*;
import com.sun.net.httpserver.HttpServer;
import composition.CompositionResult;
import download.DownloadTask;
import engine.MessengerExecutor;
import http.CallListener;
import imageheader.EndOfDataException;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.*;
import jsonerrors.JsonSetupException;
import localization.LocaleResources;
import menus.MenuModel;
import messaging.StandardCodec;
import methodcall.ResponseCallback;
import okhttp3.*;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import overflow.OverflowPresenter;
import pager.PagerHolder;
import preload.*;
import processtext.ProcessTextHandler;
import tracking.AccountCache;
import tracking.ChannelSession;
import tracking.KeyValueStore;

@RunWith(RobolectricTestRunner.class)
public class MultiRoleAdapterTest {
  /**
   * Gives each test a fresh directory, deleted afterwards, for download targets and the animation
   * cache.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * The Robolectric application context supplies views, assets, resources, the content resolver
   * and shared preferences.
   */
  private final Context ctx = RuntimeEnvironment.getApplication();
  /**
   * Never assigned; listenerAndEnumSetFactories reads only its declared generic type,
   * EnumSet<TimeUnit>, by reflection.
   */
  static EnumSet<TimeUnit> units;

  /**
   * Flattens the last callback into one string so a test can compare a single value: "ok:" plus
   * the result, "err:" plus code and message, or "none". value keeps the result or the error
   * details for deeper checks, and got stays null when no callback runs at all.
   */
  static class Rec implements CallResult {
    String got;
    Object value;

    public void success(Object r) { got = "ok:" + r; value = r; }
    public void error(String c, String m, Object d) { got = "err:" + c + ":" + m; value = d; }
    public void notImplemented() { got = "none"; }
  }

  /**
   * DownloadTask needs a progress listener, and both callbacks are ignored here.
   */
  static class Progress implements DownloadTask.ProgressListener {
    public void IGP() {}
    public void pr() {}
  }

  /**
   * The assertions read got as soon as this returns, so they depend on the reply arriving before
   * invokeMethod returns.
   */
  private static Rec call(MethodChannelBinding channel, String method, Object args) {
    Rec r = new Rec();
    channel.invokeMethod(method, args, r);
    return r;
  }

  @Test
  public void spellcheckAndMouseCursorChannelsAnswerTheSender() {
    MessengerExecutor executor = new MessengerExecutor();
    View view = new View(ctx);
    // This adapter is never kept in a variable, yet its target view's pointer icon changes below,
    // so the executor itself holds on to it.
    new MultiRoleAdapter(executor, 21).target = view;
    MultiRoleAdapter spell = new MultiRoleAdapter(executor, 27);
    MethodChannelBinding cursor = new MethodChannelBinding(executor, "flutter/mousecursor", StandardCodec.INSTANCE);
    MethodChannelBinding check = new MethodChannelBinding(executor, "flutter/spellcheck", StandardCodec.INSTANCE);
    List<Object> args = List.of("en", "helo");
    // With no target set yet, the spell-check call answers notImplemented.
    assertEquals("none", call(check, "SpellCheck.initiateSpellCheck", args).got);
    // The target replies with [locale, text length], so "helo" yields "ok:[en, 4]".
    spell.target = (MultiRoleHandler.SpellChecker) (locale, text, r) -> r.success(List.of(locale, text.length()));
    assertEquals("ok:[en, 4]", call(check, "SpellCheck.initiateSpellCheck", args).got);
    assertEquals("none", call(check, "other", null).got);
    // A map whose "kind" is "click" succeeds with true and switches the view to the system hand
    // icon.
    assertEquals("ok:true", call(cursor, "activateSystemCursor", Map.of("kind", "click")).got);
    assertEquals(PointerIcon.getSystemIcon(ctx, PointerIcon.TYPE_HAND), view.getPointerIcon());
    // A bare string instead of a map produces an error reply with code "error".
    assertTrue(call(cursor, "activateSystemCursor", "click").got.startsWith("err:error:"));
  }

  @Test
  public void messengerDeliversBuffersAndReplies() throws Exception {
    MultiRoleAdapter messenger = new MultiRoleAdapter(1, new MessageDispatcher());
    List<Object> seen = new ArrayList<>();
    ByteBuffer[] got = new ByteBuffer[1];
    ByteBuffer buffer = ByteBuffer.wrap(new byte[] {7});
    // The handler echoes each message, so the reply receives a buffer equal to the one sent;
    // sendBuffer without a reply still reaches the handler, which gives seen its second entry.
    messenger.setMessageHandler("echo", (message, reply) -> { seen.add(message); reply.send(message); });
    messenger.sendBufferWithReply("echo", buffer, r -> got[0] = r);
    messenger.sendBuffer("echo", buffer);
    assertEquals(List.of(buffer, buffer, buffer), List.of(got[0], seen.get(0), seen.get(1)));
    // A channel with no handler still invokes the reply callback, passing null, which overwrites
    // the earlier buffer.
    messenger.sendBufferWithReply("nobody", buffer, r -> got[0] = r);
    assertNull(got[0]);
    CountDownLatch latch = new CountDownLatch(1);
    // A handler registered with a task queue runs on the thread named "messenger-queue"; because
    // that reply is asynchronous, the latch waits up to 5 seconds.
    messenger.setMessageHandler("queued",
        (message, reply) -> reply.send(ByteBuffer.wrap(Thread.currentThread().getName().getBytes(UTF_8))),
        messenger.createTaskQueue());
    messenger.sendBufferWithReply("queued", buffer, r -> { got[0] = r; latch.countDown(); });
    assertTrue(latch.await(5, TimeUnit.SECONDS));
    assertEquals("messenger-queue", new String(got[0].array(), UTF_8));

    MethodChannelBinding app = new MethodChannelBinding(new MessengerExecutor(), "app", StandardCodec.INSTANCE);
    app.setMethodCallHandler((c, r) -> {
      if (c.method.equals("boom")) throw new IllegalStateException("boom");
      r.error("bad", c.method, c.arguments);
    });
    // The arguments cover an int, a long beyond 32 bits (1 << 40), a double, a 200-character
    // non-ASCII string and a mixed list, so getting back an equal map proves the codec round trip.
    Map<String, Object> args = Map.of("i", 1, "l", 1L << 40, "d", 1.5, "s", "é".repeat(200), "list", List.of(true, false, 2));
    Rec r = call(app, "echo", args);
    assertEquals("err:bad:echo", r.got);
    assertEquals(args, r.value);
    // An exception thrown by the handler becomes an error reply with code "error" and the
    // exception's message.
    assertEquals("err:error:boom", call(app, "boom", new byte[] {1}).got);
  }

  @Test
  public void processTextCallsReachTheHandler() {
    ProcessTextHandler handler = new ProcessTextHandler() {
      public Object queryTextActions() { return Map.of("id", "Translate"); }
      public void processTextAction(String id, String text, boolean readOnly, CallResult result) {
        // Throwing here tests that handler exceptions turn into error replies rather than
        // escaping.
        if (readOnly) throw new IllegalStateException("read only");
        result.success(id + ":" + text);
      }
    };
    // ResponseCallback pairs a name with a value. Here it carries the handler; in the loop it is
    // the incoming call with its method name and arguments.
    MultiRoleAdapter adapter = new MultiRoleAdapter(0, new ResponseCallback("ProcessText", handler));
    String query = "ProcessText.queryTextActions", action = "ProcessText.processTextAction";
    String[] methods = {query, action, action, "x"};
    // processTextAction takes a list of [id, text, readOnly]. The third row sets readOnly, so it
    // expects the error reply.
    Object[] args = {null, new ArrayList<>(List.of("id", "t", false)), new ArrayList<>(List.of("id", "t", true)), null};
    String[] expected = {"ok:{id=Translate}", "ok:id:t", "err:error:read only", "none"};
    for (int i = 0; i < 4; i++) {
      Rec r = new Rec();
      adapter.onMethodCall(new ResponseCallback(methods[i], args[i]), r);
      assertEquals(expected[i], r.got);
    }
    Rec r = new Rec();
    // A kind 24 adapter with no handler never calls back, so got stays null.
    new MultiRoleAdapter(24, null).onMethodCall(new ResponseCallback(query, null), r);
    assertNull(r.got);
  }

  private DownloadTask task(String name) throws IOException {
    // 5000 matches both the bytes written ahead of time in the download test and the offset the
    // server serves from.
    return new DownloadTask(new File(tmp.getRoot(), name), 5000, new Progress());
  }

  @Test
  public void downloadWritesFromTheResumeOffsetOrFails() throws Exception {
    // A fixed seed keeps the 20000 bytes the same on every run.
    byte[] data = new byte[20000];
    new Random(1).nextBytes(data);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // /f answers 200 with the last 15000 bytes, starting at offset 5000. Any other path answers
    // 404 with no body, signalled by the -1 length.
    server.createContext("/", ex -> {
      boolean found = ex.getRequestURI().getPath().equals("/f");
      ex.sendResponseHeaders(found ? 200 : 404, found ? 15000 : -1);
      if (found) ex.getResponseBody().write(data, 5000, 15000);
      ex.close();
    });
    server.start();
    try {
      OkHttpClient client = new OkHttpClient();
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      DownloadTask task = task("f");
      // The first 5000 bytes are already on disk, so the file equals all 20000 bytes only if the
      // response is appended after them.
      Files.write(task.file.toPath(), Arrays.copyOf(data, 5000));
      Call call = client.newCall(new Request.Builder().url(base + "/f").build());
      new MultiRoleAdapter(0, task).BUe(new rdk_2(call), new FK(call.execute()));
      assertTrue(task.completed);
      assertArrayEquals(data, Files.readAllBytes(task.file.toPath()));
      DownloadTask missing = task("m");
      call = client.newCall(new Request.Builder().url(base + "/m").build());
      // A 404 response must leave the task failed.
      new MultiRoleAdapter(0, missing).BUe(new rdk_2(call), new FK(call.execute()));
      DownloadTask broken = task("b");
      // A transport failure is passed as an IOException in place of a response.
      new MultiRoleAdapter(0, broken).BUe(new rdk_2(call), new IOException("reset"));
      for (DownloadTask failed : new DownloadTask[] {missing, broken}) {
        assertFalse(failed.success || failed.completed);
        // Both failure paths reset contentLength to -1.
        assertEquals(-1L, failed.contentLength);
      }
    } finally {
      // Stopping in finally keeps the server from outliving a failed assertion.
      server.stop(0);
    }
  }

  @Test
  public void animationFetchParsesJsonAndZipIntoTheCache() throws IOException {
    File dir = tmp.newFolder();
    MultiRoleAdapter fetcher = new MultiRoleAdapter(new MultiRoleHandler(0, dir), null);
    InputStream json = new ByteArrayInputStream("{\"v\":\"j\"}".getBytes(UTF_8));
    // The application/json content type makes the stream parse directly into a JSONObject.
    assertEquals("j", fetcher.fetchFromStream(ctx, "http://h/a.json", json, "application/json", "a").value.optString("v"));
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      out.putNextEntry(new ZipEntry("anim/data.json"));
      out.write("{\"v\":\"z\"}".getBytes(UTF_8));
    }
    InputStream zipped = new ByteArrayInputStream(zip.toByteArray());
    // With no content type, the ".lottie" URL and zipped bytes still produce the composition found
    // in the archive's JSON entry.
    assertEquals("z", fetcher.fetchFromStream(ctx, "http://h/b.lottie?x=1", zipped, null, "b").value.optString("v"));
    // The lone '[' is not valid JSON, so the result carries an exception and no value.
    CompositionResult bad = fetcher.fetchFromStream(ctx, "http://h/c", new ByteArrayInputStream(new byte[] {'['}), null, null);
    assertTrue(bad.value == null && bad.exception != null);
    String[] files = dir.list();
    Arrays.sort(files);
    assertArrayEquals(new String[] {"anim_cache_httphajson.json", "anim_cache_httphblottiex1.zip"}, files);
  }

  @Test
  public void localizedStringByTag() {
    MultiRoleAdapter strings = new MultiRoleAdapter(0, new LocaleResources(ctx));
    // Both the "fr_CA" tag and a null tag resolve app_name to the same string.
    for (String tag : new String[] {"fr_CA", null}) assertEquals("DramaFree", strings.getLocalizedString("app_name", tag));
    // An unknown resource name yields null rather than an exception.
    assertNull(strings.getLocalizedString("no_such_string", null));
  }

  @Test
  public void byteReaderReadsBigEndian() throws EndOfDataException {
    // The buffer is set to little-endian, yet the reader returns 0x1234 from bytes 0x12 0x34, so
    // it reads big-endian whatever the buffer's order.
    ByteBuffer buffer = ByteBuffer.wrap(new byte[] {0x12, 0x34, (byte) 0xff, 1, 2}).order(ByteOrder.LITTLE_ENDIAN);
    MultiRoleAdapter reader = new MultiRoleAdapter(buffer);
    assertEquals(0x1234, reader.readUnsignedShort());
    // 0xff comes back unsigned as 255, not as -1.
    assertEquals(255, reader.readByte());
    assertEquals(1, reader.skip(1));
    byte[] bytes = new byte[4];
    // Four bytes are requested but only one (the value 2) remains, so read returns 1.
    assertEquals(1, reader.read(bytes, 4));
    assertEquals(2, bytes[0]);
    // At the end, read returns -1, skip returns 0, and readByte throws EndOfDataException.
    assertEquals(-1, reader.read(bytes, 4));
    assertEquals(0, reader.skip(3));
    assertThrows(EndOfDataException.class, reader::readByte);
  }

  /**
   * Opens the fetcher's stream for the model and reads it fully; try-with-resources closes the
   * stream.
   */
  private static byte[] read(loaders.Loader loader, Object model) throws IOException {
    try (InputStream in = loader.fetcher(model).open()) {
      return in.readAllBytes();
    }
  }

  @Test
  public void loadersDeliverAssetResourceAndUriBytes() throws IOException {
    byte[] asset = read(new MultiRoleAdapter(16, ctx.getAssets()).createLoader(null), "images/android-logo-mask.png");
    byte[] raw = read(new MultiRoleAdapter(17, ctx.getResources()).createLoader(null), android.R.drawable.star_on);
    // Both loaders must return a real PNG, whose signature holds "PNG" at bytes 1 to 3.
    for (byte[] png : new byte[][] {asset, raw}) assertEquals("PNG", new String(png, 1, 3, UTF_8));
    // The resource loader gives no fetcher for a String model.
    assertNull(new MultiRoleAdapter(17, ctx.getResources()).createLoader(null).fetcher("x"));
    Uri uri = Uri.parse("content://media/1");
    // The shadow resolver serves these two bytes for the URI, and the kind 0 loader must return
    // them unchanged.
    shadowOf(ctx.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {5, 6}));
    assertArrayEquals(new byte[] {5, 6}, read(new MultiRoleAdapter(0, ctx.getContentResolver()).createLoader(null), uri));
  }

  @Test
  public void menuAndPagerActions() {
    Toolbar toolbar = new Toolbar(ctx);
    List<MenuModel> updated = new ArrayList<>();
    toolbar.J_3.c.add(new V_2(updated::add));
    MultiRoleAdapter callback = new MultiRoleAdapter(0, toolbar);
    MenuModel menu = new MenuModel(null);
    // No overflow presenter is set yet, so this first call records nothing.
    callback.updateMenu(menu);
    toolbar.a_4.t = new OverflowPresenter(new PopupMenu(ctx, toolbar)) {
      public boolean isOverflowShowing() { return true; }
    };
    callback.updateMenu(menu);
    // Only the second call, made after an overflow presenter that reports showing is installed,
    // records the menu.
    assertEquals(List.of(menu), updated);
    // A null menu item is not handled, so the result is false.
    assertFalse(callback.onMenuItemClick(menu, null));

    ViewPager2 held = new ViewPager2(ctx);
    ViewPager2 shown = new ViewPager2(ctx);
    shown.c(5, false);
    MultiRoleAdapter action = new MultiRoleAdapter(0, new PagerHolder(held));
    // The target page comes from the shown pager (5 - 1 = 4), but the held pager is the one that
    // moves.
    assertTrue(action.scrollToPreviousPage(shown));
    assertEquals(4, held.getCurrentItem());
    held.r = false;
    shown.c(2, false);
    // With the held pager's r cleared, the call still returns true, yet the held pager stays at 4.
    assertTrue(action.scrollToPreviousPage(shown));
    assertEquals(4, held.getCurrentItem());
  }

  @Test
  public void contentInfoPassesThrough() {
    ClipData clip = ClipData.newPlainText("label", "text");
    ContentInfo info = new ContentInfo.Builder(clip, ContentInfo.SOURCE_CLIPBOARD)
        .setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build();
    MultiRoleAdapter adapter = new MultiRoleAdapter(info);
    assertSame(info, adapter.getContentInfo());
    assertSame(clip, adapter.getClip());
    assertEquals(ContentInfo.SOURCE_CLIPBOARD, adapter.getSource());
    assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, adapter.getFlagsValue());
    // toString wraps the ContentInfo's own string; the kind 13 adapter built from a string prints
    // it in angle brackets.
    assertEquals("ContentInfoCompat{" + info + "}", adapter.toString());
    assertEquals("<tag>", new MultiRoleAdapter(13, "tag").toString());
  }

  @Test
  public void preloaderForgetsTheFinishedTask() {
    Preloader preloader = new Preloader();
    PreloadTask done = new PreloadTask(2, "done");
    Map<String, PreloadTask> pending = new HashMap<>();
    pending.put("done", done);
    pending.put("next", new PreloadTask(2, "next"));
    preloader.tasksByCategory.put(2, pending);
    // DEBUG is set only around the two calls and set back to false afterwards, because it is a
    // static field that other tests also see.
    PreloadSettings.DEBUG = true;
    new MultiRoleAdapter(0, preloader).afterExecute(done);
    // A task in category 3, which has no map, changes nothing and does not throw.
    new MultiRoleAdapter(0, preloader).afterExecute(new PreloadTask(3, "other"));
    PreloadSettings.DEBUG = false;
    assertEquals(Set.of("next"), pending.keySet());
  }

  @Test
  public void valueFieldAndOaidReport() throws Exception {
    MultiRoleAdapter field = new MultiRoleAdapter(0, new KeyValueStore(ctx.getSharedPreferences("t", 0)));
    field.writeValue("device-1");
    assertEquals("device-1", field.readValue());
    AccountCache cache = new AccountCache();
    cache.pendingData.put("p_v", "cached");
    // translate returns the cached value stored under prefix plus key; with no cache, it returns
    // the key itself.
    assertEquals("cached", field.translate("v", "p_", cache));
    assertEquals("v", field.translate("v", "p_", null));
    // equalStrings treats "" and null as equal.
    assertTrue(field.equalStrings("", null) && !field.equalStrings("a", "b"));
    assertTrue(field.isNotEmpty("x") && !field.isNotEmpty(""));
    Handler handler = new Handler(Looper.getMainLooper());
    HashMap<String, String> ids = new HashMap<>();
    new MultiRoleAdapter(0, new ChannelSession(new ChannelSession.Settings(new JSONObject("{\"oaid\":\"o\"}")), handler)).reportOaid(ids);
    // When the settings already hold an oaid, no message 17 is posted.
    assertFalse(handler.hasMessages(17));
    new MultiRoleAdapter(0, new ChannelSession(new ChannelSession.Settings(new JSONObject()), handler)).reportOaid(ids);
    // Without one, message 17 is posted carrying the ids map.
    assertTrue(handler.hasMessages(17, ids));
  }

  @Test
  public void listenerAndEnumSetFactories() throws Exception {
    CallListener listener = new CallListener();
    // create ignores its argument and returns the listener it holds.
    assertSame(listener, new MultiRoleAdapter(0, listener).create(null));
    Object set = new MultiRoleAdapter(0, getClass().getDeclaredField("units").getGenericType()).createEnumSet();
    assertEquals(EnumSet.noneOf(TimeUnit.class), set);
    // Both the raw EnumSet class and its generic superclass AbstractSet<E> lack a concrete enum
    // argument, and both must throw JsonSetupException.
    for (Object type : new Object[] {EnumSet.class, EnumSet.class.getGenericSuperclass()}) {
      assertThrows(JsonSetupException.class, () -> new MultiRoleAdapter(0, type).createEnumSet());
    }
  }
}
