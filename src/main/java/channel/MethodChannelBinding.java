package channel;

import android.util.Log;
import engine.MessengerExecutor;
import java.nio.ByteBuffer;
import java.util.function.BiConsumer;
import messaging.CallHandler;
import messaging.Messenger;
import messaging.StandardCodec;
import methodcall.ResponseCallback;

/**
 * A method channel on the executor's messenger: its handler receives the decoded calls sent on
 * the channel and answers through a CallResult, which is encoded back to the sender.
 */
public class MethodChannelBinding {
  private final Messenger messenger;
  private final String name;
  private final StandardCodec codec;

  public MethodChannelBinding(MessengerExecutor executor, String name, StandardCodec codec) {
    this.messenger = executor.messenger;
    this.name = name;
    this.codec = codec;
  }

  public void setCallHandler(CallHandler handler) {
    // Hands the messaging handler a call rebuilt from the method and arguments only.
    listen((call, result) -> handler.onMethodCall(new ResponseCallback(call.method, call.arguments), result));
  }

  public void setMethodCallHandler(channels.CallHandler handler) {
    listen(handler::onMethodCall);
  }

  /** Sends a method call on the channel; the reply reaches the result (null: no answer wanted). */
  public void invokeMethod(String method, Object arguments, CallResult result) {
    ByteBuffer message = codec.encodeMethodCall(new ChannelCall(method, arguments));
    // Without a result no reply callback is registered, and the answer is dropped.
    messenger.sendBufferWithReply(name, message, result == null ? null : reply -> codec.decodeEnvelope(reply, result));
  }

  private void listen(BiConsumer<ChannelCall, CallResult> handler) {
    messenger.setMessageHandler(name, (message, reply) -> {
      // A handler that throws synchronously still sends an error envelope with the stack trace, so
      // the sender always gets a reply.
      try {
        handler.accept(codec.decodeMethodCall((ByteBuffer) message), new CallResult() {
          @Override
          public void success(Object result) {
            reply.send(codec.encodeSuccessEnvelope(result));
          }

          @Override
          public void error(String code, String message, Object details) {
            reply.send(codec.encodeErrorEnvelope(code, message, details));
          }

          @Override
          public void notImplemented() {
            // An empty reply marks the method as not implemented.
            reply.send(null);
          }
        });
      } catch (RuntimeException e) {
        Log.e("MethodChannel#" + name, "Failed to handle method call", e);
        reply.send(codec.encodeErrorEnvelope("error", e.getMessage(), Log.getStackTraceString(e)));
      }
    });
  }
}
