/*
 * Routes ReportActivity's image-pick request through the runtime permission flow for camera, read
 * storage and write storage. If all three are already held, it calls needPermission at once.
 * Otherwise it either shows the rationale through whyPermission, handing over a request object, or
 * asks the system directly. The system's answer returns through onRequestPermissionsResult, which
 * matches the request code and then grants, explains or reports the denial.
 */
package pub.benxian.app.view.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ReportActivityPermissionsDispatcher {
    /**
     * Request code given to requestPermissions and matched again in onRequestPermissionsResult;
     * other codes are ignored there.
     */
    private static final int REQUEST_NEEDPERMISSION = 16;
    private static final String[] PERMISSION_NEEDPERMISSION = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private ReportActivityPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(ReportActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                target.whyPermission(new ReportActivityNeedPermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(ReportActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                // verifyPermissions needs every entry granted; a single refusal among the three
                // takes the else branch.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else {
                    // After a refusal, a missing rationale means the user chose "don't ask again",
                    // so againPermission runs; otherwise deniedPermission runs.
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

    private static final class ReportActivityNeedPermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale dialog does not keep the activity alive; proceed and
         * cancel do nothing once it is gone.
         */
        private final WeakReference<ReportActivity> weakTarget;

        private ReportActivityNeedPermissionPermissionRequest(ReportActivity target) {
            this.weakTarget = new WeakReference<ReportActivity>(target);
        }

        @Override
        public void proceed() {
            ReportActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        @Override
        public void cancel() {
            ReportActivity target = weakTarget.get();
            if (target == null) return;
            target.deniedPermission();
        }
    }
}
