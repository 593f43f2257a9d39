package app.cache.ops;

/** The proxy API of named channels, the message channels a page posts to. */
public class ChannelProxyApi extends ProxyApi {
    /**
     * Shares the registrar's instance store with the other proxy APIs.
     */
    public ChannelProxyApi(Registrar registrar) {
        super(registrar);
    }
}
