/*
 * A settings row showing one runtime permission with a title, a subtitle and a status label.
 * setPermission looks the permission up in a static table, fills the title and subtitle, and makes
 * a tap log a trace and open this app's system details page. refreshPermission asks the system
 * whether the permission is granted and updates the status label. The owner calls it after binding
 * and again on each resume, so the label matches any change made in system settings.
 */
package ctrip.common.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ctrip.common.R;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class SettingPermissionView extends RelativeLayout {

    /**
     * Computed once when the class loads and applied to all four sides of every instance.
     */
    private static final int padding = DeviceInfoUtil.getPixelFromDip(16);
    private final TextView titleTv;
    private final TextView subtitleTv;
    private final TextView statusTv;
    private String mPermission;
    /**
     * Keyed by manifest permission string. Each entry holds the row title, the subtitle and the
     * UBT trace code sent on tap.
     */
    private static Map<String,PermissionInfo> permissions = new HashMap<>();

    static {
        permissions.put(Manifest.permission.READ_PHONE_STATE,new PermissionInfo("读取手机/电话状态权限", "信息推送、保障账户和交易安全、排障及广告功能", "c_bbz_phonesetting"));
        permissions.put(Manifest.permission.ACCESS_FINE_LOCATION,new PermissionInfo("位置信息权限", "推荐附近优质的旅游资源", "c_bbz_locationsetting"));
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,new PermissionInfo("存储权限", "读取和写入设备内存和SD卡", "c_bbz_storagesetting"));
        permissions.put(Manifest.permission.CAMERA,new PermissionInfo("相机权限", "拍摄照片、录制视频、扫码", "c_bbz_camerasetting"));
        permissions.put(Manifest.permission.RECORD_AUDIO,new PermissionInfo("麦克风权限","录制音频及发送语音","c_bbz_microphonesetting"));
        permissions.put(Manifest.permission.WRITE_CALENDAR,new PermissionInfo("日历权限", "出行日历提醒", "c_bbz_calendarsetting"));
        permissions.put(Manifest.permission.CALL_PHONE,new PermissionInfo("拨打电话", "直接拨打电话、方便联系客服", "c_bbz_callsetting"));
    }


    public SettingPermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(padding, padding, padding, padding);
        // The shared row layout is attached to this view, and the three text views are then looked
        // up inside it.
        LayoutInflater.from(context).inflate(R.layout.myctrip_setting_permission_view,this,true);
        titleTv = findViewById(R.id.setting_permission_title_tv);
        subtitleTv = findViewById(R.id.setting_permission_subtitle_tv);
        statusTv = findViewById(R.id.setting_permission_status_tv);
        setBackgroundColor(Color.WHITE);
    }

    public void setPermission(String permission){
        // Stored before the lookup, so refreshPermission checks the given permission even when it
        // has no table entry.
        this.mPermission = permission;
        PermissionInfo permissionInfo = permissions.get(permission);
        // A permission missing from the table leaves the texts unset and adds no click handler.
        if (permissionInfo == null)
            return;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UBTLogUtil.logTrace(permissionInfo.logCode,null);
                Context context = getContext();
                // The target is this app's own details page, addressed as a "package:" URI built
                // from the context's package name.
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
        // A granted permission shows the enabled text in grey; anything else shows the settings
        // prompt in blue.
        if(ContextCompat.checkSelfPermission(getContext(),mPermission) == PackageManager.PERMISSION_GRANTED){
            statusTv.setTextColor(Color.parseColor("#999999"));
            statusTv.setText("已开启");
        }else{
            statusTv.setTextColor(Color.parseColor("#0086F6"));
            statusTv.setText("去设置");
        }
    }
}
