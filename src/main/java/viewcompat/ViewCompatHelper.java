package viewcompat;

import java.util.WeakHashMap;

/** Per-view state kept for the compat helpers: the views seen and their running animators. */
public final class ViewCompatHelper {
  private ViewCompatHelper() {}

  public static final WeakHashMap<android.view.View, Object> viewMap = new WeakHashMap<>();
  public static final WeakHashMap<android.view.View, Object> animatorMap = new WeakHashMap<>();
}
