/*
 * Runs one of many unrelated small jobs, chosen by the integer kind given at construction, against
 * a payload whose type depends on that kind. Most branches do a single step and return. Kinds 1
 * and 6 post this same runner again to repeat, while kinds 3, 21 and 25 loop on their thread until
 * a stop condition. Kind 4 starts kind 3 for the same server through xa.rdk, wrapped in
 * SafeRunnable. Kind 11 works with a lock and static fields on OaidManager, and any kind outside 0
 * to 26 falls to the ViewPager branch.
 */
package app.task;

import proxy.LocalProxySelector;
import proxy.PingTask;
import proxy.ProxyConfig;
import proxy.ProxyHandle;
import proxy.ProxyServer;
import proxy.ProxySession;
import proxy.SafeRunnable;

import ioutil.IoUtil;

import headerstore.HeaderStore;

import common.ArgsHolder;

import player.PlayerHost;

import autoscroll.ClampedScroller;
import autoscroll.ListAutoScrollHelper;

import agent.CallbackDispatcher;
import agent.ExposureTask;
import agent.LogConfig;
import agent.LogEngine;
import agent.OaidManager;
import agent.TaskWrapper;

import oaidcache.OaidCache;
import oaidcache.OaidCallback;

import oaidfetch.OaidFetcher;

import oaidresult.OaidResult;

import cleanup.DeprecatedFileCleaner;

import strings.StringUtil;

import kvstore.KvStores;

import drag.DragHelper;

import activity.BaseActivity;

import refcache.ActiveResourceCache;

import refs.ResourceReference;

import drawable.AnimatedContainerDrawable;

import connpool.HttpConnectionPool;
import connpool.PooledConnection;

import httputil.HttpUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.log.LoggerImpl;
import com.bytedance.sdk.component.ni.qE;
import com.bytedance.sdk.component.ni.xa;
import com.bytedance.sdk.openadsdk.core.pr.Vqm.SX;
import com.dramafree.video.dramasdk.DFVideoProgressBar;
import com.dramafree.video.dramasdk.DramaPlayActivity;
import com.dramafree.video.dramasdk.MainActivity;
import com.dramafree.video.dramasdk.SplashActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantLock;

import sheet.SettleTracker;

import shared.OaidModel;
import overflow.OverflowPresenter;
import shared.PressableView;

