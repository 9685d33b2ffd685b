/*
 * Runs the storage permission flow for QRCodeActivity's save action.
 * needPermissionWithPermissionCheck calls needPermission when read and write storage are both
 * granted, hands a request object to whyPermission when a rationale should be shown, and otherwise
 * asks the system directly. The system's answer returns through the activity's
 * onRequestPermissionsResult into this class, where it is matched by request code.
 */
package pub.benxian.app.view.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class QRCodeActivityPermissionsDispatcher {
    /**
     * Tags the system permission request so its result can be told apart; any other code falls
     * through to default and is ignored.
     */
    private static final int REQUEST_NEEDPERMISSION = 14;

    private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private QRCodeActivityPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(QRCodeActivity target) {
        // The check passes only when every listed permission is held.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
            target.whyPermission(new QRCodeActivityNeedPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }
    }

    /**
     * If every permission is granted, the save runs. If not, and the system no longer offers a
     * rationale, the never-ask-again handler runs; otherwise the plain denial handler runs.
     */
    static void onRequestPermissionsResult(QRCodeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                    target.againPermission();
                } else {
                     target.deniedPermission();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly, so a pending rationale dialog does not keep it alive. proceed and
     * cancel do nothing once the activity has been collected.
     */
    private static final class QRCodeActivityNeedPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<QRCodeActivity> weakTarget;

        private QRCodeActivityNeedPermissionPermissionRequest(QRCodeActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            QRCodeActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        @Override
        public void cancel() {
            QRCodeActivity target = weakTarget.get();
            if (target == null) return;
            target.deniedPermission();
        }
    }
}
