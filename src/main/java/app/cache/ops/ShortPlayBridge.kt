/*
 * Bridges platform-channel traffic, input-method content, SDK video callbacks and view matching
 * through one class that implements several callback interfaces. The constructor's kind picks the
 * branch in methods that switch on it, and each branch casts delegate to the type that branch
 * needs, so kind and delegate must be chosen together or the cast throws ClassCastException.
 * onMethodCall routes named calls to locale settings in DramaFilter, to paged PSSDK list and
 * search requests whose callbacks answer the result later, or to launching DramaPlayActivity.
 * onMessage registers instances under caller-supplied identifiers or answers SSL error checks,
 * sending each reply through reply.respond with thrown errors wrapped by Errors.wrapError.
 */
package app.cache.ops

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.inputmethod.InputConnection
import android.webkit.WebStorage

import channel.ChannelCall
import channels.CallHandler
import channels.MessageHandler
import channels.ReplyCallback
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.dramafree.video.dramasdk.DramaPlayActivity
import com.dramafree.video.dramasdk.MainActivity
import com.ss.mediakit.downloader.AVMDLResponse
import com.ss.mediakit.medialoader.AVMDLCopyOperation
import com.ss.mediakit.medialoader.AVMDLDataLoader
import com.ss.mediakit.medialoader.AVMDLLog
import com.ss.texturerender.VideoSurface
import com.ss.ttvideoengine.TTVideoEngineImpl
import com.ss.ttvideoengine.strategy.StrategyManager1
import com.ss.ttvideoengine.strategy.preload.PreloadListener
import drama.CategoryFeedCallback
import drama.CategoryListCallback
import drama.DramaFilter
import drama.FeedListCallback
import drama.NewDramaCallback
import drama.PopularDramaCallback
import drama.SearchDramaCallback
import drama.TagDramaCallback
import util.Errors
import ime.ContentInfo
import json.JsonWriter
import keys.KeyResponseHandler
import channel.CallResult
import outcome.Outcomes
import payload.BasicPayloadBuilder
import payload.PayloadBuilder
import payload.ViewPayloads
import platform.PlatformPayloadBuilder
import views.ViewMatcher
import widget.ContentReceivingView

import org.json.JSONException
import org.json.JSONObject

/**
 * Shared callback object: [kind] selects what the methods that switch on it do,
 * [delegate] is the object they work on.
 */
