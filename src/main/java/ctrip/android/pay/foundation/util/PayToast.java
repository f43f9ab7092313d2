/*
 * Shows a short toast built from the shared common_toast layout, with a message, a vertical
 * position and a vertical offset. The context is the current activity if it is still alive,
 * otherwise the application context. With a live activity whose app has notifications disabled,
 * the toast is shown through CToast or ToastCompat, chosen by the remote toastconfig entry. In
 * every other case a plain Toast is shown through CommonUtil.showToastWrapper. All branches set
 * the same text, short duration and gravity mapping.
 */
package ctrip.android.pay.foundation.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import ctrip.android.basebusiness.R;
import ctrip.android.basebusiness.toast.CToast;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.base.ui.ToastCompat;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

public class PayToast {

    /**
     * @param msg 需要显示的内容
     * @param anim 显示位置：2 顶部，3 底部，其他居中
     * @param delayTime 纵向偏移量
     */
    public static void showToast(String msg, int anim, int delayTime) {
        // A null or empty message shows nothing.
        if (StringUtil.emptyOrNull(msg)) {
            return;
        }

        Context context = null;
        boolean hasNotificationPermission = true;
        Activity activity = FoundationContextHolder.getCurrentActivity();
        // A finishing or destroyed activity is never used as the context.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            context = activity;
        } else {
            context = FoundationContextHolder.getContext();
            // The flag is cleared whenever only the application context is available. This skips
            // the notification check and the activity-bound branches, which both use activity
            // directly.
            hasNotificationPermission = false;
        }


        //  如果通知权被关闭的话就用Activity的context兼容适配
        if (hasNotificationPermission
                && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            // The config is true by default, which selects CToast. Only an explicit false selects
            // ToastCompat.
            if (hookToastEnableConfig()) {
                CToast toast = new CToast(activity);
                View vView = LayoutInflater.from(activity).inflate(R.layout.common_toast, null);
                TextView message = (TextView) vView.findViewById(R.id.toast_message);
                // If the layout has no toast_message view, the method returns silently without
                // showing anything.
                if (message == null)
                    return;
                message.setText(msg);
                toast.setView(vView);
                toast.setDuration(Toast.LENGTH_SHORT);

                // Example: anim 5 with delayTime 40 falls to default, so the toast is centred and
                // shifted 40 pixels down.
                switch (anim){
                    case 2:
                        toast.setGravity(Gravity.TOP, 0, delayTime);
                        break;
                    case 3:
                        toast.setGravity(Gravity.BOTTOM, 0, delayTime);
                        break;
                    default:
                        toast.setGravity(Gravity.CENTER, 0, delayTime);
                }

                toast.show();
            } else {
                ToastCompat toast = new ToastCompat(activity);
                View vView = LayoutInflater.from(activity).inflate(R.layout.common_toast, null);
                TextView message = (TextView) vView.findViewById(R.id.toast_message);
                if (message == null)
                    return;
                message.setText(msg);
                toast.setView(vView);
                toast.setDuration(Toast.LENGTH_SHORT);

                switch (anim){
                    case 2:
                        toast.setGravity(Gravity.TOP, 0, delayTime);
                        break;
                    case 3:
                        toast.setGravity(Gravity.BOTTOM, 0, delayTime);
                        break;
                    default:
                        toast.setGravity(Gravity.CENTER, 0, delayTime);
                }

                toast.show();
            }
        } else {
            // This plain Toast uses whichever context was chosen above, which may be the
            // application context.
            Toast newToast = new Toast(context);
            View vView = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
            TextView message = (TextView) vView.findViewById(R.id.toast_message);
            if (message == null) return;
            message.setText(msg);
            newToast.setView(vView);
            newToast.setDuration(Toast.LENGTH_SHORT);

            switch (anim) {
                case 2:
                    newToast.setGravity(Gravity.TOP, 0, delayTime);
                    break;
                case 3:
                    newToast.setGravity(Gravity.BOTTOM, 0, delayTime);
                    break;
                default:
                    newToast.setGravity(Gravity.CENTER, 0, delayTime);
            }

            // The toast is handed to the shared wrapper rather than calling show() directly.
            CommonUtil.showToastWrapper(newToast);
        }
    }

    private static boolean hookToastEnableConfig() {
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("toastconfig");
        boolean isToastContext = true;
        if (null != model && !StringUtil.emptyOrNull(model.configContent)) {
            try {
                // A missing entry, empty content, a missing enable key or a parse failure all
                // leave the result true.
                isToastContext = model.configJSON().optBoolean("enable", true);
            } catch (Exception e) {
                LogUtil.e("CommonUtil toastconfig", e);
            }
        }
        return isToastContext;
    }
}
