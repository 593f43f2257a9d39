package loaders;

import android.content.res.AssetManager;
import com.bumptech.glide.load.data.e_2;

/** Opens the fetcher of an asset path. */
public interface AssetFetcherFactory {
  /**
   * The path is relative to the assets root; SourceLoader has already stripped its prefix.
   */
  e_2 openAssetFetcher(AssetManager assetManager, String path);
}
