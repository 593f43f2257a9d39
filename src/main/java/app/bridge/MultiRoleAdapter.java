/*
 * Bundles many unrelated callback roles into one class: a constructor records an integer kind and
 * a target object, and most methods cast target to the one type their role needs, so a method must
 * only be called on an adapter whose target has that type or a ClassCastException follows. Methods
 * serving several roles, such as createLoader, onMethodCall and toString, switch on kind to choose
 * a branch. The byte-reading methods share the position of one ByteBuffer target, the download
 * callbacks write their outcome into a shared DownloadTask, and the messaging methods forward to a
 * MessageDispatcher.
 */
package app.bridge;

import jsonfactory.ObjectFactory;

import viewcompat.ContentInfoSource;

import viewactions.ViewAction;

import preload.ExecuteListener;
import preload.MessageDispatcher;
import preload.PreloadSettings;
import preload.PreloadTask;
import preload.Preloader;

import tracking.AccountCache;
import tracking.ChannelSession;
import tracking.JsonUtils;
import tracking.KeyValueStore;
import tracking.ValueField;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.V_2;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.sdk.component.rdk.BUe.CN;
import com.bytedance.sdk.component.rdk.BUe.FK;
import com.bytedance.sdk.component.rdk.BUe.SX;
import com.bytedance.sdk.component.rdk.BUe.rdk_2;

import tasks.TaskQueue;

import loaders.AssetFetcherFactory;
import loaders.ContentUriLoader;
import loaders.EmptyLoader;
import loaders.Loader;
import loaders.LoaderFactory;
import loaders.LoaderRegistry;
import loaders.SourceLoader;
import loaders.UriFetcherFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipInputStream;

import http.CallListener;
import http.HttpCall;
import http.ListenerFactory;

import imageheader.ByteReader;
import imageheader.EndOfDataException;

import menus.MenuCallback;
import menus.MenuModel;

import overflow.OverflowPresenter;

import messaging.CallHandler;
import messaging.MessageHandler;
import messaging.MessageReply;
import messaging.Messenger;
import messaging.QueueOptions;
import messaging.StandardCodec;

import pager.PagerHolder;

import download.DownloadTask;

import methodcall.ContextState;
import methodcall.ResponseCallback;

import processtext.ProcessTextHandler;

import channel.CallResult;
import channel.MethodChannelBinding;

import localization.LocaleResources;

import engine.MessengerExecutor;

import logging.DebugLog;

import composition.CompositionFactory;
import composition.CompositionResult;

import jsonerrors.JsonSetupException;

import network.StreamFetcher;

/**
 * Adapter that plays one of several callback roles; {@code kind} selects the role
 * and {@code target} holds the object the role works on.
 */
