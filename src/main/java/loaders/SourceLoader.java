package loaders;

import android.content.res.AssetManager;
import android.content.res.Resources;
import com.bumptech.glide.load.data.e_2;

/**
 * Loads from the app's assets (a path, after prefixLength characters) or its resources (a
 * resource id, as the raw resource; other models go to the fallback loader).
 */
public class SourceLoader implements Loader {
  private final AssetManager assets;
  private final int prefixLength;
  private final AssetFetcherFactory factory;
  private final Resources resources;
  private final Loader fallback;

  public SourceLoader(AssetManager assets, int prefixLength, AssetFetcherFactory factory) {
    this(assets, prefixLength, factory, null, null);
  }

  /**
   * The resource form: Integer models are handled here, and every other model goes to the
   * fallback.
   */
  public SourceLoader(Resources resources, Loader fallback) {
    this(null, 0, null, resources, fallback);
  }

  private SourceLoader(AssetManager assets, int prefixLength, AssetFetcherFactory factory, Resources resources,
      Loader fallback) {
    this.assets = assets;
    this.prefixLength = prefixLength;
    this.factory = factory;
    this.resources = resources;
    this.fallback = fallback;
  }

  @Override
  public e_2 fetcher(Object model) {
    // A non-null assets field marks the asset form; the resource constructor leaves it null.
    if (assets != null) {
      // Drops the first prefixLength characters, so a prefix length of 7 turns "assets/a.png" into
      // "a.png". A shorter string throws StringIndexOutOfBoundsException.
      return model instanceof String ? factory.openAssetFetcher(assets, ((String) model).substring(prefixLength)) : null;
    }
    // The raw resource is opened only when the returned fetcher is used, not here.
    if (model instanceof Integer) return () -> resources.openRawResource((Integer) model);
    // Everything else is delegated, so in this form the fallback must not be null.
    return fallback.fetcher(model);
  }
}
