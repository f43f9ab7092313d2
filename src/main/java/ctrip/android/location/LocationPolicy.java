/*
 * Names each provider combination and carries the short description that logLocationFail reports
 * as the locationPolicy tag.
 */
package ctrip.android.location;

public enum LocationPolicy {

    /** 百度定位，无google service*/
    BD("baidu"),
    /** 百度定位，有google service */
    BD_GMS("baidu_google"),

    /** 系统定位，无google service*/
    System("system"),
    /** 系统定位，有google service*/
    GMS_System("google_system"),

    /** 高德定位 */
    GD("gaode"),

    GD_BD("gaode_baidu");

    public final String description;

    LocationPolicy(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
