/*
 * Runs the runtime permission flow for QuestionListActivity in two groups: location, and camera
 * with storage and audio. If the permissions are already held, the activity's needs method is
 * called at once. Otherwise the activity is either shown a rationale with a PermissionRequest to
 * continue or cancel, or the system request is made directly. onRequestPermissionsResult takes the
 * result for request code 5 or 6 and calls either the needs method or the matching denied method.
 */
package com.zenrira.collectinfo.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class QuestionListActivityPermissionsDispatcher {
  /**
   * Request codes 5 and 6 tag the system requests, and onRequestPermissionsResult uses them to
   * tell the two groups apart.
   */
  private static final int REQUEST_NEEDSLOCATIONPERMISSION = 5;

  private static final String[] PERMISSION_NEEDSLOCATIONPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private static final int REQUEST_NEEDSVIDEOPERMISSION = 6;

  private static final String[] PERMISSION_NEEDSVIDEOPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

  private QuestionListActivityPermissionsDispatcher() {
  }

  /**
   * Calls needsLocationPermission directly when both location permissions are already held;
   * otherwise it asks for them.
   */
  static void needsLocationPermissionWithPermissionCheck(QuestionListActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSLOCATIONPERMISSION)) {
      target.needsLocationPermission();
    } else {
      // When a rationale should be shown, the system request is put off until the activity calls
      // proceed on the given request; cancel counts as a denial.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSLOCATIONPERMISSION)) {
        target.onLocationShowRationale(new QuestionListActivityNeedsLocationPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDSLOCATIONPERMISSION, REQUEST_NEEDSLOCATIONPERMISSION);
      }
    }
  }

  static void needsVideoPermissionWithPermissionCheck(QuestionListActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSVIDEOPERMISSION)) {
      target.needsVideoPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSVIDEOPERMISSION)) {
        target.onVideoShowRationale(new QuestionListActivityNeedsVideoPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDSVIDEOPERMISSION, REQUEST_NEEDSVIDEOPERMISSION);
      }
    }
  }

  /**
   * Results with any other request code are ignored.
   */
  static void onRequestPermissionsResult(QuestionListActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSLOCATIONPERMISSION:
        // Only when every requested permission was granted does the activity's location action
        // run; otherwise onLocationPermissionDenied is called.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needsLocationPermission();
        } else {
          target.onLocationPermissionDenied();
        }
        break;
      case REQUEST_NEEDSVIDEOPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needsVideoPermission();
        } else {
          target.onVideoPermissionDenied();
        }
        break;
      default:
        break;
    }
  }

  /**
   * The activity is held through a weak reference, so a pending rationale does not keep it alive;
   * if it is gone, proceed and cancel do nothing.
   */
  private static final class QuestionListActivityNeedsLocationPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<QuestionListActivity> weakTarget;

    private QuestionListActivityNeedsLocationPermissionPermissionRequest(QuestionListActivity target) {
      this.weakTarget = new WeakReference<QuestionListActivity>(target);
    }

    @Override
    public void proceed() {
      QuestionListActivity target = weakTarget.get();
      if (target == null) return;
      // Goes back into the system request with the same code, so the answer is handled in
      // onRequestPermissionsResult.
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSLOCATIONPERMISSION, REQUEST_NEEDSLOCATIONPERMISSION);
    }

    @Override
    public void cancel() {
      QuestionListActivity target = weakTarget.get();
      if (target == null) return;
      target.onLocationPermissionDenied();
    }
  }

  /**
   * The video group works the same way, re-requesting with code 6 or reporting
   * onVideoPermissionDenied.
   */
  private static final class QuestionListActivityNeedsVideoPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<QuestionListActivity> weakTarget;

    private QuestionListActivityNeedsVideoPermissionPermissionRequest(QuestionListActivity target) {
      this.weakTarget = new WeakReference<QuestionListActivity>(target);
    }

    @Override
    public void proceed() {
      QuestionListActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSVIDEOPERMISSION, REQUEST_NEEDSVIDEOPERMISSION);
    }

    @Override
    public void cancel() {
      QuestionListActivity target = weakTarget.get();
      if (target == null) return;
      target.onVideoPermissionDenied();
    }
  }
}
