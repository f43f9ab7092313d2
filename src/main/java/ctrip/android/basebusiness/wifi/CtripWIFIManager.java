/*
 * Reports the Wi-Fi networks the system last scanned as JSON text, and joins a network by SSID
 * with an optional password. There is one shared instance, and it holds no state. Both methods get
 * the WifiManager from the application context, or from the application in FoundationContextHolder
 * when there is no context. Both answer through WIFIManagerCallback on the calling thread before
 * they return: scanWifi passes an error code and a JSON array, and connectWifi passes a status and
 * a note.
 */
package ctrip.android.basebusiness.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import ctrip.foundation.FoundationContextHolder;

/**
 * Lists the Wi-Fi networks in reach and joins one. Scan results come as a JSON array of
 * {ssid, bssid, level}; an empty error code means the scan worked.
 */
public class CtripWIFIManager {

    public interface WIFIManagerCallback {
        void onScanResult(String errorCode, String responseJSON);

        void onConnectedResult(int status, String note);
    }

    private static final CtripWIFIManager sInstance = new CtripWIFIManager();

    public static CtripWIFIManager getInstance() {
        return sInstance;
    }

    private static WifiManager wifiManager(Context context) {
        // Even when an activity is passed, only its application context is used to look up the
        // service.
        Context app = context != null ? context.getApplicationContext() : FoundationContextHolder.getApplication();
        return app == null ? null : (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    public void scanWifi(Activity activity, WIFIManagerCallback callback) {
        WifiManager manager = wifiManager(activity);
        if (manager == null || !manager.isWifiEnabled()) {
            // The callback is called without a null check, so it must not be null. A missing
            // manager and disabled Wi-Fi both report "wifi_disabled" with an empty array.
            callback.onScanResult("wifi_disabled", "[]");
            return;
        }
        JSONArray networks = new JSONArray();
        // getScanResults returns the results of the last scan and starts no new one, so an empty
        // or stale list still reports success as "" with "[]".
        List<ScanResult> results = manager.getScanResults();
        try {
            for (int i = 0; results != null && i < results.size(); i++) {
                ScanResult result = results.get(i);
                // Each entry has the form {"ssid":..., "bssid":..., "level":...}, where level is
                // the signal strength in dBm as ScanResult gives it.
                networks.put(new JSONObject().put("ssid", result.SSID).put("bssid", result.BSSID).put("level", result.level));
            }
        } catch (JSONException ignored) {
            // names are never null
        }
        callback.onScanResult("", networks.toString());
    }

    /** Joins the network; status 0 when joined or already on it, 1 when it could not be joined. */
    @SuppressWarnings("deprecation")
    public void connectWifi(WiFiInfo info, WIFIManagerCallback callback) {
        WifiManager manager = wifiManager(null);
        if (info == null || TextUtils.isEmpty(info.ssid) || manager == null || !manager.isWifiEnabled()) {
            callback.onConnectedResult(1, "wifi unavailable or no ssid");
            return;
        }
        WifiInfo current = manager.getConnectionInfo();
        // WifiInfo.getSSID returns the name in double quotes when it decodes as UTF-8, so the
        // requested ssid is quoted before comparing. Hotel is compared as "\"Hotel\"".
        if (current != null && ("\"" + info.ssid + "\"").equals(current.getSSID())) {
            callback.onConnectedResult(0, "connected");
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + info.ssid + "\"";
        if (TextUtils.isEmpty(info.password)) {
            // With no password, the network is added as open, with no key management. Otherwise
            // the password is quoted, which WifiConfiguration reads as a WPA passphrase rather
            // than a hex key.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + info.password + "\"";
        }
        int networkId = manager.addNetwork(config);
        // addNetwork returns -1 on failure. enableNetwork(id, true) asks the system to connect to
        // this network and disable the others. Status 0 therefore means the request was accepted,
        // not that the link is up.
        boolean joined = networkId != -1 && manager.enableNetwork(networkId, true);
        callback.onConnectedResult(joined ? 0 : 1, joined ? "connected" : "connect failed");
    }
}
