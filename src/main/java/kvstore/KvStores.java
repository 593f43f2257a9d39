package kvstore;

import android.content.Context;
import com.bytedance.applog.store.kv.IKVStore;
import tracking.KeyValueStore;

/** Hands out the analytics key-value store; by default it is kept in shared preferences. */
public final class KvStores {
  private KvStores() {}

  public interface Provider {
    IKVStore get(Context context);
  }

  /**
   * Public and assignable, so another store can be put in. The default opens the "applog_kv"
   * preferences, private to the app.
   */
  public static Provider provider =
      context -> new KeyValueStore(context.getSharedPreferences("applog_kv", Context.MODE_PRIVATE));
}
