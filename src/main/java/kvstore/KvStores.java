package kvstore;

import android.content.Context;
import android.content.SharedPreferences;
import com.bytedance.applog.store.kv.IKVStore;

/** Hands out the analytics key-value store; by default it is kept in shared preferences. */
public final class KvStores {
  private KvStores() {}

  public interface Provider {
    IKVStore get(Context context);
  }

  public static Provider provider = context -> new PrefsStore(context.getSharedPreferences("applog_kv", Context.MODE_PRIVATE));

  private static final class PrefsStore implements IKVStore {
    private final SharedPreferences prefs;

    PrefsStore(SharedPreferences prefs) {
      this.prefs = prefs;
    }

    @Override
    public void putBoolean(String key, boolean value) {
      prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putString(String key, String value) {
      prefs.edit().putString(key, value).apply();
    }

    @Override
    public String getString(String key, String fallback) {
      return prefs.getString(key, fallback);
    }
  }
}
