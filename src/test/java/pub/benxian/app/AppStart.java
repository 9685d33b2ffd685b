package pub.benxian.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import pub.benxian.app.view.activity.MainActivity;

/**
 * Not a test: the app's start, hosted by Robolectric the way Android runs it (the README's start
 * command). The application is created from the manifest, the launcher runs its start, the
 * location permission is granted as a user taps allow, and the screen the countdown leads to is
 * started; its name and texts are printed.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            shadow.getNextStartedActivity(); // the system's permission dialog
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        System.out.println("[start] " + main.getClass().getSimpleName() + ":\n" + texts(main));
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        idleFor(1000);
        System.out.println("[start] reached " + screen.getClass().getSimpleName() + ":\n" + texts(screen));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
