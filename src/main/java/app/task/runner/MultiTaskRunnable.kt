/*
 * Packs many unrelated deferred actions into one Runnable. The kind set by the constructor picks
 * the branch that run executes, and target and payload are that branch's two operands, cast to
 * whatever it needs. Branches cover activity recreation, text-watcher removal, player handler
 * messages, a header insert, event upload, account data, batched task draining, executor wrapping,
 * an HTTP/2 frame-reading loop, draw completion and swipe-dismiss settling. applySettings merges
 * peer settings into a connection, shifts stream write windows by the change, then posts a kind-18
 * instance that calls the listener's onSettings on an executor thread.
 */
package app.task.runner

import text.ViewHolderRef
import textfield.AutoCompleteHolder
import textfield.DropdownController
import textfield.DropdownState
import textfield.FilterWatcher
import textfield.TextWatcherHolder
import tracking.AccountCache
import tracking.ChannelSession
import tracking.EventItem
import tracking.JsonUtils
import tracking.UploadBatch
import media.FrameHolder
import core.Consumer
import core.SettingsFrame
import player.PlayerHost
import headers.HeaderRecord
import headers.StatementHolder
import errorhandling.ErrorLogger
import executors.ExecutorGuard
import contexts.LogTags
import tasks.TaskQueue
import tracker.ActivityTracker
import ioutil.IoUtil as Closer
import http2.ConnectionCore
import http2.FrameReader
import http2.StreamChannel
import drawing.ViewState
import logging.Logger

import android.accounts.Account
import android.app.Application
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.StrictMode
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText

import com.bytedance.applog.oneid.IDBindCallback
import com.bytedance.applog.oneid.IDBindResult
import com.google.android.material.behavior.SwipeDismissBehavior

import io.flutter.plugin.platform.z_2

import java.io.IOException
import java.util.Collections

class MultiTaskRunnable : Runnable {
    /**
     * Selects the branch in run; the SwipeDismissBehavior constructor fixes it at 21, which falls
     * to the else branch.
     */
    val kind: Int
    val target: Any?
    var payload: Any?
    var dismiss = false

