package ctrip.base.ui.mediatools.language;

import java.io.Serializable;

/**
 * A text of the media tools: its translation key (in the host's string table of appid, the
 * common one when empty) and the text shown when the host has none.
 */
public class MediaToolsLanguageModel implements Serializable {

    private final String appid;
    private final String sharkKey;
    private final String defaultValue;

    public MediaToolsLanguageModel(String sharkKey, String defaultValue) {
        this("", defaultValue, sharkKey);
    }

    public MediaToolsLanguageModel(String appid, String defaultValue, String sharkKey) {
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
