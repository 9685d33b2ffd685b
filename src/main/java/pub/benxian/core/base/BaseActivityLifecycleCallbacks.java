/*
 * Mirrors the live activities into ActivityCollector.activities through the application's
 * lifecycle callbacks; only creation and destruction change anything.
 */
package pub.benxian.core.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import pub.benxian.core.app.ActivityCollector;

/**
 * Keeps ActivityCollector.activities: an activity is added when created and removed when destroyed.
 */
public class BaseActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only activities created after these callbacks are registered are ever listed.
        ActivityCollector.activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing an activity that was never added leaves the list unchanged.
        ActivityCollector.activities.remove(activity);
    }
}
