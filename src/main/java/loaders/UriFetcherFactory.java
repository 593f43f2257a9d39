package loaders;

import android.net.Uri;
import com.bumptech.glide.load.data.e_2;

/** Opens the fetcher of a content URI. */
public interface UriFetcherFactory {
  /**
   * ContentUriLoader calls this only after the scheme check passes.
   */
  e_2 openUri(Uri uri);
}
