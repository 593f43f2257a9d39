/*
 * Holds the device's advertising id state in static volatile fields shared by every instance, next
 * to a static observer list. Each instance carries its own context, cache, fetcher and lock.
 * Observers are reached through getObservers, and notifyObservers hands a loaded id to each one in
 * list order.
 */
package agent;

import android.content.Context;
import com.bytedance.applog.IOaidObserver;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import oaidcache.OaidCache;
import oaidcache.OaidCallback;
import oaidfetch.OaidFetcher;

/** Loads, fetches and stores the device's OAID (TaskRunner kind 11) and tells who asked for it. */
public class OaidManager {
  public static volatile String oaidId;
  public static volatile Boolean trackLimited;
  public static volatile OaidCallback callback;
  /**
   * A copy-on-write list, so notifyObservers can walk it while observers are added or removed on
   * another thread. getObservers returns this same list, not a copy.
   */
  private static final List<IOaidObserver> observers = new CopyOnWriteArrayList<>();

  public final Context context;
  public final OaidCache cache;
  public final OaidFetcher fetcher;
  public final ReentrantLock lock = new ReentrantLock();
  public String details;

  public OaidManager(Context context, OaidCache cache, OaidFetcher fetcher) {
    this.context = context;
    this.cache = cache;
    this.fetcher = fetcher;
  }

  public static List<IOaidObserver> getObservers() {
    return observers;
  }

  /**
   * Walks the list it is given, which need not be the static one; an observer that throws stops
   * delivery to the observers after it.
   */
  public static void notifyObservers(IOaidObserver.Oaid oaid, List<IOaidObserver> observers) {
    for (IOaidObserver observer : observers) observer.onOaidLoaded(oaid);
  }
}
