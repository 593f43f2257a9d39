package loaders;

/** The registry that loader factories are created from. */
public interface LoaderRegistry {
}
