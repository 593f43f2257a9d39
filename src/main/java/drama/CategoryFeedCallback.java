package drama;

import channel.CallResult;

/** Replies with the plays of categories or ids. */
public class CategoryFeedCallback extends FeedListCallback {
  public CategoryFeedCallback(CallResult result) {
    // Adds nothing to FeedListCallback; replies and caching are the same.
    super(result);
  }
}
