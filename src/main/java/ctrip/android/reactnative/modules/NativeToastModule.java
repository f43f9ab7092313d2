/*
 * Shows toasts for JS and keeps at most one toast of its own on screen: each shown toast cancels
 * the previous one, and hide cancels it and forgets it. While pre-rendering, show only stores its
 * config, and setPreRendering(false) replays the stored one. Both methods hold the module's lock,
 * so a stored config is shown once and not lost in between.
 */
package ctrip.android.reactnative.modules;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.facebook.fbreact.specs.NativeToastSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.manager.CRNPluginManager;

/**
 * "Toast": shows {message, duration} ("long" or short) as a system toast. While the page is being
 * pre-rendered the toast is held and shown when pre-rendering ends.
 */
@ReactModule(name = NativeToastModule.NAME)
public class NativeToastModule extends NativeToastSpec {
    public static final String NAME = "Toast";

    private boolean mPreRendering;
    /**
     * Only the latest config is stored; a second show during pre-rendering drops the first.
     */
    private ReadableMap mHeldConfig;
    private Toast mToast;

    public NativeToastModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public synchronized void setPreRendering(boolean preRendering) {
        mPreRendering = preRendering;
        if (!preRendering && mHeldConfig != null) {
            ReadableMap config = mHeldConfig;
            mHeldConfig = null;
            // Runs with the lock still held (it is reentrant). mPreRendering is already false
            // here, so show goes on to display the toast.
            show(config);
        }
    }

    @Override
    public synchronized void show(final ReadableMap config) {
        if (config == null || !config.hasKey("message")) {
            return;
        }
        if (mPreRendering) {
            mHeldConfig = config;
            return;
        }
        final String message = config.getString("message");
        // Short unless "duration" equals "long", ignoring case; for example, "LONG" gives
        // LENGTH_LONG, while "medium" or no key gives LENGTH_SHORT.
        final boolean isLong = config.hasKey("duration") && "long".equalsIgnoreCase(config.getString("duration"));
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                // The application context is used when no activity is current.
                Context context = activity != null ? activity : getReactApplicationContext();
                // mToast is only read and written inside UI-thread runnables, so show and hide do
                // not race on it.
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    @Override
    public void showWithCallback(ReadableMap config, Callback callback) {
        show(config);
        // Success is reported at once, even when the config was stored or ignored.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap());
    }

    @Override
    public void hide(ReadableMap config) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
            }
        });
    }
}
