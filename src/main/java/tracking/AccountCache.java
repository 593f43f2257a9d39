package tracking;

import android.accounts.AccountManager;
import java.util.HashMap;

/**
 * Values cached for the device account; resolve reads one back. The pending data waits to be
 * written to the account manager.
 */
public class AccountCache {
  /**
   * A plain HashMap, so it is not thread-safe.
   */
  public final HashMap<String, String> pendingData = new HashMap<>();
  public final AppLog appLog = new AppLog();
  public AccountManager accountManager;

  /** The cached value stored under prefix + value, or the value itself when none is cached. */
  public String resolve(String value, String prefix) {
    // Looks up prefix then value: prefix "p_" and value "42" look up "p_42". A stored null counts
    // as none.
    String cached = pendingData.get(prefix + value);
    return cached != null ? cached : value;
  }
}
