/*
 * Shows a permission explanation notice on the main thread 200 ms after the call, and lets callers
 * cancel it. showPermissionDialog queues a message on a shared main-looper Handler that builds the
 * text with PermissionMessages and passes it to PermsNotifyManager. cancelPendingDialog clears
 * that Handler's queue and dismisses shown notices.
 */
package com.lantalio.faceverify.permission.notify;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * 权限通知工具类，用于显示权限说明和取消待处理的弹窗
 */
public class PermissionNotifier {

    /**
     * Shared by both methods, so the cancel call can remove messages that show queued.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 显示权限说明弹窗（延迟200ms显示）
     */
    public static void showPermissionDialog(final Activity activity, final ArrayList<String> permissions) {
        Message m = Message.obtain(mainHandler, new Runnable() {
            @Override
            public void run() {
                // The activity may have finished during the delay, in which case nothing is shown.
                if (activity != null && !activity.isFinishing()) {
                    NotifyConfig config = new NotifyConfig();
                    config.setDuration(Integer.MAX_VALUE);
                    config.setTitle("权限说明");
                    config.setSubTitle(PermissionMessages.buildMessage(permissions));
                    PermsNotifyManager.getInstance().showNotify(activity, config, "sdk_face_verify_camera_perms", new NoOpPermissionListener());
                }
            }
        });
        m.what = -1763422350;
        mainHandler.sendMessageDelayed(m, 200L);
    }

    /**
     * 取消待处理的权限弹窗
     */
    public static void cancelPendingDialog() {
        // 取消所有延迟任务
        mainHandler.removeCallbacksAndMessages(null);
        // 取消弹窗
        PermsNotifyManager.getInstance().dismissAll();
    }
}
