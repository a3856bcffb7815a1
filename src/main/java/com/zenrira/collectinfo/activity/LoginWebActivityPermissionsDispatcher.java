/*
 * Guards two actions of LoginWebActivity with runtime permissions: storage (write and read
 * external storage) and location (coarse and fine). Each check method runs the activity's action
 * at once if every permission in its group is held. If the system says a rationale should be
 * shown, it hands the activity a PermissionRequest; otherwise it opens the system dialog.
 * onRequestPermissionsResult, called by the activity, maps the request code back to the action or
 * its denial method. The PermissionRequest objects hold the activity only weakly, so a pending
 * rationale does not keep it in memory.
 */
package com.zenrira.collectinfo.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings({"unchecked", "deprecation"})
final class LoginWebActivityPermissionsDispatcher {

  // Request codes 0 and 1 let onRequestPermissionsResult tell the location and storage groups
  // apart.
  private static final int REQUEST_NEEDSLOCATIONPERMISSION = 0;

  private static final int REQUEST_NEEDSSTORAGEPERMISSION = 1;

  private static final String[] PERMISSION_NEEDSLOCATIONPERMISSION = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private static final String[] PERMISSION_NEEDSSTORAGEPERMISSION = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  // Not meant to be instantiated; all entry points are static.
  private LoginWebActivityPermissionsDispatcher() {
  }

  static void needsStoragePermissionWithPermissionCheck(LoginWebActivity target) {
    // Every listed permission must be held. If either of the two is missing, the rationale or
    // request branch runs instead.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSSTORAGEPERMISSION)) {
      target.needsStoragePermission();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSSTORAGEPERMISSION)) {
      target.onStorageShowRationale(new LoginWebActivityNeedsStoragePermissionPermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSSTORAGEPERMISSION, REQUEST_NEEDSSTORAGEPERMISSION);
    }
  }

  static void needsLocationPermissionWithPermissionCheck(LoginWebActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSLOCATIONPERMISSION)) {
      target.needsLocationPermission();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSLOCATIONPERMISSION)) {
      target.onLocationShowRationale(new LoginWebActivityNeedsLocationPermissionPermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSLOCATIONPERMISSION, REQUEST_NEEDSLOCATIONPERMISSION);
    }
  }

  static void onRequestPermissionsResult(LoginWebActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSLOCATIONPERMISSION:
      // verifyPermissions needs every entry granted. For example, coarse granted with fine denied
      // goes to onLocationPermissionDenied.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.needsLocationPermission();
      } else {
        target.onLocationPermissionDenied();
      }
      break;
      case REQUEST_NEEDSSTORAGEPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.needsStoragePermission();
      } else {
        target.onStoragePermissionDenied();
      }
      break;
      // Request codes other than these two are ignored.
      default:
      break;
    }
  }

  // Handed to onLocationShowRationale. proceed re-issues the system request under the same code,
  // so the answer returns through onRequestPermissionsResult, and cancel reports a denial.
  private static final class LoginWebActivityNeedsLocationPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<LoginWebActivity> weakTarget;

    private LoginWebActivityNeedsLocationPermissionPermissionRequest(LoginWebActivity target) {
      this.weakTarget = new WeakReference<LoginWebActivity>(target);
    }

    @Override
    public void proceed() {
      LoginWebActivity target = weakTarget.get();
      // If the activity has already been collected, the request is dropped without any call.
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSLOCATIONPERMISSION, REQUEST_NEEDSLOCATIONPERMISSION);
    }

    @Override
    public void cancel() {
      LoginWebActivity target = weakTarget.get();
      if (target == null) return;
      target.onLocationPermissionDenied();
    }
  }

  // Storage counterpart of the class above, using the storage permissions, request code and denial
  // method.
  private static final class LoginWebActivityNeedsStoragePermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<LoginWebActivity> weakTarget;

    private LoginWebActivityNeedsStoragePermissionPermissionRequest(LoginWebActivity target) {
      this.weakTarget = new WeakReference<LoginWebActivity>(target);
    }

    @Override
    public void proceed() {
      LoginWebActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSSTORAGEPERMISSION, REQUEST_NEEDSSTORAGEPERMISSION);
    }

    @Override
    public void cancel() {
      LoginWebActivity target = weakTarget.get();
      if (target == null) return;
      target.onStoragePermissionDenied();
    }
  }
}
