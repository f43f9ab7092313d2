/*
 * Keeps two maps of category to model: fetched configs, filled lazily from the saved list and
 * replaced by each fetch, and scanned configs that live only in memory and win on every lookup.
 * Callers that ask before the first fetch has ended are queued in waiting. finish, run when
 * sendGetMobileConfigs succeeds or fails, marks the manager ready and answers each queued caller
 * from whatever is known then.
 */
package ctrip.android.service.mobileconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.LogUtil;

/**
 * Remote switches of the app ("mobile configs"): per category a JSON text fetched from the gateway
 * (18088/getAppConfig.json), kept in memory and in SharedPreferences so the last set is known at
 * the next start. Configs scanned from a QR code (debug) take precedence.
 */
public class CtripMobileConfigManager {
    public static final String MOBILE_CONFIG_PATH = "18088/getAppConfig.json";
    private static final String SP_NAME = "CtripMobileConfig";
    private static final String SP_KEY = "configList";

    /**
     * Keyed by category and written only through putAll.
     */
    private static final Map<String, CtripMobileConfigModel> configs = new ConcurrentHashMap<>();
    /**
     * Never saved, so scanned configs are lost at restart.
     */
    private static final Map<String, CtripMobileConfigModel> qrCodeConfigs = new ConcurrentHashMap<>();
    /**
     * Each entry is {category, callback}; this list and ready are guarded by the waiting monitor.
     */
    private static final List<Object[]> waiting = new ArrayList<>();
    /**
     * Stays false while no context exists, so an early lookup retries the disk load later.
     */
    private static volatile boolean loadedFromDisk;
    /**
     * Set once the first fetch ends, whether or not it succeeded, and never reset.
     */
    private static volatile boolean ready;

    public static class CtripMobileConfigModel implements Serializable {
        public String configCategory;
        public String configContent;
        /** the A/B version the config was served under */
        public String configAbCode;
        /** the content as JSON once parseToJsonObject ran */
        public transient org.json.JSONObject jsonObjContent;

        public CtripMobileConfigModel() {
        }

        public CtripMobileConfigModel(String configCategory, String configContent) {
            this.configCategory = configCategory;
            this.configContent = configContent;
        }

        /** fills jsonObjContent from the content */
        public void parseToJsonObject() {
            jsonObjContent = configJSON();
        }

        public org.json.JSONObject contentToJsonObject() {
            // Parses anew on each call and leaves jsonObjContent untouched.
            return configJSON();
        }

