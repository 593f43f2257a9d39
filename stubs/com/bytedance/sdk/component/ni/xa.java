// Stand-in for the ad SDK's thread pools: one shared pool of daemon threads.
package com.bytedance.sdk.component.ni;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class xa {
  private xa() {}

  private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "sdk-pool");
    thread.setDaemon(true);
    return thread;
  });

  public static ExecutorService SX() {
    return POOL;
  }

  public static void rdk(Runnable task) {
    POOL.execute(task);
  }
}
