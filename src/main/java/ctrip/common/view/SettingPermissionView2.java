/*
 * A settings row for notifications, built on the same layout and click behaviour as
 * SettingPermissionView. The table holds a single key, "NOTIFY", and any other key leaves the row
 * without text or a click handler. The status comes from
 * NotificationManagerCompat.areNotificationsEnabled rather than a permission check, so the stored
 * key only selects the table entry. The owner calls refreshPermission on each resume so the label
 * follows changes made in system settings.
 */
package ctrip.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import ctrip.common.R;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class SettingPermissionView2 extends RelativeLayout {

    private static final int padding = DeviceInfoUtil.getPixelFromDip(16);
    private final TextView titleTv;
    private final TextView subtitleTv;
    private final TextView statusTv;
    private String mPermission;
    private static Map<String,PermissionInfo> permissions = new HashMap<>();

    static {
        // The only key accepted by setPermission.
        permissions.put("NOTIFY",new PermissionInfo("通知权限", "及时知晓预订信息", ""));
    }


    public SettingPermissionView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.myctrip_setting_permission_view,this,true);
        titleTv = findViewById(R.id.setting_permission_title_tv);
        subtitleTv = findViewById(R.id.setting_permission_subtitle_tv);
        statusTv = findViewById(R.id.setting_permission_status_tv);
        setBackgroundColor(Color.WHITE);
    }

    public void setPermission(String permission){
        this.mPermission = permission;
        PermissionInfo permissionInfo = permissions.get(permission);
        // Any key other than "NOTIFY" returns here, leaving the row blank.
        if (permissionInfo == null)
            return;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UBTLogUtil.logTrace(permissionInfo.logCode,null);
                Context context = getContext();
                // Opens the same app details page as SettingPermissionView.
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                localIntent.addFlags(268435456);
                context.startActivity(localIntent);
            }
        });
        titleTv.setText(permissionInfo.title);
        subtitleTv.setText(permissionInfo.subtitle);
    }

    private static class PermissionInfo {
        private final String title;
        private final String subtitle;
        private final String logCode;

        public PermissionInfo(String title, String subtitle, String logCode) {
            this.title = title;
            this.subtitle = subtitle;
            this.logCode = logCode;
        }
    }

    public void refreshPermission(){
        NotificationManagerCompat manager = NotificationManagerCompat.from(getContext());
        // Reads whether notifications are enabled for the app: enabled shows grey text, and
        // disabled shows the blue prompt.
        if(manager.areNotificationsEnabled()){
            statusTv.setTextColor(Color.parseColor("#999999"));
            statusTv.setText("已开启");
        }else{
            statusTv.setTextColor(Color.parseColor("#0086F6"));
            statusTv.setText("去设置");
        }
    }
}
