/*
 * Hosts the SDK's detail page for the short play and start episode given in the intent, and acts
 * as that page's listener. It blocks no episode, logs plays, completions and failures, and records
 * the play state. It supplies like and collect buttons that toggle between selected and normal and
 * show the counts the SDK passes in. A main-thread timer fires the immersive task after three
 * seconds without input. The timer is restarted on resume and on every user interaction, and
 * cancelled on pause. An interaction while immersive shows the controls and system bars again.
 */
package com.dramafree.video.dramasdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.task.TaskRunner;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plays the episodes of one short play. */
public class DramaPlayActivity extends Activity implements PSSDK.ShortPlayDetailPageListener {
  private static final String TAG = "DramaPlayActivity";
  /** Without use for this long, the screen goes immersive. */
  static final long IMMERSIVE_DELAY_MS = 3000;

  public boolean autoImmersiveEnabled = true;
  /**
   * onUserInteraction restores the controls and bars only while this is true, and then clears it.
   */
  public boolean immersive;
  /**
   * Every control view handed to the SDK, kept so they can be made visible again. Each call to
   * onObtainPlayerControlViews appends two, and nothing here removes them.
   */
  public final ArrayList<View> controlViews = new ArrayList<>();
  /** The page's last reported play state: 1 playing, 2 paused. */
  public int playState;
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Created once so the same instance can be removed from the handler before each repost.
   */
  private final Runnable immersiveTask = new TaskRunner(18, this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The page is built from the intent every time; an old page is not restored.
    super.onCreate(null);
    setContentView(R.layout.activity_drama_play);
    ShortPlay play = getIntent().getParcelableExtra("short_play");
    PSSDK.DetailPageConfig config = new PSSDK.DetailPageConfig();
    // Uses the intent's index, or 1 when the extra is absent.
    config.startPlayIndex = getIntent().getIntExtra("short_play_index", 1);
    // This activity is passed as the page's listener, so the SDK calls the callbacks below.
    Fragment page = PSSDK.createDetailFragment(play, config, this);
    getFragmentManager().beginTransaction().add(R.id.play_container, page).commit();
  }

  @Override
  protected void onResume() {
    super.onResume();
    scheduleImmersive();
  }

  @Override
  protected void onPause() {
    // Cancelling before the pause keeps the immersive task from firing while the activity is in
    // the background.
    handler.removeCallbacks(immersiveTask);
    super.onPause();
  }

  /** Any touch or key leaves immersive mode and starts the wait again. */
  @Override
  public void onUserInteraction() {
    if (immersive) {
      immersive = false;
      for (View view : controlViews) view.setVisibility(View.VISIBLE);
      // Clears the fullscreen, hide-navigation and sticky flags that hideSystemBars sets.
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
    scheduleImmersive();
  }

  private void scheduleImmersive() {
    // Removing first leaves at most one pending post, so the 3000 ms countdown runs from the
    // latest call rather than the first.
    handler.removeCallbacks(immersiveTask);
    handler.postDelayed(immersiveTask, IMMERSIVE_DELAY_MS);
  }

  public void hideSystemBars() {
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }

  @Override
  public boolean isNeedBlock(ShortPlay shortPlay, int episodeIndex) {
    // Returning false means this activity blocks no episode.
    return false;
  }

  @Override
  public void showAdIfNeed(ShortPlay shortPlay, int episodeIndex,
      PSSDK.ShortPlayBlockResultListener listener) {
  }

  @Override
  public void onShortPlayPlayed(ShortPlay shortPlay, int episodeIndex) {
    Log.d(TAG, "played " + shortPlay.title + " #" + episodeIndex);
  }

  @Override
  public void onVideoPlayStateChanged(ShortPlay shortPlay, int episodeIndex, int state) {
    playState = state;
  }

  @Override
  public void onVideoPlayCompleted(ShortPlay shortPlay, int episodeIndex) {
    Log.d(TAG, "completed " + shortPlay.title + " #" + episodeIndex);
  }

  @Override
  public void onVideoInfoFetched(ShortPlay shortPlay, int episodeIndex,
      PSSDK.VideoPlayInfo info) {
  }

  @Override
  public boolean onPlayFailed(PSSDK.ErrorInfo errorInfo) {
    Log.e(TAG, "play failed: " + errorInfo);
    return false;
  }

  /** Each page gets its own like and collect views. */
  @Override
  public List<View> onObtainPlayerControlViews() {
    // Arrays.asList gives a fixed-size list; it is returned and its views are also added to
    // controlViews.
    List<View> views = Arrays.asList(new StatusView(this, PSSDK.ControlViewType.Like),
        new StatusView(this, PSSDK.ControlViewType.Collect));
    controlViews.addAll(views);
    return views;
  }

  @Override
  public void onVideoClick() {
  }

  /** A like or collect button: its label with the count, highlighted when selected. */
  public static final class StatusView extends TextView implements PSSDK.IControlStatusView {
    private final PSSDK.ControlViewType type;
    private PSSDK.ControlStatus status = PSSDK.ControlStatus.Normal;

    StatusView(Context context, PSSDK.ControlViewType type) {
      super(context);
      this.type = type;
      setTextColor(context.getResources().getColor(R.color.app_text));
      setPadding(24, 12, 24, 12);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
          Gravity.END);
      // Both buttons align to the end edge; the collect button sits 160 px lower than the like
      // button.
      params.topMargin = type == PSSDK.ControlViewType.Like ? 0 : 160;
      setLayoutParams(params);
    }

    @Override
    public PSSDK.ControlViewType getControlViewType() {
      return type;
    }

    @Override
    public void bindItemData(Fragment fragment, ShortPlay shortPlay, int episodeIndex) {
    }

    @Override
    public PSSDK.ControlStatus getCurrentStatus(ShortPlay shortPlay, int episodeIndex) {
      return status;
    }

    @Override
    public PSSDK.ControlStatus onClicked(ShortPlay shortPlay, int episodeIndex,
        PSSDK.ControlStatus previous) {
      // A click flips the state: Selected becomes Normal, and any other state becomes Selected.
      return previous == PSSDK.ControlStatus.Selected
          ? PSSDK.ControlStatus.Normal : PSSDK.ControlStatus.Selected;
    }

    @Override
    public void setCurrentStatus(ShortPlay shortPlay, int episodeIndex,
        PSSDK.ControlStatus status, PSSDK.StatusExtraInfo extraInfo) {
      this.status = status;
      boolean like = type == PSSDK.ControlViewType.Like;
      // The like button shows the episode's like count from extraInfo, and the collect button
      // shows the play's collect count, so extraInfo is read only for likes.
      int count = like ? extraInfo.episodeData.totalLikeCount : shortPlay.totalCollectCount;
      // Fills the control_count format with the localized like or collect label and the count.
      setText(getContext().getString(R.string.control_count,
          getContext().getString(like ? R.string.like : R.string.collect), count));
      // The selected state uses the accent color; every other state uses the normal control color.
      setBackgroundColor(getResources().getColor(
          status == PSSDK.ControlStatus.Selected ? R.color.app_accent : R.color.control_normal));
    }
  }
}