public final class TaskRunner
  implements Runnable
{
  /**
   * Its real type is fixed by kind. Each branch casts it, so a mismatched pair fails with
   * ClassCastException only when the runner runs.
   */
  public final Object payload;
  /**
   * Read on every run. Since it is final, a runner that re-posts itself always repeats the same
   * job.
   */
  public final int kind;
  
  public TaskRunner(int kind, Object payload) {
    this.kind=kind;
    this.payload=payload;
  }
  
  @Override
  public final void run() {
    switch(this.kind)
    {
      case 0:
        {
          // Asks the input method service to show the keyboard for this view. SHOW_IMPLICIT marks
          // the request as not one the user made explicitly.
          View view = (View)this.payload;
          ((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
          return;
        }
      case 1:
        {
          // Polls the playback position to detect buffering and report progress.
          SX video = (SX)this.payload;
          // With no callback registered the whole poll is skipped and nothing is re-posted, so
          // polling stops here.
          if(PlayerHost.getCallback(video) != null) {
            long position = video.FoO();
            // Stall detection runs only with a positive position, API 23 or later, xa() returning
            // true and a stored last position other than Long.MIN_VALUE.
            if(position > 0L && Build.VERSION.SDK_INT >= 23 && video.xa() && PlayerHost.getLastPosition(video) != Long.MIN_VALUE) {
              try {
                // An unchanged position counts as stalled time. With an interval of 200 ms, the
                // first stalled poll checks 0 and raises it to 200, and the second checks 200 and
                // raises it to 400. The third sees 400, reaches the 400 ms threshold and reports
                // MEDIA_INFO_BUFFERING_START. It is reported once, since isBuffering is then true.
                if(PlayerHost.getLastPosition(video) == position) {
                  if(!PlayerHost.isBuffering(video) && PlayerHost.getBufferingTime(video) >= 400L) {
                    PlayerHost.notifyInfo(video, MediaPlayer.MEDIA_INFO_BUFFERING_START, 800);
                    PlayerHost.setBuffering(video, true);
                  }
                  PlayerHost.setBufferingTime(video, PlayerHost.getBufferingTime(video) + PlayerHost.getInterval(video));
                } else {
                  // When the position moves after a reported stall, the stalled time is added to
                  // the running total and buffering end is reported. Either way the counter and
                  // flag are reset for the next stall.
                  if(PlayerHost.isBuffering(video)) {
                    PlayerHost.setTotalBufferTime(video, PlayerHost.getTotalBufferTime(video) + PlayerHost.getBufferingTime(video));
                    PlayerHost.notifyInfo(video, MediaPlayer.MEDIA_INFO_BUFFERING_END, 800);
                    PlayerHost.bufferEnded(video);
                  }
                  PlayerHost.setBufferingTime(video, 0L);
                  PlayerHost.setBuffering(video, false);
                }
              } catch (Throwable e) {}
            } 
            // Progress is reported only while CN() is positive, and only when the position changed
            // since the last poll. The position stored here is what the next poll compares
            // against.
            if(video.CN() > 0L) {
              if(PlayerHost.getLastPosition(video) != position) {
                PlayerHost.notifyProgress(video, position, video.CN());
              }
              PlayerHost.setLastPosition(video, position);
            } 
            // While rdk() is false the runner re-posts itself on the player's handler after one
            // interval. Once it is true, a final progress of CN() out of CN() is reported and
            // polling ends.
            if(!video.rdk()) {
              if(PlayerHost.getHandler(video) != null) {
                PlayerHost.getHandler(video).postDelayed(this, PlayerHost.getInterval(video));
              } 
            } else {
              PlayerHost.notifyProgress(video, video.CN(), video.CN());
            } 
          } 
          return;
        }
      case 2:
        ((ProxyHandle)this.payload).getClass();
        return;
      case 3:
        {
          // Starts the local proxy and checks that it answers a ping before accepting clients.
          ProxyServer server;
          try {
            server = (ProxyServer)this.payload;
            // Port 0 lets the system pick a free port, with a backlog of 50 on the proxy host
            // address. If binding fails, the server is shut down.
            server.serverSocket = new ServerSocket(0, 50, InetAddress.getByName(ProxyServer.getHost()));
          } catch (IOException e) {
            if(ProxyConfig.debug) {
              Log.e("ProxyServer", "create ServerSocket error!  " + Log.getStackTraceString(e));
            } 
            ((ProxyServer)this.payload).shutdown();
            return;
          }
          server.port = server.serverSocket.getLocalPort();
          // getLocalPort returns -1 for an unbound socket, so in that case no proxy is installed.
          if(server.port == -1) {
            server.shutdown();
          } else {
            // Installs a process-wide default ProxySelector pointing at this host and port before
            // the self-check runs.
            ProxySelector.setDefault(new LocalProxySelector(ProxyServer.getHost(), server.port));
            PingTask pingTask = new PingTask(ProxyServer.getHost(), server.port);
            // The ping is submitted before the blocking accept below so that the accept has a
            // client to receive. The server socket has no accept timeout, so if the ping never
            // connects, this thread waits there.
            FutureTask<Boolean> task = new qE<>(pingTask, 5, 1);
            xa.SX().submit(task);
            Socket socket = null;
            try {
              // Only this first connection is treated as the ping. It gets a 2 s read timeout and
              // an OK line back when its first line is Ping. Read errors are ignored and the
              // socket is always closed.
              socket = server.serverSocket.accept();
              socket.setSoTimeout(2000);
              if("Ping".equals(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine())) {
                OutputStream outputStream = socket.getOutputStream();
                outputStream.write("OK\n".getBytes(IoUtil.CHARSET));
                outputStream.flush();
              }
            } catch (IOException e) {
            } finally {
              IoUtil.closeQuietly(socket);
            }
            try {
              // Waits for the ping result. A false result, or any failure getting it, shuts the
              // server down before any client is served.
              if(!task.get()) {
                Log.e("ProxyServer", "Ping error");
                server.shutdown();
                return;
              }
            } catch (Throwable e) {
              server.shutdown();
              return;
            }
            // The change of state from 0 to 1 lets only one caller enter the accept loop, and any
            // other starting state skips it. The loop then runs for as long as the state stays 1.
            if(server.state.compareAndSet(0, 1)) {
              int failures = 0;
              try {
                while(server.state.get() == 1) {
                  Socket client;
                  try {
                    client = server.serverSocket.accept();
                  } catch (IOException e) {
                    // Accept failures are counted over the whole loop and never reset, so the
                    // fourth failure ends it even if successes came in between.
                    if(++failures <= 3) {
                      continue;
                    }
                    break;
                  }
                  // Each client becomes a ProxySession carrying the header store, socket and
                  // callback, handed to xa.SX().execute inside SafeRunnable. Without a header
                  // store, the client is closed and not served.
                  HeaderStore store = server.headerStore;
                  if(store != null) {
                    ArgsHolder holder = new ArgsHolder(10);
                    holder.store = store;
                    if(client == null) {
                      throw new IllegalArgumentException("socket == null");
                    }
                    holder.socket = client;
                    holder.callback = server.callback;
                    ProxySession session = new ProxySession(holder);
                    SafeRunnable runnable = new SafeRunnable(session);
                    xa.SX().execute(runnable);
                    continue;
                  }
                  IoUtil.closeQuietly(client);
                }
              } catch (Throwable e) {
                Log.e("ProxyServer", "proxy server crashed!  ".concat(Log.getStackTraceString(e)));
              }
              // Reached after the loop exits normally or after a logged crash, so the server is
              // shut down either way.
              server.shutdown();
            }
          } 
          return;
        }
      case 4:
        // Hands a fresh kind-3 runner for the same server, wrapped in SafeRunnable, to xa.rdk.
        xa.rdk(new SafeRunnable(new TaskRunner(3, this.payload)));
        return;
      case 5:
        // Deletes every stored header row whose flag is 0. Database errors are swallowed.
        try {
          ((HeaderStore)this.payload).helper.getWritableDatabase()
              .delete("video_http_header_t", "flag=?", new String[]{String.valueOf(0)});
        } catch (Throwable e) {}
        return;
      case 6:
        {
          ListAutoScrollHelper helper = (ListAutoScrollHelper)this.payload;
          // Each frame does nothing once animating is false, so clearing that flag ends the chain
          // of postOnAnimation calls.
          if(helper.animating) {
            ClampedScroller scroller = helper.scroller;
            // A reset restarts the scroller clock. stopTime of -1 means no stop has been requested
            // yet, and lastTime is set to the new start so the check below passes.
            if(helper.needsReset) {
              helper.needsReset = false;
              long startTime = scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
              scroller.stopTime = -1L;
              scroller.lastTime = startTime;
              scroller.stopValue = 0.5F;
            } 
            // Animation stops once a stop time is set and its ramp-down period has also passed, or
            // when shouldAnimate() returns false.
            if(scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !helper.shouldAnimate()) {
              helper.animating = false;
            } else {
              View target = helper.target;
              // A pending cancel sends one ACTION_CANCEL to the target, so it drops any touch in
              // progress before the list scrolls under it.
              if(helper.needsCancel) {
                helper.needsCancel = false;
                long uptimeMillis = SystemClock.uptimeMillis();
                MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                target.onTouchEvent(event);
                event.recycle();
              } 
              // A lastTime of 0 means the scroller was never started, so no delta can be computed.
              if(scroller.lastTime == 0L) {
                throw new RuntimeException("Cannot compute scroll delta before calling start()");
              } 
              long currentTime = AnimationUtils.currentAnimationTimeMillis();
              float value = scroller.getValueAt(currentTime);
              long elapsed = currentTime - scroller.lastTime;
              scroller.lastTime = currentTime;
              // The factor 4*value - 4*value*value peaks at 1 when value is 0.5 and is 0 when
              // value is 0 or 1. For 16 ms elapsed, value 0.5 and deltaY 2, delta is 16 × 1 × 2 =
              // 32. The int cast drops any fraction.
              int delta = (int)(elapsed * (value * 4.0F + -4.0F * value * value) * scroller.deltaY);
              helper.listView.scrollListBy(delta);
              // Re-posts this runner for the next animation frame.
              target.postOnAnimation(this);
            } 
          } 
          return;
        }
      case 7:
        ((TaskWrapper)this.payload).task.run();
        ((TaskWrapper)this.payload).done = true;
        return;
      case 8:
        // Stores true under the _install_started_v2 key in the key-value store for this context.
        KvStores.provider.get((Context)this.payload).putBoolean("_install_started_v2", true);
        return;
      case 9:
        {
          LogEngine engine = (LogEngine)this.payload;
          LogConfig config = null;
          // The config is read only when getConfig is not blocked. Otherwise it stays null and
          // nothing is flushed.
          if(!engine.isBlocked("getConfig")) {
            config = engine.session.config;
          } 
          // Flushes only when there is a config that is not disabled and whose
          // enter_background_not_send pref is false or absent.
          if(config != null && !config.disabled && !config.prefs.getBoolean("enter_background_not_send", false)) {
            engine.flush();
          } 
          return;
        }
      case 10:
        {
          ExposureTask exposureTask = (ExposureTask)this.payload;
          Activity currActivity = exposureTask.tracker.getCurrActivity();
          // With no current activity, no exposure check is made.
          if(currActivity != null) {
            exposureTask.tracker.checkViewExposureFromActivity(currActivity);
          } 
          return;
        }
      case 11:
        {
          LoggerImpl.global().debug(1, "Oaid#init switch thread", new Object[0]);
          OaidManager manager = (OaidManager)this.payload;
          OaidCache cache = manager.cache;
          ReentrantLock lock = manager.lock;
          LoggerImpl.global().debug(1, "Oaid#initOaid", new Object[0]);
          OaidModel model = null;
          try {
            // Loading, fetching and caching all run under the manager lock, and the finally block
            // always releases it.
            lock.lock();
            LoggerImpl.global().debug(1, "Oaid#initOaid exec", new Object[0]);
            OaidModel cached = cache.load();
            LoggerImpl.global().debug(1, "Oaid#initOaid fetch={}", new Object[]{cached});
            // Cached values are published to the static fields first, so observers still receive
            // them if the fetch yields no id or throws.
            if(cached != null) {
              OaidManager.oaidId = cached.id;
              OaidManager.trackLimited = cached.getLimitFlag();
            } 
            long startTime = SystemClock.elapsedRealtime();
            Context context = manager.context;
            OaidFetcher fetcher = manager.fetcher;
            String id;
            Boolean limited;
            // With no fetcher, both id and limited stay null and no new model is built. details is
            // replaced only after a fetch.
            if(fetcher != null) {
              OaidResult result = fetcher.fetch(context);
              id = result.id;
              limited = result.limited;
              manager.details = result.details;
            } else {
              id = null;
              limited = null;
            } 
            Pair<String, Boolean> pair = new Pair<>(id, limited);
            // The cost is the fetch time in milliseconds, measured with elapsedRealtime.
            long cost = SystemClock.elapsedRealtime() - startTime;
            if(pair.first != null) {
              String cachedRequestId = null;
              int queryCount = -1;
              // The request id and count carry over from the cache. An empty cached id gets a new
              // random UUID, and count becomes cached queryCount + 1, falling back to 1 when that
              // is 0 or less or there is no cache. A cached count of 3 gives 4, and no cache gives
              // -1 and then 1.
              if(cached != null) {
                cachedRequestId = cached.requestId;
                queryCount = cached.queryCount + 1;
              } 
              String requestId = TextUtils.isEmpty(cachedRequestId) ? UUID.randomUUID().toString() : cachedRequestId;
              int count = queryCount <= 0 ? 1 : queryCount;
              model = new OaidModel(pair.first, requestId, pair.second, Long.valueOf(cost),
                  Long.valueOf(System.currentTimeMillis()), Integer.valueOf(count), manager.details);
              // The new model is saved as JSON under the oaid key.
              String json = model.toJson().toString();
              cache.kvStore.putString("oaid", json);
            } 
            if(model != null) {
              OaidManager.oaidId = model.id;
              OaidManager.trackLimited = model.getLimitFlag();
            } 
            LoggerImpl.global().debug(1, "Oaid#initOaid oaidModel={}", new Object[]{model});
          } finally {
            // The lock is released first. Observers then get the current static id, whether it
            // came from the cache, the new fetch or an earlier run, and the callback gets the
            // limit flag. Both happen even when the fetch throws.
            lock.unlock();
            OaidManager.notifyObservers(new IOaidObserver.Oaid(OaidManager.oaidId), OaidManager.getObservers());
            OaidCallback callback = OaidManager.callback;
            if(callback != null) {
              callback.update(OaidManager.trackLimited);
            } 
          }
          return;
        }
      case 12:
        ((CallbackDispatcher)this.payload).callback.onSuccess();
        return;
      case 13:
        {
          DeprecatedFileCleaner cleaner = (DeprecatedFileCleaner)this.payload;
          try {
            // For every directory, tries six legacy .dat names such as device_id.dat and deletes
            // each one that exists. Empty directory entries are skipped.
            for(int i = 0; i < cleaner.directories.size(); i++) {
              String[] names = {"openudid", "clientudid", "serial_number", "sim_serial_number", "udid",
                  "device_id"};
              for(int j = 0; j < 6; j++) {
                String name = names[j];
                try {
                  String directory = cleaner.directories.get(i);
                  if(!TextUtils.isEmpty(directory)) {
                    String path = StringUtil.builderOf(directory).append(File.separator).append(name).append(".dat")
                        .toString();
                    File file = new File(path);
                    if(file.exists()) {
                      file.delete();
                    }
                  }
                } catch (Exception e) {
                  // A failure on one file is logged, and the loop goes on to the next name.
                  LoggerImpl.global().error("DeprecatedFileCleaner execute failed", e, new Object[0]);
                } 
              } 
            } 
          } catch (Exception e) {}
          return;
        }
      case 14:
        ((DragHelper)this.payload).setState(DragHelper.STATE_IDLE);
        return;
      case 15:
        try {
          // Only the two framework errors with exactly these messages are ignored: the
          // state-already-saved error and the null fragment host handler. Any other exception is
          // rethrown.
          BaseActivity.callSuperOnBackPressed((BaseActivity)this.payload);
        } catch (IllegalStateException e) {
          if(!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
            throw e;
          }
        } catch (NullPointerException e) {
          if(!TextUtils.equals(e.getMessage(),
              "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
            throw e;
          }
        } 
        return;
      case 16:
        {
          com.bumptech.glide.l_2 requestManager = (com.bumptech.glide.l_2)this.payload;
          requestManager.c.o(requestManager);
          return;
        }
      case 17:
        {
          DFVideoProgressBar progressBar = (DFVideoProgressBar)this.payload;
          // Sets the animation state to 1 and snapshots the current primary and secondary progress
          // as the drawn values before requesting a redraw.
          progressBar.animState = 1;
          progressBar.drawnProgress = progressBar.progress;
          progressBar.drawnSecondary = progressBar.secondaryProgress;
          progressBar.invalidate();
          return;
        }
      case 18:
        {
          DramaPlayActivity playActivity = (DramaPlayActivity)this.payload;
          // Runs only when auto immersion is on and not yet active. immersive is set to true
          // before anything is hidden, so a repeat run does nothing.
          if(playActivity.autoImmersiveEnabled && !playActivity.immersive) {
            Log.d("DramaPlayActivity", "自动进入沉浸式模式");
            if(!playActivity.immersive) {
              Log.d("DramaPlayActivity", "enterImmersiveMode: 进入沉浸式模式");
              playActivity.immersive = true;
              // Every control view is logged first. Then each non-null one is set to GONE, and
              // after that the system bars are hidden.
              ArrayList<View> list = playActivity.controlViews;
              Log.d("DramaPlayActivity", "enterImmersiveMode: 控制视图数量=" + list.size());
              Iterator<View> iterator = list.iterator();
              while(iterator.hasNext()) {
                Log.d("DramaPlayActivity", "enterImmersiveMode: 控制视图=" + iterator.next());
              } 
              for(View view : list) {
                if(view != null) {
                  view.setVisibility(View.GONE);
                } 
              } 
              playActivity.hideSystemBars();
            } 
          } 
          return;
        }
      case 19:
        {
          SplashActivity splash = (SplashActivity)this.payload;
          // Opens MainActivity and finishes the splash. The overridePendingTransition call after
          // these two applies a fade to the switch.
          splash.startActivity(new Intent(splash, MainActivity.class));
          splash.finish();
          splash.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
          return;
        }
      case 20:
        // Lowers the priority of whichever thread runs this before running the payload, and the
        // lower priority stays on that thread afterwards.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        ((Runnable)this.payload).run();
        return;
      case 21:
        {
          ActiveResourceCache resourceCache = (ActiveResourceCache)this.payload;
          // Blocks on the reference queue and passes each enqueued reference to cleanup; returns
          // once the thread is interrupted, with its interrupt flag kept.
          while(true) {
            try {
              while(true) {
                resourceCache.cleanup((ResourceReference)resourceCache.referenceQueue.remove());
              }
            } catch (InterruptedException e) {
              Thread.currentThread().interrupt();
              return;
            } 
          }
        }
      case 22:
        {
          AnimatedContainerDrawable container = (AnimatedContainerDrawable)this.payload;
          container.animate(true);
          container.invalidateSelf();
          return;
        }
      case 23:
        {
          PressableView pressableView = (PressableView)this.payload;
          // Clearing the pending state before drawableStateChanged makes the view recompute its
          // drawable state without it.
          pressableView.pendingState = null;
          pressableView.drawableStateChanged();
          return;
        }
      case 24:
        {
          ActionMenuView menuView = ((Toolbar)this.payload).a_4;
          // The overflow menu is shown only when the toolbar holds a menu view and that view has a
          // presenter.
          if(menuView != null) {
            OverflowPresenter presenter = menuView.t;
            if(presenter != null) {
              presenter.showOverflow();
            } 
          } 
          return;
        }
      case 25:
        // Closes the longest idle connection until nothing is left to clean up, waiting in between.
        while(true) {
          HttpConnectionPool pool = (HttpConnectionPool)this.payload;
          long now = System.nanoTime();
          long delay;
          compute: {
            PooledConnection longestIdle;
            synchronized(pool) {
              longestIdle = null;
              int idleCount = 0;
              // Starting at Long.MIN_VALUE means the first idle connection found always becomes
              // the longest idle one.
              long longestIdleDuration = Long.MIN_VALUE;
              int inUseCount = 0;
              for(PooledConnection connection : pool.connections) {
                // Connections for which pruneAndCount returns a positive count are in use. The
                // rest are idle and are compared by the time since idleAtNanos.
                if(pool.pruneAndCount(connection, now) > 0) {
                  inUseCount++;
                  continue;
                } 
                idleCount++;
                long idleDuration = now - connection.idleAtNanos;
                if(idleDuration > longestIdleDuration) {
                  longestIdleDuration = idleDuration;
                  longestIdle = connection;
                } 
              } 
              delay = pool.keepAliveNanos;
              // Worked cases with a keep-alive of 300 s: more than 5 idle, or one idle 300 s or
              // longer, means the longest idle is evicted now. Otherwise, a longest idle of 100 s
              // gives a 200 s wait. Only busy connections give the full 300 s wait. An empty pool
              // clears cleanupRunning and returns.
              if(longestIdleDuration < delay && idleCount <= 5) {
                if(idleCount > 0) {
                  delay -= longestIdleDuration;
                  break compute;
                } 
                if(inUseCount > 0) {
                  break compute;
                } 
                pool.cleanupRunning = false;
                delay = -1L;
                break compute;
              } 
              // Removal happens inside the pool lock. This point is reached only when at least one
              // connection is idle, so longestIdle is set.
              pool.connections.remove(longestIdle);
            }
            if(longestIdle == null) {
              throw new NullPointerException();
            } 
            Socket socket = longestIdle.socket;
            if(socket == null) {
              throw new NullPointerException();
            } 
            // The socket is closed outside the lock, and the delay of 0 starts the next pass at
            // once.
            HttpUtil.closeQuietly(socket);
            delay = 0L;
          }
          // A delay of -1 is the only way out of the loop.
          if(delay == -1L) {
            return;
          } 
          try {
            // Calls awaitNanos with the delay and the pool. If interrupted, evictAll is called and
            // the loop runs another pass.
            HttpUtil.awaitNanos(delay, (HttpConnectionPool)this.payload);
          } catch (InterruptedException e) {
            ((HttpConnectionPool)this.payload).evictAll();
          } 
        }
      case 26:
        {
          SettleTracker tracker = (SettleTracker)this.payload;
          // Clearing posted first lets the tracker be posted again while settling goes on.
          tracker.posted = false;
          BottomSheetBehavior behavior = tracker.behavior;
          DragHelper dragHelper = behavior.K;
          // Keeps settling toward targetState while the drag helper reports more work. Otherwise,
          // calls A(targetState) only when J equals 2.
          if(dragHelper != null && dragHelper.continueSettling()) {
            tracker.settleTo(tracker.targetState);
          } else if(behavior.J == 2) {
            behavior.A(tracker.targetState);
          } 
          return;
        }
      default:
        {
          // Any kind not handled above lands here, setting the ViewPager scroll state to 0 before
          // calling p().
          ViewPager viewPager = (ViewPager)this.payload;
          viewPager.setScrollState(0);
          viewPager.p();
          return;
        }
    } 
  }
}
