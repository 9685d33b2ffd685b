/*
 * Runs NearbyMovementFragment.needPermission only once the camera and external-storage read/write
 * permissions are held, using the PermissionsDispatcher helper library.
 * needPermissionWithPermissionCheck does one of three things: it runs the action at once, asks the
 * fragment to explain itself through whyPermission, or requests the permissions under code 11. The
 * fragment must forward its permission result to onRequestPermissionsResult here, which routes the
 * answer to needPermission, againPermission or deniedPermission.
 */
package pub.benxian.app.view.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 需要的权限
 */
final class NearbyMovementFragmentPermissionsDispatcher {
    /**
     * Request code that ties the system's permission answer back to this dispatcher;
     * onRequestPermissionsResult ignores every other code.
     */
    private static final int REQUEST_NEEDPERMISSION = 11;
    private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private NearbyMovementFragmentPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(NearbyMovementFragment target) {
        // The action runs directly only when every listed permission is already granted.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else {
            // If the library reports that a rationale should be shown, the fragment gets a request
            // object and decides when to continue. Otherwise the system dialog opens straight
            // away.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                target.whyPermission(new NearbyMovementFragmentNeedPermissionPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
            }

        }
    }

    /**
     * Only request code 11 is handled, and needPermission runs only when every entry in
     * grantResults is granted; a denial runs the denied or never-ask-again handler.
     */
    static void onRequestPermissionsResult(NearbyMovementFragment target, int requestCode, int[] grantResults) {
        switch(requestCode) {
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
     * Handed to whyPermission so the fragment can resume the permission request after showing its
     * explanation.
     */
    private static final class NearbyMovementFragmentNeedPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<NearbyMovementFragment> weakTarget;

        private NearbyMovementFragmentNeedPermissionPermissionRequest(NearbyMovementFragment target) {
            // Holds the fragment weakly so a pending request does not keep it reachable.
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            NearbyMovementFragment target = (NearbyMovementFragment)this.weakTarget.get();
            // If the fragment has already been collected, proceed does nothing.
            if(target == null) {
                return;
            }

            target.requestPermissions(PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        public void cancel() {
        }
    }
}
