// Stand-in for Material's SwipeDismissBehavior (only its drag helper and dismiss listener).
package com.google.android.material.behavior;

import android.view.View;
import drag.DragHelper;

public class SwipeDismissBehavior<V extends View> {
  public DragHelper viewDragHelper;
  public OnDismissListener listener;

  public interface OnDismissListener {
    void onDismiss(View view);
  }
}