public final class MultiRoleAdapter implements ViewAction, SX, ObjectFactory, ContentInfoSource, ExecuteListener,
        ValueField, LoaderFactory, AssetFetcherFactory, UriFetcherFactory, ByteReader, ListenerFactory,
        MenuCallback, Messenger, CallHandler {

    /**
     * Chooses the branch in the methods that switch on it; it is final, so an adapter keeps one
     * role for its whole life.
     */
    public final int kind;
    /**
     * Public and non-final, so it can be replaced after construction; each cast of it assumes the
     * type that matches the role chosen by kind.
     */
    public Object target;

    public MultiRoleAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Registers a handler on a method channel instead of storing a target, so target stays null:
     * kind 27 wires a handler of kind 23 to the spellcheck channel, and any other kind wires a
     * handler of kind 21 to the mousecursor channel, both with the standard codec.
     */
    public MultiRoleAdapter(MessengerExecutor executor, int kind) {
        this.kind = kind;
        switch (kind) {
            case 27: {
                MultiRoleHandler handler = new MultiRoleHandler(23, this);
                new MethodChannelBinding(executor, "flutter/spellcheck", StandardCodec.INSTANCE).setCallHandler(handler);
                return;
            }
            default: {
                MultiRoleHandler handler = new MultiRoleHandler(21, this);
                new MethodChannelBinding(executor, "flutter/mousecursor", StandardCodec.INSTANCE).setCallHandler(handler);
                return;
            }
        }
    }

    /**
     * Kind 15, with target set to a new ContextState wrapping the given context.
     */
    public MultiRoleAdapter(Context context) {
        kind = 15;
        target = new ContextState(context);
    }

    /**
     * Kind 0 pairs with fetchFromStream, which casts target back to the cache handler stored here.
     */
    public MultiRoleAdapter(MultiRoleHandler cache, StreamFetcher fetcher) {
        kind = 0;
        target = cache;
    }

    /**
     * Kind 6 serves the content-info getters and the matching toString branch.
     */
    public MultiRoleAdapter(ContentInfo info) {
        kind = 6;
        target = info;
    }

    /**
     * The buffer itself is kept, not copied, so setting big-endian order here also changes it for
     * any other holder, and every read below advances its shared position.
     */
    public MultiRoleAdapter(ByteBuffer buffer) {
        kind = 19;
        target = buffer;
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Kind 16 builds a source loader over an AssetManager target and passes this adapter, which
     * also implements AssetFetcherFactory; kind 17 wraps a Resources target with the empty loader
     * as fallback; any other kind returns a content-URI loader using this adapter, whose openUri
     * expects a ContentResolver target.
     */
    @Override
    public Loader createLoader(LoaderRegistry registry) {
        switch (kind) {
            case 16: {
                AssetManager assets = (AssetManager)target;
                return new SourceLoader(assets, 0, this);
            }
            case 17: {
                EmptyLoader fallback = EmptyLoader.INSTANCE;
                Resources res = (Resources)target;
                return new SourceLoader(res, fallback);
            }
            default:
                return new ContentUriLoader(this);
        }
    }

    // Forwards menu changes to the registered providers unless the overflow menu is showing.
    @Override
    public void updateMenu(MenuModel menu) {
        Toolbar toolbar = (Toolbar)target;
        OverflowPresenter presenter = toolbar.a_4.t;
        // A null presenter counts as not showing, so the providers are still told about the menu.
        if (presenter == null || !presenter.isOverflowShowing()) {
            for (V_2 provider : toolbar.J_3.c) {
                provider.a.t(menu);
            }
        }
    }

    /**
     * The page asked for is the view's current item minus one, so on item 0 the value passed on is
     * -1; true is returned whether or not pager.r lets the move happen.
     */
    @Override
    public boolean scrollToPreviousPage(View view) {
        int previousItem = ((ViewPager2)view).getCurrentItem() - 1;
        PagerHolder holder = (PagerHolder)target;
        ViewPager2 pager = holder.pager;
        if (pager.r) {
            pager.c(previousItem, true);
        }
        return true;
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo)target;
    }

    /**
     * A transport failure leaves the task in the same failure state the response path uses:
     * success false and content length -1.
     */
    @Override
    public void BUe(rdk_2 call, IOException error) {
        ((DownloadTask)target).success = false;
        ((DownloadTask)target).contentLength = -1L;
    }

    // Streams the response body into the target file, flushing in 8 KiB chunks.
    @Override
    public void BUe(rdk_2 call, FK response) {
        // A null response skips the whole block and ends in the failure state set after it.
        if (response != null) {
            CN body = null;
            InputStream is = null;
            // success starts as the result of response.Vqm(); when that is false the callback
            // stops with length -1, and the finally block still closes the response.
            try {
                ((DownloadTask)target).success = response.Vqm();
                if (!((DownloadTask)target).success) {
                    ((DownloadTask)target).success = false;
                    ((DownloadTask)target).contentLength = -1L;
                    return;
                }
                body = response.xa();
                // contentLength counts the whole file, not just this body: the length from
                // body.BUe() plus startOffset, the bytes already present. For example, startOffset
                // 1000 and a body length of 5000 give 6000.
                if (((DownloadTask)target).success && body != null) {
                    ((DownloadTask)target).contentLength = body.BUe() + ((DownloadTask)target).startOffset;
                    is = body.SX();
                }
                if (is != null) {
                    // Bytes collect in this buffer and go to disk in chunks; bufferPos is how much
                    // of it is filled and baseOffset is the file position the next chunk is
                    // written at.
                    byte[] buffer = new byte[8192];
                    long baseOffset = ((DownloadTask)target).startOffset;
                    long bytesReceived = 0L;
                    int bufferPos = 0;
                    int bytesRead;
                    while ((bytesRead = is.read(buffer, bufferPos, buffer.length - bufferPos)) != -1) {
                        bufferPos += bytesRead;
                        bytesReceived += bytesRead;
                        // A chunk is written when the running total reaches a multiple of 8192 or
                        // equals the expected body length. With contentLength 6000 and startOffset
                        // 1000, a 5000-byte body is written once, when bytesReceived reaches 5000.
                        boolean shouldFlush = bytesReceived % 8192L == 0L
                            || bytesReceived == ((DownloadTask)target).contentLength - ((DownloadTask)target).startOffset;
                        ((DownloadTask)target).progressListener.IGP();
                        ((DownloadTask)target).progressListener.pr();
                        if (shouldFlush) {
                            // Writes run under the task's lock and seek to baseOffset first, so
                            // each chunk lands right after the previous one; an exception from the
                            // write is swallowed and the loop goes on.
                            synchronized (((DownloadTask)target).lock) {
                                RandomAccessFile output = ((DownloadTask)target).output;
                                ((DownloadTask)target).progressListener.IGP();
                                try {
                                    output.seek(baseOffset);
                                    output.write(buffer, 0, bufferPos);
                                } catch (Throwable ignored) {}
                            }
                            // After a write the file offset moves past the bytes just written and
                            // the buffer fills again from the start.
                            baseOffset += bufferPos;
                            bufferPos = 0;
                        }
                    }
                    ((DownloadTask)target).progressListener.pr();
                }
            } catch (Throwable error) {
                ((DownloadTask)target).success = false;
                ((DownloadTask)target).contentLength = -1L;
            } finally {
                try {
                    if (is != null) is.close();
                    if (body != null) body.close();
                    response.close();
                    // Completion runs only while success is still true and the file on disk holds
                    // exactly contentLength bytes, so the catch branch above, which sets success
                    // false, never completes the task.
                    if (((DownloadTask)target).success
                        && ((DownloadTask)target).file.length() == ((DownloadTask)target).contentLength) {
                        DownloadTask.complete((DownloadTask)target);
                    }
                } catch (Throwable ignored) {}
            }
            return;
        }
        ((DownloadTask)target).success = false;
        ((DownloadTask)target).contentLength = -1L;
    }

    /**
     * Message 17 carrying the map goes to the session handler only when the settings have extras,
     * those extras have no oaid entry, and the given map is not null.
     */
    public void reportOaid(HashMap oaid) {
        if (((ChannelSession)target).settings.getExtras() != null
            && ((ChannelSession)target).settings.getExtras().opt("oaid") == null) {
            if (oaid != null) {
                ((ChannelSession)target).handler.obtainMessage(17, oaid).sendToTarget();
            }
        }
    }

    /**
     * A null content type counts as JSON. The zip path is chosen when the type contains a zip
     * marker or the URL, with its query string cut off, ends in .lottie, as in anim.lottie?v=2;
     * anything else is parsed as JSON. With a cacheKey the stream is first written to a temp file
     * by the cache handler and parsed from that file under the URL; without one it is parsed
     * straight from the stream with a null key.
     */
    public CompositionResult fetchFromStream(Context context, String url, InputStream stream, String contentType,
            String cacheKey) throws IOException {
        if (contentType == null) {
            contentType = "application/json";
        }
        boolean isZip = contentType.contains("application/zip");
        MultiRoleHandler cache = (MultiRoleHandler)target;
        FileExtension extension;
        CompositionResult result;
        if (!isZip && !contentType.contains("application/x-zip") && !contentType.contains("application/x-zip-compressed")
                && !url.split("\\?")[0].endsWith(".lottie")) {
            DebugLog.trace();
            extension = FileExtension.JSON;
            if (cacheKey != null) {
                File file = cache.writeTempFile(url, stream, extension);
                result = CompositionFactory.fromJsonStream(new FileInputStream(file.getAbsolutePath()), url);
            } else {
                result = CompositionFactory.fromJsonStream(stream, null);
            }
        } else {
            DebugLog.trace();
            extension = FileExtension.ZIP;
            if (cacheKey != null) {
                File file = cache.writeTempFile(url, stream, extension);
                result = CompositionFactory.fromZipStream(context, new ZipInputStream(new FileInputStream(file)), url);
            } else {
                result = CompositionFactory.fromZipStream(context, new ZipInputStream(stream), null);
            }
        }
        // A successful parse turns the temporary cache file into the final one.
        if (cacheKey != null && result.value != null) {
            // The name is built again with the temp flag set to find the file written above, and
            // removing ".temp" from its path gives the final name; a failed rename is only logged,
            // and the parsed result is returned either way.
            String fileName = MultiRoleHandler.cacheFileName(url, extension, true);
            File file = new File(cache.cacheDir(), fileName);
            String finalPath = file.getAbsolutePath().replace(".temp", "");
            File renamed = new File(finalPath);
            boolean moved = file.renameTo(renamed);
            DebugLog.trace();
            if (!moved) {
                DebugLog.warning("Unable to rename cache file " + file.getAbsolutePath() + " to "
                        + renamed.getAbsolutePath() + ".");
            }
        }
        return result;
    }

    /**
     * Looks up a string resource by name in the app's own package. With a language tag the lookup
     * goes through a context built from a copy of the current configuration set to that locale,
     * otherwise through the base context; when getIdentifier finds no such resource it yields 0
     * and the method returns null.
     */
    public String getLocalizedString(String name, String languageTag) {
        LocaleResources resources = (LocaleResources)this.target;
        Context localizedContext = resources.context;
        Context context = resources.context;
        if (languageTag != null) {
            Locale locale = LocaleResources.toLocale(languageTag);
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            localizedContext = context.createConfigurationContext(configuration);
        }
        String packageName = context.getPackageName();
        int identifier = localizedContext.getResources().getIdentifier(name, "string", packageName);
        return identifier != 0
            ? localizedContext.getResources().getString(identifier)
            : null;
    }

    /**
     * Every click is reported as not handled.
     */
    @Override
    public boolean onMenuItemClick(MenuModel menu, MenuItem item) {
        return false;
    }

    /**
     * Kind 24 ignores the call and sends no reply. Other kinds take a ProcessTextHandler from the
     * target callback's value and also send no reply when it is null; otherwise queryTextActions
     * replies with the handler's actions, processTextAction lets the handler reply, any other
     * method gets notImplemented, and an IllegalStateException becomes an error reply.
     */
    @Override
    public void onMethodCall(ResponseCallback call, CallResult result) {
        switch (kind) {
            case 24: {
                break;
            }
            default: {
                ResponseCallback callback = (ResponseCallback)target;
                ProcessTextHandler handler = (ProcessTextHandler)callback.value;
                if (handler != null) {
                    String method = call.method;
                    Object arguments = call.value;
                    if (!method.equals("ProcessText.processTextAction")) {
                        if (!method.equals("ProcessText.queryTextActions")) {
                            result.notImplemented();
                        } else {
                            try {
                                result.success(handler.queryTextActions());
                            } catch (IllegalStateException error) {
                                result.error("error", error.getMessage(), null);
                            }
                        }
                    } else {
                        try {
                            // Arguments must be a list of at least three items, in this order: the
                            // action id, the text, and a Boolean read-only flag.
                            String actionId = (String)((ArrayList)arguments).get(0);
                            String text = (String)((ArrayList)arguments).get(1);
                            boolean readOnly = (Boolean)((ArrayList)arguments).get(2);
                            handler.processTextAction(actionId, text, readOnly, result);
                        } catch (IllegalStateException error) {
                            result.error("error", error.getMessage(), null);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * The finished task is removed from its category's map while the outer map is locked, so it is
     * not changed while another thread holds the same lock; a category with no map is skipped, and
     * the key is logged only in debug mode.
     */
    @Override
    public void afterExecute(PreloadTask task) {
        int category = task.getCategory();
        synchronized (((Preloader)target).tasksByCategory) {
            Map<String, PreloadTask> map = ((Preloader)target).tasksByCategory.get(category);
            if (map != null) {
                map.remove(task.key);
            }
        }
        if (PreloadSettings.DEBUG) {
            Log.d("TAG_PROXY_Preloader", "afterExecute, key: " + task.key);
        }
    }

    @Override
    public int getFlagsValue() {
        return ((ContentInfo)target).getFlags();
    }

    @Override
    public ClipData getClip() {
        return ((ContentInfo)target).getClip();
    }

    @Override
    public int getSource() {
        return ((ContentInfo)target).getSource();
    }

    /**
     * Masking with 0xFF gives values from 0 to 255, so the byte 0xF0 reads as 240 rather than -16;
     * an empty buffer throws instead of returning a value.
     */
    @Override
    public short readByte() throws EndOfDataException {
        ByteBuffer buffer = (ByteBuffer)target;
        if (buffer.remaining() < 1) throw new EndOfDataException();
        return (short)(buffer.get() & 0xFF);
    }

    /**
     * Copies up to length bytes into the start of bytes and returns how many. It returns -1, not
     * 0, whenever nothing is copied, which covers both an empty buffer and a length of 0.
     */
    @Override
    public int read(byte[] bytes, int length) {
        ByteBuffer buffer = (ByteBuffer)target;
        int count = Math.min(length, buffer.remaining());
        if (count == 0) {
            return -1;
        }
        buffer.get(bytes, 0, count);
        return count;
    }

    /**
     * The skip is clamped to the bytes remaining, so asking for 25 with 10 left moves to the limit
     * and returns 10.
     */
    @Override
    public long skip(long n) {
        ByteBuffer buffer = (ByteBuffer)target;
        int advance = (int)Math.min(buffer.remaining(), n);
        ((Buffer)buffer).position(buffer.position() + advance);
        return advance;
    }

    /**
     * Kind 6 wraps the content info and kind 13 shows the target string in angle brackets; other
     * kinds use the default form.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 6: {
                return "ContentInfoCompat{" + (ContentInfo)target + "}";
            }
            case 13: return "<" + (String)target + ">";
            default:
                return super.toString();
        }
    }

    /**
     * Every call gets the same target listener; the call itself is not looked at.
     */
    @Override
    public CallListener create(HttpCall call) {
        return (CallListener)target;
    }

    /**
     * Target must be a parameterized type whose first type argument is a Class, as in
     * EnumSet<Color>; a raw type, a type variable or a wildcard argument throws
     * JsonSetupException. The result is an empty set for that enum.
     */
    @Override
    public Object createEnumSet() {
        Type type = (Type)target;
        if (!(type instanceof ParameterizedType)) {
            throw new JsonSetupException("Invalid EnumSet type: " + type.toString());
        }
        Type elementType = ((ParameterizedType)type).getActualTypeArguments()[0];
        if (!(elementType instanceof Class)) {
            throw new JsonSetupException(
                "Invalid EnumSet type: " + type.toString());
        }
        return EnumSet.noneOf((Class)elementType);
    }

    /**
     * Both null and the empty string count as empty.
     */
    @Override
    public boolean isNotEmpty(Object candidate) {
        return !TextUtils.isEmpty((String)candidate);
    }

    /**
     * Forwards with a null task queue.
     */
    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        ((MessageDispatcher)target).setMessageHandler(channel, handler, null);
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler, TaskQueue queue) {
        ((MessageDispatcher)target).setMessageHandler(channel, handler, queue);
    }

    /**
     * Builds a queue with default options.
     */
    @Override
    public TaskQueue createTaskQueue() {
        QueueOptions options = new QueueOptions();
        return ((MessageDispatcher)target).createTaskQueue(options);
    }

    /**
     * Sends with no reply callback.
     */
    @Override
    public void sendBuffer(String channel, ByteBuffer buffer) {
        ((MessageDispatcher)target).send(channel, buffer, null);
    }

    @Override
    public void sendBufferWithReply(String channel, ByteBuffer buffer, MessageReply reply) {
        ((MessageDispatcher)target).send(channel, buffer, reply);
    }

    /**
     * Reads the high byte first, since Java evaluates the left read before the right: bytes 0x12
     * then 0x34 give 0x1234, which is 4660. Either read can throw at the end of the data.
     */
    @Override
    public int readUnsignedShort() throws EndOfDataException {
        return readByte() << 8 | readByte();
    }

    /**
     * Builds a fetcher over the ContentResolver target for the given URI.
     */
    @Override
    public com.bumptech.glide.load.data.e_2 openUri(Uri uri) {
        return new com.bumptech.glide.load.data.a_2((ContentResolver)target, uri, 1);
    }

    @Override
    public com.bumptech.glide.load.data.e_2 openAssetFetcher(AssetManager assetManager, String path) {
        return new com.bumptech.glide.load.data.k_2(assetManager, path, 1);
    }

    /**
     * Reads and writeValue writes the same "device_id" key, so a written value is what the next
     * read returns.
     */
    @Override
    public String readValue() {
        return ((KeyValueStore)target).getString("device_id");
    }

    @Override
    public void writeValue(Object value) {
        String deviceId = (String)value;
        ((KeyValueStore)target).putString("device_id", deviceId);
    }

    /**
     * Resolves through the account cache when one is given; with a null cache the value comes back
     * unchanged.
     */
    @Override
    public String translate(Object value, String prefix, AccountCache cache) {
        String locatorValue = (String)value;
        return cache != null ? cache.resolve(locatorValue, prefix) : locatorValue;
    }

    /**
     * Both arguments must be strings; the comparison itself is left to JsonUtils.
     */
    @Override
    public boolean equalStrings(Object a, Object b) {
        return JsonUtils.sameString((String)a, (String)b);
    }

}
