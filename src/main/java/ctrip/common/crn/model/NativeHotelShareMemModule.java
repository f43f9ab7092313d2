/*
 * Serves the React Native module name "HotelShareMem" through getName; getShareMemDataSync returns
 * "" for every key, and getShareMemData never calls its callback.
 */
package ctrip.common.crn.model;

import com.facebook.fbreact.specs.NativeHotelShareMemSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

public class NativeHotelShareMemModule extends NativeHotelShareMemSpec {
    public static final String NAME = "HotelShareMem";
    public NativeHotelShareMemModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getShareMemDataSync(String key) {
        return "";
    }

    @Override
    public void getShareMemData(String key, Callback callback) {
    }
}
