package pub.benxian.core.app;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, kept by BaseActivityLifecycleCallbacks.
 */
public class ActivityCollector {

    public static List<Activity> activities = new ArrayList<>();

    /** Starts the intent and finishes every other live activity. */
    public static void startCleanActivity(Intent intent, Activity from) {
        from.startActivity(intent);
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) activity.finish();
        }
    }
}
