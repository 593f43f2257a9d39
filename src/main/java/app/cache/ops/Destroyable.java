package app.cache.ops;

/** An instance that releases its resources when it is removed from the store. */
public interface Destroyable {
    /**
     * Should free all the resources the instance holds.
     */
    void destroy();
}
