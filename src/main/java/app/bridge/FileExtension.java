package app.bridge;

/** The kinds of animation file kept in the cache, with their file suffix. */
public enum FileExtension {
    JSON(".json"),
    ZIP(".zip");

    /**
     * Always the last part of a cache file name, after any ".temp".
     */
    public final String suffix;

    FileExtension(String suffix) {
        this.suffix = suffix;
    }
}