    constructor(payload: Any?, kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }
    constructor(target: Any?, payload: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    /**
     * Builds the settling runnable that reposts itself until the drag helper stops, then
     * optionally reports dismissal.
     */
    constructor(behavior: SwipeDismissBehavior<*>, child: View, dismiss: Boolean) {
        this.kind = 21
        this.target = behavior
        this.payload = child
        this.dismiss = dismiss
    }

    override fun run() {
        when (this.kind) {
            0 -> (this.payload as RecreationCallbacks).currentActivity = this.target
            1 -> (this.target as Application).unregisterActivityLifecycleCallbacks(
                this.payload as RecreationCallbacks,)
            // Prefers the four-argument stop method with a reason string and falls back to the
            // three-argument one when it is absent.
            2 -> try {
                val performMethod = RecreationHelper.performStopWithReason
                val activity = this.payload
                val target = this.target
                if (performMethod != null) {
                    performMethod.invoke(target, activity, false, "AppCompat recreation")
                } else {
                    RecreationHelper.performStop.invoke(target, activity, false)
                }
            } catch (e: RuntimeException) {
                // Only a plain RuntimeException whose message starts with "Unable to stop"
                // propagates; RuntimeException subclasses and other messages are dropped without
                // logging, and other throwables are only logged.
                if (e.javaClass == RuntimeException::class.java && e.message != null) {
                    if (e.message!!.startsWith("Unable to stop")) {
                        throw e
                    }
                }
            } catch (e: Throwable) {
                Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e)
            }

            3 -> {
                val controller = (this.target as TextWatcherHolder).delegate as DropdownController
                val textWatcher = controller.textWatcher
                (this.payload as EditText).removeTextChangedListener(textWatcher)
                // Called after the watcher is detached, so the state update cannot re-trigger that
                // watcher.
                controller.updateState(true)
            }
            4 -> {
                val popupShowing = (this.payload as AutoCompleteTextView).isPopupShowing
                val filterWatcher = this.target as FilterWatcher
                // The delegate is told the new popup state before popupShowing is overwritten, so
                // updatePopupState can still read the previous value.
                filterWatcher.delegate.updatePopupState(popupShowing)
                filterWatcher.delegate.popupShowing = popupShowing
            }
            5 -> {
                (this.payload as AutoCompleteTextView).removeTextChangedListener(
                    ((this.target as TextWatcherHolder).delegate as DropdownState).filterWatcher)
            }
            6 -> (this.payload as EditText)
                .removeTextChangedListener(((this.target as TextWatcherHolder).delegate as AutoCompleteHolder).textWatcher)
            7 -> (this.payload as ViewHolderRef).listener.let {
                    callback -> if (callback != null) callback.applyTypeface(this.target as Typeface?)
                }
            8 -> (this.payload as Consumer<Any?>).accept(this.target)
            9 -> {
                // Kinds 9 to 11 share this shape: ensure the host's handler exists, then post the
                // payload under a distinct message code only if the handler is non-null.
                PlayerHost.prepareHandler(this.target as PlayerHost)
                if (PlayerHost.getHandler(this.target) != null) {
                    PlayerHost.getHandler(this.target)
                        .obtainMessage(111, this.payload as SurfaceTexture).sendToTarget()
                }
            }
            10 -> {
                PlayerHost.prepareHandler(this.target as PlayerHost)
                if (PlayerHost.getHandler(this.target) != null) {
                    PlayerHost.getHandler(this.target)
                        .obtainMessage(110, this.payload as SurfaceHolder).sendToTarget()
                }
            }
            11 -> {
                PlayerHost.prepareHandler(this.target as PlayerHost)
                if (PlayerHost.getHandler(this.target) != null) {
                    PlayerHost.getHandler(this.target)
                        .obtainMessage(107, this.payload as FrameHolder).sendToTarget()
                }
            }
            12 -> try {
                val statementHolder = this.target as StatementHolder
                // The insert statement is compiled once and reused; later calls only clear the old
                // bindings before binding the five columns in table order.
                if (statementHolder.insertStatement == null) {
                    statementHolder.insertStatement = statementHolder.dbHelper
                        .writableDatabase.compileStatement(
                            "INSERT INTO video_http_header_t (key,mime,contentLength,flag,extra) VALUES(?,?,?,?,?)")
                } else {
                    statementHolder.insertStatement.clearBindings()
                }
                val record = this.payload as HeaderRecord
                statementHolder.insertStatement.bindString(1, record.key)
                statementHolder.insertStatement.bindString(2, record.mime)
                statementHolder.insertStatement.bindLong(3, record.contentLength)
                statementHolder.insertStatement.bindLong(4, record.flag)
                statementHolder.insertStatement.bindString(5, record.extra)
                statementHolder.insertStatement.executeInsert()
            } catch (e: Throwable) {
            }
            13 -> {
                val engine = (this.target as ChannelSession).engine
                val list = this.payload as List<*>?
                if (list != null && list.size > 0) {
                    val batch = UploadBatch()
                    val header = JsonUtils.toJson(this.target.headerProvider.buildHeader())
                    val headerCallback = this.target.engine.options.headerCallback
                    headerCallback?.updateHeader(header)
                    batch.header = header
                    batch.mark = this.target.current.mark
                    // Only EventItem elements go into the uploaded batch, while the success
                    // callback receives the full original list.
                    val events = ArrayList<EventItem>()
                    for (item in list) {
                        if (item is EventItem) {
                            events.add(item)
                        }
                    }
                    batch.events = events
                    batch.prepare()
                    batch.seal()
                    batch.body = batch.buildBody()
                    // Success resets lastFailTime to 0; rejection or a missing engine stamps the
                    // current time and hands the same list back to the handler as message 8.
                    if (engine != null && engine.accept(batch)) {
                        this.target.lastFailTime = 0L
                        this.target.scope().callback.onEvents(list)
                    } else {
                        this.target.lastFailTime = System.currentTimeMillis()
                        this.target.handler.obtainMessage(8, list).sendToTarget()
                    }
                }
            }
            14 -> (this.payload as IDBindCallback).onSuccess(target as IDBindResult)
            15 -> {
                val accountCache = this.target as AccountCache
                // A throw while reading the pending size is logged and treated as having no
                // entries, so nothing is written.
                val hasEntries = try {
                    accountCache.pendingData.size > 0
                } catch (throwable: Throwable) {
                    val logger = accountCache.appLog.logger
                    logger.error(Collections.singletonList("AccountCacheHelper"),
                        "Set account failed",
                        throwable,)
                    false
                }
                if (hasEntries) {
                    val manager = accountCache.accountManager
                    if (manager != null) {
                        val pendingData = accountCache.pendingData
                        try {
                            val iterator = pendingData.entries.iterator()
                            while (iterator.hasNext()) {
                                val entry = iterator.next()
                                if (entry != null) {
                                    manager.setUserData(this.payload as Account?, entry.key, entry.value)
                                }
                            }
                            // Cleared only after every entry was written; if setUserData throws,
                            // the remaining data stays pending for a later run.
                            pendingData.clear()
                        } catch (throwable: Throwable) {
                            val logger = accountCache.appLog.logger
                            logger.error(Collections.singletonList("AccountCacheHelper"),
                                "Set account failed",
                                throwable,)
                        }
                    }
                }
            }
            16 -> {
                // Runs up to 16 queued tasks before handing the rest back to the dispatcher.
                var task: TaskQueue? = null
                var i = 0
                // Trace with 20 queued tasks: iterations 0 to 15 run tasks 1 to 16 and load task
                // 17 into payload. Then i reaches 16 and this runnable is dispatched again to
                // continue from task 17. If the queue runs dry first, nextTask returns null and
                // run returns without redispatching.
                while (i < 16) {
                    try {
                        (this.payload as Runnable).run()
                    } catch (throwable: Throwable) {
                        ErrorLogger.handle(LogTags.empty, throwable)
                    }
                    // Assigned inside the loop, so by the time the loop finishes it is non-null
                    // and the later `!!` cannot fail.
                    task = target as TaskQueue
                    this.payload = task.nextTask() ?: return
                    i++
                }
                // Redispatching instead of looping on yields the thread after each batch of 16.
                task!!.dispatcher.dispatch(task, this)
            }
            17 -> {
                // With strictNetwork set, any network access on this thread kills the process
                // instead of only being reported.
                if ((this.target as ExecutorGuard).strictNetwork) {
                    StrictMode.setThreadPolicy(
                        StrictMode.ThreadPolicy.Builder()
                            .detectNetwork()
                            .penaltyDeath()
                            .build()
                    )
                }
                try {
                    (this.payload as Runnable).run()
                } catch (throwable: Throwable) {
                    // A throwing task is swallowed so the executor thread survives; it is logged
                    // only when the tag allows ERROR.
                    if (Log.isLoggable("GlideExecutor", Log.ERROR)) {
                        Log.e("GlideExecutor",
                            "Request threw uncaught throwable",
                            throwable,)
                    }
                }
            }
            18 -> {
                val currentThread = Thread.currentThread()
                val name = currentThread.name
                // The thread carries the connection-specific name during the callback, and finally
                // restores the old name even if onSettings throws.
                currentThread.name = this.payload as String?
                try {
                    // The target here is the MultiTaskRunnable that called applySettings, so the
                    // connection is one level further in.
                    val connection = (this.target as MultiTaskRunnable).target as ConnectionCore
                    connection.listener.onSettings(connection)
                } finally {
                    currentThread.name = name
                }
            }
            19 -> {
                val connection = this.target as ConnectionCore
                val reader = this.payload as FrameReader?
                try {
                    // The first frame must be the settings preface, read with the first argument
                    // true; after it, frames are read with false until nextFrame returns false,
                    // with this runnable passed to each call.
                    if (!reader!!.nextFrame(true, this)) {
                        throw IOException("Required SETTINGS preface not received")
                    }
                    while (reader.nextFrame(false, this));
                } catch (e: IOException) {
                    // An IOException closes the connection with one pair of codes, closes the
                    // reader and ends normally. Any other throwable uses a different pair and is
                    // rethrown after the reader is closed.
                    connection.closeWith(2, 2, e)
                    Closer.closeQuietly(reader)
                    return
                } catch (e: Throwable) {
                    connection.closeWith(3, 3, null)
                    Closer.closeQuietly(reader)
                    throw e
                }
                // Reached only when the reader reports no more frames; the reader is closed on
                // every exit path.
                connection.closeWith(1, 6, null)
                Closer.closeQuietly(reader)
            }
            20 -> {
                val activityTracker = ActivityTracker.getInstance()
                // Must run on the main thread because it mutates the view tree observer and shared
                // draw state.
                Logger.assertMainThread()
                activityTracker.drawDone.set(true)
                ((this.target as z_2).c as ViewState).done = true
                // The draw listener is removed after done is set, so this completion runs once per
                // registration.
                this.target.b.viewTreeObserver
                    .removeOnDrawListener(this.payload as z_2)
                (this.target.c as ViewState).pending.clear()
            }
            else -> {
                // A null drag helper skips settling and goes straight to the dismissal check.
                val dragHelper = (this.target as SwipeDismissBehavior<*>).viewDragHelper
                // Reposts itself on each animation frame until the drag helper stops settling, then
                // reports a dismissal to the behavior's listener.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    (this.payload as View).postOnAnimation(this)
                } else if (dismiss) {
                    this.target.listener?.onDismiss(this.payload as View)
                }
            }
        }
    }

    /**
     * Merges new peer settings and redistributes the resulting window change to open streams.
     * Locks are taken frameWriter first, then connection, and the written settings cannot
     * interleave with other frames. Stream windows are adjusted only after both locks are
     * released.
     */
    fun applySettings(settings: SettingsFrame) {
        var delta: Long = 0
        var streams: Array<out StreamChannel>? = null
        val connection = target as ConnectionCore
        synchronized(connection.frameWriter) {
            synchronized(connection) {
                val initialBytes = connection.peerSettings.currentValue()
                val current = connection.peerSettings
                // Only indices whose bit is set in flags are copied; for example, flags 0b10010
                // updates indices 1 and 4 and leaves the rest untouched.
                for (i in 0 until 10) {
                    if (((1 shl i) and settings.flags) != 0) {
                        current.set(i, settings.values[i])
                    }
                }
                val windowBytes = connection.peerSettings.currentValue()
                // A value of -1 or an unchanged value leaves delta at 0. Otherwise, going from
                // 65535 to 131070 gives delta 65535, which is added to every open stream below.
                if (windowBytes == -1 || windowBytes == initialBytes) {
                    delta = 0
                } else {
                    delta = (windowBytes - initialBytes).toLong()
                    if (!connection.streams.isEmpty()) {
                        // The streams are copied to an array under the connection lock, so the
                        // loop below can work without holding it.
                        streams = connection.streams.values.toTypedArray()
                    }
                }
            }
            try {
                // A write failure closes the connection but does not stop the stream updates and
                // the settings callback that follow.
                connection.frameWriter.writeSettings(connection.peerSettings)
            } catch (e: IOException) {
                connection.closeWith(2, 2, e)
            }
        }

        streams?.forEach {
            synchronized(it) {
                it.writeWindow += delta
                // Only a growing window can unblock writers waiting for space, so notifyAll is
                // skipped for zero or negative deltas.
                if (delta > 0L) {
                    (it as java.lang.Object).notifyAll()
                }
            }
        }
        // The thread name is built from the hostname; passing this lets kind 18 reach the
        // connection through its target.
        ConnectionCore.executor.execute(
            MultiTaskRunnable(
                "OkHttp " + connection.hostname + " settings",
                18, this))
    }
}
