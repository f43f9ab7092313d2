/*
 * Holds request constants and server endpoints for login, and resolves the client ID and device
 * identifiers sent with requests. The client ID is read from the session cache, then from shared
 * preferences, then a fixed default. saveClientID writes a new ID to both stores so later reads
 * hit the cache. Device identifiers come from the telephony and Wi-Fi services through
 * CTLoginConfigHook, so each may be empty when the privacy check withholds it.
 */
package ctrip.android.login.config;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import ctrip.android.login.CTLoginSharePrefs;
import ctrip.android.login.businessBean.cachebean.LoginSessionCache;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

public class CTLoginConfig {

    // ##############################请求类################

    public static String SOURCEID = "8892";

    public static final String SYSTEMCODE = "32";

    public static final String APPVERSION = "618.000";

    public static final boolean IS_CHECK_NETWORK = false;

    public static final String LANGUAGE = "01";

    public static final String OPTION_IS_AUTO_LOGIN = "IS_AUTO_LOGIN";
    public static final String OPTION_USER_ID = "USER_ID";
    public static final String OPTION_USER_PWD = "USER_PWD";
    public static final String OPTION_USERMODEL_CACHE = "OPTION_USERMODEL_CACHE";

    public static String MAIN_IP_DEV = "10.2.24.24";
    public static final String MAIN_IP_SPECIAL_PRODUCT = "203.0.113.66";
    public static int shortHotPort = 995;
    public static final int MAIN_PORT_SPECIAL_PRODUCT = 443;
    public static final String MAIN_PRODUCT_IP = "203.0.113.65";
    public static int MAIN_PRODUCT_PORT = 443;
    public static int longConnectPort = 443;
    public static int MAIN_PORT_DEV = 443;

    public static final String SERVER_IP_DNS = "mobileap.example";

    public static final String __defaultClientID = "00000000000000000000";

    public static final String LOGIN_STATUS_FLAG = "LOGIN_STATUS_FLAG";
    public static final String OPTION_CLIENT_ID = "CLIENT_ID";
    public static final String OPTTON_CLIENT_ID_CREATE = "CLIENT_ID_CREATE";

    /**
     * Expects a non-empty ID of at least ten characters, since a shorter one makes substring
     * throw; the result is true unless the tenth character is '0'.
     */
    public static boolean isNewVersionClientID(String clientID) {
        if (StringUtil.emptyOrNull(clientID)) {
            return false;
        }
        //如果旧版本ID
        return !clientID.substring(9, 10).equals("0");
    }

    /**
     * Prefers the device ID from the telephony service and falls back to the colon-free MAC
     * address only when that service is unavailable; either may come back empty.
     */
    public static String creatClientIDFromClient() {
        //获取系统管理的telephone对像
        TelephonyManager tm = (TelephonyManager) FoundationContextHolder.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            //获取唯一id
            String deviceId = CTLoginConfigHook.getDeviceIdHook(tm);
            return deviceId;
        } else {
            String macaddress = getWifiInfo();
            return macaddress;
        }
    }

    /**
     * Accepts only IDs of 20 or more characters and writes nothing when the stored preference
     * already equals the ID, so repeated saves of the same value are skipped.
     */
    public static void saveClientID(String clientID) {
        //客户端生成的客户编号
        if (!StringUtil.emptyOrNull(clientID) && clientID.length() >= 20) {
            if (!CTLoginSharePrefs.getInstance(FoundationContextHolder.getApplication()).getClientID().equals(clientID)) {
                LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).put(OPTION_CLIENT_ID, clientID);
                CTLoginSharePrefs.getInstance(FoundationContextHolder.getApplication()).setClientID(clientID);
            }
        }
    }

    /**
     * Caching the preference value here means later calls skip shared preferences until the
     * session cache is cleared.
     */
    public static String getClientID() {
        String clientId = (String) LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).get(OPTION_CLIENT_ID);
        if (!StringUtil.emptyOrNull(clientId)) {
            return clientId;
        } else {
            String clientForShared = CTLoginSharePrefs.getInstance(FoundationContextHolder.getApplication()).getClientID();
            if (!StringUtil.emptyOrNull(clientForShared)) {
                LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).put(OPTION_CLIENT_ID, clientForShared);
                clientId = clientForShared;
            } else {
                clientId = __defaultClientID;
            }
        }
        return clientId;
    }

    //获取WifiInfo(MacAddress)
    public static String getWifiInfo() {
        String macAddress = "";

        WifiManager wifiManager = (WifiManager) FoundationContextHolder.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = CTLoginConfigHook.getConnectionInfoHook(wifiManager);
            // Strips the colons, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff; an empty string
            // results when the manager, the connection info or the address is missing.
            macAddress = wifiInfo != null && CTLoginConfigHook.getMacAddressHook(wifiInfo) != null ? CTLoginConfigHook.getMacAddressHook(wifiInfo).replace(":", "") : "";
        }

        return macAddress;

    }

    //获取设备号
    public static String getMobileUUID() {
        String m_szDevIDShort = getWifiInfo();
        String imei = "";
        TelephonyManager tm = (TelephonyManager) FoundationContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        imei = CTLoginConfigHook.getDeviceIdHook(tm);
        // The MAC address and device ID are joined with no separator; a null device ID is appended
        // as the text null by Java string concatenation.
        m_szDevIDShort += imei;

        //最长截取64位
        int macMaxLangth = 64;
        // Keeps the first 64 characters, e.g. a 12-character MAC plus a 15-character device ID
        // gives 27 and stays whole.
        if (m_szDevIDShort != null && m_szDevIDShort.length() > macMaxLangth) {
            m_szDevIDShort = m_szDevIDShort.substring(0, macMaxLangth);
        }

        return m_szDevIDShort;
    }

    public static String getRequestUUID() {
        String WifiInfo = CTLoginConfig.getWifiInfo();
        String model = Build.MODEL;
        String deviceName = Build.BRAND;
        String OSVersion = Build.VERSION.RELEASE;

        String net = NetworkStateUtil.getNetworkTypeInfo();

        // Six fields joined by '|': the combined device string, the MAC again, model, brand, OS
        // release and network type, so the MAC appears twice.
        return CTLoginConfig.getMobileUUID() + "|" + WifiInfo + "|" + model + "|" + deviceName + "|" + OSVersion + "|" + net;
    }
}
