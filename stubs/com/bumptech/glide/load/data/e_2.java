// Stand-in for the image library's data fetcher (obfuscated name): opens the bytes of one source.
package com.bumptech.glide.load.data;

import java.io.IOException;
import java.io.InputStream;

public interface e_2 {
  InputStream open() throws IOException;
}
