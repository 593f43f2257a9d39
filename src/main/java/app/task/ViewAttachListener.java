package app.task;

import viewcompat.AttachHelper;
import viewcompat.ViewCompatHelper;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewAttachListener implements View.OnAttachStateChangeListener {
  @Override
  public final void onViewAttachedToWindow(View paramView) {
    // Removing itself first makes this run only on the first attach.
    paramView.removeOnAttachStateChangeListener(this);
    WeakHashMap viewMap = ViewCompatHelper.viewMap;
    AttachHelper.onAttached(paramView);
  }
  
  @Override
  public final void onViewDetachedFromWindow(View paramView) {}
}
