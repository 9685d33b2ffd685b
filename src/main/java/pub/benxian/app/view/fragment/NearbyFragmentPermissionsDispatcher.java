/*
 * Routes the fragment's location permission check to its annotated methods. If both permissions
 * are held, location starts at once. If a rationale is advised, the explanation is shown.
 * Otherwise the system is asked using request code 10. Results carrying that code are sent to
 * needPermission, deniedPermission or againPermission, and the nested request object lets the
 * rationale dialog resume or abandon the flow.
 */
package pub.benxian.app.view.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class NearbyFragmentPermissionsDispatcher {
  private static final int REQUEST_NEEDPERMISSION = 10;

  /**
   * Both permissions are checked and requested as one array, and the grant results must all
   * succeed.
   */
  private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private NearbyFragmentPermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(NearbyFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDPERMISSION)) 	{
      target.needPermission();
    }
    else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) 	{
      target.whyPermission(new NearbyFragmentNeedPermissionPermissionRequest(target));
    }
    else {
      target.requestPermissions(PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }
  }

  static void onRequestPermissionsResult(NearbyFragment target, int requestCode,
      int[] grantResults) {
    switch(requestCode) {
      case REQUEST_NEEDPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) 			{
        target.needPermission();
      }
      else {
        // After a refusal, a false rationale answer means further prompts are blocked, so
        // againPermission runs; a true answer means a plain denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) 					{
          target.againPermission();
        }
        else 					{
          target.deniedPermission();
        }
      }
      break;
    // Results with other request codes are ignored.
    default:
      break;
    }
  }

  private static final class NearbyFragmentNeedPermissionPermissionRequest implements PermissionRequest {
    /**
     * A weak reference, so a pending rationale dialog does not keep the fragment alive; once the
     * fragment is gone, proceed and cancel do nothing.
     */
    private final WeakReference<NearbyFragment> weakTarget;

    private NearbyFragmentNeedPermissionPermissionRequest(NearbyFragment target) 			{
      this.weakTarget = new WeakReference<NearbyFragment>(target);
    }

    public void proceed() 			{
      NearbyFragment target = weakTarget.get();
      if (target == null) 						{
        return;
      }
      target.requestPermissions(NearbyFragmentPermissionsDispatcher.PERMISSION_NEEDPERMISSION, NearbyFragmentPermissionsDispatcher.REQUEST_NEEDPERMISSION);
    }

    public void cancel() 			{
      NearbyFragment target = weakTarget.get();
      if (target == null)
        return;
      target.deniedPermission();
    }
  }
}
