/*
 * Runs LocationActivity's request for fine and coarse location. If both permissions are held it
 * calls needPermission at once. Otherwise it shows the rationale through whyPermission with a
 * request object that can re-ask, or it asks the system with its own request code. When the answer
 * comes back, a grant leads to needPermission. A denial leads to againPermission when no rationale
 * is due anymore, and to deniedPermission otherwise.
 */
package pub.benxian.app.view.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LocationActivityPermissionsDispatcher {

    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; any other code is
     * ignored.
     */
    private static final int REQUEST_NEEDPERMISSION = 6;
    private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private LocationActivityPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(LocationActivity target) {
        // Both permissions must be held for locating to start without asking.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
            target.whyPermission(new LocationActivityNeedPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }
    }

    static void onRequestPermissionsResult(LocationActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                // A denial that no longer calls for a rationale is treated as "never ask again"
                // and handled by againPermission.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                        target.againPermission();
                    } else {
                        target.deniedPermission();
                    }
                }
                break;
        }
    }

    private static final class LocationActivityNeedPermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale dialog does not keep the activity alive; once it is
         * gone, proceed and cancel do nothing.
         */
        private final WeakReference<LocationActivity> weakTarget;

        private LocationActivityNeedPermissionPermissionRequest(LocationActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            LocationActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        @Override
        public void cancel() {
            LocationActivity target = weakTarget.get();
            if (target == null) return;
            target.deniedPermission();
        }
    }
}
