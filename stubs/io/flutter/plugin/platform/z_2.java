// Stand-in for a Flutter embedding class that watches a view's first draw.
package io.flutter.plugin.platform;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import app.task.runner.MultiTaskRunnable;

public class z_2 implements ViewTreeObserver.OnDrawListener {
  public final View b;
  public final Object c;

  public z_2(View b, Object c) {
    this.b = b;
    this.c = c;
  }

  @Override
  public void onDraw() {
    new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new MultiTaskRunnable(this, this, 20, false));
  }
}
