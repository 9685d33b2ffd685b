/*
 * Guards the avatar picker behind the camera and storage permissions. If all are held, it calls
 * needPermission directly. Otherwise it either passes a request object to the activity's rationale
 * dialog or asks the system, and the activity later forwards the system's answer back here.
 * Request code 12 ties that answer to this flow.
 */
package pub.benxian.app.view.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PerfectInfoActivityPermissionsDispatcher {
  private static final int REQUEST_NEEDPERMISSION = 12;

  private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private PerfectInfoActivityPermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(PerfectInfoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        target.whyPermission(new PerfectInfoActivityNeedPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  /**
   * If all results are granted, the picker opens. If permission is denied and no rationale may be
   * shown, the never-ask-again path runs; otherwise the plain denial toast appears. Other request
   * codes are ignored.
   */
  static void onRequestPermissionsResult(PerfectInfoActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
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
      default:
      break;
    }
  }

  private static final class PerfectInfoActivityNeedPermissionPermissionRequest implements PermissionRequest {
    /**
     * Holding the activity weakly means a pending rationale dialog does not keep it alive; proceed
     * and cancel do nothing once it has been collected.
     */
    private final WeakReference<PerfectInfoActivity> weakTarget;

    private PerfectInfoActivityNeedPermissionPermissionRequest(PerfectInfoActivity target) {
      this.weakTarget = new WeakReference<PerfectInfoActivity>(target);
    }

    @Override
    public void proceed() {
      PerfectInfoActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
      PerfectInfoActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
