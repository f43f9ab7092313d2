/*
 * Modal guide dialog with an icon, title, message, a close icon and a settings button. Builder
 * collects these values and a listener, and create inflates the layout, fills it and wires both
 * buttons. Each button dismisses the dialog and then reports onCanceled or onHandled. Back press
 * and outside touch are disabled, so the user closes it only through those two buttons.
 */
package ctrip.common.hybrid.location;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.common.R;

public class LocationPermissionGuideDialog extends Dialog {

    public LocationPermissionGuideDialog(Context context) {
        super(context);
    }

    public LocationPermissionGuideDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Icon, title and message are copied into views when create runs. The listener, however, is
     * read from the builder at each click, so setOnHandleListener after create still changes which
     * listener an earlier dialog calls.
     */
    public static class Builder {
        //弹窗定基
        private static final float CRITERION_DIALOG_WIDTH = 570f;
        private static final float CRITERION_DIALOG_HEIGHT = 650f;

        private Context mContext;
        private int mAlertIconResId;
        private String mAlertTitle;
        private String mAlertMessage;
        private OnGuideDialogHandleListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * 构建弹窗
         *
         * @return LocationPermissionGuideDialog （弹窗）
         */
        public LocationPermissionGuideDialog create() {
            final LocationPermissionGuideDialog dialog =
                    new LocationPermissionGuideDialog(mContext, R.style.Location_permission_dialog);
            LayoutInflater inflater = dialog.getLayoutInflater();
            View guideAlertLayout = inflater.inflate(R.layout.location_permission_dialog_layout, null);
            // An icon id left at 0 makes setBackgroundResource clear the background rather than
            // fail.
            guideAlertLayout.findViewById(R.id.alert_icon_iv).setBackgroundResource(mAlertIconResId);

            TextView alertTitleTv = guideAlertLayout.findViewById(R.id.alert_title_tv);
            alertTitleTv.setText(mAlertTitle);

            TextView alertMsgTv = guideAlertLayout.findViewById(R.id.alert_message_tv);
            alertMsgTv.setText(mAlertMessage);

            guideAlertLayout.findViewById(R.id.alert_cancel_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing comes first so the dialog is already closed when the listener
                    // runs; the isShowing check skips dismissing one that is already gone.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (mListener != null) {
                        mListener.onCanceled();
                    }
                }
            });

            guideAlertLayout.findViewById(R.id.go_to_setting_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (mListener != null) {
                        mListener.onHandled();
                    }
                }
            });

            // WRAP_CONTENT in both directions sizes the window to the inflated layout.
            dialog.setContentView(guideAlertLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }

        /**
         * 设置弹窗图标
         *
         * @param alertIconResId
         */
        public Builder setAlertIcon(int alertIconResId) {
            mAlertIconResId = alertIconResId;
            return this;
        }

        /**
         * 设置弹窗内容
         *
         * @param alertMessage
         */
        public Builder setAlertMessage(String alertMessage) {
            mAlertMessage = alertMessage;
            return this;
        }

        /**
         * 设置弹窗标题
         *
         * @param alertTitle
         */
        public Builder setAlertTitle(String alertTitle) {
            mAlertTitle = alertTitle;
            return this;
        }

        /**
         * 设置弹窗按钮回调
         *
         * @param listener
         */
        public Builder setOnHandleListener(OnGuideDialogHandleListener listener) {
            mListener = listener;
            return this;
        }
    }

    /**
     * Callback pair for the two buttons. LocationPermissionHandlerImpl also calls onCanceled when
     * no live activity is available to host the dialog.
     */
    public interface OnGuideDialogHandleListener {

        void onHandled();

        void onCanceled();

    }

}
