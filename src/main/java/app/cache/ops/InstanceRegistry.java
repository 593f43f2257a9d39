package app.cache.ops;

/** Keeps the instances that the other side of a channel refers to by id. */
public interface InstanceRegistry {
    void addInstance(long id, Object instance);
}
