// Stand-in for the analytics SDK's OAID observer interface and its Oaid value.
package com.bytedance.applog;

public interface IOaidObserver {
  void onOaidLoaded(Oaid oaid);

  class Oaid {
    public final String id;

    public Oaid(String id) {
      this.id = id;
    }
  }
}
