/*
 * Adapts SharedPreferences to the store interface: reads go straight to the preferences, and each
 * write applies its own editor, which updates memory at once and writes to disk in the background.
 */
package tracking;

import android.content.SharedPreferences;
import com.bytedance.applog.store.kv.IKVStore;

/** The tracker's key-value store over shared preferences. */
public class KeyValueStore implements IKVStore {
  private final SharedPreferences prefs;

  public KeyValueStore(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  /**
   * The one-argument read returns null for a missing key.
   */
  public String getString(String key) {
    return getString(key, null);
  }

  @Override
  public String getString(String key, String fallback) {
    return prefs.getString(key, fallback);
  }

  @Override
  public void putString(String key, String value) {
    prefs.edit().putString(key, value).apply();
  }

  @Override
  public void putBoolean(String key, boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }
}
