package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window modes that decide how the keyboard shows next to the panel.
 */
class ViewUtils {

    static boolean isFullScreen(Window window) {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    static boolean isTranslucentStatus(Window window) {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /**
     * Whether the content's first view fits system windows.
     */
    static boolean isFitsSystemWindows(Window window) {
        ViewGroup content = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        return content != null && content.getChildCount() > 0 && content.getChildAt(0).getFitsSystemWindows();
    }
}
