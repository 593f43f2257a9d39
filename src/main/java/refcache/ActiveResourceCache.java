package refcache;

import app.task.TaskRunner;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;
import refs.ResourceReference;

/**
 * The resources in use, held weakly. A daemon thread (TaskRunner kind 21) drops each entry whose
 * reference the queue hands it; it blocks on the queue until the thread is interrupted.
 */
public class ActiveResourceCache {
  public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
  private final Map<String, ResourceReference> active = new HashMap<>();

  public ActiveResourceCache() {
    // Started in the constructor; as a daemon it never keeps the process alive.
    Thread thread = new Thread(new TaskRunner(21, this), "active-resources");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Activating a key again replaces its earlier reference in the map.
   */
  public synchronized ResourceReference activate(String key, Object resource) {
    ResourceReference reference = new ResourceReference(key, resource, referenceQueue);
    active.put(key, reference);
    return reference;
  }

  public synchronized boolean isActive(String key) {
    return active.containsKey(key);
  }

  public synchronized void cleanup(ResourceReference reference) {
    // Removes only if the map still holds this very reference, so an old reference queued after a
    // key was activated again leaves the newer entry.
    if (active.get(reference.key) == reference) active.remove(reference.key);
  }
}
