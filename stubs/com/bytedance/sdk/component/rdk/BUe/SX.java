// Stand-in for the SDK's HTTP callback (obfuscated names): failure, or the response of a call.
package com.bytedance.sdk.component.rdk.BUe;

import java.io.IOException;

public interface SX {
  void BUe(rdk_2 call, IOException error);

  void BUe(rdk_2 call, FK response);
}