class ShortPlayBridge(val kind: Int, val delegate: Any) :
    ReplyCallback, MessageHandler, ViewMatcher, AVMDLLog.LogMessageSupplier,
    VideoSurface.OnSetSurfaceListener, PreloadListener, CallHandler {

    // True when the view is an instance of any of the classes held in delegate.
    override fun matches(view: View): Boolean {
        // The cast is unchecked, so delegate must really hold an array of classes; an empty array
        // matches no view and returns false.
        val types = delegate as Array<Class<*>>
        for (t in types) if (t.isInstance(view)) return true
        return false
    }

    /**
     * Kind 0 treats the message as the reply to removing a strong reference held by delegate;
     * every other kind treats it as a key-event reply carrying a JSON "handled" flag.
     */
    override fun reply(message: Any?) {
        when (kind) {
            0 -> {
                val identifier = (delegate as ReferenceRemoval).identifier
                if (message is List<*>) {
                    // A list with more than one element is read as an error triple of code,
                    // message and details, for example ["channel-error", "msg", null]; a list of
                    // one or zero elements counts as success and logs nothing.
                    if (message.size > 1) {
                        val code = message[0] as String; val errorMessage = message[1] as String
                        val details = message[2] as String?
                        Outcomes.failure(ChannelError(code, errorMessage, details))
                        Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
                    }
                } else {
                    // A reply that is not a list at all is also logged as a failed removal.
                    Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
                }
            }
            else -> {
                // Starting at false means a null message or unreadable JSON reports the key event
                // as not handled.
                var handled = false
                if (message != null) {
                    try {
                        handled = (message as JSONObject).getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                    }
                }
                ((delegate as ShortPlayBridge).delegate as KeyResponseHandler).onResponse(handled)
            }
        }
    }

    /**
     * Turns content committed by an input method into a clip payload and hands it to the delegate
     * view; the result is true only when performReceiveContent returns null.
     */
    fun commitContent(info: ContentInfo, flags: Int, opts: Bundle?): Boolean {
        val sdk = Build.VERSION.SDK_INT
        var extras = opts
        // On API 25 and later, when the grant-read flag is set, URI permission is requested before
        // anything is delivered, and a failed request returns false at once.
        if (sdk >= Build.VERSION_CODES.N_MR1 && flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
            try { info.impl.requestPermission() } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e); return false
            }
            // The unwrapped platform content info is attached to the extras so the receiver can
            // reach it.
            val inputContentInfo = info.impl.unwrap() as Parcelable
            // Copying the bundle keeps the caller's opts unchanged; a null opts becomes a fresh
            // empty bundle.
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }
        val source = info.impl; val data = ClipData(source.getDescription(), ClipData.Item(source.contentUri()))
        // API 31 and later builds through PlatformPayloadBuilder; older versions fill
        // BasicPayloadBuilder's fields directly; both tag the source as the input method.
        val builder: PayloadBuilder = if (sdk >= Build.VERSION_CODES.S) PlatformPayloadBuilder(data, android.view.ContentInfo.SOURCE_INPUT_METHOD)
                  else { val basic = BasicPayloadBuilder(); basic.clip = data; basic.source = android.view.ContentInfo.SOURCE_INPUT_METHOD; basic }
        builder.setLinkUri(source.linkUri()); builder.setExtras(extras)
        return ViewPayloads.performReceiveContent(delegate as ContentReceivingView, builder.build()) == null
    }

    /**
     * Kinds 1, 2 and the default branch register a new object under the identifier in the
     * message's first element; kind 3 answers whether an SSL error contains a given error type.
     */
    override fun onMessage(message: Any?, reply: ChannelCall) {
        when (kind) {
            1 -> {
                val api = delegate as ProxyApi
                // The identifier must arrive as a Long; this cast sits outside the try, so a
                // mismatch throws here instead of being wrapped into an error reply.
                val id = (message as List<*>)[0] as Long
                reply.respond(try { api.registrar.instanceManager.addInstance(id, ProxyCallback(api)); com.bumptech.glide.d_2.o(null) } catch (t: Throwable) { Errors.wrapError(t) })
            }
            2 -> {
                val api = delegate as ChannelProxyApi
                val args = message as List<*>
                // The second list element supplies the channel name stored with the new
                // NamedChannel.
                val id = args[0] as Long; val name = args[1] as String
                reply.respond(try { api.registrar.instanceManager.addInstance(id, NamedChannel(name, api)); com.bumptech.glide.d_2.o(null) } catch (t: Throwable) { Errors.wrapError(t) })
            }
            3 -> {
                val args = message as List<*>
                val error = args[0] as SslError; val type = args[1] as SslErrorKind
                reply.respond(try {
                    // Enum ordinals map to SslError constants in order, so ordinal 1 gives
                    // SSL_EXPIRED; ordinal 6 throws and is wrapped as an error reply, and any
                    // higher ordinal becomes -1.
                    val nativeError = when (type.ordinal) {
                        0 -> SslError.SSL_DATE_INVALID; 1 -> SslError.SSL_EXPIRED; 2 -> SslError.SSL_IDMISMATCH; 3 -> SslError.SSL_INVALID; 4 -> SslError.SSL_NOTYETVALID; 5 -> SslError.SSL_UNTRUSTED
                        6 -> throw IllegalArgumentException("$type doesn't represent a native value.")
                        else -> -1
                    }
                    // The reply is the result of hasError for the mapped constant on the error
                    // passed in.
                    com.bumptech.glide.d_2.o(error.hasError(nativeError))
                } catch (t: Throwable) { Errors.wrapError(t) })
            }
            else -> {
                val api = delegate as ProxyApi
                val id = (message as List<*>)[0] as Long
                // The process-wide WebStorage instance is what gets registered under the
                // identifier.
                reply.respond(try { api.registrar.instanceManager.addInstance(id, WebStorage.getInstance()); com.bumptech.glide.d_2.o(null) } catch (t: Throwable) { Errors.wrapError(t) })
            }
        }
    }

    /**
     * Every branch must answer result exactly once, either directly or by passing it to a callback
     * that answers when the SDK responds; unknown method names get notImplemented.
     */
    override fun onMethodCall(call: ChannelCall, result: CallResult) {
        when (call.method) {
            "languageChanged" -> {
                val locale = call.argument("locale") as String?
                if (locale == null) { result.error("INVALID_ARGUMENT", "locale参数缺失", null) }
                else {
                    Log.d("PSSDK.DemoApp", "语言已改变为: $locale")
                    // The locale is stored before it is applied, so getLanguageSettings reports
                    // the new value afterwards.
                    DramaFilter.currentLocale = locale; DramaFilter.applyLanguage(locale)
                    result.success("Language changed to $locale")
                }
            }
            "getLanguageSettings" -> try {
                // The reply map pairs the stored locale with a fixed success flag of true.
                result.success(mapOf("locale" to DramaFilter.currentLocale, "success" to true))
            } catch (e: Exception) {
                Log.e("PSSDK.DemoApp", "Error getting language settings: ${e.message}")
                result.error("LANGUAGE_ERROR", e.message ?: "Failed to get language settings", null)
            }
            "print" -> {
                // A missing message falls back to placeholder text, so this call always succeeds.
                val text = call.argument("message") as String? ?: "No message provided"
                Log.d("PSSDK.DemoApp", text); result.success("Message logged: $text")
            }
            "getLocalizedText" -> {
                // A missing key gets an error reply; otherwise ResultCallback with kind 5 answers
                // once the localized text is fetched.
                val key = call.argument("key") as String?
                if (key == null) { result.error("INVALID_ARGUMENT", "key参数缺失", null) }
                else DramaFilter.fetchLocalizedText(key, ResultCallback(5, result))
            }
            "getNewDrama" -> {
                // Paging defaults to index 1 and count 10 when either argument is absent.
                val index = call.argument("index") as Int? ?: 1
                val count = call.argument("count") as Int? ?: 10
                Log.d("PSSDK.DemoApp", "Requesting new drama with index: $index, count: $count")
                PSSDK.requestNewDrama(index, count, NewDramaCallback(result))
            }
            "getPopularDrama" -> {
                val index = call.argument("index") as Int? ?: 1
                val count = call.argument("count") as Int? ?: 10
                Log.d("PSSDK.DemoApp", "Requesting popular drama with index: $index, count: $count")
                PSSDK.requestPopularDrama(index, count, PopularDramaCallback(result))
            }
            "searchDrama" -> {
                // A missing keyword defaults to empty, so it fails the emptiness check below
                // instead of reaching searchDrama.
                val keyword = call.argument("keyword") as String? ?: ""
                val isFuzzy = call.argument("isFuzzy") as Boolean? ?: false
                val pageIndex = call.argument("pageIndex") as Int? ?: 1
                val pageCount = call.argument("pageCount") as Int? ?: 10
                Log.d("PSSDK.DemoApp", "Searching drama: keyword=$keyword, isFuzzy=$isFuzzy, pageIndex=$pageIndex, pageCount=$pageCount")
                if (keyword.isEmpty()) { result.error("INVALID_ARGUMENT", "keyword不能为空", null) }
                else PSSDK.searchDrama(keyword, isFuzzy, pageIndex, pageCount, SearchDramaCallback(result))
            }
            "getFeedList" -> {
                val index = call.argument("index") as Int? ?: 1
                val count = call.argument("count") as Int? ?: 10
                Log.d("PSSDK.DemoApp", "Requesting feed list with index: $index, count: $count")
                PSSDK.requestFeedList(index, count, FeedListCallback(result))
            }
            "getFeedListByCategory" -> {
                val categoryIds = call.argument("categoryIds") as List<Any?>?
                val shortPlayIds = call.argument("shortPlayIds") as List<Any?>?
                val index = call.argument("index") as Int? ?: 1
                val count = call.argument("count") as Int? ?: 10
                // Each id is widened to Long: Int values convert, strings are parsed, and
                // unparseable or other values become 0, so [5, "12", "x"] becomes [5, 12, 0]; a
                // missing list stays null.
                val categoryIdsLong = categoryIds?.map { when (it) { is Long -> it; is Int -> it.toLong(); is String -> it.toLongOrNull() ?: 0L; else -> 0L } }?.toCollection(ArrayList())
                val shortPlayIdsLong = shortPlayIds?.map { when (it) { is Long -> it; is Int -> it.toLong(); is String -> it.toLongOrNull() ?: 0L; else -> 0L } }?.toCollection(ArrayList())
                Log.d("PSSDK.DemoApp", "Requesting feed list by categoryIds=$categoryIdsLong, shortPlayIds=$shortPlayIdsLong, index=$index, count=$count")
                PSSDK.requestFeedListByCategoryIds(categoryIdsLong, shortPlayIdsLong, index, count, CategoryFeedCallback(result))
            }
            "requestDramaByTag" -> {
                val tagIdArg = call.argument("tagId")
                // The tag id follows the same conversion rules, so an absent tagId is sent as 0.
                val tagId = when (tagIdArg) { is Long -> tagIdArg; is Int -> tagIdArg.toLong(); is String -> tagIdArg.toLongOrNull() ?: 0L; else -> 0L }
                val index = call.argument("index") as Int? ?: 1
                val count = call.argument("count") as Int? ?: 10
                Log.d("PSSDK.DemoApp", "Requesting drama by tag: tagId=$tagId, index=$index, count=$count")
                PSSDK.requestDramaByTag(tagId, index, count, TagDramaCallback(result))
            }
            "getCategoryList" -> {
                // Without a language argument the category list is requested for "zh".
                val lang = call.argument("language") as String? ?: "zh"
                PSSDK.requestCategoryList(lang, CategoryListCallback(result))
            }
            "openDramaPlayer" -> {
                // The safe cast yields null for non-map arguments, which are rejected before any
                // lookup.
                val args = call.arguments as? Map<String, Any>
                if (args == null) { result.error("INVALID_ARGUMENT", "drama参数缺失", null); return }
                Log.d("PSSDK.DemoApp", "openDramaPlayer")
                Log.d("PSSDK.DemoApp", "args: $args")
                // startIndex falls back to 1 when it is absent or not an Int.
                val startIndex = args["startIndex"] as? Int ?: 1
                Log.d("PSSDK.DemoApp", "startIndex: $startIndex")
                val shortplayIdArg = args["shortplay_id"]
                // Long and Int ids are accepted and strings are parsed; an unparseable string or a
                // missing or other-typed id sends an error and returns, so result is never
                // answered twice.
                val shortplayId = when (shortplayIdArg) { is Long -> shortplayIdArg; is Int -> shortplayIdArg.toLong(); is String -> shortplayIdArg.toLongOrNull() ?: run { result.error("INVALID_ARGUMENT", "shortplay_id参数类型错误", null); return }; else -> { result.error("INVALID_ARGUMENT", "shortplay_id参数缺失", null); return } }
                Log.d("PSSDK.DemoApp", "openDramaPlayer1")
                // The cache is checked first; on a miss the ShortPlay is built from the arguments
                // with defaults for absent fields, and if that constructor throws, the arguments
                // are serialized to JSON and parsed with createFromJSON, using country "US" by
                // default.
                var shortPlay: ShortPlay? = DramaFilter.shortPlayCache[shortplayId]
                if (shortPlay != null) { Log.d("PSSDK.DemoApp", "Found shortPlay in cache for id: $shortplayId") }
                else {
                    Log.d("PSSDK.DemoApp", "ShortPlay not found in cache, creating from args")
                    shortPlay = try {
                        ShortPlay(shortplayId, args["title"] as? String ?: "", args["total"] as? Int ?: 0, args["progress_state"] as? Int ?: 0, args["desc"] as? String ?: "", args["cover_image"] as? String ?: "", args["language"] as? String ?: "en")
                    } catch (e: Exception) {
                        Log.e("PSSDK.DemoApp", "Error creating ShortPlay from args: ${e.message}")
                        try { val json = JsonWriter().toJson(args)
                            Log.d("PSSDK.DemoApp", "Generated JSON: $json")
                            val jsonObject = JSONObject(json)
                            ShortPlay.createFromJSON(args["country"] as? String ?: "US", jsonObject) }
                        catch (jsonError: Exception) { Log.e("PSSDK.DemoApp", "Error creating ShortPlay from JSON: ${jsonError.message}"); null }
                    }
                }
                // Reached when both construction paths failed and produced null.
                if (shortPlay == null) { result.error("NOT_FOUND", "ShortPlay with id $shortplayId not found", null); return }
                Log.d("PSSDK.DemoApp", "shortPlay.id: ${shortPlay.id}")
                Log.d("PSSDK.DemoApp", "shortPlay.title: ${shortPlay.title}")
                com.bytedance.sdk.component.BUe.a_2.v(shortPlay.total, "shortPlay.total: ", "PSSDK.DemoApp")
                com.bytedance.sdk.component.BUe.a_2.v(shortPlay.progressState, "shortPlay.progressState: ", "PSSDK.DemoApp")
                Log.d("PSSDK.DemoApp", "shortPlay.desc: ${shortPlay.desc}")
                Log.d("PSSDK.DemoApp", "shortPlay.coverImage: ${shortPlay.coverImage}")
                Log.d("PSSDK.DemoApp", "shortPlay.language: ${shortPlay.language}")
                // The delegate must be the MainActivity hosting this channel, since it launches
                // the player.
                val activity = delegate as MainActivity
                val intent = Intent(activity, DramaPlayActivity::class.java)
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (activity !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("short_play", shortPlay)
                intent.putExtra("short_play_index", startIndex)
                // Playback always starts at zero seconds, at the episode given by startIndex.
                intent.putExtra("seconds", 0)
                activity.startActivity(intent)
                result.success("Drama player opened with startIndex: $startIndex")
            }
            else -> result.notImplemented()
        }
    }

    /**
     * The SDK result code and message are forwarded together with delegate cast to
     * StrategyManager1.
     */
    override fun onResult(code: Int, message: String?) { StrategyManager1.a(delegate as StrategyManager1, code, message) }

    /**
     * The surface callback is forwarded together with delegate cast to TTVideoEngineImpl, and its
     * return value is passed back unchanged.
     */
    override fun onSetSurface(videoSurface: VideoSurface, surface: Surface?): Int =
        TTVideoEngineImpl.f(delegate as TTVideoEngineImpl, videoSurface, surface)

    /**
     * Kind 7 casts delegate to AVMDLResponse; any other kind casts it to AVMDLCopyOperation.
     */
    override fun get(): String = when (kind) { 7 -> AVMDLResponse.b(delegate as AVMDLResponse); else -> AVMDLDataLoader.a(delegate as AVMDLCopyOperation) }
}
