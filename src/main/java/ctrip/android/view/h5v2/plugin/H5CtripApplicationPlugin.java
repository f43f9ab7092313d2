package ctrip.android.view.h5v2.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5v2.util.ThirdAppJumpSchemaUtils;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class H5CtripApplicationPlugin extends H5Plugin {
    public String TAG = "Application_a";

    @JavascriptInterface
    public void openURL(String commandString) {
        H5URLCommand cmd = new H5URLCommand(commandString);
        JSONObject args = cmd.getArgumentsDict();
        // A command without arguments is answered at once with null.
        if (args != null) {
            String url = args.optString("url");
            JSONObject meta = args.optJSONObject("meta");
            openUrlImpl(url, meta, cmd);
        } else {
            callBackToH5(cmd.getCallbackTagName(), null);
        }
    }

    public void openUrlImpl(String url, JSONObject meta, H5URLCommand cmd) {
        // An empty or null url ends here with a null reply, so the routes below can assume a
        // non-empty string.
        if (TextUtils.isEmpty(url)) {
            callBackToH5(cmd.getCallbackTagName(), null);
            return;
        }
        boolean useDefaultBrowser = false;
        String title = "";
        String ijaakey = "";
        // Each meta key keeps its default when absent: false for useDefaultBrowser, "" for title
        // and ijaakey.
        if (meta != null) {
            if (meta.has("useDefaultBrowser")) {
                useDefaultBrowser = meta.optBoolean("useDefaultBrowser", false);
            }
            if (meta.has("title")) {
                title = meta.optString("title", "");
            }
            if (meta.has("ijaakey")) {
                ijaakey = meta.optString("ijaakey", "");
            }
        }
        if (useDefaultBrowser) {
            final ThirdAppJumpSchemaUtils.ThirdAppJumpDataConfig schemaJumpConfig = ThirdAppJumpSchemaUtils.getEffectiveThirdAppJumpConfig();
            // When the jump config enables H5, the intent is not started directly. openThirdApp
            // receives it along with ijaakey and an appName label, and only onPositiveClick starts
            // it.
            if (schemaJumpConfig != null && schemaJumpConfig.enableH5) {
                final Intent intent = new Intent("android.intent.action.VIEW");
                if (url.startsWith("file://")) {
                    intent.setData(FileUtil.getFileUri(new File(Uri.parse(url).getPath())));
                } else {
                    intent.setData(Uri.parse(url));
                }
                Map<String, String> map = new HashMap<>();
                map.put("ijaakey", ijaakey);
                // Any url starting with "http", https included, gets the browser label; every
                // other scheme gets the other-app label.
                map.put("appName", url.startsWith("http") ? "浏览器" : "其它应用");

                FoundationLibConfig.getBaseInfoProvider().openThirdApp(parentActivity, intent, map, new FoundationLibConfig.DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                        if (parentActivity != null) {
                            try {
                                parentActivity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
            } else {
                // Without that config the intent starts at once; if no app can handle it, the
                // ActivityNotFoundException is caught and printed.
                Intent intent = null;
                if (url.startsWith("file://")) {
                    intent = new Intent("android.intent.action.VIEW", FileUtil.getFileUri(new File(Uri.parse(url).getPath())));
                } else {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                }
                if (parentActivity != null) {
                    try {
                        parentActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (openUbtProcessUrl() && url.startsWith("ctrip-ubt://")) {
                UBTMobileAgent.getInstance().processURL(url);
            } else {
                CTRouter.openUri(parentActivity, url, title);
            }
        }
        // The reply is sent once the confirmation dialog is requested, before the user picks a
        // button, so its null result does not show whether anything opened.
        callBackToH5(cmd.getCallbackTagName(), null);
    }

    private boolean openUbtProcessUrl() {
        // h5Enable in the UBTDevProcessUrlConfig category decides; a missing model, JSON object or
        // key gives true.
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("UBTDevProcessUrlConfig");
        boolean ret = true;
        if (model != null) {
            JSONObject json = model.configJSON();
            if (json != null) {
                ret = json.optBoolean("h5Enable", true);
            }
        }
        return ret;
    }
}
