/*
 * Sets whether the status bar text is light or dark, but only when transparent status bars are
 * supported and the activity is not null.
 */
package ctrip.business.pic.album.ui;

import android.app.Activity;

import ctrip.android.basebusiness.utils.CtripStatusBarUtil;

class PicSelectStatusBarManager {

    static void setStatusBarTextColorMode(Activity activity, boolean isDarkMode) {
        if (activity == null) {
            return;
        }
        if (CtripStatusBarUtil.isTransparentStatusBarSupported()) {
            CtripStatusBarUtil.setStatusBarLightMode(activity, isDarkMode);
        }
    }

}
