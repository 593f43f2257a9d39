package drama;

import channel.CallResult;

/** Replies with the plays with a tag. */
public class TagDramaCallback extends FeedListCallback {
  public TagDramaCallback(CallResult result) {
    // Adds nothing to FeedListCallback; plays are cached and replied alike.
    super(result);
  }
}
