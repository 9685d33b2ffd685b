/*
 * Runs the runtime-permission flow for AlbumActivity's camera and storage access.
 * needPermissionWithPermissionCheck either calls needPermission at once, shows a rationale through
 * whyPermission, or asks the system. onRequestPermissionsResult sends the system's answer on to
 * needPermission, againPermission or deniedPermission. Every path uses the same request code and
 * permission array, so the result handler acts only on requests made here.
 */
package pub.benxian.app.view.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AlbumActivityPermissionsDispatcher
{
    /**
     * Request code 0 is the only value onRequestPermissionsResult acts on; any other code falls to
     * default and is ignored.
     */
    private static final int REQUEST_NEEDPERMISSION = 0;

    private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private AlbumActivityPermissionsDispatcher()
    {
    }

    static void needPermissionWithPermissionCheck(AlbumActivity target)
    {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION))
        {
            target.needPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION))
        {
            target.whyPermission(new AlbumActivityNeedPermissionPermissionRequest(target));
        } else
        {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }
    }

    static void onRequestPermissionsResult(AlbumActivity target, int requestCode, int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_NEEDPERMISSION:
                // If any permission is refused and the system will no longer show a rationale, the
                // user chose never to be asked again, so againPermission runs; otherwise it is a
                // plain denial.
                if (PermissionUtils.verifyPermissions(grantResults))
                {
                    target.needPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION))
                {
                    target.againPermission();
                } else
                {
                    target.deniedPermission();
                }
                break;
            default:
                break;
        }
    }

    private static final class AlbumActivityNeedPermissionPermissionRequest implements PermissionRequest
    {
        /**
         * Held weakly so a pending rationale dialog does not keep a finished activity alive;
         * proceed and cancel do nothing once it has been collected.
         */
        private final WeakReference<AlbumActivity> weakTarget;

        private AlbumActivityNeedPermissionPermissionRequest(AlbumActivity target)
        {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed()
        {
            AlbumActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        @Override
        public void cancel()
        {
            AlbumActivity target = weakTarget.get();
            if (target == null) return;
            target.deniedPermission();
        }
    }
}
