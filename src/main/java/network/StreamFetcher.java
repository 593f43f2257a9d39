package network;

/** Fetches the stream of an animation URL. */
public interface StreamFetcher {
}
