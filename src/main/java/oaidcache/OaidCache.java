package oaidcache;

import com.bytedance.applog.store.kv.IKVStore;
import shared.OaidModel;

/** The last OAID model, kept as JSON under "oaid" in the key-value store. */
public class OaidCache {
  public final IKVStore kvStore;

  public OaidCache(IKVStore kvStore) {
    this.kvStore = kvStore;
  }

  public OaidModel load() {
    // A missing key gives null, so load returns null until a model has been saved.
    String json = kvStore.getString("oaid", null);
    return json == null ? null : OaidModel.fromJson(json);
  }
}
