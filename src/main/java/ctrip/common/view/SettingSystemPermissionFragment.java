/*
 * A screen listing permission rows: location, storage and camera, each shown by a
 * SettingPermissionView, and notifications, shown by a SettingPermissionView2. onCreateView sets
 * the page code and inflates the layout, and onViewCreated binds each row to its permission key.
 * onResume refreshes every row, so returning from the system settings page shows the current grant
 * state.
 */
package ctrip.common.view;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.basebusiness.ui.text.CtripTitleViewV2;
import ctrip.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统权限设置界面，点击条目跳转到系统应用设置页
 * 当前展示位置信息、存储、相机和通知权限
 */

public class SettingSystemPermissionFragment extends ctrip.common.view.CtripBaseFragment {

    public final static String TAG = "SettingSystemPermissionFragment";
    /**
     * Holds only the runtime-permission rows; the notification row is held separately.
     */
    private List<SettingPermissionView> mPermissionViews = new ArrayList<>();
    private SettingPermissionView2 permissionView2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here rather than through generatePageCode. It is assigned before onResume, so the
        // page is logged under this code.
        PageCode = "myctrip_setconfig_privacy_permission";
        return inflater.inflate(R.layout.myctrip_fragment_setting_system_permission_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CtripTitleViewV2 titleView = (CtripTitleViewV2) view.findViewById(R.id.setting_system_permission_titleview);
        titleView.setLeftIconfontTextColor(Color.BLACK);
        setPermissionById(view, R.id.setting_permission_location, Manifest.permission.ACCESS_FINE_LOCATION);
        setPermissionById(view, R.id.setting_permission_storage, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setPermissionById(view, R.id.setting_permission_camera, Manifest.permission.CAMERA);
        setPermissionById2(view, R.id.setting_permission_notify, "NOTIFY");

    }

    private void setPermissionById(View view,int id,String permission){
        // The view with this id must be a SettingPermissionView, or the cast fails.
        SettingPermissionView permissionView = (SettingPermissionView)view.findViewById(id);
        permissionView.setPermission(permission);
        mPermissionViews.add(permissionView);
    }

    private void setPermissionById2(View view,int id,String permission){
        // Only one notification row is held; a second call would replace it.
        permissionView2 = (SettingPermissionView2)view.findViewById(id);
        permissionView2.setPermission(permission);
    }

    @Override
    public void onResume() {
        // super.onResume runs first and logs the page; the row statuses are refreshed after it.
        super.onResume();
        for (SettingPermissionView permissionView : mPermissionViews) {
            permissionView.refreshPermission();
        }
        // The null check covers a resume before onViewCreated has bound the notification row.
        if (permissionView2 != null) {
            permissionView2.refreshPermission();
        }
    }
}
