package app.cache.ops;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.LongConsumer;

/** The instances shared with the other side of a channel, by id. */
public class CacheStore {
    /** The strong references, dropped when the other side releases an instance. */
    public final Map<Long, Object> instances = new HashMap<>();
    /**
     * The id's entry stays after the strong reference is dropped, until checkState finds it
     * collected.
     */
    public final Map<Long, WeakReference<Object>> items = new HashMap<>();
    /**
     * Weak keys never keep an instance alive; lookups go by equals, not identity.
     */
    public final Map<Object, Long> keys = new WeakHashMap<>();
    /** Told the id of each instance that was collected. */
    public final List<LongConsumer> listeners = new ArrayList<>();

    public void addInstance(long id, Object instance) {
        // Checks items, so an id stays taken until checkState drops it; nothing changes on a
        // duplicate.
        if (items.containsKey(id)) {
            throw new IllegalArgumentException("Instance with identifier " + id + " already exists.");
        }
        instances.put(id, instance);
        items.put(id, new WeakReference<>(instance));
        keys.put(instance, id);
    }

    /** Drops the entries whose instance was collected and tells the listeners. */
    public void checkState() {
        Iterator<Map.Entry<Long, WeakReference<Object>>> it = items.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, WeakReference<Object>> entry = it.next();
            // The entry is removed before the listeners run, so each collected instance is
            // reported once.
            if (entry.getValue().get() != null) continue;
            it.remove();
            for (LongConsumer listener : listeners) listener.accept(entry.getKey());
        }
    }

    public Object find(long id) {
        WeakReference<Object> ref = items.get(id);
        // Null for unknown ids and for collected instances alike.
        return ref == null ? null : ref.get();
    }
}
