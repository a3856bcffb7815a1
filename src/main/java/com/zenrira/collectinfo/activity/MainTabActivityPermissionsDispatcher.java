/*
 * Routes MainTabActivity's runtime permission checks for camera, phone state and storage. Each
 * check method calls the activity's granted callback at once when the permission is already held.
 * When the system asks for an explanation, it passes a request object to the rationale callback,
 * and otherwise it asks the system directly. The system's answer returns through
 * onRequestPermissionsResult, which the activity forwards from its own override, and is sent by
 * request code to the granted or denied callback. Request objects let the rationale handler later
 * proceed with the system request, or cancel to report a denial.
 */
package com.zenrira.collectinfo.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainTabActivityPermissionsDispatcher {

    /**
     * The distinct codes 2, 3 and 4 are how onRequestPermissionsResult tells the three requests
     * apart; another request using the same code in this activity would be routed here.
     */
    private static final int REQUEST_NEEDSCAMERAPERMISSION = 2;

    private static final int REQUEST_NEEDSPHONESTATEPERMISSION = 3;

    private static final int REQUEST_NEEDSSTORAGEPERMISSION = 4;

    /**
     * Each check asks for a single permission, so each array has one entry.
     */
    private static final String[] PERMISSION_NEEDSCAMERAPERMISSION = new String[] {"android.permission.CAMERA"};

    private static final String[] PERMISSION_NEEDSPHONESTATEPERMISSION = new String[] {"android.permission.READ_PHONE_STATE"};

    private static final String[] PERMISSION_NEEDSSTORAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Private constructor: only the static methods are used.
     */
    private MainTabActivityPermissionsDispatcher() {
    }

    static void needsPhoneStatePermissionWithPermissionCheck(MainTabActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPHONESTATEPERMISSION)) {
            target.needsPhoneStatePermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPHONESTATEPERMISSION)) {
            target.onPhoneStateShowRationale(new MainTabActivityNeedsPhoneStatePermissionPermissionRequest(target));
        } else {
            // The result arrives later, asynchronously, in the activity's
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPHONESTATEPERMISSION, REQUEST_NEEDSPHONESTATEPERMISSION);
        }
    }

    static void needsStoragePermissionWithPermissionCheck(MainTabActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSSTORAGEPERMISSION)) {
            target.needsStoragePermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSSTORAGEPERMISSION)) {
            target.onStorageShowRationale(new MainTabActivityNeedsStoragePermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSSTORAGEPERMISSION, REQUEST_NEEDSSTORAGEPERMISSION);
        }
    }

    static void needsCameraPermissionWithPermissionCheck(MainTabActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSCAMERAPERMISSION)) {
            target.needsCameraPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSCAMERAPERMISSION)) {
            target.onCameraShowRationale(new MainTabActivityNeedsCameraPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSCAMERAPERMISSION, REQUEST_NEEDSCAMERAPERMISSION);
        }
    }

    /**
     * Codes not listed here fall to default and are ignored, so results from other requests reach
     * no callback.
     */
    static void onRequestPermissionsResult(MainTabActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDSCAMERAPERMISSION:
                // The granted callback runs only when verifyPermissions accepts grantResults;
                // otherwise the denied one runs.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsCameraPermission();
                } else {
                    target.onCameraPermissionDenied();
                }
                break;
            case REQUEST_NEEDSPHONESTATEPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPhoneStatePermission();
                } else {
                    // For phone state, the denied callback still moves on to the storage check in
                    // MainTabActivity.
                    target.onPhoneStatePermissionDenied();
                }
                break;
            case REQUEST_NEEDSSTORAGEPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsStoragePermission();
                } else {
                    target.onStoragePermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class MainTabActivityNeedsCameraPermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so that a request kept by a rationale handler does not keep a finished
         * activity in memory.
         */
        private final WeakReference<MainTabActivity> weakTarget;

        private MainTabActivityNeedsCameraPermissionPermissionRequest(MainTabActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainTabActivity target = weakTarget.get();
            // If the activity was already collected, proceeding does nothing.
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSCAMERAPERMISSION, REQUEST_NEEDSCAMERAPERMISSION);
        }

        /**
         * cancel routes to the same denied callback that a refused system request would reach.
         */
        @Override
        public void cancel() {
            MainTabActivity target = weakTarget.get();
            if (target == null) return;
            target.onCameraPermissionDenied();
        }
    }

    /**
     * Same pattern as the camera request, for storage.
     */
    private static final class MainTabActivityNeedsStoragePermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<MainTabActivity> weakTarget;

        private MainTabActivityNeedsStoragePermissionPermissionRequest(MainTabActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainTabActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSSTORAGEPERMISSION, REQUEST_NEEDSSTORAGEPERMISSION);
        }

        @Override
        public void cancel() {
            MainTabActivity target = weakTarget.get();
            if (target == null) return;
            target.onStoragePermissionDenied();
        }
    }

    /**
     * Same pattern as the camera request, for phone state.
     */
    private static final class MainTabActivityNeedsPhoneStatePermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<MainTabActivity> weakTarget;

        private MainTabActivityNeedsPhoneStatePermissionPermissionRequest(MainTabActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainTabActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPHONESTATEPERMISSION, REQUEST_NEEDSPHONESTATEPERMISSION);
        }

        @Override
        public void cancel() {
            MainTabActivity target = weakTarget.get();
            // A collected activity makes cancel do nothing as well.
            if (target == null) return;
            target.onPhoneStatePermissionDenied();
        }
    }
}
