/*
 * Serves mobile config content to JavaScript by category key, both synchronously and through a
 * callback. The callback form runs the sync lookup and passes its result after a success map. An
 * empty key, or a category with no model, yields an empty string rather than null, so JavaScript
 * receives a string in those cases.
 */
package ctrip.android.reactnative.modules;

import android.text.TextUtils;

import com.facebook.fbreact.specs.NativeMobileConfigSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

/**
 * CRN Mobile Config.
 */
@ReactModule(name = NativeMobileConfigModule.NAME)
public class NativeMobileConfigModule extends NativeMobileConfigSpec {
    public static final String NAME = "MobileConfig";

    public NativeMobileConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void getMobileConfig(String key, Callback callback) {
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), getMobileConfigSync(key));
    }

    @Override
    public String getMobileConfigSync(String key) {
        String result = "";
        if (!TextUtils.isEmpty(key)) {
            CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory(key);
            if (model != null) {
                result = model.configContent;
            }
        }
        return result;
    }
}
