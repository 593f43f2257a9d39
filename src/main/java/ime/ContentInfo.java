package ime;

/** Content that the keyboard commits; impl is the source that describes it. */
public class ContentInfo {
  public final Object impl;

  public ContentInfo(Object impl) {
    this.impl = impl;
  }
}
