/*
 * Checks and requests camera and storage access for PersonalInfoActivity and calls back into its
 * annotated methods. needPermissionWithPermissionCheck runs needPermission at once when all
 * permissions are held; otherwise it shows the rationale or asks the system. The system's answer
 * returns through onRequestPermissionsResult under request code 13, which then runs
 * needPermission, reports denial, or handles the never-ask-again case.
 */
package pub.benxian.app.view.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PersonalInfoActivityPermissionsDispatcher {
  private static final int REQUEST_NEEDPERMISSION = 13;

  private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private PersonalInfoActivityPermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(@NonNull PersonalInfoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        target.whyPermission(new PersonalInfoActivityNeedPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull PersonalInfoActivity target, int requestCode, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.needPermission();
      } else {
        // After a refusal, the absence of a rationale means the user chose not to be asked again,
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

  /**
   * Holds the activity weakly so an open rationale dialog does not keep a destroyed activity
   * alive; both actions do nothing once it is gone.
   */
  private static final class PersonalInfoActivityNeedPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<PersonalInfoActivity> weakTarget;

    private PersonalInfoActivityNeedPermissionPermissionRequest(PersonalInfoActivity target) {
      this.weakTarget = new WeakReference<PersonalInfoActivity>(target);
    }

    @Override
    public void proceed() {
      PersonalInfoActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
      PersonalInfoActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
