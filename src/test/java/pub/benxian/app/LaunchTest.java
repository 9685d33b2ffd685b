package pub.benxian.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pub.benxian.app.view.activity.HomeActivity;
import pub.benxian.app.view.activity.LoginActivity;
import pub.benxian.app.view.activity.MainActivity;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.stubs.server.AccountArea;

/** The launch job: MainActivity's start as Android runs it, with the location permission allowed. */
public class LaunchTest extends AppTest {

    @After
    public void noUpdate() {
        AccountArea.versionCode = "1";
    }

    private static ShadowActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf(main);
    }

    @Test
    public void withNoTokenTheCountdownEndsOnTheLoginScreen() {
        BenXianPreferences.setToken("");
        ShadowActivity main = launch();
        idleUntil(() -> main.peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAStoredTokenTheCountdownEndsOnTheHomeScreen() {
        signIn("13812000001");
        ShadowActivity main = launch();
        idleUntil(() -> main.peekNextStartedActivity() != null);
        Intent next = main.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndNoCountdown() throws Exception {
        AccountArea.versionCode = "2";
        ShadowActivity main = launch();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.dialog_update_info_download) != null);
        Thread.sleep(1500);
        idleFor(5000);
        assertNull(main.peekNextStartedActivity());
    }
}
