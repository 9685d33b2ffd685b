/*
 * Runs MainActivity's launch with location already allowed and checks where its countdown leads:
 * to the login screen without a token, and to the home screen with one. When the server publishes
 * a newer version, an update dialog holds navigation back, its download button goes through the
 * download service, and the finished download starts an install.
 */
package pub.benxian.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import pub.benxian.app.view.activity.HomeActivity;
import pub.benxian.app.view.activity.LoginActivity;
import pub.benxian.app.view.activity.MainActivity;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.stubs.server.AccountArea;

/** The launch job: MainActivity's start as Android runs it, with the location permission allowed. */
public class LaunchTest extends AppTest {

    /**
     * Republishes version 1 with an empty package and empty notes after each test, so the version
     * 2 from the update test does not carry into the next one.
     */
    @After
    public void noUpdate() throws Exception {
        AccountArea.publish(server(), 1, new byte[0], "");
    }

    private static ShadowActivity launch() {
        // Granting both location permissions before setup lets the launch run as if the user had
        // already allowed them.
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
        // signIn stores a token, uid and head image for this mobile; with them the countdown goes
        // to HomeActivity instead.
        signIn("13812000001");
        ShadowActivity main = launch();
        idleUntil(() -> main.peekNextStartedActivity() != null);
        Intent next = main.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNewerVersionShowsItsChangesThenIsDownloadedAndInstalled() throws Exception {
        byte[] apk = "the newer version".getBytes(StandardCharsets.UTF_8);
        // Version 2 comes with a package body and two notes joined by a semicolon, which the
        // dialog must show on two lines.
        AccountArea.publish(server(), 2, apk, "修复问题;新增功能");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ShadowActivity main = launch();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复问题\n新增功能", ((TextView) dialog.findViewById(R.id.dialog_update_info_content)).getText().toString());
        // Sleeping 1.5 s of wall time and then moving the looper clock 5 s on gives the countdown
        // time to end; no started activity means the open dialog holds the launch.
        Thread.sleep(1500);
        idleFor(5000);
        assertNull(main.peekNextStartedActivity());

        dialog.findViewById(R.id.dialog_update_info_download).performClick();
        // the device's download service, as Android runs it: fetch the URL to the destination, then tell the app
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloads.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(id));
        // Robolectric's download manager only records the request, so the test fetches the URI
        // itself and writes it to the requested destination.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, new File(request.getDestination().getPath()).toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE with its ID
        // tells the app the download ended.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idleFor(100);

        // The install intent must carry the package-archive MIME type and a content URI with that
        // authority naming the downloaded file, and the file must hold exactly the published
        // bytes.
        Intent install = main.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("pub.benxian.app.BenXianPhotoPicker", install.getData().getAuthority());
        assertEquals(request.getDestination().getLastPathSegment(), install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(new File(request.getDestination().getPath()).toPath()));
    }
}
