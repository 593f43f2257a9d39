package drama;

import channel.CallResult;

/** Replies with the most popular plays. */
public class PopularDramaCallback extends FeedListCallback {
  public PopularDramaCallback(CallResult result) {
    // Behaves exactly like FeedListCallback, with the same replies and caching.
    super(result);
  }
}
