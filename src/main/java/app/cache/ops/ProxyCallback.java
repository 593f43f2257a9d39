package app.cache.ops;

/** A native callback object created for the other side; its calls go out through its API. */
public class ProxyCallback {
    /**
     * Calls to the other side go out through this API.
     */
    public final ProxyApi api;

    public ProxyCallback(ProxyApi api) {
        this.api = api;
    }
}
