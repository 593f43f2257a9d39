package app.cache.ops;

/** The request to drop the other side's strong reference to the instance with this id. */
public class ReferenceRemoval {
    /**
     * The id under which the store holds the instance.
     */
    public final long identifier;

    public ReferenceRemoval(long identifier) {
        this.identifier = identifier;
    }
}
