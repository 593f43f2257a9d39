/*
 * Binds one short-play episode to a full-page list item that plays it on a TextureView through an
 * EpisodePlayer, and turns the player's callbacks into cover, play icon, loading, error and
 * progress-bar state. bind stores the episode, fills the title, info text and cover, and loads the
 * episode into the player without starting it; reportShow then requests episode data, asks the
 * host to unlock a blocked episode, or starts playback. Player events are also forwarded to the
 * DetailCallback, and onStop and the surface-destroyed callback release the player and show the
 * cover again. Host-supplied control views are attached once in the constructor and rebound to the
 * current episode on each full bind, and ControlStatusListener turns like and collect clicks into
 * reports and local count updates.
 */
package com.bytedance.sdk.shortplay.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.shortplay.R;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.PSSDK.ControlStatus;
import com.bytedance.sdk.shortplay.api.PSSDK.ControlViewType;
import com.bytedance.sdk.shortplay.api.PSSDK.DetailPageConfig;
import com.bytedance.sdk.shortplay.api.PSSDK.ErrorInfo;
import com.bytedance.sdk.shortplay.api.PSSDK.IClickInterceptor;
import com.bytedance.sdk.shortplay.api.PSSDK.IControlLoadingView;
import com.bytedance.sdk.shortplay.api.PSSDK.IControlStatusView;
import com.bytedance.sdk.shortplay.api.PSSDK.IControlView;
import com.bytedance.sdk.shortplay.api.PSSDK.ShortPlayBlockResultListener;
import com.bytedance.sdk.shortplay.api.PSSDK.StatusExtraInfo;
import com.bytedance.sdk.shortplay.api.PSSDK.VideoPlayInfo;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.api.view.PSErrorView;
import com.bytedance.sdk.shortplay.api.view.PSErrorView.RetryClickListener;
import com.bytedance.sdk.shortplay.api.view.PSPlayLoadingView;
import com.bytedance.sdk.shortplay.api.view.PSSeekBar;
import com.bytedance.sdk.shortplay.api.view.PSVideoProgressBar;
import com.bytedance.sdk.shortplay.feed.AdTracker;
import com.bytedance.sdk.shortplay.feed.EpisodeItem;
import com.bytedance.sdk.shortplay.feed.EpisodePlayer;
import com.bytedance.sdk.shortplay.feed.Logger;
import com.bytedance.sdk.shortplay.feed.ResolutionChangeTask;
import com.bytedance.sdk.shortplay.feed.ShortPlayApi;
import com.bytedance.sdk.shortplay.feed.ShortPlaySdk;
import com.bytedance.sdk.shortplay.feed.TaskExecutor;
import com.bytedance.sdk.shortplay.feed.ViewUtils;
import com.ss.ttm.player.PlaybackParams;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;

import java.util.List;

/**
 * Acts as surface listener so a Surface reaches the player, as the player's callback, as the
 * unlock-result listener for blocked episodes and as the retry listener of the built-in error
 * view.
 */
