/*
 * Tests ShortPlayBridge, built from a kind number and a collaborator, in several uses: matching
 * views by class, handling removal and key-event replies, committing keyboard content to a view,
 * answering proxy API messages that register instances or check SSL errors, and forwarding engine
 * callbacks. CacheFlushTask and ViewAttachListener are tested against the same CacheStore and view
 * setup. Each reply sent through the shared ChannelCall is appended to replies, and last() reads
 * the newest one.
 */
package app.cache.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipDescription;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.task.ViewAttachListener;
import channel.ChannelCall;
import com.ss.mediakit.downloader.AVMDLResponse;
import com.ss.mediakit.medialoader.AVMDLCopyOperation;
import com.ss.texturerender.VideoSurface;
import com.ss.ttvideoengine.TTVideoEngineImpl;
import com.ss.ttvideoengine.strategy.StrategyManager1;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeRolesTest {
  private final List<Object> replies = new ArrayList<>();
  /**
   * Only the reply sink is given; each message result is appended to replies.
   */
  private final ChannelCall reply = new ChannelCall(null, null, replies::add);
  private final CacheStore store = new CacheStore();

  private Object last() {
    return replies.get(replies.size() - 1);
  }

  @Test
  public void matchesViewsOfTheHeldClasses() {
    Activity a = Robolectric.setupActivity(Activity.class);
    // Matching accepts subclasses, so a Button passes as a TextView while a FrameLayout does not;
    // an empty class array matches nothing.
    ShortPlayBridge bridge = new ShortPlayBridge(0, new Class<?>[] {TextView.class});
    assertTrue(bridge.matches(new Button(a)));
    assertFalse(bridge.matches(new FrameLayout(a)));
    assertFalse(new ShortPlayBridge(0, new Class<?>[0]).matches(new Button(a)));
  }

  @Test
  public void replyKindZeroLogsFailedRemovalsAndOtherKindsReportHandledKeys() throws Exception {
    ShortPlayBridge removal = new ShortPlayBridge(0, new ReferenceRemoval(7));
    // A one-element list holding null counts as success, so nothing is logged.
    removal.reply(Collections.singletonList(null));
    assertTrue(ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").isEmpty());
    removal.reply(Arrays.asList("code", "message", null));
    removal.reply("no list");
    // The three-element error list and the non-list reply are each logged once, and the message
    // ends with the held id 7.
    assertEquals(2, ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").size());
    assertTrue(ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").get(1).msg.endsWith(": 7"));

    List<Boolean> handled = new ArrayList<>();
    // The kind 1 bridge passes the reply's "handled" flag to the wrapped handler; a null reply or
    // an object without the key gives false.
    ShortPlayBridge keys = new ShortPlayBridge(1, new ShortPlayBridge(0,
        (keys.KeyResponseHandler) handled::add));
    keys.reply(new JSONObject("{\"handled\":true}"));
    keys.reply(null);
    keys.reply(new JSONObject("{}"));
    assertEquals(Arrays.asList(true, false, false), handled);
  }

  @Test
  public void commitContentHandsTheContentToTheView() {
    Uri content = Uri.parse("content://media/1");
    Uri link = Uri.parse("https://example.com/1");
    boolean[] refuse = {false};
    content.ContentInfoSource source = new content.ContentInfoSource() {
      public void requestPermission() {
        if (refuse[0]) throw new SecurityException("no");
      }
      public Object unwrap() {
        return content;
      }
      public ClipDescription getDescription() {
        return new ClipDescription("image", new String[] {"image/png"});
      }
      public Uri contentUri() {
        return content;
      }
      public Uri linkUri() {
        return link;
      }
    };
    List<viewcompat.ContentInfoSource> got = new ArrayList<>();
    boolean[] consume = {true};
    // The view records every payload and returns null (everything consumed) or the payload itself
    // (nothing consumed), depending on consume.
    ShortPlayBridge bridge = new ShortPlayBridge(0, (widget.ContentReceivingView) p -> {
      got.add(p);
      return consume[0] ? null : p;
    });
    Bundle opts = new Bundle();
    opts.putString("k", "v");
    // Flag 1 puts the content URI in the clip, sets source 2 and the link URI, and copies the
    // options into extras along with the input content info. The caller's Bundle is left without
    // that key.
    assertTrue(bridge.commitContent(new ime.ContentInfo(source), 1, opts));
    viewcompat.ContentInfoSource payload = got.get(0);
    assertEquals(content, payload.getClip().getItemAt(0).getUri());
    assertEquals(2, payload.getSource());
    assertEquals(link, payload.getContentInfo().getLinkUri());
    Bundle extras = payload.getContentInfo().getExtras();
    assertEquals("v", extras.getString("k"));
    assertEquals(content, extras.getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
    assertFalse(opts.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"));

    consume[0] = false;
    // When the view hands the payload back, commitContent returns false.
    assertFalse(bridge.commitContent(new ime.ContentInfo(source), 0, null));
    refuse[0] = true;
    // With flag 1, a refused permission makes commitContent return false before the view is
    // reached, which is why got holds only two entries.
    assertFalse(bridge.commitContent(new ime.ContentInfo(source), 1, null));
    assertEquals(2, got.size());
  }

  @Test
  public void onMessageRegistersInstancesAndChecksSslErrors() {
    ProxyApi api = new ProxyApi(new ProxyApi.Registrar(store));
    // Kind 1 registers a ProxyCallback for id 5 and replies with [null]; repeating id 5 yields a
    // three-element error list starting with "IllegalArgumentException".
    new ShortPlayBridge(1, api).onMessage(Arrays.asList(5L), reply);
    assertEquals(Collections.singletonList(null), last());
    assertSame(api, ((ProxyCallback) store.find(5)).api);
    new ShortPlayBridge(1, api).onMessage(Arrays.asList(5L), reply);
    assertEquals(3, ((List<?>) last()).size());
    assertEquals("IllegalArgumentException", ((List<?>) last()).get(0));

    ChannelProxyApi channels = new ChannelProxyApi(api.registrar);
    // Kind 2 stores a NamedChannel under id 6 with the given name, and kind 4 stores a WebStorage
    // under id 8.
    new ShortPlayBridge(2, channels).onMessage(Arrays.asList(6L, "bridge"), reply);
    assertEquals("bridge", ((NamedChannel) store.find(6)).name);
    new ShortPlayBridge(4, api).onMessage(Arrays.asList(8L), reply);
    assertTrue(store.find(8) instanceof WebStorage);

    SslError error = new SslError(SslError.SSL_EXPIRED, (android.net.http.SslCertificate) null,
        "https://example.com");
    ShortPlayBridge ssl = new ShortPlayBridge(3, api);
    // Kind 3 compares the error against the given kind: EXPIRED matches SSL_EXPIRED and
    // DATE_INVALID does not. UNKNOWN produces an error whose details say it doesn't represent an
    // error.
    ssl.onMessage(Arrays.asList(error, SslErrorKind.EXPIRED), reply);
    assertEquals(Collections.singletonList(true), last());
    ssl.onMessage(Arrays.asList(error, SslErrorKind.DATE_INVALID), reply);
    assertEquals(Collections.singletonList(false), last());
    ssl.onMessage(Arrays.asList(error, SslErrorKind.UNKNOWN), reply);
    assertTrue(((List<?>) last()).get(1).toString().contains("UNKNOWN doesn't represent"));
  }

  @Test
  public void engineCallbacksHandOnToTheEngineStandIns() {
    StrategyManager1 manager = new StrategyManager1();
    new ShortPlayBridge(0, manager).onResult(3, "preloaded");
    assertEquals("preloaded", manager.lastMessage);
    TTVideoEngineImpl engine = new TTVideoEngineImpl();
    Surface surface = new Surface(new SurfaceTexture(0));
    // onSetSurface returns 0 and leaves the engine holding that exact surface.
    assertEquals(0, new ShortPlayBridge(0, engine).onSetSurface(new VideoSurface(), surface));
    assertSame(surface, engine.getSurface());
    // Kind 7 and kind 0 get return the held object's description.
    assertEquals("response 200 for u", new ShortPlayBridge(7, new AVMDLResponse("u", 200)).get());
    assertEquals("copy k to p", new ShortPlayBridge(0, new AVMDLCopyOperation("k", "p")).get());
  }

  @Test
  public void cacheFlushTaskRemovesOneOrClearsAll() {
    List<String> destroyed = new ArrayList<>();
    store.addInstance(1, (Destroyable) () -> destroyed.add("one"));
    int[] busy = {1};
    store.addInstance(2, (Destroyable) () -> {
      // busy starts at 1, so the first destroy throws and drops busy to 0, and the next destroy
      // succeeds.
      if (busy[0]-- > 0) throw new IllegalStateException("busy");
      destroyed.add("two");
    });
    store.addInstance(3, "plain");
    // Kind 0 removes one id: it destroys the instance, drops it from the store and replies [null].
    new CacheFlushTask(store, 0).handle(Arrays.asList(1L), replies::add);
    assertEquals(Collections.singletonList("one"), destroyed);
    assertFalse(store.instances.containsKey(1L));
    assertEquals(Collections.singletonList(null), last());
    // A failing destroy replies with the exception's class name and leaves the instance stored.
    new CacheFlushTask(store, 0).handle(Arrays.asList(2L), replies::add);
    assertEquals("IllegalStateException", ((List<?>) last()).get(0));
    assertTrue(store.instances.containsKey(2L));

    store.listeners.add(id -> { });
    // Kind 1 ignores the arguments and clears everything. It destroys the remaining Destroyable,
    // removes "plain" without destroying it, and empties instances, items, keys and listeners.
    new CacheFlushTask(store, 1).handle(null, replies::add);
    assertEquals(Arrays.asList("one", "two"), destroyed);
    assertTrue(store.instances.isEmpty() && store.items.isEmpty() && store.keys.isEmpty()
        && store.listeners.isEmpty());
    assertEquals(Collections.singletonList(null), last());
  }

  @Test
  public void viewAttachListenerRunsOnceOnFirstAttach() {
    Activity a = Robolectric.setupActivity(Activity.class);
    int[] requests = {0};
    View view = new View(a) {
      @Override
      public void requestApplyInsets() {
        requests[0]++;
      }
    };
    // Insets are requested on the first attach only; a detach followed by a re-attach adds no
    // request.
    view.addOnAttachStateChangeListener(new ViewAttachListener());
    FrameLayout root = new FrameLayout(a);
    a.setContentView(root);
    root.addView(view);
    assertEquals(1, requests[0]);
    root.removeView(view);
    root.addView(view);
    assertEquals(1, requests[0]);
  }
}
