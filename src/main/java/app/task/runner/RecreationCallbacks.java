/*
 * Lifecycle callbacks that hold a single activity reference and set it to null when that same
 * activity is destroyed. Every other lifecycle event is ignored, so a null field means the watched
 * activity is gone.
 */
package app.task.runner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Watches the activity being recreated; forgets it once it is destroyed. */
public class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object currentActivity;

    public RecreationCallbacks(Object activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compares by identity, so a new instance of the same activity class leaves the field set.
        if (activity == currentActivity) currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
}
