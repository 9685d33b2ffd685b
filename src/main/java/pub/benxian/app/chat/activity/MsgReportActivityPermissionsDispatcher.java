/*
 * Puts MsgReportActivity's picker launch behind a camera-and-storage runtime permission check. If
 * access is already granted, needPermission runs at once. Otherwise the user sees a rationale
 * through whyPermission, or the system prompt opens directly. The activity forwards the prompt's
 * answer to onRequestPermissionsResult, which matches request code 8 and calls one of the
 * activity's permission callbacks.
 */
package pub.benxian.app.chat.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MsgReportActivityPermissionsDispatcher {
  private static final String[] PERMISSION_NEEDPERMISSION = new String[] {
      "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Request code 8 tags this check's system prompt, and only results carrying it are handled
   * below.
   */
  private static final int REQUEST_NEEDPERMISSION = 8;

  private MsgReportActivityPermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(MsgReportActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      // If a rationale is due, the request object lets the activity's dialog either ask the system
      // (proceed) or treat the step as a denial (cancel).
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        target.whyPermission(new MsgReportActivityNeedPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(MsgReportActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needPermission();
        } else {
          // A denial with no rationale flag means the system will not prompt again, so the
          // never-ask-again dialog is shown instead of the denial toast.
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

  private static final class MsgReportActivityNeedPermissionPermissionRequest implements PermissionRequest {
    /**
     * A weak reference, so a dialog holding this request cannot keep a destroyed activity alive.
     * Once the activity is gone, both callbacks return without doing anything.
     */
    private final WeakReference<MsgReportActivity> weakTarget;

    private MsgReportActivityNeedPermissionPermissionRequest(MsgReportActivity target) {
      this.weakTarget = new WeakReference<MsgReportActivity>(target);
    }

    @Override
    public void proceed() {
      MsgReportActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
      MsgReportActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
