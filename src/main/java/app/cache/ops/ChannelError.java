package app.cache.ops;

/** An error with a code and details, as sent back over a channel. */
public class ChannelError extends RuntimeException {
    public final String code;
    /**
     * Sent on as is; may be null.
     */
    public final Object details;

    public ChannelError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
