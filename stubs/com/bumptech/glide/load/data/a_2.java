// Stand-in for the image library's local-URI fetcher (obfuscated name); kind 1 is the stream fetcher.
package com.bumptech.glide.load.data;

import android.content.ContentResolver;
import android.net.Uri;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class a_2 implements e_2 {
  private final ContentResolver resolver;
  private final Uri uri;

  public a_2(ContentResolver resolver, Uri uri, int kind) {
    this.resolver = resolver;
    this.uri = uri;
  }

  @Override
  public InputStream open() throws FileNotFoundException {
    InputStream stream = resolver.openInputStream(uri);
    if (stream == null) throw new FileNotFoundException("No stream for " + uri);
    return stream;
  }
}
