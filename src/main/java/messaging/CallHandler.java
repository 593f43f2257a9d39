package messaging;

import channel.CallResult;
import methodcall.ResponseCallback;

/** Handles the method calls of a channel; the answer goes through the result. */
public interface CallHandler {
  /**
   * The answer goes through result rather than a return value, so it can come later.
   */
  void onMethodCall(ResponseCallback call, CallResult result);
}
