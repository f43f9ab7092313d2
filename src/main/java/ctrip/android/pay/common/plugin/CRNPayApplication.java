/*
 * Exposes payment and app identity values to React Native JavaScript as the constants of a native
 * module registered as PayApplication. Each value is read from the payment init singleton, the app
 * config and the client ID service at the moment getConstants runs.
 */
package ctrip.android.pay.common.plugin;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.config.AppInfoConfig;

import java.util.HashMap;
import java.util.Map;

public class CRNPayApplication extends ReactContextBaseJavaModule {
    public CRNPayApplication(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        // A new map is built on every call. The keys are the names JavaScript reads, so renaming
        // one breaks any script that reads that constant.
        HashMap<String, Object> constants;
        constants = new HashMap<String, Object>();
        constants.put("appId", CtripPayInit.INSTANCE.getAppId());
        constants.put("version", CtripPayInit.INSTANCE.getINNER_VERSION());
        constants.put("bundleId", AppInfoConfig.getPackageName());
        constants.put("systemCode", AppInfoConfig.getSystemCode());
        constants.put("clientID", ClientID.getClientID());
        constants.put("sourceId", AppInfoConfig.getSourceId());
        return constants;
    }

    @Override
    public String getName() {
        // JavaScript finds the module by this string, so changing it breaks that lookup.
        return "PayApplication";
    }
}
