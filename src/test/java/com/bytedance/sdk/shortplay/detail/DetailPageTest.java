/*
 * Tests the short-play detail page: the episode adapter, playback of the shown episode, unlocking,
 * the like and collect controls, and a native ad slot. Each test opens a fresh activity and
 * creates the page through PSSDK with a listener. That listener writes every host callback into
 * events as a short code, and the test compares that list with the expected sequence. The main
 * looper is paused, so idle advances time for posted and timed work. One test talks to a local
 * ShortPlayServer and polls, because its replies arrive on other threads.
 */
package com.bytedance.sdk.shortplay.detail;

import static com.bytedance.sdk.shortplay.api.PSSDK.ControlStatus.Normal;
import static com.bytedance.sdk.shortplay.api.PSSDK.ControlStatus.Selected;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.bytedance.sdk.shortplay.R;
import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.PSSDK.ControlStatus;
import com.bytedance.sdk.shortplay.api.PSSDK.ControlViewType;
import com.bytedance.sdk.shortplay.api.PSSDK.DetailPageConfig;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.api.view.PSVideoProgressBar;
import com.bytedance.sdk.shortplay.feed.ShortPlayApi;
import com.bytedance.sdk.shortplay.feed.ShortPlaySdk;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import server.ShortPlayServer;

