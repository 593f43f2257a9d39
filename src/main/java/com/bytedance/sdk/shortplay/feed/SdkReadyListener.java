package com.bytedance.sdk.shortplay.feed;

import com.bytedance.sdk.shortplay.api.PSSDK;

/** Tells a request's listener that the SDK is ready, so the request can go out. */
final class SdkReadyListener extends TaskExecutor.NamedTask {
    private final PSSDK.ActionResultListener listener;

    SdkReadyListener(PSSDK.ActionResultListener listener) {
        super("sdk_ready");
        this.listener = listener;
    }

    @Override
    public void run() {
        // Runs on whichever thread calls run: the sdk_init task's pool thread, or the thread that
        // called addInitListener.
        listener.onSuccess();
    }
}
