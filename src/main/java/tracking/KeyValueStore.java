package tracking;

import android.content.SharedPreferences;

/** The tracker's key-value store over shared preferences. */
public class KeyValueStore {
  private final SharedPreferences prefs;

  public KeyValueStore(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  public String getString(String key) {
    return prefs.getString(key, null);
  }

  public void putString(String key, String value) {
    prefs.edit().putString(key, value).apply();
  }
}
