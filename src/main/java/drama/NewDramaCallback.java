package drama;

import channel.CallResult;

/** Replies with the newest plays. */
public class NewDramaCallback extends FeedListCallback {
  public NewDramaCallback(CallResult result) {
    // Adds nothing to FeedListCallback; replies and caching are the same.
    super(result);
  }
}
