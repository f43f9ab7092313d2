package ctrip.android.map.navigation.language;

/** A localised text: the app id and key of its translation, and the text used without one. */
public class CTNavigationLanguageModel {
    private final String appid;
    private final String sharkKey;
    private final String defaultValue;

    public CTNavigationLanguageModel(String appid, String sharkKey, String defaultValue) {
        this.appid = appid;
        this.sharkKey = sharkKey;
        this.defaultValue = defaultValue;
    }

    public CTNavigationLanguageModel(String sharkKey, String defaultValue) {
        this("", sharkKey, defaultValue);
    }

    public String getAppid() {
        return appid;
    }

    public String getSharkKey() {
        return sharkKey;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
