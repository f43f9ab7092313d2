/*
 * One static call builds and shows the speed menu. It parses the rate strings into SpeedItems,
 * hands them to a VideoPlayerPlaySpeedMenuView, wraps that view in this popup and shows it over
 * the parent view. The returned window lets the caller close it early. A pick calls the listener
 * first and then closes the window itself.
 */
package ctrip.base.ui.videoplayer.player.view.speed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import ctrip.foundation.util.DeviceUtil;

/**
 * The speed menu as a popup over the player: from the bottom, or a panel on the right.
 */
public class VideoPlayerPlaySpeedMenuPopWindow extends PopupWindow {

    private VideoPlayerPlaySpeedMenuPopWindow(View content, int width, int height) {
        // Focusable, so that back or a touch outside the menu closes it. The transparent
        // background lets the player show around the menu.
        super(content, width, height, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * Shows the rates (unparsable ones are left out) with the current one marked; picking one
     * tells the listener and closes the menu. Null when there is no parent to show over.
     */
    public static VideoPlayerPlaySpeedMenuPopWindow showSpeedPopWindow(Context context, View parentView, boolean isOffsetStatusBarInFullScreen,
                                                                       List<String> rateList, float currentSpeed, SpeedMenuStyle style,
                                                                       final OnSpeedItemSelectedListener listener) {
        if (context == null || parentView == null) {
            return null;
        }
        VideoPlayerPlaySpeedMenuView menuView = new VideoPlayerPlaySpeedMenuView(context, style, currentSpeed);
        List<SpeedItem> items = new ArrayList<>();
        if (rateList != null) {
            for (String rate : rateList) {
                // Example: ["0.5", "1.0", "x", "2"] gives three items, because "x" throws and is
                // skipped. A null list gives an empty menu.
                try {
                    items.add(new SpeedItem(Float.parseFloat(rate)));
                } catch (Exception ignored) {
                }
            }
        }
        menuView.setData(items);
        boolean bottom = style == SpeedMenuStyle.BOTTOM_ENTER;
        // From the bottom, the menu is full width and as tall as its content. On the right, it is
        // 243dp wide and full height.
        final VideoPlayerPlaySpeedMenuPopWindow window = new VideoPlayerPlaySpeedMenuPopWindow(menuView,
                bottom ? ViewGroup.LayoutParams.MATCH_PARENT : DeviceUtil.getPixelFromDip(243),
                bottom ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
        // The window is final so that the lambda can dismiss it. A null listener still lets a pick
        // close the menu.
        menuView.setOnSpeedItemSelectedListener(speed -> {
            if (listener != null) {
                listener.onItemSelected(speed);
            }
            window.dismiss();
        });
        // Only the right panel is moved down, by the status bar height, and only when the caller
        // asks for that offset.
        int yOffset = !bottom && isOffsetStatusBarInFullScreen ? DeviceUtil.getStatusBarHeight(context) : 0;
        window.showAtLocation(parentView, bottom ? Gravity.BOTTOM : Gravity.END | Gravity.TOP, 0, yOffset);
        return window;
    }
}
