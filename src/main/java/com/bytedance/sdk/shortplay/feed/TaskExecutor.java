package com.bytedance.sdk.shortplay.feed;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's work on its background threads or on the main thread. */
public final class TaskExecutor {
    /**
     * Threads are made as needed and reused. They are daemons, so they never keep the process
     * alive.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "PSSDK-task");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Bound to the main looper, so posted tasks run on the main thread whichever thread posts
     * them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskExecutor() {}

    /** A task with a name for the logs. */
    public abstract static class NamedTask implements Runnable {
        public final String name;

        public NamedTask(String name) {
            this.name = name;
        }

        @Override
        public abstract void run();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMain(NamedTask task) {
        MAIN.post(task);
    }

    public static void execute(NamedTask task) {
        POOL.execute(task);
    }
}
