/*
 * Drives the app the way its Dart screen would: each test runs the splash, follows the intent it
 * starts into MainActivity, and binds a MethodChannelBinding to the activity's messenger on
 * MainActivity.CHANNEL with the standard codec. Channel calls go through call(), which turns each
 * reply into a one-element list, a [code, message] pair or the string "notImplemented", and idles
 * the main looper until one arrives. Intents MainActivity starts are read from its shadow and,
 * where the player is tested, built into DramaPlayActivity, which playing() waits on until
 * playState is 1. One ShortPlayServer serves every test of the class.
 */
package com.dramafree.video.dramasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import channel.CallResult;
import channel.MethodChannelBinding;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.feed.ShortPlaySdk;
import drama.DramaFilter;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import messaging.StandardCodec;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import server.ShortPlayServer;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
  private static ShortPlayServer server;
  private SplashActivity splash;
  private MainActivity main;
  private MethodChannelBinding dart;

  /** The reply to one call: [value], [code, message] or "notImplemented". */
  private Object call(String method, Object args) throws InterruptedException {
    // A one-element array so the anonymous callback can set the reply; it stays null until one
    // arrives.
    Object[] reply = {null};
    dart.invokeMethod(method, args, new CallResult() {
      public void success(Object r) {
        reply[0] = Collections.singletonList(r);
      }
      public void error(String code, String message, Object details) {
        reply[0] = Arrays.asList(code, message);
      }
      public void notImplemented() {
        reply[0] = "notImplemented";
      }
    });
    // Idles the main looper so posted work runs and sleeps so work on other threads can progress,
    // for at most 200 rounds of 20 ms.
    for (int i = 0; i < 200 && reply[0] == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // Still null when no reply came within those rounds.
    return reply[0];
  }

  private Object value(String method, Object... args) throws InterruptedException {
    Map<String, Object> map = new HashMap<>();
    // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < args.length; i += 2) map.put((String) args[i], args[i + 1]);
    // An error reply is also a list, so this returns its code instead of failing; with no args an
    // empty map, not null, is sent.
    return ((List<?>) call(method, map)).get(0);
  }

  private static List<?> error(String code, String message) {
    return Arrays.asList(code, message);
  }

  @Before
  public void startApp() throws Exception {
    if (server == null) server = ShortPlayServer.start();
    System.setProperty(ShortPlaySdk.SERVER_PROPERTY, server.baseUrl());
    // Reset because languageIsStoredAndAppliedToTheLists switches the locale and would otherwise
    // leak it into later tests.
    DramaFilter.currentLocale = "en";
    splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Runs the splash's delayed work so it has started MainActivity by the time the next line
    // reads the intent.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_MS));
    Intent next = shadowOf(splash).getNextStartedActivity();
    main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    dart = new MethodChannelBinding(main.messenger, MainActivity.CHANNEL, StandardCodec.INSTANCE);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  private static DramaPlayActivity playing(DramaPlayActivity player) throws InterruptedException {
    // Waits up to 200 rounds of 10 ms looper time and 10 ms real time, then fails unless playState
    // is 1.
    for (int i = 0; i < 200 && player.playState != 1; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
    assertEquals(1, player.playState);
    return player;
  }

  @Test
  public void splashOpensMainWithFade() {
    ShadowActivity shadow = shadowOf(splash);
    // The splash must finish itself after starting MainActivity with the fade-in transition.
    assertTrue(splash.isFinishing());
    assertEquals(android.R.anim.fade_in, shadow.getPendingTransitionEnterAnimationResourceId());
    assertEquals(MainActivity.class.getName(), main.getIntent().getComponent().getClassName());
  }

  @Test
  public void mainServesItsChannelAfterStartingTheSdk() throws Exception {
    // MainActivity starts the SDK, so its init state is no longer 0.
    assertTrue(ShortPlaySdk.getInitState() != 0);
    assertEquals("Message logged: hi", value("print", "message", "hi"));
    // An empty argument map gives the default message text.
    assertEquals("Message logged: No message provided", value("print"));
    assertEquals("notImplemented", call("unknownMethod", null));
  }

  @Test
  public void languageIsStoredAndAppliedToTheLists() throws Exception {
    // Null arguments give INVALID_ARGUMENT with the activity's own message text.
    assertEquals(error("INVALID_ARGUMENT", "locale参数缺失"), call("languageChanged", null));
    assertEquals("Language changed to zh-CN", value("languageChanged", "locale", "zh-CN"));
    // The locale "zh-CN" is narrowed to the content language "zh".
    assertEquals(Arrays.asList("zh"), ShortPlaySdk.contentLanguages);
    Map<?, ?> settings = (Map<?, ?>) value("getLanguageSettings");
    assertEquals("zh-CN", settings.get("locale"));
    assertEquals(true, settings.get("success"));
    List<?> plays = (List<?>) value("getNewDrama");
    // With Chinese content the newest play is 1005 rather than the English list's 1002.
    assertEquals(1005L, ((Map<?, ?>) plays.get(0)).get("shortplay_id"));
    assertEquals("点赞", value("getLocalizedText", "key", "like"));
    // Switching back to "en" changes the localized text, showing the language is applied on each
    // lookup.
    value("languageChanged", "locale", "en");
    assertEquals("Like", value("getLocalizedText", "key", "like"));
    assertEquals(error("NOT_FOUND", "No localized text for key: nope"),
        call("getLocalizedText", Collections.singletonMap("key", "nope")));
    assertEquals(error("INVALID_ARGUMENT", "key参数缺失"), call("getLocalizedText", null));
  }

  @Test
  public void listsAnswerPlayMapsAndCacheThePlays() throws Exception {
    List<?> plays = (List<?>) value("getNewDrama", "index", 1, "count", 3);
    Map<?, ?> first = (Map<?, ?>) plays.get(0);
    assertEquals(3, plays.size());
    // Play maps carry the id as a Long and the total and progress state as ints.
    assertEquals(Arrays.asList(1002L, "Return of the Heiress", 5, 0, "en"), Arrays.asList(
        first.get("shortplay_id"), first.get("title"), first.get("total"),
        first.get("progress_state"), first.get("language")));
    assertTrue(first.containsKey("desc") && first.containsKey("cover_image"));
    // List calls fill DramaFilter.shortPlayCache keyed by play id.
    assertEquals(DramaFilter.shortPlayCache.get(1002L).title, first.get("title"));
    assertEquals(4, ((List<?>) value("getPopularDrama")).size());
    assertEquals(4, ((List<?>) value("getFeedList", "index", 1, "count", 10)).size());
    // Category ids may be strings or numbers, here "1" and 3 together; count may be left out.
    assertEquals(3, ((List<?>) value("getFeedListByCategory", "categoryIds",
        Arrays.asList("1", 3), "index", 1)).size());
    assertEquals(2, ((List<?>) value("requestDramaByTag", "tagId", "12")).size());
    assertEquals(2, ((List<?>) value("searchDrama", "keyword", "bride", "isFuzzy", true)).size());
    assertEquals(error("INVALID_ARGUMENT", "keyword不能为空"), call("searchDrama", null));
    List<?> categories = (List<?>) value("getCategoryList", "language", "en");
    assertEquals("Romance", ((Map<?, ?>) categories.get(0)).get("name"));
    Map<String, Object> bad = new HashMap<>();
    bad.put("shortPlayIds", Arrays.asList(999));
    // SDK failures come back as errors whose code is the numeric code in string form: 404 from the
    // server for an unknown id, -1 for index 0.
    assertEquals("404", ((List<?>) call("getFeedListByCategory", bad)).get(0));
    assertEquals("-1", ((List<?>) call("getFeedList", Collections.singletonMap("index", 0))).get(0));
  }

  @Test
  public void openDramaPlayerStartsThePlayerFromCacheOrArguments() throws Exception {
    // Fills the cache so the next call finds 1001 there.
    value("getNewDrama");
    // A cached play wins over the arguments, so the title "ignored" is not used; startIndex
    // becomes short_play_index and seconds is 0.
    assertEquals("Drama player opened with startIndex: 2",
        value("openDramaPlayer", "shortplay_id", "1001", "startIndex", 2, "title", "ignored"));
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(DramaPlayActivity.class.getName(), intent.getComponent().getClassName());
    ShortPlay play = intent.getParcelableExtra("short_play");
    assertEquals("The CEO's Secret Bride", play.title);
    assertEquals(2, intent.getIntExtra("short_play_index", 0));
    assertEquals(0, intent.getIntExtra("seconds", -1));

    // An id that is not cached gives a play built from the arguments, with the language "en".
    value("openDramaPlayer", "shortplay_id", 4242, "title", "Home Made", "total", 3);
    play = shadowOf(main).getNextStartedActivity().getParcelableExtra("short_play");
    assertEquals(Arrays.asList(4242L, "Home Made", 3, "en"),
        Arrays.asList(play.id, play.title, play.total, play.language));
    // 1003 is removed from the cache, yet the player is still expected to open with that id.
    DramaFilter.shortPlayCache.remove(1003L);
    value("openDramaPlayer", "shortplay_id", "1003");
    assertEquals(1003L, shadowOf(main).getNextStartedActivity().<ShortPlay>getParcelableExtra("short_play").id);

    // A bare string instead of a map, a non-numeric id and a missing id are each refused, and none
    // of them starts an activity.
    assertEquals(error("INVALID_ARGUMENT", "drama参数缺失"), call("openDramaPlayer", "1001"));
    assertEquals(error("INVALID_ARGUMENT", "shortplay_id参数类型错误"),
        call("openDramaPlayer", Collections.singletonMap("shortplay_id", "x1")));
    assertEquals(error("INVALID_ARGUMENT", "shortplay_id参数缺失"),
        call("openDramaPlayer", Collections.singletonMap("title", "t")));
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void playerShowsThePlayPlaysWithControlsAndGoesImmersive() throws Exception {
    value("getNewDrama");
    value("openDramaPlayer", "shortplay_id", 1001L);
    DramaPlayActivity player = playing(Robolectric.buildActivity(DramaPlayActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get());
    assertEquals("The CEO's Secret Bride",
        ((TextView) player.findViewById(R.id.ps_detail_videoTitle)).getText().toString());
    assertEquals("Completed · 4 episodes",
        ((TextView) player.findViewById(R.id.ps_detail_videoInfo)).getText().toString());
    // Index 0 of controlViews is the like button and index 1 the collect button.
    TextView like = (TextView) player.controlViews.get(0);
    TextView collect = (TextView) player.controlViews.get(1);
    assertEquals("Like 0", like.getText().toString());
    like.performClick();
    collect.performClick();
    assertEquals("Like 1", like.getText().toString());
    assertEquals("Collect 1", collect.getText().toString());
    // A second like click undoes the first and the count drops back to 0.
    like.performClick();
    assertEquals("Like 0", like.getText().toString());

    // After the immersive delay the controls hide and the fullscreen system UI flag is set.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DramaPlayActivity.IMMERSIVE_DELAY_MS));
    assertTrue(player.immersive);
    assertEquals(View.GONE, like.getVisibility());
    assertTrue((player.getWindow().getDecorView().getSystemUiVisibility()
        & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    // Any user interaction leaves immersive mode and shows the controls again.
    player.onUserInteraction();
    assertFalse(player.immersive);
    assertEquals(View.VISIBLE, collect.getVisibility());
  }

  @Test
  public void playerRejoinsItsPageAfterRecreationAndOpensFromSavedState() throws Exception {
    value("getNewDrama");
    value("openDramaPlayer", "shortplay_id", 1002L);
    Intent intent = shadowOf(main).getNextStartedActivity();
    ActivityController<DramaPlayActivity> controller =
        Robolectric.buildActivity(DramaPlayActivity.class, intent).setup();
    playing(controller.get());
    // After recreation the player must reach playing again with the same intent.
    DramaPlayActivity player = playing(controller.recreate().get());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DramaPlayActivity.IMMERSIVE_DELAY_MS));
    // The recreated player still has two controls, and immersive mode hides them after the delay.
    assertEquals(2, player.controlViews.size());
    assertEquals(View.GONE, player.controlViews.get(1).getVisibility());
    Bundle state = new Bundle();
    // State saved from the running player is handed to a new instance built from the same intent,
    // which must also reach playing.
    controller.saveInstanceState(state);
    playing(Robolectric.buildActivity(DramaPlayActivity.class, intent).setup(state).get());
  }
}
