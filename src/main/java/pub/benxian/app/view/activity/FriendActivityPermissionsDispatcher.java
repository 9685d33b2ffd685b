/*
 * Runs FriendActivity.needPermission only once camera and external-storage permissions are held.
 * Callers invoke needPermissionWithPermissionCheck. When the system must ask, the activity has to
 * pass its onRequestPermissionsResult here, so the answer is routed to needPermission,
 * againPermission or deniedPermission. When Android says a rationale should be shown, the activity
 * first gets whyPermission with a request object, which either asks the system again or reports a
 * denial.
 */
package pub.benxian.app.view.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class FriendActivityPermissionsDispatcher {
    private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The request code ties the system callback to this permission set; any other code is ignored
     * in onRequestPermissionsResult.
     */
    private static final int REQUEST_NEEDPERMISSION = 3;

    private FriendActivityPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(FriendActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
            target.whyPermission(new FriendActivityNeedPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }
    }

    static void onRequestPermissionsResult(FriendActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else {
                    // After a denial, a false rationale flag means the system will not prompt
                    // again, so the activity gets againPermission instead of a plain denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                        target.againPermission();
                    } else {
                        target.deniedPermission();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class FriendActivityNeedPermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a finished activity alive; if it has
         * been collected, proceed and cancel do nothing.
         */
        private final WeakReference<FriendActivity> weakTarget;

        private FriendActivityNeedPermissionPermissionRequest(FriendActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            FriendActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        @Override
        public void cancel() {
            FriendActivity target = weakTarget.get();
            if (target == null) return;
            target.deniedPermission();
        }
    }
}
