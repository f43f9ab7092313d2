package com.lantalio.faceverify.utils;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

/**
 * Device description sent with page traces.
 */
public class DeviceInfoCollector2 {

    public static String getDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.put("osVersion", Build.VERSION.RELEASE);
        json.put("sdkInt", Build.VERSION.SDK_INT);
        if (context != null) {
            json.put("screen", context.getResources().getDisplayMetrics().widthPixels + "x"
                    + context.getResources().getDisplayMetrics().heightPixels);
        }
        return json.toJSONString();
    }
}
