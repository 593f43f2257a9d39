// Stand-in for the app-log SDK's ID bind callback.
package com.bytedance.applog.oneid;

public interface IDBindCallback {
  void onSuccess(IDBindResult result);
}
