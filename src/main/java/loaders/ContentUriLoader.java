/*
 * Returns a fetcher from the factory only for Uri models whose scheme is content, file or
 * android.resource. Every other model gets null, so another loader can take it.
 */
package loaders;

import android.content.ContentResolver;
import android.net.Uri;
import com.bumptech.glide.load.data.e_2;

/** Loads content, file and resource URIs. */
public class ContentUriLoader implements Loader {
  private final UriFetcherFactory factory;

  public ContentUriLoader(UriFetcherFactory factory) {
    this.factory = factory;
  }

  @Override
  public e_2 fetcher(Object model) {
    if (!(model instanceof Uri)) return null;
    String scheme = ((Uri) model).getScheme();
    // A URI with no scheme has a null scheme; every equals check is then false, and the model is
    // declined.
    boolean local = ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)
        || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme);
    return local ? factory.openUri((Uri) model) : null;
  }
}
