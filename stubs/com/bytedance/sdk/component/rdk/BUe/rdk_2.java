// Stand-in for the SDK's HTTP call (obfuscated name), handing on to an OkHttp call.
package com.bytedance.sdk.component.rdk.BUe;

import okhttp3.Call;

public class rdk_2 {
  public final Call call;

  public rdk_2(Call call) {
    this.call = call;
  }
}
