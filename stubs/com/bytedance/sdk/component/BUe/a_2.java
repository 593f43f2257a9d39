// Stand-in for the ad SDK's obfuscated log helper.
package com.bytedance.sdk.component.BUe;

import android.util.Log;

public final class a_2 {
  private a_2() {}

  public static void v(int value, String prefix, String tag) {
    Log.d(tag, prefix + value);
  }
}
