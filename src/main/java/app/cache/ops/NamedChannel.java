package app.cache.ops;

/** A message channel with a name, created for the other side. */
public class NamedChannel {
    /**
     * The name the page posts to; fixed once the channel is created.
     */
    public final String name;
    public final ChannelProxyApi api;

    public NamedChannel(String name, ChannelProxyApi api) {
        this.name = name;
        this.api = api;
    }
}
