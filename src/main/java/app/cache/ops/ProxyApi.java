package app.cache.ops;

/** The native side of a class whose instances the other side of a channel creates by id. */
public class ProxyApi {
    public final Registrar registrar;

    public ProxyApi(Registrar registrar) {
        this.registrar = registrar;
    }

    /** Holds the instance store that the proxy APIs share. */
    public static class Registrar {
        /**
         * One store per registrar, so every proxy API that shares it draws from one id space.
         */
        public final CacheStore instanceManager;

        public Registrar(CacheStore instanceManager) {
            this.instanceManager = instanceManager;
        }
    }
}
