/*
 * Tests the short-play SDK calls against one local ShortPlayServer, which is shared by the class
 * and driven in name order. Each request goes through call(), which hands a fresh Reply to the SDK
 * as its listener and blocks until a callback counts down the latch or ten seconds pass. ids()
 * reads the ShortPlay ids out of the answer, so most checks compare id lists in the order the
 * server's data yields them. The first test depends on the SDK not yet being started, and the last
 * points the SDK at other servers, so the test order matters.
 */
package com.bytedance.sdk.shortplay.feed;

import static org.junit.Assert.*;

import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import server.ShortPlayServer;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShortPlayApiTest {
  /**
   * Started by the first setUp and stopped only once, after the last test, so every test sees the
   * same server data.
   */
  private static ShortPlayServer server;

  /** Takes any SDK answer; waits for it. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  static final class Reply implements PSSDK.FeedListResultListener,
      PSSDK.CategoryListResultListener, PSSDK.ActionResultListener, ShortPlayApi.BehaviorCallback {
    final CountDownLatch done = new CountDownLatch(1);
    // Success payload: a FeedListLoadResult, Boolean true from the no-data onSuccess, or the
    // behavior map; error stays null on success.
    Object value;
    PSSDK.ErrorInfo error;

    // Both fields are written before countDown, so the test thread that await() releases sees
    // them; a second answer would overwrite them, but nothing waits for it.
    void finish(Object v, PSSDK.ErrorInfo e) {
      value = v;
      error = e;
      done.countDown();
    }

    @Override public void onSuccess(PSSDK.FeedListLoadResult r) { finish(r, null); }
    @Override public void onSuccess() { finish(true, null); }
    @Override public void onSuccess(Object map) { finish(map, null); }
    @Override public void onFail(PSSDK.ErrorInfo e) { finish(null, e); }
    // The behavior callback reports no error of its own, so it is mapped to an ErrorInfo with code
    // -1 to fit the shared error field.
    @Override public void onFailure() { finish(null, new PSSDK.ErrorInfo(-1, "behavior")); }

    Reply await() throws InterruptedException {
      // Fails the test instead of hanging when no callback fires within ten seconds.
      assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
      return this;
    }

    <T> PSSDK.FeedListLoadResult<T> result() {
      // An error answer fails here first; the cast to FeedListLoadResult<T> is unchecked, so a
      // wrong T only shows when an element is used.
      assertNull(error);
      return (PSSDK.FeedListLoadResult<T>) value;
    }
  }

  static Reply call(Consumer<Reply> request) throws InterruptedException {
    Reply reply = new Reply();
    request.accept(reply);
    return reply.await();
  }

  static List<Long> ids(Reply reply) {
    List<Long> ids = new ArrayList<>();
    for (Object play : reply.result().dataList) ids.add(((ShortPlay) play).id);
    return ids;
  }

  @Before
  public void setUp() throws Exception {
    if (server == null) server = ShortPlayServer.start();
    // Reset before every test because test i redirects this property to a fake server and then to
    // a closed port.
    System.setProperty(ShortPlaySdk.SERVER_PROPERTY, server.baseUrl());
    // init runs here only when getInitState() is not 0; test a_ relies on this guard to see the
    // not-started state.
    if (ShortPlaySdk.getInitState() != 0) PSSDK.init(RuntimeEnvironment.getApplication(), null);
  }

  @AfterClass
  public static void tearDown() {
    server.stop();
  }

  @Test
  public void a_requestsFailUntilInit() throws Exception {
    // Expects the SDK_NOT_INITIALIZED instance itself, not just an equal code, before init is
    // called.
    assertSame(PSSDK.ErrorInfo.SDK_NOT_INITIALIZED, call(r -> PSSDK.requestFeedList(1, 2, r)).error);
    PSSDK.init(RuntimeEnvironment.getApplication(), new PSSDK.Config());
    assertEquals(Arrays.asList(1001L, 1002L), ids(call(r -> PSSDK.requestFeedList(1, 2, r))));
  }

  @Test
  public void b_newListPagesNewestFirstWithEpisodesInOrder() throws Exception {
    Reply first = call(r -> PSSDK.requestNewDrama(1, 3, r));
    assertEquals(Arrays.asList(1002L, 1003L, 1001L), ids(first));
    // Four plays at three per page: page 1 holds three and reports more, and page 2 holds only
    // 1004 with hasMore false.
    assertTrue(first.result().hasMore);
    ShortPlay play = (ShortPlay) first.result().dataList.get(2);
    assertEquals(4, play.total);
    int[] order = play.episodes.stream().mapToInt(e -> e.index).toArray();
    // The episodes of the third play must come back sorted by index, 1 through 4, matching total.
    assertArrayEquals(new int[] {1, 2, 3, 4}, order);
    Reply second = call(r -> PSSDK.requestNewDrama(2, 3, r));
    assertEquals(Arrays.asList(1004L), ids(second));
    assertFalse(second.result().hasMore);
  }

  @Test
  public void c_popularFeedCategoryPlayAndTagLists() throws Exception {
    assertEquals(Arrays.asList(1002L, 1004L, 1001L, 1003L),
        ids(call(r -> PSSDK.requestPopularDrama(1, 10, r))));
    assertEquals(Arrays.asList(1001L, 1003L),
        ids(call(r -> PSSDK.requestFeedListByCategoryIds(Arrays.asList(1L), null, 1, 10, r))));
    // Category ids 1 and 3 with an id filter of 1003, 1004 and 1002: only 1003 and 1004 are
    // expected back, in that order.
    assertEquals(Arrays.asList(1003L, 1004L), ids(call(r -> PSSDK.requestFeedListByCategoryIds(
        Arrays.asList(1L, 3L), Arrays.asList(1003L, 1004L, 1002L), 1, 10, r))));
    assertEquals(Arrays.asList(1003L, 1004L), ids(call(r -> PSSDK.requestDramaByTag(12, 1, 10, r))));
  }

  @Test
  public void d_fuzzyAndExactSearchWithArgumentChecks() throws Exception {
    // Fuzzy search ignores case, so "BRIDE" finds both plays with that word.
    assertEquals(Arrays.asList(1001L, 1003L), ids(call(r -> PSSDK.searchDrama("BRIDE", true, 1, 5, r))));
    // Exact search matches a whole title regardless of case; the bare word "bride" in the next
    // line therefore matches nothing.
    assertEquals(Arrays.asList(1003L), ids(call(r -> PSSDK.searchDrama("bride of time", false, 1, 5, r))));
    assertTrue(call(r -> PSSDK.searchDrama("bride", false, 1, 5, r)).result().dataList.isEmpty());
    assertEquals("keyword is invalid", call(r -> PSSDK.searchDrama("", true, 1, 5, r)).error.msg);
    assertEquals("pageIndex should be great than 0",
        call(r -> PSSDK.searchDrama("a", true, 0, 5, r)).error.msg);
    assertEquals("pageSize should be great than 0",
        call(r -> PSSDK.searchDrama("a", true, 1, 0, r)).error.msg);
    // Passes a null listener; the test only requires that this does not throw.
    PSSDK.searchDrama("a", true, 1, 5, null);
  }

  @Test
  public void e_categoriesInLanguageOrDeviceDefault() throws Exception {
    List<ShortPlay.ShortPlayCategory> zh = call(r -> PSSDK.requestCategoryList("zh", r)).<ShortPlay.ShortPlayCategory>result().dataList;
    assertEquals("爱情", zh.get(0).name);
    assertEquals(1, zh.get(0).count);
    // An empty language falls back to the device default, which gives English names here; a fresh
    // network answer has fromCache false.
    Reply en = call(r -> PSSDK.requestCategoryList("", r));
    List<ShortPlay.ShortPlayCategory> list = en.<ShortPlay.ShortPlayCategory>result().dataList;
    assertEquals("Fantasy", list.get(2).name);
    assertEquals(2, list.get(2).count);
    assertFalse(en.result().fromCache);
  }

  @Test
  public void f_likeAndCollectAreReportedBackByDetailAndBehavior() throws Exception {
    ShortPlay play = new ShortPlay(1004, "Dragon Heir", 6, 0, "", "", "en");
    // The collect and like reports are only checked through what the server later returns, not
    // through local state.
    assertTrue(call(r -> ShortPlayApi.reportCollect(1004, true, r)).error == null);
    assertTrue(call(r -> ShortPlayApi.reportLike(1004, 100402, true, r)).error == null);
    // Asks for three episodes starting at index 2, which come back as 2, 3 and 4; the same call
    // writes isCollected and totalCollectCount onto the passed play.
    List<EpisodeItem> items = call(r -> ShortPlayApi.requestEpisodeList(play, 2, 3, (ShortPlayApi.FeedCallback) r, false)).<EpisodeItem>result().dataList;
    assertEquals(3, items.size());
    assertEquals(4, items.get(2).episodeData.index);
    assertTrue(play.isCollected);
    assertEquals(1, play.totalCollectCount);
    assertTrue(items.get(0).episodeData.isLiked);
    assertEquals(1, items.get(0).episodeData.totalLikeCount);
    // Behavior keys join the vid and the episode id, so "v1004b" with episode 100402 becomes
    // "v1004b100402"; collectCount is the play's count, shown on an episode that was not liked.
    @SuppressWarnings("unchecked")
    HashMap<String, ShortPlayApi.EpisodeBehavior> map = (HashMap<String, ShortPlayApi.EpisodeBehavior>)
        call(r -> ShortPlayApi.requestBehavior(Arrays.asList("v1004b", "v1004c"), r)).value;
    assertEquals(2, map.size());
    assertTrue(map.get("v1004b100402").liked && map.get("v1004b100402").collected);
    assertFalse(map.get("v1004c100403").liked);
    assertEquals(1, map.get("v1004c100403").collectCount);
    call(r -> ShortPlayApi.reportCollect(1004, false, r));
    // Only used to re-read the collect state after uncollecting; the final true argument does not
    // change what is checked.
    call(r -> ShortPlayApi.requestEpisodeList(play, 1, 1, (ShortPlayApi.FeedCallback) r, true));
    assertFalse(play.isCollected);
    assertEquals(0, play.totalCollectCount);
  }

  @Test
  public void g_refreshPlayUrlStoresPlayInfo() throws Exception {
    ShortPlay play = new ShortPlay(1003, "Bride of Time", 3, 1, "", "", "en");
    // EpisodeData is built from a JSON object and the region "US"; only index, episode_id and vid
    // are given.
    EpisodeItem item = new EpisodeItem(play, new EpisodeData(
        new JSONObject("{\"index\":2,\"episode_id\":100302,\"vid\":\"v1003b\"}"), "US"));
    assertNull(call(r -> ShortPlayApi.refreshPlayUrl(item, r)).error);
    assertTrue(item.playInfo.url.startsWith(server.baseUrl()) && item.playInfo.url.contains("v1003b"));
    assertTrue(item.refreshed && !item.refreshing);
    // A vid the server does not know makes the refresh report failure with the message "refresh
    // fail".
    item.episodeData.vid = "gone";
    assertEquals("refresh fail", call(r -> ShortPlayApi.refreshPlayUrl(item, r)).error.msg);
  }

  @Test
  public void h_postJsonReachesServer() throws Exception {
    JSONObject body = ShortPlayApi.buildBaseParams().put("shortplay_id", 1001).put("operate", 1);
    // postJson gives no callback, so the loop below polls up to 50 times at 100 ms for the collect
    // to show on a fresh play.
    ShortPlayApi.postJson(body, server.baseUrl() + "/ps/shortplay/collect");
    ShortPlay play = new ShortPlay(1001, "", 4, 1, "", "", "en");
    for (int i = 0; i < 50 && !play.isCollected; i++) {
      Thread.sleep(100);
      call(r -> ShortPlayApi.requestEpisodeList(play, 1, 1, (ShortPlayApi.FeedCallback) r, false));
    }
    assertTrue(play.isCollected);
  }

  @Test
  public void i_errorCodesMissingKeysAndNoServer() throws Exception {
    // The server's 404 for an unknown play is passed through as the error code and also logged
    // under the PSSDK tag.
    PSSDK.ErrorInfo unknown = call(r -> ShortPlayApi.reportCollect(999, true, r)).error;
    assertEquals(404, unknown.code);
    assertTrue(ShadowLog.getLogsForTag("PSSDK").stream().anyMatch(l -> l.msg.contains("api error code=404")));
    assertEquals(404, call(r -> PSSDK.requestFeedListByCategoryIds(null, Arrays.asList(999L), 1, 5, r)).error.code);
    // Loads the Spanish categories once so that they are in the cache when the server is gone at
    // the end.
    call(r -> PSSDK.requestCategoryList("es", r));
    // The fake server answers code 0 with no data fields, so parsing fails with code -1 and a
    // message naming has_more.
    HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    fake.createContext("/", ex -> {
      byte[] out = "{\"code\":0,\"message\":\"ok\"}".getBytes();
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    fake.start();
    System.setProperty(ShortPlaySdk.SERVER_PROPERTY, "http://127.0.0.1:" + fake.getAddress().getPort());
    PSSDK.ErrorInfo missing = call(r -> PSSDK.requestNewDrama(1, 2, r)).error;
    assertEquals(-1, missing.code);
    assertTrue(missing.msg.contains("has_more"));
    fake.stop(0);
    // With the fake server stopped, the connection fails and the error code is again -1.
    assertEquals(-1, call(r -> PSSDK.requestNewDrama(1, 2, r)).error.code);
    // The Spanish list now comes from the cache filled earlier, flagged fromCache.
    Reply cached = call(r -> PSSDK.requestCategoryList("es", r));
    assertTrue(cached.result().fromCache);
    assertEquals("Venganza", cached.<ShortPlay.ShortPlayCategory>result().dataList.get(1).name);
  }
}
