package processtext;

import channel.CallResult;

/** Serves the text-processing actions of the device. */
public interface ProcessTextHandler {
  /** The actions, as a map of action id to label. */
  Object queryTextActions();

  /** Runs an action on the text; the processed text goes to the result. */
  void processTextAction(String id, String text, boolean readOnly, CallResult result);
}
