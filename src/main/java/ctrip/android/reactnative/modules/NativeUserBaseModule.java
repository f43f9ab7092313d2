package ctrip.android.reactnative.modules;

import com.facebook.fbreact.specs.NativeUserSpec;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;

import ctrip.common.hybrid.pluginv2.H5UserPlugin;
import ctrip.crn.utils.ReactNativeJson;

/**
 * Base of the "User" module: the user info map JS gets, and the pre-render switch that holds
 * login actions until the page is really shown.
 */
public abstract class NativeUserBaseModule extends NativeUserSpec {
    /** True while the page is pre-rendered; login actions are held until it is cleared. */
    protected volatile boolean mPreRenderTrigger;

    public NativeUserBaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public void setPreRendering(boolean isPreRendering) {
        mPreRenderTrigger = isPreRendering;
    }

    /** Runs the user actions held while pre-rendering. */
    public void triggerUserOperations() {
        mPreRenderTrigger = false;
    }

    /** The logged-in user as JS sees it; null when nobody is logged in. */
    protected WritableMap getUserInfo() {
        JSONObject userInfo = H5UserPlugin.getUserInfo();
        return userInfo == null ? null : ReactNativeJson.convertJsonToMap(userInfo);
    }
}
