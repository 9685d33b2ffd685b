/*
 * Handles the permission check for the activity's image picker. If CAMERA and both storage
 * permissions are held it opens the picker directly. Otherwise it shows the activity's rationale
 * or asks the system, then maps the system's answer back to one of the activity's annotated
 * methods. Request code 17 ties each request to its result.
 */
package pub.benxian.app.view.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ThawActivityPermissionsDispatcher {
  private static final int REQUEST_NEESPERMISSION = 17;

  private static final String[] PERMISSION_NEESPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private ThawActivityPermissionsDispatcher() {
  }

  static void neesPermissionWithPermissionCheck(ThawActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEESPERMISSION)) {
      target.neesPermission();
    } else {
      // The rationale is shown when the system reports that one of these permissions was refused
      // before; otherwise the request goes straight to the system.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEESPERMISSION)) {
        target.whyPermission(new ThawActivityNeesPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEESPERMISSION, REQUEST_NEESPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(ThawActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEESPERMISSION:
      // Every result must be granted for the picker to open.
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.neesPermission();
        } else {
          // After a refusal, if the system would show no rationale, prompts are treated as
          // blocked, so againPermission runs instead of deniedPermission.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEESPERMISSION)) {
          target.againPermission();
        } else                 {
          target.deniedPermission();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class ThawActivityNeesPermissionPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale dialog does not keep a finished activity alive; proceed
     * and cancel do nothing once it is gone.
     */
    private final WeakReference<ThawActivity> weakTarget;

    private ThawActivityNeesPermissionPermissionRequest(ThawActivity target) {
      this.weakTarget = new WeakReference<ThawActivity>(target);
    }

    @Override
    public void proceed() {
      ThawActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEESPERMISSION, REQUEST_NEESPERMISSION);
    }

    @Override
    public void cancel() {
      ThawActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
