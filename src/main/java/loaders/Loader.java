package loaders;

import com.bumptech.glide.load.data.e_2;

/** Opens the data fetcher of a model it handles; null for one it does not. */
public interface Loader {
  /**
   * Return null rather than throw for a model that is not handled.
   */
  e_2 fetcher(Object model);
}
