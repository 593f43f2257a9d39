package payload;

import android.net.Uri;
import android.os.Bundle;
import viewcompat.ContentInfoSource;

/** Builds the content payload that a view receives. */
public interface PayloadBuilder {
  void setLinkUri(Uri linkUri);

  void setExtras(Bundle extras);

  /**
   * The result may be the builder itself, so stop changing the builder after build.
   */
  ContentInfoSource build();
}
