package ctrip.android.basebusiness.wifi;

/** A Wi-Fi network a page asks to join. */
public class WiFiInfo {
    public String ssid;
    public String bssid;
    public String password;
}
