/*
 * Registers the "LocationGuide" JS module on top of NativeLocationGuideSpec. getName returns NAME,
 * and the module has open and close entry points that each take a params map and a callback.
 */
package ctrip.common.crn.model;

import com.facebook.fbreact.specs.NativeLocationGuideSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.foundation.ProguardKeep;

/**
 * [定位引导模块插件]
 **/
@ReactModule(name = NativeLocationGuideModule.NAME)
public class NativeLocationGuideModule extends NativeLocationGuideSpec {

    public static final String NAME = "LocationGuide";

    public NativeLocationGuideModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }


    /**
     * Holds the location guide parameters, namely a bottom margin, a text, a biztype and a pageid.
     */
    @ProguardKeep
    public static class LocationGuideParams {
        public float marginBottom;
        public String text;
        public String biztype;
        public String pageid;
    }


    /**
     * 打开定位引导
     */
    @Override
    public void openLocationGuide(ReadableMap params, Callback callback) {

    }

    /**
     * 关闭定位引导
     */
    @Override
    public void closeLocationGuide(ReadableMap params, Callback callback) {

    }
}
