package loaders;

/** Makes a loader. */
public interface LoaderFactory {
  Loader createLoader(LoaderRegistry registry);
}
