/*
 * Lists the third-party map apps that navigation supports. Each constant carries a short key used
 * in logs, an English name, a language model for its display name and the Android package name
 * checked for installation.
 */
package ctrip.android.map.navigation.type;

import ctrip.android.map.navigation.language.CTNavigationLanguageData;
import ctrip.android.map.navigation.language.CTNavigationLanguageManager;
import ctrip.android.map.navigation.language.CTNavigationLanguageModel;

public enum NavigationMapType {

    BEIJING("Beijing", "BeijingMap", CTNavigationLanguageData.getBeijingMapTextData(), "com.bjmap.baidu"),
    GAODE("autonavi", "AMap", CTNavigationLanguageData.getGaodeTextData(), "com.autonavi.minimap"),
    BAIDU("baidu", "BaiduMap", CTNavigationLanguageData.getBaiduMapTextData(), "com.baidu.BaiduMap"),
    GOOGLE("google", "GoogleMap", CTNavigationLanguageData.getGoogleTextData(), "com.google.android.apps.maps"),
    TENCENT("tencent", "TencentMap", CTNavigationLanguageData.getTencentTextData(), "com.tencent.map");

    private final String key;
    private final String enName;
    private final String packageName;
    private final CTNavigationLanguageModel languageModel;

    /**
     * Arguments come in the order key, English name, language model, package name, which differs
     * from the field order, so a new constant must follow the parameter order.
     */
    NavigationMapType(String key, String enName, CTNavigationLanguageModel languageModel, String packageName) {
        this.key = key;
        this.enName = enName;
        this.languageModel = languageModel;
        this.packageName = packageName;
    }

    /**
     * The name is resolved on each call rather than stored, so a changed lookup result shows up
     * without rebuilding the enum.
     */
    public String getDisplayName() {
        return CTNavigationLanguageManager.getLanguageText(languageModel);
    }

    public String getEnName() {
        return this.enName;
    }

    public String getKey() {
        return key;
    }

    public String getPackageName() {
        return packageName;
    }
}
