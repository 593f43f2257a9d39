// Stand-in for the SDK's HTTP response body (obfuscated names) over OkHttp's: BUe() length, SX() stream.
package com.bytedance.sdk.component.rdk.BUe;

import java.io.InputStream;
import okhttp3.ResponseBody;

public class CN {
  private final ResponseBody body;

  public CN(ResponseBody body) {
    this.body = body;
  }

  public long BUe() {
    return body.contentLength();
  }

  public InputStream SX() {
    return body.byteStream();
  }

  public void close() {
    body.close();
  }
}
