/*
 * A stateless loader that declines every model by returning null. The private constructor makes
 * INSTANCE its only object.
 */
package loaders;

import com.bumptech.glide.load.data.e_2;

/** Handles no model. */
public final class EmptyLoader implements Loader {
  public static final EmptyLoader INSTANCE = new EmptyLoader();

  private EmptyLoader() {}

  @Override
  public e_2 fetcher(Object model) {
    return null;
  }
}
