/*
 * Reads phone details through the platform telephony service and DeviceUtil, falling back to null
 * or "Unknown" when they cannot be read.
 */
package com.ctrip.b.welfare.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

/**
 * 手机相关信息获取
 */
public class PhoneInfoUtil {
    /**
     * 获取当前手机号
     *
     * @return 当前手机号
     */
    public static String getPhoneNumber() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) FoundationContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        if (mTelephonyMgr != null) {
            try {
                // getLine1Number throws SecurityException without the phone-state permission. The
                // catch leaves the result null, and the platform may also return null or an empty
                // number.
                number = mTelephonyMgr.getLine1Number();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return number;
    }

    /**
     * 获取当前手机运营商
     *
     * @return 运营商名称
     */
    public static String getProviderName() {
        String proName = "Unknown";
        try {
            String IMSI = DeviceUtil.getTelePhoneIMSI();
            // The IMSI prefix picks the name. A null IMSI throws inside the try, and the name
            // stays "Unknown".
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                proName = "Mobile";
            } else if (IMSI.startsWith("46001")) {
                proName = "Unicom";
            } else if (IMSI.startsWith("46003")) {
                proName = "Telecom";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proName;
    }

    /**
     * 获取设备ID（IMEI）
     *
     * @return 设备ID
     */
    public static String getDeviceId() {
        return DeviceUtil.getTelePhoneIMEI();
    }
}
