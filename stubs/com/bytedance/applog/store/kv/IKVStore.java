// Stand-in for the analytics SDK's key-value store interface.
package com.bytedance.applog.store.kv;

public interface IKVStore {
  void putBoolean(String key, boolean value);

  void putString(String key, String value);

  String getString(String key, String fallback);
}
