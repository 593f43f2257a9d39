package channels;

import channel.CallResult;
import channel.ChannelCall;

/** Handles the method calls of a method channel. */
public interface CallHandler {
  /**
   * The binding turns exceptions thrown here into error replies.
   */
  void onMethodCall(ChannelCall call, CallResult result);
}
