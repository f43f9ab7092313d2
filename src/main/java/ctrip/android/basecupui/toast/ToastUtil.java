package ctrip.android.basecupui.toast;

import ctrip.android.basebusiness.utils.CommonUtil;

/** Short toasts of the base UI. */
public class ToastUtil {
    public static void show(String text) {
        CommonUtil.showToast(text);
    }

    public static void showToast(String text) {
        CommonUtil.showToast(text);
    }
}
