package ctrip.base.ui.emoticonkeyboard;

import org.json.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

/**
 * The emoticon keyboard's switches in the mobile config (category "EmoticonKeyboardConfig").
 * A missing or unreadable config leaves every switch off.
 */
public class EmoticonMcdConfig {

    static final String CATEGORY = "EmoticonKeyboardConfig";

    public static class Config {
        /** Close the input dialog when the keyboard goes down while no panel is shown. */
        public boolean enableInputAutoHide;
    }

    public static Config getConfig() {
        Config config = new Config();
        JSONObject content = getContent();
        if (content != null) {
            config.enableInputAutoHide = content.optBoolean("enableInputAutoHide", false);
        }
        return config;
    }

    /**
     * The config's JSON content, or null when there is none.
     */
    public static JSONObject getContent() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory(CATEGORY);
            if (model != null && model.configContent != null) {
                return new JSONObject(model.configContent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
