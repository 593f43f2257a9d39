/*
 * Background task holding one episode and an optional listener. When run, it wraps itself in a
 * RefreshListener and passes that to runWhenSdkReady.
 */
package com.bytedance.sdk.shortplay.feed;

import com.bytedance.sdk.shortplay.api.PSSDK;

final class RefreshPlayUrlTask extends TaskExecutor.NamedTask {
    final EpisodeItem episode;
    final PSSDK.ActionResultListener listener;

    public RefreshPlayUrlTask(String name, EpisodeItem episode, PSSDK.ActionResultListener listener) {
        super(name);
        this.episode = episode;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ShortPlayApi.runWhenSdkReady(new RefreshListener(this));
    }
}
