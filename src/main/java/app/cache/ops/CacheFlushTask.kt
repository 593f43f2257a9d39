/*
 * Handles a message that either removes one cached instance by id or empties the whole cache. The
 * branch is chosen by the kind fixed at construction. Both branches destroy instances that
 * implement Destroyable before dropping them, and each sends exactly one reply: `d_2.o(null)` on
 * success or the wrapped error.
 */
package app.cache.ops

import com.bumptech.glide.d_2
import messaging.MessageHandler
import replies.ResponseCallback
import util.Errors

class CacheFlushTask(
    val cache: CacheStore,
    val kind: Int
) : MessageHandler {

    override fun handle(message: Any?, reply: ResponseCallback) {
        when (kind) {
            0 -> {
                // The message must be a list whose first element is a Long id. This cast sits
                // outside the try, so a wrong shape throws out of handle and no reply is sent.
                val id = (message as List<*>)[0] as Long
                val result = try {
                    // checkState runs before any change, so a failing check leaves the instance in
                    // place and the caller gets the wrapped error.
                    cache.checkState()
                    val instance = cache.find(id)
                    if (instance is Destroyable) instance.destroy()
                    cache.instances.remove(id)
                    d_2.o(null)
                } catch (t: Throwable) {
                    Errors.wrapError(t)
                }
                reply.send(result)
            }
            else -> {
                val result = try {
                    // As in a single removal, held instances that implement Destroyable are
                    // destroyed before they are dropped.
                    cache.instances.values.forEach { if (it is Destroyable) it.destroy() }
                    // All four collections are emptied, not only instances; a throw partway
                    // through leaves the later collections as they were.
                    cache.items.clear()
                    cache.keys.clear()
                    cache.instances.clear()
                    cache.listeners.clear()
                    d_2.o(null)
                } catch (t: Throwable) {
                    Errors.wrapError(t)
                }
                reply.send(result)
            }
        }
    }
}
