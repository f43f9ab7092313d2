package ctrip.android.reactnative;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;

/** A business TurboModule registered with {@link CRNProvider}; every new host gets one of each. */
public interface CRNTurboModule {
    NativeModule getModule(ReactApplicationContext reactContext);

    ReactModuleInfo getReactModuleInfo();

    String getName();
}
