/*
 * Exposes the app's install channel ids to JS as module constants: getConstantsV2 reads the
 * ChannelInfo from the context config and copies its three fields into a map.
 */
package ctrip.android.reactnative.modules;

import com.facebook.fbreact.specs.NativeChannelSpec;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.CRNConfig;

/** "Channel": the install channel of the app (source id, alliance id and sid) as the app config gives it. */
@ReactModule(name = NativeChannelModule.NAME)
public class NativeChannelModule extends NativeChannelSpec {
    public static final String NAME = "Channel";

    /** The app's channel ids; empty strings when unknown. */
    public static class ChannelInfo {
        public String sourceId = "";
        public String alianceId = "";
        public String sId = "";
    }

    public NativeChannelModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public WritableMap getConstantsV2() {
        // A missing context config and a config without channel info both give null here, and each
        // key below then gets "" instead, so the map always carries all three keys.
        ChannelInfo channelInfo = CRNConfig.getContextConfig() == null ? null : CRNConfig.getContextConfig().getChannelInfo();
        WritableMap constants = Arguments.createMap();
        constants.putString("sourceId", channelInfo == null ? "" : channelInfo.sourceId);
        constants.putString("alianceId", channelInfo == null ? "" : channelInfo.alianceId);
        constants.putString("sId", channelInfo == null ? "" : channelInfo.sId);
        return constants;
    }
}
