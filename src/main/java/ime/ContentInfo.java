package ime;

import content.ContentInfoSource;

/** Content that the keyboard commits; impl is the source that describes it. */
public class ContentInfo {
  /**
   * Every read goes through impl; this class keeps no state of its own.
   */
  public final ContentInfoSource impl;

  public ContentInfo(ContentInfoSource impl) {
    this.impl = impl;
  }
}