public final class DetailViewHolder
        extends BaseItemViewHolder
        implements TextureView.SurfaceTextureListener, EpisodePlayer.Callback, ShortPlayBlockResultListener, RetryClickListener {

    /**
     * Read for its visible flag whenever control visibility is synced, and notified about
     * neighbouring items after a collect toggle.
     */
    private final EpisodeAdapter adapter;
    private final DetailPageConfig config;
    /**
     * Host callback used for loading, block checks, unlocking, reporting play events and supplying
     * video id, duration, fragment and control views; several methods still check it for null.
     */
    private final DetailCallback listener;

    private final TextView titleView;
    private final TextView infoView;
    /**
     * Created per holder, with its holder back-reference set right after construction;
     * onResolutionChanged checks that reference before applying a resolution.
     */
    private final EpisodePlayer player;
    private final PSVideoProgressBar progressBar;

    private final ImageView coverView;
    /**
     * The play whose cover is now in coverView, compared by reference in bind to decide whether
     * the old image must be cleared.
     */
    private ShortPlay coverPlay;
    private final ImageView playIcon;
    private final PSErrorView errorView;
    private final PSPlayLoadingView loadingView;

    /**
     * Null until the first full bind and again after onRecycled; several player callbacks check it
     * so late events are only logged or ignored.
     */
    private EpisodeItem episodeItem;

    /**
     * Fixed from config.displayProgressBar; when false the seek listener is never installed and
     * progress, max and state-callback drag updates are skipped.
     */
    private final boolean showProgressBar;
    // Set when playback was paused on purpose, so showing the page does not restart it.
    private boolean pausedOnPurpose;
    /**
     * Whole seconds, truncated by integer division in onDurationChanged.
     */
    private int durationSeconds;
    /**
     * Host ERROR_PAGE control; when set it replaces errorView in both showError and hideErrorView.
     */
    private View errorPageView;
    /**
     * Holds host status and general controls; its view id doubles as the tag key under which each
     * ControlStatusListener is stored.
     */
    private final FrameLayout controlContainer;
    /**
     * First IControlLoadingView supplied by the host; when set it replaces loadingView in
     * showLoading and hideLoading.
     */
    private PSSDK.IControlLoadingView loadingControl;

    /**
     * onObtainPlayerControlViews is called once per holder, and a view that already has a parent
     * is skipped, so a view list shared between holders ends up attached to one holder only.
     */
    public DetailViewHolder(View itemView, EpisodeAdapter adapter, DetailPageConfig config, DetailCallback listener) {
        super(itemView);
        this.adapter = adapter;
        this.config = config;
        this.listener = listener;

        final Context context = itemView.getContext();
        final TextureView textureView = itemView.findViewById(R.id.ps_detail_textureView);
        // Surface events let the holder give the player a Surface when the texture is ready and
        // stop playback when it is destroyed.
        textureView.setSurfaceTextureListener(this);
        titleView = itemView.findViewById(R.id.ps_detail_videoTitle);
        infoView = itemView.findViewById(R.id.ps_detail_videoInfo);
        player = new EpisodePlayer(context, textureView, config, listener);
        player.holder = this;

        progressBar = itemView.findViewById(R.id.ps_detail_videoProgressBar);

        // Assignment inside the condition: the final field takes the config value and the seek
        // listener is installed only when it is true.
        if (showProgressBar = config.displayProgressBar) {
            progressBar.setSeekBarChangeListener(new PSSeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(PSSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(PSSeekBar seekBar) {
                    // Seeks once when the drag ends, using the bar's progress at that moment, so
                    // intermediate drag positions do not seek.
                    player.seek(seekBar.getProgress());
                }
            });
        }

        final FrameLayout.LayoutParams progressBarLayoutParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        // The config margin is in dp and is converted to pixels; the cast requires the bar to sit
        // directly in a FrameLayout, or it throws ClassCastException.
        progressBarLayoutParams.bottomMargin = ViewUtils.dpToPx(ShortPlaySdk.getAppContext(), config.videoProgressBarMarginToBottom);

        errorView = itemView.findViewById(R.id.ps_detail_errorView);
        errorView.setRetryClickListener(this);
        coverView = itemView.findViewById(R.id.ps_detail_videoThumb);
        playIcon = itemView.findViewById(R.id.ps_detail_videoPlay);
        loadingView = itemView.findViewById(R.id.ps_detail_videoLoadingIcon);
        controlContainer = itemView.findViewById(R.id.ps_detail_controlContainer);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final IClickInterceptor clickInterceptor = config.videoClickInterceptor;
                // An interceptor that returns true consumes the click entirely, so neither
                // playback nor the host click callback runs.
                if (clickInterceptor != null && clickInterceptor.onInterceptClick()) {
                    Logger.log("video click event is intercepted");
                    return;
                }

                // Before the player is ready a click does not toggle playback: it clears the
                // deliberate-pause flag, reruns reportShow so loading or unlocking can begin, and
                // tells the host about the click.
                if (!player.ready) {
                    pausedOnPurpose = false;
                    reportShow();

                    listener.onVideoClick();
                    return;
                }
                // When isPrepared reports true the click pauses and marks the pause as deliberate,
                // which makes later reportShow calls leave it paused; otherwise it starts playback
                // and clears the flag.
                if (player.isPrepared()) {
                    pausedOnPurpose = true;
                    player.pause();
                } else {
                    pausedOnPurpose = false;
                    player.startPlayback(false);
                }
            }
        });

        final List<View> views = listener.onObtainPlayerControlViews();
        if (views != null && !views.isEmpty()) {
            for (View view : views) {
                // Null views and views that already have a parent are skipped, since addView
                // throws for a child that is attached elsewhere.
                if (view == null || view.getParent() != null) {
                    continue;
                }

                // The branches are tested in order, so a view matching an earlier interface is
                // handled only there; the click listener is also stored as a tag so
                // refreshControls can point it at the current episode.
                if (view instanceof IControlStatusView) {
                    controlContainer.addView(view);
                    ControlStatusListener statusListener = new ControlStatusListener(this, (IControlStatusView) view);
                    view.setOnClickListener(statusListener);
                    view.setTag(controlContainer.getId(), statusListener);

                } else if (view instanceof IControlLoadingView) {
                    // Only the first loading view is kept and attached to the item root; later
                    // ones are neither added nor used.
                    if (loadingControl == null) {
                        ((FrameLayout) itemView).addView(view);
                        loadingControl = (IControlLoadingView) view;
                    }

                } else if (view instanceof PSSDK.IControlView) {
                    ViewGroup parent = controlContainer;
                    // An ERROR_PAGE control goes on the item root instead of controlContainer, so
                    // hiding the container in setControlsVisible does not hide it; a later
                    // ERROR_PAGE view replaces the stored one.
                    if (((IControlView) view).getControlViewType() == ControlViewType.ERROR_PAGE) {
                        errorPageView = view;
                        parent = (FrameLayout) itemView;
                    }
                    parent.addView(view);
                }
            }
        }
    }

    /**
     * Decides what the item does when shown; example trace: episode ready, page visible, not
     * blocked, not paused on purpose and not prepared leads to hiding the error, showing loading
     * and startPlayback(false).
     */
    @Override
    public final void reportShow() {
        final boolean pageVisible = listener.isPageVisible();

        Logger.log("onVHShow: pos=", getAdapterPosition(), ", pageVisible=", pageVisible);
        // Returns early when paused on purpose, unbound, already prepared or the page is hidden,
        // and then only syncs control visibility.
        if (pausedOnPurpose || episodeItem == null || player.isPrepared() || !pageVisible) {
            setControlsVisible(adapter.visible);
            return;
        }
        // The episode's data is not loaded yet, so the host is asked to load it and the spinner
        // shows; playback is not started on this path.
        if (!episodeItem.isReady()) {
            listener.loadEpisode(episodeItem);
            showLoading();
            hideErrorView();
            return;
        }
        final boolean needBlock = listener.isNeedBlock(episodeItem.shortPlay, episodeItem.episodeData.index);
        Logger.log("onVHShow:  pos=", getAdapterPosition(), ",  index=", episodeItem.episodeData.index, ", needBlock=", needBlock);

        if (!needBlock) {
            hideErrorView();
            showLoading();
            player.startPlayback(false);

        } else {
            // The block start time is recorded before asking the host to unlock; the host reports
            // back through onShortPlayUnlocked on this holder.
            episodeItem.blockStartTime = SystemClock.elapsedRealtime();
            listener.requestUnlock(episodeItem, this);
        }
        setControlsVisible(adapter.visible);
    }

    /**
     * onStop releases the player and shows the cover; clearing episodeItem afterwards makes later
     * player callbacks take their null branches.
     */
    @Override
    public final void onRecycled() {
        if (episodeItem != null) {
            Logger.log("destroy:  pos=", getAdapterPosition(), ", index = ", episodeItem.episodeData.index);
        } else {
            Logger.log("destroy:  pos=", getAdapterPosition(), ", episode is null");
        }

        onStop();
        episodeItem = null;
    }

    @Override
    public final void onPositionChanged(int position) {
        super.onPositionChanged(position);
        if (player != null) {
            player.seek(position);
        }
    }

    @Override
    public final void onBuffering() {
        showLoading();
    }

    @Override
    public final void onSpeedChanged(float speed) {
        // A new PlaybackParams is built per call; without an engine the requested speed is
        // dropped, not stored.
        if (player != null && player.engine != null) {
            PlaybackParams params = new PlaybackParams();
            params.setSpeed(speed);
            player.engine.setPlaybackParams(params);
        }
    }

    @Override
    public final void onPlayerStateChanged(int state) {
        if (episodeItem == null) {
            Logger.log("onPlayerStateChanged: position = ", getAdapterPosition(), ", state = ", state, ", episode is null");
            return;
        }

        Logger.log("onPlayerStateChanged: position = ", getAdapterPosition(),
                ", index = ", episodeItem.episodeData.index, ", state = ", state);

        // Playing clears the paused flag and hides the cover, play icon and loading; paused shows
        // the play icon and drag state; any other state only clears the flag.
        if (state == TTVideoEngine.PLAYBACK_STATE_PLAYING) {
            pausedOnPurpose = false;

            playIcon.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            hideLoading();

            if (showProgressBar) {
                progressBar.showDragState(false);
            }

            if (listener != null) {
                // The host receives 1 for playing and 2 for paused together with the play and
                // episode index.
                listener.onVideoPlayStateChanged(episodeItem.shortPlay, episodeItem.episodeData.index, 1);
            }

        } else if (state == TTVideoEngine.PLAYBACK_STATE_PAUSED) {
            playIcon.setVisibility(View.VISIBLE);

            if (showProgressBar) {
                progressBar.showDragState(true);
            }

            if (listener != null) {
                listener.onVideoPlayStateChanged(episodeItem.shortPlay, episodeItem.episodeData.index, 2);
            }

            // The tracker report with code 1 is sent only if isPlaying still returns true in this
            // paused callback; without a listener the video id is an empty string.
            if (player.isPlaying()) {
                AdTracker.report(1,
                        player.getPosition(), listener != null ? listener.getVideoId() : "", episodeItem);
            }

        } else {
            pausedOnPurpose = false;
        }
    }

    @Override
    public final void onDurationChanged(long durationMillis) {
        // Truncates toward zero, for example 90999 ms gives 90 seconds; the bar's maximum uses
        // this value.
        durationSeconds = (int) (durationMillis / 1000);

        if (showProgressBar) {
            progressBar.setMaxSeconds(durationSeconds);
        }

        hideLoading();
        if (listener != null) {
            // The player's duration comes from the listener, not from durationMillis.
            player.setDuration(listener.getDuration());
        }
    }

    @Override
    public final void onVideoInfo(VideoPlayInfo info) {
        if (listener != null && episodeItem != null) {
            listener.onVideoInfoFetched(episodeItem.shortPlay, episodeItem.episodeData.index, info);
        }
    }

    @Override
    public final void onResolutionChanged(Resolution resolution) {
        if (resolution != null) {
            final TTVideoEngine engine = player.engine;
            if (engine != null) {
                final Resolution currentResolution = engine.getCurrentResolution();
                // Only switch and report when the requested resolution differs from the current one.
                if (currentResolution == null || resolution != currentResolution) {
                    // The engine is configured first; applyResolution runs only when the player
                    // has a holder and a play source.
                    player.engine.configResolution(resolution);
                    if (player.holder != null && player.playSource != null) {
                        player.applyResolution(resolution);
                    }
                    // The event carries the previous resolution, which may be null, and the new
                    // one.
                    AdTracker.reportEvent("change_resolution", player.episode, null,
                            new ResolutionChangeTask(player, currentResolution, resolution));
                }
            }
        }
    }

    @Override
    public final void onError(com.ss.ttvideoengine.utils.Error error) {
        Logger.error(error);
        // showError also hides the spinner; the host then receives the engine error's code and
        // description.
        showError();

        if (listener != null) {
            listener.onPlayFailed(new ErrorInfo(error.code, error.description));
        }
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (player != null) {
            player.setVisible(visible);
        }
    }

    /**
     * A non-null payload is a partial update: only EpisodeBehavior payloads refresh controls, and
     * no payload changes the episode, cover or player.
     */
    @Override
    public final void bind(ListItem item, Object payload) {
        if (!(item instanceof EpisodeListItem)) {
            return;
        }

        if (payload != null) {
            if (payload instanceof ShortPlayApi.EpisodeBehavior) {
                refreshControls();
            }
            return;
        }
        episodeItem = ((EpisodeListItem) item).state;

        pausedOnPurpose = false;

        titleView.setText(episodeItem.shortPlay.title);
        // The info line formats the finished or not-finished string, chosen by progressState == 1,
        // together with the play's total into ps_detail_video_info.
        infoView.setText(infoView.getContext()
                .getString(R.string.ps_detail_video_info,
                        infoView.getContext().getString(episodeItem.shortPlay.progressState == 1
                                ? R.string.ps_episode_progress_finish : R.string.ps_episode_progress_not_finish),
                        episodeItem.shortPlay.total));

        // Keys 2 and 3 select title and info entries in the config's text maps, the same keys
        // setControlsVisible uses.
        applyTextStyle(titleView, 2);
        applyTextStyle(infoView, 3);

        progressBar.showDragState(false);
        coverView.setVisibility(View.VISIBLE);

        // Another play's cover is dropped first. The cover is loaded only when the view has no
        // drawable yet; the configured default is used as both placeholder and error image.
        if (coverPlay != episodeItem.shortPlay) {
            coverPlay = episodeItem.shortPlay;
            // Clearing the drawable forces the load below; for the same play the existing image is
            // kept, avoiding a reload on rebind.
            coverView.setImageDrawable(null);
        }
        if (coverView.getDrawable() == null) {
            if (!TextUtils.isEmpty(episodeItem.shortPlay.coverImage)) {
                Glide.with(titleView.getContext())
                        .load(episodeItem.shortPlay.coverImage)
                        .error(config.defaultCoverImage)
                        .placeholder(config.defaultCoverImage)
                        .into(coverView);
            } else if (config.defaultCoverImage != null) {
                coverView.setImageDrawable(config.defaultCoverImage);
            }
        }
        setControlsVisible(adapter.visible);
        // bind loads the episode but never starts playback, and it calls release after load;
        // starting is left to reportShow, onClickRetry or the unlock callback.
        player.load(episodeItem);
        if (controlContainer.getChildCount() > 0) {
            refreshControls();
        }

        hideErrorView();
        player.release();
        showLoading();
    }

    /**
     * Rebinds each control in the container to the current episode; status controls with a stored
     * listener also get that episode and a status derived from isLiked or isCollected, while other
     * status types keep theirs.
     */
    private void refreshControls() {
        if (controlContainer == null) {
            return;
        }
        final int count = controlContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            final View target = controlContainer.getChildAt(i);

            if (target instanceof IControlView) {
                final IControlView controlView = (IControlView) target;
                // Every IControlView child gets the fragment, play and episode index, including
                // status views that implement it.
                controlView.bindItemData(
                        listener.getFragment(),
                        episodeItem.shortPlay, episodeItem.episodeData.index);
            }

            if (!(target instanceof IControlStatusView)) {
                continue;
            }
            final Object tag = target.getTag(controlContainer.getId());
            if (!(tag instanceof ControlStatusListener)) {
                continue;
            }
            final ControlStatusListener statusListener = (ControlStatusListener) tag;
            final EpisodeItem episode = episodeItem;
            statusListener.episode = episode;

            final ControlViewType viewType = statusListener.statusView.getControlViewType();
            final StatusExtraInfo extraInfo = new StatusExtraInfo(episode.shortPlay, episode.episodeData);
            switch (viewType) {
                case Like:
                    statusListener.statusView.setCurrentStatus(episode.shortPlay, episode.episodeData.index,
                            episode.episodeData.isLiked ? ControlStatus.Selected : ControlStatus.Normal, extraInfo);
                    break;
                case Collect:
                    statusListener.statusView.setCurrentStatus(episode.shortPlay, episode.episodeData.index,
                            episode.shortPlay.isCollected ? ControlStatus.Selected : ControlStatus.Normal, extraInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides whichever error view is in use; the built-in errorView is left untouched while a host
     * error page exists.
     */
    private void hideErrorView() {
        if (errorPageView != null) {
            errorPageView.setVisibility(View.GONE);

        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * The custom loading view is made visible before its animation starts; a custom loading
     * control that is not a View only animates.
     */
    private void showLoading() {
        if (loadingControl != null) {
            if (loadingControl instanceof View) {
                ((View) loadingControl).setVisibility(View.VISIBLE);
            }
            loadingControl.startAnimating();

        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors showLoading in reverse order: animation stops before the view is hidden.
     */
    private void hideLoading() {
        if (loadingControl != null) {
            loadingControl.stopAnimating();
            if (loadingControl instanceof View) {
                ((View) loadingControl).setVisibility(View.GONE);
            }

        } else {
            loadingView.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onPlayStarted() {
        // The cover is dropped and the spinner hidden before the host hears that the play started.
        coverView.setVisibility(View.GONE);
        hideLoading();

        if (listener != null && episodeItem != null) {
            listener.onShortPlayPlayed(episodeItem.shortPlay, episodeItem.episodeData.index);
        }
    }

    @Override
    public final void onBufferingEnd() {
        hideLoading();
    }

    @Override
    public final void onPlayCompleted() {
        if (listener != null && episodeItem != null) {
            listener.onVideoPlayCompleted(episodeItem.shortPlay, episodeItem.episodeData.index);
        }

        // The tracker report with code 2 is sent only if the player still reports playing when
        // completion arrives.
        if (isPlaying()) {
            AdTracker.report(2, player.getPosition(), listener != null ? listener.getVideoId() : "", episodeItem);
        }
    }

    @Override
    public final void onLoadingStart() {
        showLoading();
    }

    /**
     * One per status control view; its episode field is set by refreshControls, so it follows
     * whatever episode the holder last fully bound.
     */
    public static final class ControlStatusListener implements View.OnClickListener {

        private final DetailViewHolder holder;
        final PSSDK.IControlStatusView statusView;
        EpisodeItem episode;

        public ControlStatusListener(DetailViewHolder holder, PSSDK.IControlStatusView statusView) {
            this.holder = holder;
            this.statusView = statusView;
        }

        @Override
        public final void onClick(View view) {
            // The view supplies the old status and decides the new one in onClicked; a null or
            // unchanged result ends the click with no report or data change.
            final PSSDK.ControlStatus preStatus = statusView.getCurrentStatus(episode.shortPlay, episode.episodeData.index);
            final PSSDK.ControlStatus currentStatus = statusView.onClicked(episode.shortPlay, episode.episodeData.index, preStatus);
            if (currentStatus == null || currentStatus == preStatus) {
                return;
            }
            final ControlViewType viewType = statusView.getControlViewType();
            switch (viewType) {
                case Like:
                    // The like is reported for this episode, then the local count is adjusted and
                    // clamped at zero, for example 0 followed by an unlike gives -1, stored as 0.
                    ShortPlayApi.reportLike(
                            episode.shortPlay.id, episode.episodeData.id,
                            currentStatus == ControlStatus.Selected, null);
                    if (currentStatus == ControlStatus.Selected) {
                        episode.episodeData.isLiked = true;
                        ++episode.episodeData.totalLikeCount;

                    } else {
                        episode.episodeData.isLiked = false;
                        --episode.episodeData.totalLikeCount;
                        if (episode.episodeData.totalLikeCount < 0) {
                            episode.episodeData.totalLikeCount = 0;
                        }
                    }
                    break;
                case Collect:
                    // Collect state and count live on the play rather than the episode, with the
                    // same zero clamp as likes.
                    ShortPlayApi.reportCollect(episode.shortPlay.id, currentStatus == ControlStatus.Selected, null);
                    if (currentStatus == ControlStatus.Selected) {
                        episode.shortPlay.isCollected = true;
                        ++episode.shortPlay.totalCollectCount;
                    } else {
                        episode.shortPlay.isCollected = false;
                        --episode.shortPlay.totalCollectCount;
                        if (episode.shortPlay.totalCollectCount < 0) {
                            episode.shortPlay.totalCollectCount = 0;
                        }
                    }
                    // The items one before and one after this position are notified to rebind
                    // after a collect change.
                    holder.adapter.notifyItemChanged(holder.getAdapterPosition() - 1);
                    holder.adapter.notifyItemChanged(holder.getAdapterPosition() + 1);
                    break;
                default:
                    break;
            }

            // The view's status is set after the local data is updated, so the extra info reflects
            // the new counts.
            statusView.setCurrentStatus(episode.shortPlay, episode.episodeData.index,
                    currentStatus, new StatusExtraInfo(episode.shortPlay, episode.episodeData));
        }
    }

    @Override
    public final EpisodeItem getEpisodeState() {
        return episodeItem;
    }

    @Override
    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Pauses without marking the pause deliberate, so a later reportShow may restart playback.
     */
    @Override
    public final void onPause() {
        if (!player.isPaused()) {
            player.pause();
        }
    }

    @Override
    public final void onDestroy() {
        // Unlike onPause, this marks the pause deliberate, so reportShow leaves the item paused
        // until onResume or a click clears the flag.
        if (player.isPaused()) {
            return;
        }
        pausedOnPurpose = true;
        player.pause();
    }

    @Override
    public final void onStop() {
        if (episodeItem != null) {
            Logger.log("stop:  pos=", getAdapterPosition(), ", index = ", episodeItem.episodeData.index);
        } else {
            Logger.log("stop:  pos=", getAdapterPosition(), ", episode is null");
        }

        // The stop report with code 3 must run before release, while the player can still report
        // playing and its position.
        if (isPlaying()) {
            AdTracker.report(3,
                    player.getPosition(), listener != null ? listener.getVideoId() : "", episodeItem);
        }

        player.release();
        // The cover is shown again so the released player does not leave the texture area blank.
        coverView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onResume() {
        pausedOnPurpose = false;
        reportShow();
    }

    public final void showError() {
        // The host error page wins over the built-in view; the spinner is hidden so both do not
        // show at once.
        final View target = errorPageView != null ? errorPageView : errorView;
        target.setVisibility(View.VISIBLE);
        hideLoading();
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells TextureView it may release the SurfaceTexture itself once the
        // player is stopped.
        onStop();
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public final void onClickRetry() {
        hideErrorView();
        showLoading();

        // A ready episode is reloaded and started directly; otherwise the host reloads it, and
        // playback waits for a later reportShow.
        if (episodeItem.isReady()) {
            player.load(episodeItem);
            player.startPlayback(false);
        } else {
            listener.loadEpisode(episodeItem);
        }
    }

    @Override
    public final void onShortPlayUnlocked() {
        // Called back by the host after requestUnlock succeeds; loading is already showing from
        // earlier steps.
        player.startPlayback(false);
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The Surface is stored on the player so a later engine can use it, and is attached now if
        // an engine already exists.
        final Surface playerSurface = player.surface = new Surface(surface);
        final TTVideoEngine engine = player.engine;
        if (engine != null) {
            engine.setSurface(playerSurface);
        }
    }

    /**
     * Config text visibility can only hide text: with visible true but key 2 set to false, the
     * title hides while the info line and controls stay visible.
     */
    public final void setControlsVisible(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        titleView.setVisibility(visibility);
        infoView.setVisibility(visibility);
        if (!config.textVisibility.get(2, true)) {
            titleView.setVisibility(View.GONE);
        }
        if (!config.textVisibility.get(3, true)) {
            infoView.setVisibility(View.GONE);
        }
        controlContainer.setVisibility(visibility);
    }

    private void applyTextStyle(TextView textView, int type) {
        // Transparent colour, size 0 and a null typeface act as unset markers, so the layout's
        // style stays; a configured transparent colour is therefore ignored.
        int color = config.textColors.get(type, Color.TRANSPARENT);
        if (color != Color.TRANSPARENT) {
            textView.setTextColor(color);
        }
        int sp = config.textSizes.get(type, 0);
        if (sp != 0) {
            // TextView.setTextSize with a single argument uses sp units.
            textView.setTextSize(sp);
        }
        Typeface tf = config.textTypeFaces.get(type, null);
        if (tf != null) {
            textView.setTypeface(tf);
        }
    }

    @Override
    public final void setProgress(final int progress) {
        if (showProgressBar) {
            // Progress may arrive on another thread; on the main thread the bar updates at once,
            // otherwise the update is posted there.
            if (TaskExecutor.isMainThread()) {
                progressBar.setProgressSeconds(progress);
                return;
            }
            TaskExecutor.runOnMain(new TaskExecutor.NamedTask("setProgress") {
                @Override
                public void run() {
                    progressBar.setProgressSeconds(progress);
                }
            });

        }
    }
}
