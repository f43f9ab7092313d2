package ctrip.business;

import com.alibaba.fastjson.JSONObject;

import ctrip.foundation.util.DeviceUtil;

/** Answers a script's app check with the device's rooted and emulator state as JSON. */
public class AppCheckHandle {
    private static final AppCheckHandle INSTANCE = new AppCheckHandle();

    public static AppCheckHandle getInstance() {
        return INSTANCE;
    }

    public String handle(String args) {
        JSONObject result = new JSONObject();
        result.put("args", args);
        result.put("isRoot", DeviceUtil.isRoot());
        result.put("isEmulator", DeviceUtil.isEmulator());
        return result.toJSONString();
    }
}
