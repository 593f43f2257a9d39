package drama;

import channel.CallResult;

/** Replies with the plays found by a search. */
public class SearchDramaCallback extends FeedListCallback {
  public SearchDramaCallback(CallResult result) {
    // Everything, including caching in shortPlayCache, comes from FeedListCallback.
    super(result);
  }
}
