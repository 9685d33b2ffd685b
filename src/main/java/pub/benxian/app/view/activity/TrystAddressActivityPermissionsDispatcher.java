/*
 * Decides how location access is obtained for the meeting-place screen and routes the outcome back
 * to its annotated methods. It calls needPermission at once if permission is already held.
 * Otherwise it shows a rationale or asks the system directly. The system's answer, matched by
 * request code 18, then leads to needPermission, deniedPermission or againPermission.
 */
package pub.benxian.app.view.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TrystAddressActivityPermissionsDispatcher {
  /**
   * Matches the system's callback to this request; any other request code is ignored.
   */
  private static final int REQUEST_NEEDPERMISSION = 18;

  private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private TrystAddressActivityPermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(TrystAddressActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        target.whyPermission(new TrystAddressActivityNeedPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(TrystAddressActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needPermission();
        } else {
          // A denial with no rationale still offered is treated as "never ask again".
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
            target.againPermission();
          } else {
            target.deniedPermission();
          }
        }
      break;
    }
  }

  private static final class TrystAddressActivityNeedPermissionPermissionRequest implements PermissionRequest {
    /**
     * A weak reference, so a pending rationale dialog does not keep a closed activity alive; both
     * actions do nothing if it has been collected.
     */
    private final WeakReference<TrystAddressActivity> weakTarget;

    private TrystAddressActivityNeedPermissionPermissionRequest(TrystAddressActivity target) {
      this.weakTarget = new WeakReference<TrystAddressActivity>(target);
    }

    @Override
    public void proceed() {
      TrystAddressActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
      TrystAddressActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
