/*
 * A payload for API 31 and later. The link URI and extras are passed straight to the platform's
 * ContentInfo.Builder, which was created with the clip and source.
 */
package platform;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import app.bridge.MultiRoleAdapter;
import payload.PayloadBuilder;
import viewcompat.ContentInfoSource;

/** The payload from API 31: the platform's content object. */
public class PlatformPayloadBuilder implements PayloadBuilder {
  private final ContentInfo.Builder builder;

  public PlatformPayloadBuilder(ClipData clip, int source) {
    builder = new ContentInfo.Builder(clip, source);
  }

  @Override
  public void setLinkUri(Uri linkUri) {
    builder.setLinkUri(linkUri);
  }

  @Override
  public void setExtras(Bundle extras) {
    builder.setExtras(extras);
  }

  @Override
  public ContentInfoSource build() {
    // Every call builds a new platform ContentInfo from the builder's current values and wraps it
    // in a new adapter.
    return new MultiRoleAdapter(builder.build());
  }
}
