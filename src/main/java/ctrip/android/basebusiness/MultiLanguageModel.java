package ctrip.android.basebusiness;

/** A text looked up by app id and key in the translations, with the text to use when there is none. */
public class MultiLanguageModel {
    private final String appid;
    private final String sharkKey;
    private final String defaultValue;

    public MultiLanguageModel(String appid, String sharkKey, String defaultValue) {
        this.appid = appid;
        this.sharkKey = sharkKey;
        this.defaultValue = defaultValue;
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
