package refs;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** A weak reference to an active resource, queued once the resource is no longer reachable. */
public class ResourceReference extends WeakReference<Object> {
  public final String key;

  public ResourceReference(String key, Object resource, ReferenceQueue<Object> queue) {
    // Enqueued on the queue once the resource is collected; the key stays held so the entry can
    // still be found.
    super(resource, queue);
    this.key = key;
  }
}
