/*
 * On the first attach of a view it listens to, unregisters itself and passes that view to
 * AttachHelper.onAttached.
 */
package app.task;

import viewcompat.AttachHelper;

import android.view.View;

public final class ViewAttachListener implements View.OnAttachStateChangeListener {
  @Override
  public final void onViewAttachedToWindow(View view) {
    view.removeOnAttachStateChangeListener(this);
    AttachHelper.onAttached(view);
  }
  
  @Override
  public final void onViewDetachedFromWindow(View view) {}
}
