/*
 * Wraps a VideoTaskCircleProgressView in a centered dialog that cannot be cancelled, and forwards
 * progress, title and cancel-button calls to that view. The view is attached only by createDialog,
 * so a dialog built with the public constructor has no content view and its setters do nothing.
 */
package ctrip.base.ui.videoplayer.widget.circleprogress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.ctvideoplayer.R;

public class VideoTaskCircleProgressDialog extends Dialog {
    private VideoTaskCircleProgressView mCircleProgressView;

    public VideoTaskCircleProgressDialog(Context context) {
        super(context, R.style.CircleProgressDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window sizes to its content and sits centered; neither a back press nor an outside
        // touch closes it, so it closes only through dismiss or the cancel button listener.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    /**
     * Builds the dialog and its progress view with the same Activity, then sets that view as
     * content so the forwarding setters below have a target.
     */
    public static VideoTaskCircleProgressDialog createDialog(Activity context) {
        VideoTaskCircleProgressDialog circleDialog = new VideoTaskCircleProgressDialog(context);
        circleDialog.mCircleProgressView = new VideoTaskCircleProgressView(context);
        circleDialog.setContentView(circleDialog.mCircleProgressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return circleDialog;
    }

    public void setProgress(int progress) {
        if (mCircleProgressView != null) {
            mCircleProgressView.setProgress(progress);
        }
    }

    public void setTitle(String title) {
        if (mCircleProgressView != null) {
            mCircleProgressView.setTitle(title);
        }
    }

    public void setShowCancelBtn(boolean isShowCancelBtn) {
        if (mCircleProgressView != null) {
            mCircleProgressView.setShowCancelBtn(isShowCancelBtn);
        }
    }

    public void setOnCancelBtnClickListener(View.OnClickListener cancelBtnClickListener) {
        if (mCircleProgressView != null) {
            mCircleProgressView.setOnCancelBtnClickListener(cancelBtnClickListener);
        }
    }

    @Override
    public void show() {
        // Any exception from Dialog.show is caught and discarded, so a failed show leaves the
        // dialog hidden without reaching the caller.
        try {
            super.show();
        } catch (Exception exception) {
        }
    }


    @Override
    public void dismiss() {
        // Exceptions from Dialog.dismiss are swallowed the same way.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }
}
