/*
 * Runs the runtime permission flow for NearByFragment2's location start.
 * needPermissionWithPermissionCheck calls needPermission directly when both permissions are held.
 * Otherwise it shows the rationale or requests the permissions with code 9, and
 * onRequestPermissionsResult routes the answer to the grant, denied or never-ask-again method.
 */
package pub.benxian.app.view.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class NearByFragment2PermissionsDispatcher {
  /**
   * onRequestPermissionsResult handles only this request code. Any other code falls through to
   * default and is ignored.
   */
  private static final int REQUEST_NEEDPERMISSION = 9;

  private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private NearByFragment2PermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(NearByFragment2 target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      // After an earlier denial the rationale dialog is shown first. Its proceed() then issues the
      // same request.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        target.whyPermission(new NearByFragment2NeedPermissionPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(NearByFragment2 target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
      // Location starts only if every permission was granted; otherwise the denied or
      // never-ask-again handler runs.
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

  private static final class NearByFragment2NeedPermissionPermissionRequest implements PermissionRequest {
    /**
     * Holds the fragment weakly so a pending rationale dialog does not keep it alive. proceed()
     * does nothing once the fragment is gone.
     */
    private final WeakReference<NearByFragment2> weakTarget;

    private NearByFragment2NeedPermissionPermissionRequest(NearByFragment2 target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      NearByFragment2 target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
    }
  }
}