@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {
  /**
   * The codes are "s" plus play state; "p", "c" and "ad" plus episode index; and "f" plus error
   * code.
   */
  private final List<String> events = new ArrayList<>();
  /**
   * Returned by isNeedBlock to decide whether an episode must be unlocked before it plays.
   */
  private boolean block;
  /**
   * Keeps the listener handed to showAdIfNeed so a test can unlock later.
   */
  private PSSDK.ShortPlayBlockResultListener unlock;
  /**
   * Control views the page asks for; they are null unless a test sets them.
   */
  private List<View> controls;
  private ActivityController<Activity> activity;

  private final PSSDK.ShortPlayDetailPageListener host = new PSSDK.ShortPlayDetailPageListener() {
    public boolean isNeedBlock(ShortPlay p, int i) { return block; }
    public void showAdIfNeed(ShortPlay p, int i, PSSDK.ShortPlayBlockResultListener l) { events.add("ad" + i); unlock = l; }
    public void onShortPlayPlayed(ShortPlay p, int i) { events.add("p" + i); }
    public void onVideoPlayStateChanged(ShortPlay p, int i, int state) { events.add("s" + state); }
    public void onVideoPlayCompleted(ShortPlay p, int i) { events.add("c" + i); }
    public void onVideoInfoFetched(ShortPlay p, int i, PSSDK.VideoPlayInfo v) {}
    public boolean onPlayFailed(PSSDK.ErrorInfo e) { events.add("f" + e.code); return false; }
    public List<View> onObtainPlayerControlViews() { return controls; }
    public void onVideoClick() {}
  };

  /**
   * Control stub whose click toggles between Selected and Normal and which keeps whatever status
   * the page sets on it.
   */
  static class Status extends View implements PSSDK.IControlStatusView {
    final ControlViewType type;
    ControlStatus status;

    Status(ControlViewType type) { super(RuntimeEnvironment.getApplication()); this.type = type; }
    public ControlViewType getControlViewType() { return type; }
    public void bindItemData(Fragment f, ShortPlay p, int i) {}
    public ControlStatus getCurrentStatus(ShortPlay p, int i) { return status; }
    public ControlStatus onClicked(ShortPlay p, int i, ControlStatus pre) { return pre == Selected ? Normal : Selected; }
    public void setCurrentStatus(ShortPlay p, int i, ControlStatus s, PSSDK.StatusExtraInfo x) { status = s; }
  }

  /**
   * Builds play 7, whose episode total can exceed the episodes loaded. For example, play(3, 5, 5)
   * claims three episodes but loads only 1 and 2, each 5 seconds long, with ids 71 and 72 and vids
   * v1 and v2.
   */
  private static ShortPlay play(int total, int... seconds) throws Exception {
    ShortPlay play = new ShortPlay(7, "Tide", total, 0, "", "", "en");
    for (int i = 1; i <= seconds.length; i++) {
      play.episodes.add(new EpisodeData(new JSONObject().put("index", i).put("episode_id", 70 + i)
          .put("vid", "v" + i).put("duration", seconds[i - 1]), "US"));
    }
    return play;
  }

  /**
   * commitNow attaches the page at once, and idle(0) runs the work it posted, so playback of the
   * first item has started when open returns.
   */
  private DetailFragment open(ShortPlay play, DetailPageConfig config) {
    activity = Robolectric.buildActivity(Activity.class).setup();
    DetailFragment page = (DetailFragment) PSSDK.createDetailFragment(play, config, host);
    activity.get().getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    idle(0);
    return page;
  }

  private static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /**
   * Waits up to about ten seconds (200 rounds of 50 ms), running main looper work between naps. It
   * does not fail on timeout; callers assert afterwards.
   */
  private static void idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      idle(0);
    }
  }

  /**
   * Searches only the current holder's view, so results describe the episode on screen.
   */
  private static View find(DetailFragment page, int id) {
    return page.adapter.currentHolder.itemView.findViewById(id);
  }

  private static long logs(String prefix) {
    return ShadowLog.getLogsForTag("PSSDK").stream().filter(l -> l.msg.startsWith(prefix)).count();
  }

  @Test
  public void adapterBuildsItemsAndFindsEpisodes() throws Exception {
    ShortPlay play = play(4, 30, 30);
    DetailPageConfig config = new DetailPageConfig();
    EpisodeAdapter full = new EpisodeAdapter(play, config, null);
    // Episode 3 is within the total of 4 but not loaded, so its item is not ready.
    // findEpisodePosition maps index 3 to position 2 and an index beyond the total to -1.
    assertFalse(((EpisodeListItem) full.items.get(2)).state.isReady());
    assertEquals(2, full.findEpisodePosition(3));
    assertEquals(-1, full.findEpisodePosition(5));
    config.playSingleItem = true;
    config.startPlayIndex = 2;
    // In single-item mode the adapter holds only the start episode, at position 0; if that episode
    // is not loaded, the single item is not ready.
    EpisodeAdapter single = new EpisodeAdapter(play, config, null);
    assertEquals(1, single.getItemCount());
    assertEquals("v2", ((EpisodeListItem) single.items.get(0)).state.episodeData.vid);
    assertEquals(0, single.findEpisodePosition(2));
    config.startPlayIndex = 3;
    assertFalse(((EpisodeListItem) new EpisodeAdapter(play, config, null).items.get(0)).state.isReady());
  }

  @Test
  public void shownPagePlaysPausesOnTapFollowsLifecycleAndCompletes() throws Exception {
    DetailPageConfig config = new DetailPageConfig();
    config.defaultCoverImage = new ColorDrawable(0xFF808080);
    DetailFragment page = open(play(3, 5, 5), config);
    Context context = page.getActivity();
    assertEquals("Tide", ((TextView) find(page, R.id.ps_detail_videoTitle)).getText().toString());
    // The info line takes the not-finished text and the total of 3.
    assertEquals(context.getString(R.string.ps_detail_video_info, context.getString(R.string.ps_episode_progress_not_finish), 3),
        ((TextView) find(page, R.id.ps_detail_videoInfo)).getText().toString());
    assertSame(config.defaultCoverImage, ((ImageView) find(page, R.id.ps_detail_videoThumb)).getDrawable());
    // The default cover is set but hidden because playback has started.
    assertEquals(View.GONE, find(page, R.id.ps_detail_videoThumb).getVisibility());
    assertEquals(View.GONE, find(page, R.id.ps_detail_videoLoadingIcon).getVisibility());
    assertEquals(Arrays.asList("s1", "p1"), events);

    // After 2 seconds of a 5-second episode the bar reads 2 of 5, both in seconds.
    idle(2000);
    PSVideoProgressBar bar = (PSVideoProgressBar) find(page, R.id.ps_detail_videoProgressBar);
    assertEquals(5, bar.getMax());
    assertEquals(2, bar.getProgress());
    page.adapter.currentHolder.onPositionChanged(2); // a seek buffers: loading shows, then hides
    assertEquals(View.VISIBLE, find(page, R.id.ps_detail_videoLoadingIcon).getVisibility());
    idle(200);
    assertEquals(View.GONE, find(page, R.id.ps_detail_videoLoadingIcon).getVisibility());
    View video = page.adapter.currentHolder.itemView;
    // The first tap pauses and shows the play icon; the second tap resumes.
    video.performClick();
    assertEquals(View.VISIBLE, find(page, R.id.ps_detail_videoPlay).getVisibility());
    video.performClick();
    activity.pause();
    activity.resume();
    idle(3000);
    // After "s1", "p1", the taps add "s2", "s1", the activity pause and resume add another "s2",
    // "s1", and the remaining seconds end the episode with "c1".
    assertEquals(Arrays.asList("s1", "p1", "s2", "s1", "s2", "s1", "c1"), events);
    assertEquals(2, logs("track event=1"));
    assertEquals(1, logs("track event=2"));

    ImageView cover = (ImageView) find(page, R.id.ps_detail_videoThumb);
    // Rebinding the holder to another play must put the default cover back in place of the one
    // shown before.
    cover.setImageDrawable(new ColorDrawable(0xFFFF0000)); // the cover this play loaded
    ShortPlay other = play(1, 5);
    page.adapter.currentHolder.bind(new EpisodeListItem(other, other.episodes.get(0)), null);
    assertSame(config.defaultCoverImage, cover.getDrawable());
  }

  @Test
  public void pageLoadsEpisodesNotReadyAndTheShownEpisodesBehaviorFromServer() throws Exception {
    ShortPlayServer server = ShortPlayServer.start();
    // The property points the SDK at the local server before init reads it.
    System.setProperty(ShortPlaySdk.SERVER_PROPERTY, server.baseUrl());
    PSSDK.init(RuntimeEnvironment.getApplication(), new PSSDK.Config());
    try {
      // This play has no episodes loaded, so the page fetches them and starts with the server's
      // first video, v1003a; idleUntil waits for that fetch.
      DetailFragment page = open(new ShortPlay(1003, "Bride of Time", 3, 1, "", "", "en"), new DetailPageConfig());
      idleUntil(() -> !events.isEmpty());
      assertEquals(Arrays.asList("s1", "p1"), events);
      assertEquals("v1003a", page.getVideoId());

      CountDownLatch collected = new CountDownLatch(1);
      // Marks play 1004 as collected on the server first. The page opened for it then reads that
      // state back, setting the control to Selected and the collect count to 1.
      ShortPlayApi.reportCollect(1004, true, new PSSDK.ActionResultListener() {
        public void onFail(PSSDK.ErrorInfo e) {}
        public void onSuccess() { collected.countDown(); }
      });
      assertTrue(collected.await(10, TimeUnit.SECONDS));
      Status collect = new Status(ControlViewType.Collect);
      controls = Arrays.asList(collect);
      ShortPlay play = new ShortPlay(1004, "Dragon Heir", 6, 0, "", "", "en");
      play.episodes.add(new EpisodeData(new JSONObject()
          .put("index", 3).put("episode_id", 100403).put("vid", "v1004c").put("duration", 5), "US"));
      DetailPageConfig config = new DetailPageConfig();
      config.startPlayIndex = 3;
      open(play, config);
      idleUntil(() -> collect.status == Selected);
      assertEquals(Selected, collect.status);
      assertEquals(1, play.totalCollectCount);
    } finally {
      server.stop();
    }
  }

  @Test
  public void playErrorShowsErrorViewAndRetryPlays() throws Exception {
    // An episode with zero duration fails to play with code -1 and shows the error view; after a
    // duration is set, clicking that view retries and plays.
    ShortPlay play = play(1, 0);
    DetailFragment page = open(play, new DetailPageConfig());
    View error = find(page, R.id.ps_detail_errorView);
    assertEquals(View.VISIBLE, error.getVisibility());
    assertEquals(Arrays.asList("f-1"), events);
    play.episodes.get(0).duration = 5;
    error.performClick();
    idle(0);
    assertEquals(View.GONE, error.getVisibility());
    assertEquals(Arrays.asList("f-1", "s1", "p1"), events);
  }

  @Test
  public void blockedEpisodeAsksForUnlockAndPlaysAfterIt() throws Exception {
    // With blocking on, the page asks for an ad and plays nothing until the captured listener
    // reports the unlock.
    block = true;
    open(play(2, 5, 5), new DetailPageConfig());
    assertEquals(Arrays.asList("ad1"), events);
    unlock.onShortPlayUnlocked();
    idle(0);
    assertEquals(Arrays.asList("ad1", "s1", "p1"), events);
  }

  @Test
  public void likeAndCollectFlipStatusAndKeepCountsAtZeroOrMore() throws Exception {
    Status like = new Status(ControlViewType.Like);
    Status collect = new Status(ControlViewType.Collect);
    controls = Arrays.asList(like, collect);
    ShortPlay play = play(2, 5, 5);
    EpisodeData episode = play.episodes.get(0);
    // The episode starts liked, so the control shows Selected. With no like count set, unliking
    // leaves the count at 0 instead of going negative, and liking again makes it 1.
    episode.isLiked = true;
    play.totalCollectCount = 3;
    open(play, new DetailPageConfig());
    assertEquals(Selected, like.status);
    like.performClick();
    assertEquals(Normal, like.status);
    assertEquals(0, episode.totalLikeCount);
    like.performClick();
    assertTrue(episode.isLiked);
    assertEquals(1, episode.totalLikeCount);
    // Collecting moves the count from 3 to 4, and uncollecting moves it back to 3.
    collect.performClick();
    assertTrue(play.isCollected);
    assertEquals(4, play.totalCollectCount);
    collect.performClick();
    assertFalse(play.isCollected);
    assertEquals(3, play.totalCollectCount);
  }

  @Test
  public void nativeAdSlotIsShownAndReportedOnce() throws Exception {
    ShortPlay play = play(2, 5, 5);
    DetailFragment page = open(play, new DetailPageConfig());
    View ad = new View(page.getActivity());
    // The ad item is inserted at position 1, and showing that page places its view inside the
    // holder that shows it.
    NativeAdItem item = new NativeAdItem(play, 1, ad);
    page.adapter.items.add(1, item);
    page.showPage(1);
    assertSame(page.adapter.currentHolder.itemView, ad.getParent());
    // Leaving the ad page and returning does not report it again, so only one show log remains.
    page.showPage(0);
    page.showPage(1);
    assertEquals(1, logs("track native_show"));
  }
}
