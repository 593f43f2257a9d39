package com.bytedance.sdk.shortplay.feed;

import android.content.Context;
import com.bytedance.sdk.shortplay.api.PSSDK;
import java.util.ArrayList;
import java.util.List;

/** The SDK's state: app context, content languages and the listeners waiting for start-up. */
public final class ShortPlaySdk {
    /** The system property holding the server's base address, e.g. http://127.0.0.1:8080. */
    public static final String SERVER_PROPERTY = "shortplay.server";
    static final int STATE_STARTING = 1;
    static final int STATE_READY = 2;

    /** The content languages, sent as display_languages. */
    public static List<String> contentLanguages;
    private static Context appContext;
    private static int initState;
    private static final List<SdkReadyListener> waiting = new ArrayList<>();

    private ShortPlaySdk() {}

    /** Starts the SDK; the device data is read in the background, then waiting requests go out. */
    public static synchronized void init(Context context, PSSDK.Config config) {
        appContext = context.getApplicationContext();
        // Languages from the config are taken only if none were set before and the list is not
        // empty. This check runs on every call, even after start-up.
        if (contentLanguages == null && config != null && !config.contentLanguages.isEmpty()) {
            contentLanguages = config.contentLanguages;
        }
        // Only the first call starts the background work; later calls only update the context and
        // the languages.
        if (initState != 0) return;
        initState = STATE_STARTING;
        Logger.log("init appId=", config == null ? null : config.appId);
        TaskExecutor.execute(new TaskExecutor.NamedTask("sdk_init") {
            @Override
            public void run() {
                DeviceInfo.getUserId();
                DeviceInfo.getApkSign();
                List<SdkReadyListener> ready;
                // The state flips and the list is taken under the same lock addInitListener uses.
                // A listener is therefore either queued before this point or run by its caller,
                // and none is lost.
                synchronized (ShortPlaySdk.class) {
                    initState = STATE_READY;
                    ready = new ArrayList<>(waiting);
                    waiting.clear();
                }
                // Listeners run outside the lock, on the pool thread.
                for (SdkReadyListener listener : ready) listener.run();
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** 0 = not initialised, 1 = starting, 2 = ready. */
    public static synchronized int getInitState() {
        return initState;
    }

    /** Runs the listener now when the SDK is ready, otherwise once it is. */
    public static void addInitListener(SdkReadyListener listener) {
        synchronized (ShortPlaySdk.class) {
            // Both not-initialised and starting queue the listener, so one added before init waits
            // until init is called.
            if (initState != STATE_READY) {
                waiting.add(listener);
                return;
            }
        }
        listener.run();
    }
}
