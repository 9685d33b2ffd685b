/*
 * Routes RegisterInfoActivity's photo permission flow. A check either runs needPermission at once,
 * shows a rationale through whyPermission, or asks the system for the camera and storage
 * permissions under a single request code. The activity must forward its permission results here
 * so the outcome reaches needPermission, againPermission or deniedPermission.
 */
package pub.benxian.app.view.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RegisterInfoActivityPermissionsDispatcher {

  private static final int REQUEST_NEEDPERMISSION = 15;

  private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private RegisterInfoActivityPermissionsDispatcher() {
  }

  /**
   * If all three permissions are already held, the picker opens right away. Otherwise the
   * rationale is shown first when the system advises it, and the system prompt is raised only when
   * no rationale is advised.
   */
  static void needPermissionWithPermissionCheck(RegisterInfoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        target.whyPermission(new RegisterInfoActivityNeedPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(RegisterInfoActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
        // Every result must be granted. After a denial, the absence of an advised rationale is
        // treated as "never ask again"; otherwise the denial is handled as a plain denial.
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

  /**
   * Given to the rationale dialog. It holds the activity only weakly, and both actions do nothing
   * once the activity has been collected.
   */
  private static final class RegisterInfoActivityNeedPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<RegisterInfoActivity> weakTarget;

    private RegisterInfoActivityNeedPermissionPermissionRequest(RegisterInfoActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      RegisterInfoActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
      RegisterInfoActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
