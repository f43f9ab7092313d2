/*
 * Lets JavaScript switch screenshot feedback on or off for the activity currently in front. The
 * call only takes effect when that activity is a CtripBaseActivity and the options carry a boolean
 * "disable". Otherwise the callback gets a failure map with code -1 and a short reason. Every call
 * is then logged as a dev trace with its options.
 */
package ctrip.android.reactnative.modules;

import android.app.Activity;

import com.facebook.fbreact.specs.NativeScreenshotFeedbackSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Collections;

/**
 * Description of 截屏反馈插件
 *
 */
@ReactModule(name = NativeScreenshotFeedbackModule.NAME)
public class NativeScreenshotFeedbackModule extends NativeScreenshotFeedbackSpec {

    public static final String NAME = "ScreenshotFeedback";

    public NativeScreenshotFeedbackModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void disableScreenshotFeedback(ReadableMap options, Callback callback) {
        // getCurrentActivity can return null when no activity is attached; null fails the
        // instanceof test, so that case reports "notBaseActivity".
        Activity activity = getCurrentActivity();
        if (activity instanceof CtripBaseActivity) {
            // Checking the type before getBoolean means a missing key and a non-boolean value such
            // as the string "true" both end in "noParam" rather than an exception.
            if (options != null && options.hasKey("disable") && options.getType("disable") == ReadableType.Boolean) {
                boolean disable = options.getBoolean("disable");
                ((CtripBaseActivity) activity).setDisableScreenshotFeedback(disable);
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap());
            } else {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "noParam"));
            }
        } else {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "notBaseActivity"));
        }

        // The trace is written after the callback on all three paths, failures included; null
        // options are logged as an empty map.
        UBTLogUtil.logDevTrace("o_ScreenshotFeedback_plugin",
                options == null ? Collections.emptyMap() : options.toHashMap());
    }

}
