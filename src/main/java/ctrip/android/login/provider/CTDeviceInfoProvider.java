/*
 * Forwards device-info requests, as JSON or as a string map, to one static provider installed by
 * setIDeviceInfoProvider. While none is set, both getters return null.
 */
package ctrip.android.login.provider;

import java.util.Map;

import org.json.JSONObject;

public class CTDeviceInfoProvider {
    private static IDeviceInfoProvider iDeviceInfoProvider;

    public interface IDeviceInfoProvider {
        JSONObject getDeviceInfo();

        Map<String, String> getDeviceInfoMap();
    }

    public static void setIDeviceInfoProvider(IDeviceInfoProvider provider) {
        iDeviceInfoProvider = provider;
    }

    public static JSONObject getDeviceInfo() {
        // Reads the field once, so the null check and the call use the same provider.
        IDeviceInfoProvider provider = iDeviceInfoProvider;
        if (provider == null) {
            return null;
        }
        return provider.getDeviceInfo();
    }

    public static Map<String, String> getDeviceInfoMap() {
        IDeviceInfoProvider provider = iDeviceInfoProvider;
        if (provider == null) {
            return null;
        }
        return provider.getDeviceInfoMap();
    }
}
