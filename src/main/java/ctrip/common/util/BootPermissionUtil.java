/*
 * Holds two static listener lists that callers fill before a startup permission step and later run
 * in two separate phases, each phase calling its own list in registration order. Whether the
 * permission dialog has already been shown is read from a stored boolean preference.
 */
package ctrip.common.util;

import ctrip.foundation.sp.SharedPreferenceUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 开机权限管理类，各业务可监听开机权限授予事件
 */
public class BootPermissionUtil {
    public static final String BOOT_PERMISSION_SHOW = "boot_permission_dialog_show";
    /**
     * Copy-on-write lists let listeners register while a phase is iterating without a
     * ConcurrentModificationException. The running loop sees the earlier snapshot. Nothing here
     * removes listeners, so each execute call runs every registered one again.
     */
    public static List<OnBootPermissionGrantedListener> bootPermissionGrantedListeners = new CopyOnWriteArrayList<>();
    public static List<OnBootPermissionGrantedTasksFinishedListener> bootPermissionGrantedTasksFinishedListeners = new CopyOnWriteArrayList<>();

    //开机权限弹窗是否弹出过
    public static boolean isBootPermissionGranted() {
        // Reads false until something stores true under the key.
        return SharedPreferenceUtil.getBoolean(BOOT_PERMISSION_SHOW, false);
    }

    public static void registerBootPermissionGrantedListener(OnBootPermissionGrantedListener listener) {
        // Null is ignored, but the same listener registered twice is stored and called twice.
        if (listener != null)
            bootPermissionGrantedListeners.add(listener);
    }

    public static void registerBootPermissionGrantedTasksFinishedListener(OnBootPermissionGrantedTasksFinishedListener listener) {
        if (listener != null)
            bootPermissionGrantedTasksFinishedListeners.add(listener);
    }

    public static void executeOnBootPermissionGrantedTasks() {
        if (!bootPermissionGrantedListeners.isEmpty()) {
            for (OnBootPermissionGrantedListener listener : bootPermissionGrantedListeners) {
                // An exception thrown by one listener stops the remaining ones in this phase.
                listener.onBootPermissionGranted();
            }
        }
    }

    public static void executeAfterBootPermissionGrantedTasks() {
        if (!bootPermissionGrantedTasksFinishedListeners.isEmpty()) {
            for (OnBootPermissionGrantedTasksFinishedListener listener : bootPermissionGrantedTasksFinishedListeners) {
                listener.onBootPermissionGrantedTasksFinished();
            }
        }
    }

    public interface OnBootPermissionGrantedListener {
        void onBootPermissionGranted();
    }

    public interface OnBootPermissionGrantedTasksFinishedListener {
        void onBootPermissionGrantedTasksFinished();
    }
}
