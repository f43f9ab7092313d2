/*
 * Supplies the call kit with a notification-permission banner and forwards resume events to it.
 * getNotificationView inflates the banner hidden, full width and 36dp tall, tagged with the page
 * id, while onResume passes the event on only when the view is a NotificationView.
 */
package ctrip.android.call.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ctrip.android.call.R;
import ctrip.base.ui.notification.NotificationView;
import ctrip.voip.callkit.plugin.INotificationViewHelper;
import ctrip.voip.uikit.util.DeviceInfoUtil;

public class NotificationViewHelper implements INotificationViewHelper {
    @Override
    public View getNotificationView(Context context, String pageId) {
        NotificationView view = (NotificationView) LayoutInflater.from(context).inflate(R.layout.call_notification_permission_view, null);
        view.setOpenButtonText(context.getString(R.string.call_notification_permission_open_button));
        view.setTitleText(context.getString(R.string.call_notificaiton_permission_description));
        // The 36dp height is converted to pixels with the current display metrics.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfoUtil.getPixelFromDip(context.getResources().getDisplayMetrics(), 36.0F));
        view.setLayoutParams(params);
        view.setPageId(pageId);
        // Created hidden, and nothing in this class makes it visible.
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume(View notificationView) {
        // Views of any other type are ignored.
        if (notificationView instanceof NotificationView) {
            ((NotificationView) notificationView).onResume();
        }
    }

    @Override
    public void onPause(View notificationView) {

    }
}
