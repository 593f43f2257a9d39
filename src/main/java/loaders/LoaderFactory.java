package loaders;

/** Makes a loader. */
public interface LoaderFactory {
  Loader createFetcher(LoaderRegistry registry);
}
