/*
 * Shows the emoticon input panel over the current page and forwards each send to the JS callback.
 * The one open dialog is held in a field, so a new show or a release first dismisses it. Both show
 * and release change that field on the UI thread, which keeps dismiss, rebuild and show in order.
 * The panel needs a ComponentActivity; any other page, or none, gets a failure reply at once.
 */
package ctrip.business.plugin.crn.module;

import android.app.Activity;

import androidx.activity.ComponentActivity;

import com.facebook.fbreact.specs.NativeInputPannelSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import org.json.JSONObject;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.base.ui.emoticonkeyboard.input.CTInputPannelDialog;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * The CRN "InputPannel" module: shows the emoticon input panel (business type, page, hint and
 * text from the params) and answers each send with the panel's result ({"inputInfo": ...});
 * release closes it.
 */
@ReactModule(name = "InputPannel")
public class NativeInputPannelModule extends NativeInputPannelSpec {
    /**
     * Only changed on the UI thread. It is null when no panel is open.
     */
    private CTInputPannelDialog dialog;

    public NativeInputPannelModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void showInputPannel(final ReadableMap params, final Callback callback) {
        final Activity activity = getCurrentActivity();
        // instanceof is false for null, so a missing activity also takes this failure branch.
        if (!(activity instanceof ComponentActivity)) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("showInputPannel", "no page to show the panel on"));
            return;
        }
        ThreadUtils.runOnUiThread(() -> {
            // Dismisses any panel left from an earlier call, so at most one is open.
            releaseDialog();
            dialog = CTInputPannelDialog.newConfig((ComponentActivity) activity)
                    .bizType(getString(params, "bizType"))
                    .pageId(getString(params, "pageId"))
                    .build();
            String hint = getString(params, "placeholder");
            if (hint != null) {
                dialog.setInputHint(hint);
            }
            String text = getString(params, "text");
            if (text != null) {
                dialog.setInputText(text);
            }
            // The listener stays for the dialog's life, so the same JS callback is invoked again
            // on each send.
            dialog.setOnSendClickListener(result -> {
                JSONObject answer = new JSONObject();
                try {
                    // The panel's result is serialized with JsonUtils and reparsed so it nests as
                    // a JSON object. If that fails, the reply carries an empty object.
                    answer.put("inputInfo", new JSONObject(JsonUtils.toJson(result)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("showInputPannel"), ReactNativeJson.convertJsonToMap(answer));
                return true;
            });
            dialog.show();
        });
    }

    @Override
    public void releaseInputPannel(ReadableMap type) {
        // The map argument is not read; release only dismisses and clears the current panel.
        ThreadUtils.runOnUiThread(this::releaseDialog);
    }

    private void releaseDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private static String getString(ReadableMap params, String key) {
        // A missing map or key yields null, which the callers treat as not set.
        return params != null && params.hasKey(key) ? params.getString(key) : null;
    }
}
