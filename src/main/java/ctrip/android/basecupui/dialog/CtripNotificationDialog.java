/*
 * Wraps a Dialog built from a fixed layout that has a close icon and a container for views the
 * caller supplies. The constructor builds it at once: the width is 80% of the screen width and the
 * content's minimum height is 40% of it. With a non-Activity context it uses the current activity
 * instead, and if that is null no dialog is built and show does nothing. Callers add content with
 * setCustomerView, then call show.
 */
package ctrip.android.basecupui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ctrip.android.basecupui.R;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

/**
 * 类描述：自定义对话框
 *
 */
public class CtripNotificationDialog {

    private static final String tag = "CtripNotificationDialog";

    /**
     * Never changed here, so the back key does not cancel the dialog.
     */
    private boolean isCancelable = false;
    private Context context;

    private Dialog dialog;
    private ImageView closeImg;
    private LinearLayout customerRootLayout;//自定义view集合

    public CtripNotificationDialog(Context context) {
        // An application or service context cannot host a dialog window, so the current activity
        // is used instead.
        if (!(context instanceof Activity)) {
            this.context = FoundationContextHolder.getCurrentActivity();
        } else {
            this.context = context;
        }
        init();
    }

    private CtripNotificationDialog init() {
        if (context != null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new Dialog(context, R.style.CtripAlertDialogStyle);
            View layout = inflater.inflate(R.layout.basecupui_ctrip_notification_dialog_layout, null);//对话框的根视图
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            customerRootLayout = layout.findViewById(R.id.customer_root);

            int screenWidth = DeviceUtil.getScreenWidth();
            // For example, a 1080px-wide screen gives a minimum content height of 432px.
            customerRootLayout.setMinimumHeight((int) (screenWidth * 0.4));//设置dialog内容最小高度

            closeImg = layout.findViewById(R.id.close_img);

            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                        // Clearing the reference makes each instance single-use: show does nothing
                        // after the dialog is closed.
                        dialog = null;
                    }
                }
            });

            dialog.setContentView(layout);
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(false);
            setDialogSize(dialog);
        }
        return this;
    }

    private void setDialogSize(Dialog dialog) {
        // Failures here, such as a missing window, are printed and otherwise ignored.
        try {
            Window dialogWindow = dialog.getWindow();
            int screenWidth = DeviceUtil.getScreenWidth();
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // For example, a 1080px-wide screen gives an 864px dialog width.
            p.width = (int) (screenWidth * 0.8); // 宽度为屏幕宽度0.8
            dialogWindow.setAttributes(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        // An exception thrown by show is printed rather than passed to the caller.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCustomerView(View customerView) {
        if (null != customerView) {
            // Each added view goes after the ones already added.
            customerRootLayout.addView(customerView);
        }
    }
}
