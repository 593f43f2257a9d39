package engine;

import app.bridge.MultiRoleAdapter;
import messaging.Messenger;
import preload.MessageDispatcher;

/** The app side's messenger: the channels of the app send and receive through it. */
public class MessengerExecutor {
  /**
   * Final, so channels that hold this messenger never see it replaced.
   */
  public final Messenger messenger;

  public MessengerExecutor() {
    // The messenger role of the adapter does not read its kind.
    messenger = new MultiRoleAdapter(1, new MessageDispatcher());
  }
}
