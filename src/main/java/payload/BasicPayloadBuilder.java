/*
 * A payload for platforms before API 31. One mutable object is both the builder and the built
 * payload. Clip and source are set directly on the public fields; link URI and extras are set
 * through the builder methods.
 */
package payload;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import viewcompat.ContentInfoSource;

/** The payload below API 31, where the platform has no content object: it is its own payload. */
public class BasicPayloadBuilder implements PayloadBuilder, ContentInfoSource {
  public ClipData clip;
  public int source;
  public Uri linkUri;
  public Bundle extras;

  @Override
  public void setLinkUri(Uri linkUri) {
    this.linkUri = linkUri;
  }

  @Override
  public void setExtras(Bundle extras) {
    this.extras = extras;
  }

  @Override
  public ContentInfoSource build() {
    // Returns the same object rather than a copy, so setters called after build still change the
    // payload that was built.
    return this;
  }

  @Override
  public ContentInfo getContentInfo() {
    // No platform content object exists here, so this is null and the flags are always 0.
    return null;
  }

  @Override
  public int getFlagsValue() {
    return 0;
  }

  @Override
  public ClipData getClip() {
    return clip;
  }

  @Override
  public int getSource() {
    return source;
  }
}
