package channels;

import channel.ChannelCall;

/** Handles a decoded message of a channel and answers it through the reply. */
public interface MessageHandler {
  /**
   * Answer through reply.respond; reply has no method and no arguments.
   */
  void onMessage(Object message, ChannelCall reply);
}
