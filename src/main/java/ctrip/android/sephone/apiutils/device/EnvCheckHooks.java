package ctrip.android.sephone.apiutils.device;

import android.content.ContentResolver;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.util.ArrayList;
import java.util.List;

class EnvCheckHooks {
    private EnvCheckHooks() {
    }

    @Proxy("getSensorList")
    @TargetClass("android.hardware.SensorManager")
    static List sensorListHook(SensorManager sensorManager, int type) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.hardware.SensorManager"
                , "getSensorList");
        if (ActionType.listen.equals(actionType)) {
            return sensorManager.getSensorList(type);
        } else {
            return new ArrayList();
        }
    }

    @Proxy("getString")
    @TargetClass("android.provider.Settings$Secure")
    static String settingsStringHook(ContentResolver contentResolver, String name) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.provider.Settings$Secure"
                , "getString");
        if (ActionType.listen.equals(actionType)) {
            return Settings.Secure.getString(contentResolver, name);
        } else if (ActionType.inject.equals(actionType)) {
            if (Settings.Secure.ANDROID_ID.equals(name)) {
                String value = CacheProvider.instance().get("android.provider.Settings$Secure" + ":" + "getString");
                // A null value means a cache miss. The real value is then read, or "" on error,
                // and stored with a lifetime argument of 60, so an empty value is cached too.
                if (value == null) {
                    try {
                        value = Settings.Secure.getString(contentResolver, name);
                    } catch (Exception e) {
                        value = "";
                        Log.e("SettingsHook", e.toString());
                    }
                    CacheProvider.instance().set("android.provider.Settings$Secure" + ":" + "getString", value, 60);
                }
                return value;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

}
