/*
 * Checks and requests the camera permission for an Activity and reports the outcome through a
 * PermissionCallback2. checkPermissions calls onPermissionGranted at once when every permission is
 * already held. Otherwise requestMissingPermissions shows the notifier dialog and asks the system
 * using request code 201. The Activity must pass its onRequestPermissionsResult through to this
 * class, which closes that dialog. It then either reports the grant or shows a ConfirmDialog whose
 * buttons lead to PositiveClickListener or CancelClickListener. A null callback silently drops
 * every result.
 */
package com.lantalio.faceverify.cameraperm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.lantalio.faceverify.R;
import com.lantalio.faceverify.permission.notify.PermissionNotifier;
import com.lantalio.faceverify.ui.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequester {
    Activity activity;
    private PermissionCallback2 callback;
    private PermissionNotifier notifier;
    private String[] permissions;

    public PermissionRequester(Activity context, PermissionCallback2 callback) {
        this.permissions = new String[]{"android.permission.CAMERA"};
        this.activity = context;
        this.callback = callback;
    }

    /**
     * Meant for the case where at least one permission is missing, as checkPermissions ensures;
     * the notifier dialog is shown first and is cancelled in onRequestPermissionsResult.
     */
    final void requestMissingPermissions() {
        if (this.notifier == null) {
            this.notifier = new PermissionNotifier();
        }
        Activity context = this.activity;
        PermissionNotifier.showPermissionDialog(context, findAllDeniedPermissions(context, Arrays.asList(this.permissions)));
        Activity activity = this.activity;
        String[] requestedPermissions = this.permissions;
        List permissionsList = new ArrayList();
        for (String permission : requestedPermissions) {
            // Permissions that are already held are filtered out, so the result arrays returned
            // later cover only the missing ones.
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                permissionsList.add(permission);
            }
        }
        // Request code 201 must match the check in onRequestPermissionsResult, or the answer is
        // ignored.
        ActivityCompat.requestPermissions(activity, (String[]) permissionsList.toArray(new String[permissionsList.size()]), 201);
    }

    /**
     * PermissionChecker also reports app-op denials, so anything other than PERMISSION_GRANTED
     * lands in the list; an empty input returns an empty list.
     */
    private static ArrayList<String> findAllDeniedPermissions(Context context, List<String> permissions) {
        ArrayList<String> denied = new ArrayList<String>();
        for (String perm : permissions) {
            try {
                if (PermissionChecker.checkSelfPermission(context, perm)
                        != PackageManager.PERMISSION_GRANTED) {
                    denied.add(perm);
                }
            } catch (RuntimeException t) {
                // a failing check counts as denied
                denied.add(perm);
            }
        }
        return denied;
    }

    public void checkPermissions() {
        Activity context = this.activity;
        String[] requestedPermissions = this.permissions;
        boolean all = true;
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        // Stops at the first permission not held, since one miss is enough to take the request
        // path.
        for (String permission : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                all = false;
                break;
            }
        }
        if (all) {
            PermissionCallback2 permissionCallback = this.callback;
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted();
            }
            return;
        }
        requestMissingPermissions();
    }

    /**
     * Cancels the notifier dialog for any request code, but only code 201 leads to a callback or a
     * dialog.
     */
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
        PermissionNotifier.cancelPendingDialog();
        if (requestCode == 201) {
            if (grantResults.length == 0) {
                // an interrupted request returns no results and counts as a denial
                fireDeniedCallback(this);
                return;
            }
            List<String> deniedPermissions = new ArrayList();
            // grantResults and requestedPermissions are parallel arrays, so index i pairs each
            // result with its permission.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(requestedPermissions[i]);
                }
            }
            if (deniedPermissions.size() > 0) {
                // go to the settings page once any permission can no longer be requested
                boolean goSettings = false;
                for (String permission : deniedPermissions) {
                    // goSettings ends true as soon as any denied permission returns false for
                    // shouldShowRequestPermissionRationale; if every denied permission returns
                    // true, it stays false and the dialog offers to ask again.
                    goSettings = !ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission);
                    if (goSettings) {
                        break;
                    }
                }
                String positiveBtnText = this.activity.getString(goSettings ? R.string.facelib_permission_dialog_go_setting : R.string.facelib_permission_dialog_allow);
                String negativeBtnText = this.activity.getString(goSettings ? R.string.facelib_permission_dialog_cancel : R.string.facelib_permission_dialog_not_allow);
                String message = this.activity.getString(goSettings ? R.string.facelib_error_no_permission_setting : R.string.facelib_error_no_permission_request);
                // PositiveClickListener is handed goSettings; the negative button reports a denial
                // through CancelClickListener.
                new ConfirmDialog().setMessage2(message).setPositiveButton(positiveBtnText, new PositiveClickListener(this, goSettings)).setNegativeButton(negativeBtnText, new CancelClickListener(this)).showDialog(this.activity.getFragmentManager());
                return;
            }
            PermissionCallback2 permissionCallback = this.callback;
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted();
            }
        }
    }

    /**
     * Static and package-visible so CancelClickListener can report the denial on its owner; a null
     * callback makes it a no-op.
     */
    static void fireDeniedCallback(PermissionRequester owner) {
        PermissionCallback2 permissionCallback = owner.callback;
        if (permissionCallback != null) {
            permissionCallback.onPermissionDenied();
        }
    }
}
