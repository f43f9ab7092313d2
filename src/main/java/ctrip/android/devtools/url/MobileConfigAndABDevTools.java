package ctrip.android.devtools.url;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Dev-tool links for A/B tests and mobile configs (type "ab" or "mobileconfig"): report what this
 * device uses for a key to the config platform, or apply the value the platform holds for it.
 */
public class MobileConfigAndABDevTools {
    static final String TYPE_AB = "ab";

    /**
     * POSTs {clientId, type, key, value} to url, value being the device's A/B result or mobile
     * config for key.
     */
    public static void doABMobileConfigReport(String url, String key, String type) {
        if (TextUtils.isEmpty(key)) {
            toast("key is empty");
            return;
        }
        JSONObject body = new JSONObject();
        body.put("clientId", ClientID.getClientID());
        body.put("type", type);
        body.put("key", key);
        body.put("value", localValue(key, type));
        CtripHTTPClientV2.getInstance().asyncPost(url, body.toJSONString(), new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure failure) {
                toast("上报失败: " + key);
            }

            @Override
            public void onResponse(CtripHttpResponse response) throws IOException {
                toast("上报成功: " + key);
            }
        });
    }

    /**
     * GETs url and applies its answer: for "ab" the expVersion (or data.expVersion) is kept as the
     * local version of experiment key; otherwise the configContent (or the whole body) becomes the
     * local mobile config of category key.
     */
    public static void doSetABMobileConfig(String url, String key, String type) {
        if (TextUtils.isEmpty(key)) {
            toast("key is empty");
            return;
        }
        CtripHTTPClientV2.getInstance().asyncGetWithTimeout(url, null, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure failure) {
                toast("配置失败: " + key);
            }

            @Override
            public void onResponse(CtripHttpResponse response) throws IOException {
                String text = new String(response.getResponse().body().bytes());
                toast(applyConfig(key, type, text) ? "配置成功: " + key : "配置失败: " + key);
            }
        }, 15 * 1000);
    }

    static String localValue(String key, String type) {
        if (TYPE_AB.equalsIgnoreCase(type)) {
            CtripABTestingManager.CtripABTestResultModel model =
                    CtripABTestingManager.getInstance().getABTestResultModelByExpCode(key, null);
            return model == null ? "" : JSON.toJSONString(model);
        }
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory(key);
        return model == null || model.configContent == null ? "" : model.configContent;
    }

    static boolean applyConfig(String key, String type, String text) {
        JSONObject json;
        try {
            json = JSON.parseObject(text);
        } catch (Exception e) {
            json = null;
        }
        if (TYPE_AB.equalsIgnoreCase(type)) {
            if (json == null) {
                return false;
            }
            JSONObject data = json.getJSONObject("data");
            String version = data != null ? data.getString("expVersion") : json.getString("expVersion");
            if (TextUtils.isEmpty(version)) {
                return false;
            }
            CtripABTestingManager.CtripABTestResultModel model = new CtripABTestingManager.CtripABTestResultModel();
            model.expCode = key;
            model.expVersion = version;
            model.state = true;
            CtripABTestingManager.getInstance().addKeepAbTestItem(model);
            return true;
        }
        String content = json != null && json.containsKey("configContent") ? json.getString("configContent") : text;
        CtripMobileConfigManager.addQRCodeScanMobileConfigModel(key, content);
        return true;
    }

    private static void toast(final String text) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToast(text);
            }
        });
    }
}
