// Stand-in for an obfuscated helper (~OkHttp RequestBody.create): a request body from text.
package com.bumptech.glide;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class c_2 {
  private c_2() {}

  public static RequestBody e(String content, MediaType mediaType) {
    return RequestBody.create(content, mediaType);
  }
}
