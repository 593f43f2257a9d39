// Stand-in for the SDK's HTTP response (obfuscated names) over an OkHttp response: Vqm() successful, xa() body.
package com.bytedance.sdk.component.rdk.BUe;

import okhttp3.Response;

public class FK {
  private final Response response;

  public FK(Response response) {
    this.response = response;
  }

  public boolean Vqm() {
    return response.isSuccessful();
  }

  public CN xa() {
    return response.body() == null ? null : new CN(response.body());
  }

  public void close() {
    response.close();
  }
}
