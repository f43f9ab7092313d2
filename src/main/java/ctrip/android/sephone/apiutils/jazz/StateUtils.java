/*
 * Reads two device states from the current application's system services: whether the SIM card is
 * in a usable state, and whether the battery is charging over USB or AC. Both methods are static,
 * keep no state and query the system on every call.
 */
package ctrip.android.sephone.apiutils.jazz;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import ctrip.android.sephone.api.Instance;

public class StateUtils {

    /**
     * 判断是否有sim卡
     * 通过 TelephonyManager 的 getSimState 获取卡状态，来确认是否有sim卡 (有未知风险)
     *
     * @return true:有排除卡未准备好和没卡的其他状态，false:需要特殊处理（没卡，没准备好）
     */
    public static boolean hasSimCard() {
        // The state is read once; anything other than absent, unknown or not ready counts as
        // having a card, so a card that is waiting for its PIN still returns true.
        int simState = ((TelephonyManager) Instance.getCurrentApplication().getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
        return (simState != TelephonyManager.SIM_STATE_ABSENT) && (simState != TelephonyManager.SIM_STATE_UNKNOWN)
                && (simState != TelephonyManager.SIM_STATE_NOT_READY);
    }

    /**
     * 判断是有电源连接，不通过explicit broadcast来触发
     *
     * @return 1:usb充电，2:AC充电，0:未充电或无法判断
     */
    public static int isCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver for the sticky battery-changed action returns the last battery
        // broadcast without subscribing, so nothing has to be unregistered afterwards.
        Intent batteryStatus = Instance.getCurrentApplication().registerReceiver(null, ifilter);

        // 只有在battery状态为充电中或已充满时才去判断
        boolean validStatus = false;
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        if (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL) {
            validStatus = true;
        }

        // 设备是否处于充电状态
        if (validStatus) {
            // The plug type is only read when the status is charging or full. A USB plug while the
            // status is discharging gives 0, and a plug type that is neither USB nor AC also gives
            // 0.
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;// 是否是usb充电
            boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC ? true : false;// 是AC否充电
            if (usbCharge) {
                return 1;
            } else if (acCharge) {
                return 2;
            } else {
                return 0;
            }
        } else {
            // 其他battery状态，不认为在充电中
            return 0;
        }

    }
}
