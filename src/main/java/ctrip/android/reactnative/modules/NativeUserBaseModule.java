package ctrip.android.reactnative.modules;

import com.facebook.fbreact.specs.NativeUserSpec;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Base of the "User" module: the pre-render switch that holds login actions until the page is
 * really shown.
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
}
