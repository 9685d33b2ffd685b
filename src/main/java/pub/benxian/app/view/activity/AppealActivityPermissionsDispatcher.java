/*
 * Decides how AppealActivity gets camera and external-storage read/write access, and reports the
 * outcome through the activity's callbacks. neesPermissionWithPermissionCheck calls neesPermission
 * at once when all three are held. When a rationale is due, it hands a resumable request to
 * whyPermission; otherwise it asks the system. The activity must forward the system's answer to
 * onRequestPermissionsResult, which matches request code 1 and picks the granted, permanently
 * denied or denied callback.
 */
package pub.benxian.app.view.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AppealActivityPermissionsDispatcher {
    private static final int REQUEST_NEESPERMISSION = 1;

    private static final String[] PERMISSION_NEESPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private AppealActivityPermissionsDispatcher() {
    }

    static void neesPermissionWithPermissionCheck(AppealActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEESPERMISSION)) {
            target.neesPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEESPERMISSION)) {
            target.whyPermission(new AppealActivityNeesPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEESPERMISSION, REQUEST_NEESPERMISSION);
        }
    }

    /**
     * Other request codes are ignored. After a denial, a false rationale check means the system
     * will no longer prompt, so againPermission is called; otherwise deniedPermission is called.
     */
    static void onRequestPermissionsResult(AppealActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEESPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.neesPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEESPERMISSION)) {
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

    private static final class AppealActivityNeesPermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale request does not keep a finished activity alive;
         * proceed and cancel do nothing once it has been collected.
         */
        private final WeakReference<AppealActivity> weakTarget;

        private AppealActivityNeesPermissionPermissionRequest(AppealActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        @Override
        public void proceed() {
            AppealActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_NEESPERMISSION, REQUEST_NEESPERMISSION);
        }

        @Override
        public void cancel() {
            AppealActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.deniedPermission();
        }
    }
}
