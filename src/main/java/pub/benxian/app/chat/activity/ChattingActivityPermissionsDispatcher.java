/*
 * Puts ChattingActivity's camera-and-storage action behind an Android runtime permission check and
 * reports the outcome to the activity's callbacks. needPermissionWithPermissionCheck does one of
 * three things: it runs needPermission at once, offers a rationale through whyPermission, or asks
 * the system. The system's answer comes back through onRequestPermissionsResult, which the
 * activity must forward, and is matched by request code 2.
 */
package pub.benxian.app.chat.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ChattingActivityPermissionsDispatcher {
  private static final String[] PERMISSION_NEEDPERMISSION = new String[] {
      "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Request code 2 tags this check's system prompt. Results carrying any other code fall to the
   * default branch and are ignored.
   */
  private static final int REQUEST_NEEDPERMISSION = 2;

  private ChattingActivityPermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(ChattingActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      // On the rationale path, the activity chooses through the request object: proceed asks the
      // system, and cancel counts as a denial.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        target.whyPermission(new ChattingActivityNeedPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(ChattingActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needPermission();
        } else {
          // If the rationale flag is still unset after a denial, the system will not prompt again,
          // so againPermission runs instead of deniedPermission.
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

  private static final class ChattingActivityNeedPermissionPermissionRequest implements PermissionRequest {
    /**
     * The activity is held weakly so that a request kept by a rationale dialog does not keep a
     * finished activity alive. Once the activity is collected, proceed and cancel return without
     * doing anything.
     */
    private final WeakReference<ChattingActivity> weakTarget;

    private ChattingActivityNeedPermissionPermissionRequest(ChattingActivity target) {
      this.weakTarget = new WeakReference<ChattingActivity>(target);
    }

    @Override
    public void proceed() {
      ChattingActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
      ChattingActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
