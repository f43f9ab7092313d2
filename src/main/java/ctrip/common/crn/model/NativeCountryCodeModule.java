/*
 * Registers a React Native module named "CountryCode"; its selectCountryCode takes a parameter map
 * and a callback, uses neither, and never invokes the callback.
 */
package ctrip.common.crn.model;

import com.facebook.fbreact.specs.NativeCountryCodeSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = NativeCountryCodeModule.NAME)
public class NativeCountryCodeModule extends NativeCountryCodeSpec {
    public static final String NAME = "CountryCode";

    public NativeCountryCodeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void selectCountryCode(ReadableMap jsonParamMap, final Callback mCtripCallback) {

    }


}
