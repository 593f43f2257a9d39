/*
 * Looks up two overloads of a hidden stop method once, during class initialization, and keeps each
 * in a static field. Callers must check each for null before invoking it.
 */
package app.task.runner;

import android.os.IBinder;
import java.lang.reflect.Method;

/** The activity thread's hidden stop methods, found once by reflection (null when absent). */
final class RecreationHelper {
    private RecreationHelper() {}

    static final Method performStopWithReason =
            find(IBinder.class, boolean.class, String.class);
    static final Method performStop = find(IBinder.class, boolean.class);

    private static Method find(Class<?>... params) {
        try {
            Method m = Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("performStopActivity", params);
            m.setAccessible(true);
            return m;
        } catch (Throwable e) {
            return null;
        }
    }
}
