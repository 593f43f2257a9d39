// Stand-in for the ad SDK's prioritized future task (priority and type are not used here).
package com.bytedance.sdk.component.ni;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class qE<V> extends FutureTask<V> {
  public qE(Callable<V> callable, int priority, int type) {
    super(callable);
  }
}
