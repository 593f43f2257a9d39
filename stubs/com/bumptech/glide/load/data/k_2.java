// Stand-in for the image library's asset-path fetcher (obfuscated name); kind 1 is the stream fetcher.
package com.bumptech.glide.load.data;

import android.content.res.AssetManager;
import java.io.IOException;
import java.io.InputStream;

public class k_2 implements e_2 {
  private final AssetManager assets;
  private final String path;

  public k_2(AssetManager assets, String path, int kind) {
    this.assets = assets;
    this.path = path;
  }

  @Override
  public InputStream open() throws IOException {
    return assets.open(path);
  }
}
