/*
 * Looks for signs of a faked location. isFromMockProvider walks every provider, gets its last
 * known fix through the privacy-checked wrappers, and flags the device as soon as one fix says it
 * came from a mock provider. getFakeLocationAppInfo reads one global settings value and maps a
 * failed or empty read to fixed markers.
 */
package ctrip.android.sephone.apiutils.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class FakeLocation {

    /**
     * 判断是否来自模拟地址提供者
     * 通过方法：LocationManager.getAllProviders() 和 LocationManager.getLastKnownLocation() 方法进行判断location是否是Mock提供的
     *
     * @param context
     * @return 0，未检测到模拟位置或没有定位权限，1、有位置来自模拟提供者
     */
    public static int isFromMockProvider(Context context) {
        int isFake = 0;
        // Both fine and coarse permission must be granted. If either is missing, no location call
        // is made and 0 is returned.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // If the privacy check blocks the call, the list is empty, the loop never runs and the
            // result stays 0.
            List<String> providers = FakeLocation$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_location_LocationManagerHook_getAllProviders(locationManager);
            Location location;
            for (String provider : providers) {
                location = FakeLocation$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_location_LocationManagerHook_getLastKnownLocation(locationManager, provider);
                if (location != null && location.isFromMockProvider()) {
                    isFake = 1;
                    // One mock fix is enough, so the loop stops at the first one and returns 1.
                    break;
                }
            }
        }
        return isFake;
    }


    /**
     * 获取模拟地址软件的辅助信息
     *
     * @param context
     * @return ：| getString 发生异常， eull   | 为空， null   |其他，根据返回的结果是什么在打出来
     */
    public static String getFakeLocationAppInfo(Context context) {
        // "eull" survives only when getString throws. A null or empty read becomes "null", so the
        // caller can tell a read failure from a missing value.
        String appInfo = "eull";

        try {
            appInfo = Settings.Global.getString(context.getContentResolver(), "fl.xposed.status");
        } catch (Exception e) {

        }
        if (appInfo == null || appInfo.equals("")) {
            appInfo = "null";
        }
        return appInfo;
    }

}
