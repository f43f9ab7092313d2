/*
 * Drives the camera permission flow for an Activity and reports the outcome to an
 * OnPermissionListener. checkPermission requests only the missing permissions, or reports success
 * at once. The Activity must pass its onRequestPermissionsResult and onActivityResult calls on to
 * this helper, and request codes 201 and 202 tell the two paths apart. On denial a SimpleDialog
 * either asks again or sends the user to the app's system settings page, and returning from
 * settings runs the check again, so the loop continues until permission is granted or the user
 * cancels.
 */
package com.lantalio.atom.meglive.facelib.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.lantalio.atom.meglive.facelib.R;

import java.util.List;

/**
 * 权限检测和申请
 *
 */
public class PermissionHelper {

    private static final int REQUEST_CODE_PERMISSION = 201;
    private static final int REQUEST_CODE_SETTING = 202;
    Activity mActivity;
    String[] needPermissions = { Manifest.permission.CAMERA };
    private OnPermissionListener mListener;

    public PermissionHelper(Activity context, OnPermissionListener listener) {
        mActivity = context;
        mListener = listener;
    }

    /**
     * 检测并申请权限
     */
    public void checkPermission() {
        // Asks only for denied entries; when all are granted the listener is called synchronously
        // inside this call.
        if (!PermissionTools.hasPermissions(mActivity, needPermissions)) {
            ActivityCompat.requestPermissions(mActivity,
                    PermissionTools.getDeniedPermissions(mActivity, needPermissions),
                    REQUEST_CODE_PERMISSION);
        } else {
            notifySuccess();
        }
    }

    /**
     * 权限申请回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, so the host can route every callback here.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            List<String> denyPermissions = PermissionTools.getDeniedPermissionsOnResult(permissions, grantResults);
            if (denyPermissions.size() > 0) {
                showRationaleDialog(denyPermissions);
            } else {
                notifySuccess();
            }
        }
    }

    public void dealWithActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_SETTING == requestCode) {
            // The settings page reports no grant result, so the permissions are checked afresh;
            // resultCode and data are not used.
            checkPermission();
        }
    }

    /**
     * 展示 没有权限的拒绝引导对话框
     */
    private void showRationaleDialog(List<String> denyPermissions) {
        int dialogMsg;
        int negativeBtnText;
        boolean isGotoSetting = false;
        // A false rationale answer for a denied permission usually means the system will no longer
        // show the request, so the loop stops at the first such permission and the dialog points
        // to settings instead; if every denied permission still allows a rationale, the flag ends
        // false.
        for (String permission : denyPermissions) {
            boolean showRational = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
            isGotoSetting = !showRational;
            if (isGotoSetting) {
                break;
            }
        }
        int positiveBtnText;
        if (isGotoSetting) {
            positiveBtnText = R.string.facelib_permission_dialog_go_setting;
            negativeBtnText = R.string.facelib_permission_dialog_cancel;
            dialogMsg = R.string.facelib_error_no_permission_setting;
        } else {
            positiveBtnText = R.string.facelib_permission_dialog_allow;
            negativeBtnText = R.string.facelib_permission_dialog_not_allow;
            dialogMsg = R.string.facelib_error_no_permission_request;
        }
        // Copied into a final local so the anonymous click listener can read it.
        final boolean finalIsGotoSetting = isGotoSetting;
        new SimpleDialog()
                .setMessage(getString(dialogMsg))
                .setPositiveButton(getString(positiveBtnText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (finalIsGotoSetting) {
                            openAppSettingPage(mActivity, REQUEST_CODE_SETTING);
                        } else {
                            // Asks again for the full list, not only the denied entries; the
                            // answer comes back through onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(mActivity, needPermissions, REQUEST_CODE_PERMISSION);
                        }
                    }
                }).setNegativeButton(getString(negativeBtnText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling ends the flow; no further check happens unless
                        // checkPermission is called again.
                        noticeCancel();
                    }
                }).show(mActivity.getFragmentManager());
    }

    private void notifySuccess() {
        if (mListener != null) {
            mListener.onPermissionSuccess();
        }
    }

    final void noticeCancel() {
        if (mListener != null) {
            mListener.onPermissionCancel();
        }
    }

    private String getString(int resId) {
        return mActivity.getString(resId);
    }

    final void openAppSettingPage(Activity context, int requestCode) {
        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", context.getApplicationContext().getPackageName(), null));
        // The result returns with request code 202, which dealWithActivityResult uses to run
        // checkPermission again.
        context.startActivityForResult(localIntent, requestCode);
    }
}