        /** the content as JSON, null when it is empty or not JSON */
        public org.json.JSONObject configJSON() {
            if (TextUtils.isEmpty(configContent)) return null;
            try {
                return new org.json.JSONObject(configContent);
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /** told whether the fetch of all configs succeeded */
    public interface CtripMobileConfigCallBack {
        void mobileConfigCallback(boolean isSuccess);
    }

    /** given the model of one category (null if none) once configs are there */
    public interface AsyncCtripMobileConfigCallBack {
        void getCtripMobileConfigModel(CtripMobileConfigModel model);
    }

    private static SharedPreferences sp() {
        Context ctx = FoundationContextHolder.getContext();
        return ctx == null ? null : ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void loadFromDiskIfNeed() {
        if (loadedFromDisk) return;
        SharedPreferences sp = sp();
        if (sp == null) return;
        // The flag is set before parsing, so a saved list that fails to parse is not read again.
        loadedFromDisk = true;
        putAll(sp.getString(SP_KEY, ""), false);
    }

    /**
     * Reads a JSON array of {configCategory, configContent}; items without a category are skipped,
     * a later duplicate category replaces an earlier one, and configAbCode is not filled.
     */
    private static void putAll(String listJson, boolean replace) {
        if (TextUtils.isEmpty(listJson)) return;
        try {
            JSONArray list = JSONArray.parseArray(listJson);
            Map<String, CtripMobileConfigModel> fresh = new java.util.HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                String category = item.getString("configCategory");
                if (!TextUtils.isEmpty(category)) {
                    fresh.put(category, new CtripMobileConfigModel(category, item.getString("configContent")));
                }
            }
            // With replace, categories missing from the new list are dropped: held {a, b} and
            // fetched [b, c] give {b, c}. The disk load passes false, so it removes nothing.
            if (replace) configs.keySet().retainAll(fresh.keySet());
            configs.putAll(fresh);
        } catch (Exception e) {
            // A parse failure leaves configs unchanged, since the maps are written only after the
            // whole list was read.
            LogUtil.e("CtripMobileConfigManager", "bad config list", e);
        }
    }

    public static CtripMobileConfigModel getMobileConfigModelByCategory(String category) {
        if (category == null) return null;
        CtripMobileConfigModel qr = qrCodeConfigs.get(category);
        if (qr != null) return qr;
        loadFromDiskIfNeed();
        return configs.get(category);
    }

    public static void getMobileConfigModelByCategoryWhenReady(String category, AsyncCtripMobileConfigCallBack callBack) {
        getMobileConfigModelByCategoryWhenReady(category, callBack, false);
    }

    /** answers at once when configs were fetched (or, with useCache, when a saved set exists) */
    public static void getMobileConfigModelByCategoryWhenReady(String category, AsyncCtripMobileConfigCallBack callBack, boolean useCache) {
        if (callBack == null) return;
        loadFromDiskIfNeed();
        synchronized (waiting) {
            // The caller waits unless a fetch has ended, or useCache is set and some config is
            // already known, for example from the list saved at the last start.
            if (!ready && !(useCache && !configs.isEmpty())) {
                waiting.add(new Object[]{category, callBack});
                return;
            }
        }
        // Runs outside the lock, on the caller's thread.
        callBack.getCtripMobileConfigModel(getMobileConfigModelByCategory(category));
    }

    /** fetches all configs of this app version from the gateway */
    public static void sendGetMobileConfigs(final CtripMobileConfigCallBack callBack) {
        JSONObject body = new JSONObject();
        body.put("appId", AppInfoConfig.getAppId());
        body.put("appVersion", AppInfoConfig.getAppInnerVersionCode());
        body.put("platform", "Android");
        CTHTTPRequest<JSONObject> request = CTHTTPRequest.buildHTTPRequestForJson(MOBILE_CONFIG_PATH, body);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<JSONObject>() {
            @Override
            public void onResponse(CTHTTPResponse<JSONObject> response) {
                // A reply without configList keeps both memory and the saved list as they were,
                // and reports failure.
                JSONArray list = response.responseBean == null ? null : response.responseBean.getJSONArray("configList");
                if (list != null) {
                    // Memory is replaced before the same list text is saved, so the disk load at
                    // the next start sees this fetch.
                    putAll(list.toJSONString(), true);
                    SharedPreferences sp = sp();
                    if (sp != null) sp.edit().putString(SP_KEY, list.toJSONString()).apply();
                }
                finish(callBack, list != null);
            }

            @Override
            public void onError(CTHTTPError error) {
                finish(callBack, false);
            }
        });
    }

    private static void finish(CtripMobileConfigCallBack callBack, boolean success) {
        List<Object[]> pending;
        synchronized (waiting) {
            ready = true;
            // Copying and clearing under the lock lets the callbacks run outside it, where they
            // may call back into this class.
            pending = new ArrayList<>(waiting);
            waiting.clear();
        }
        // Queued callers are answered even after a failed fetch, from saved or scanned configs, or
        // with null.
        for (Object[] item : pending) {
            ((AsyncCtripMobileConfigCallBack) item[1]).getCtripMobileConfigModel(getMobileConfigModelByCategory((String) item[0]));
        }
        // The fetch's own callback runs after all queued ones.
        if (callBack != null) callBack.mobileConfigCallback(success);
    }

    /** sets a config scanned from a debug QR code; empty content removes it */
    public static void addQRCodeScanMobileConfigModel(String category, String content) {
        if (category == null) return;
        if (TextUtils.isEmpty(content)) {
            qrCodeConfigs.remove(category);
        } else {
            qrCodeConfigs.put(category, new CtripMobileConfigModel(category, content));
        }
    }

    /** every known config, scanned ones replacing fetched ones of the same category */
    public static List<CtripMobileConfigModel> getMobileConfigListMixLocal() {
        loadFromDiskIfNeed();
        // The TreeMap orders the list by category, and scanned configs overwrite fetched ones of
        // the same category.
        Map<String, CtripMobileConfigModel> all = new java.util.TreeMap<>(configs);
        all.putAll(qrCodeConfigs);
        return new ArrayList<>(all.values());
    }
}
