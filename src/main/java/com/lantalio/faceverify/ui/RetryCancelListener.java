/*
 * Dialog button handler for declining a retry: it dismisses the dialog and ends DetectActivity
 * with result "2", error "901" and the tip mapped to code "52100", if any.
 */
package com.lantalio.faceverify.ui;

import android.content.DialogInterface;

import com.lantalio.faceverify.utils.SdkEnvUtils;

class RetryCancelListener implements DialogInterface.OnClickListener {
    final DetectActivity activity;

    RetryCancelListener(DetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finishWithResult("2", "901", "CHECK_FACE_NET_ERROR", SdkEnvUtils.showToast(activity.context, "活体检测成功，校验人脸信息服务失败，用户取消重试"), ErrorCodeMapper.getInstance().getErrorTips("52100"));
    }
}
