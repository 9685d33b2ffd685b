/*
 * Runs the camera and storage permission check for InviteeClockActivity.
 * needPermissionWithPermissionCheck calls needPermission at once when all three permissions are
 * held. If a rationale should be shown, it passes whyPermission a request object; otherwise it
 * asks the system directly. The activity must forward its permission results to
 * onRequestPermissionsResult, which matches request code 5 and routes the outcome to
 * needPermission, againPermission or deniedPermission.
 */
package pub.benxian.app.view.activity.invitee;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class InviteeClockActivityPermissionsDispatcher {
    private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The literal 5 used in the request calls and the result check has the same value as this
     * constant.
     */
    private static final int REQUEST_NEEDPERMISSION = 5;

    private InviteeClockActivityPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(InviteeClockActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
            target.whyPermission(new InviteeClockActivityNeedPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, 5);
        }
    }

    /**
     * If every permission was granted, needPermission runs. If denied and no rationale is due any
     * more, as after the user picks "don't ask again", againPermission runs. If denied but a
     * rationale is still due, deniedPermission runs. Other request codes are ignored.
     */
    static void onRequestPermissionsResult(InviteeClockActivity target, int requestCode, int[] grantResults) {
        if (requestCode == 5) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.needPermission();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                target.againPermission();
            } else {
                target.deniedPermission();
            }
        }

    }

    /**
     * whyPermission receives this object. Calling proceed repeats the system request, and calling
     * cancel reports the denial to the activity.
     */
    private static final class InviteeClockActivityNeedPermissionPermissionRequest implements PermissionRequest {
        /**
         * The weak reference stops a held request from keeping the activity alive. Once the
         * activity is collected, proceed and cancel do nothing.
         */
        private final WeakReference<InviteeClockActivity> weakTarget;

        private InviteeClockActivityNeedPermissionPermissionRequest(InviteeClockActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            InviteeClockActivity target = (InviteeClockActivity)this.weakTarget.get();
            if(target == null) {
                return;
            } else {
                ActivityCompat.requestPermissions(target, InviteeClockActivityPermissionsDispatcher.PERMISSION_NEEDPERMISSION, 5);
            }
        }

        public void cancel() {
            InviteeClockActivity target = (InviteeClockActivity)this.weakTarget.get();
            if(target == null) {
                return;
            } else {
                target.deniedPermission();
            }
        }
    }

}
