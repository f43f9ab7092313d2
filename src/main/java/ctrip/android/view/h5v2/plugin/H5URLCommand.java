package ctrip.android.view.h5v2.plugin;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * One call from a page to a plugin: the JSON (optionally URL-encoded) that the page's bridge
 * passes, {"service","action","callback_tagname","args":{...}}.
 */
public class H5URLCommand {
    private final String text;
    private final JSONObject json;
    private com.alibaba.fastjson.JSONObject fastJson;

    public H5URLCommand(String command) {
        this(command, null);
    }

    /** mode "fast": the arguments are also parsed with fastjson (getArgumentsDict2) */
    public H5URLCommand(String command, String mode) {
        text = decode(command);
        JSONObject parsed;
        try {
            parsed = new JSONObject(text);
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        json = parsed;
        if ("fast".equals(mode)) {
            try {
                com.alibaba.fastjson.JSONObject all = com.alibaba.fastjson.JSON.parseObject(text);
                fastJson = all != null ? all.getJSONObject("args") : null;
            } catch (Exception e) {
                fastJson = null;
            }
        }
    }

    /** the command as the page sent it (decoded) */
    @Override
    public String toString() {
        return text;
    }

    private static String decode(String command) {
        if (command == null) {
            return "";
        }
        String text = command.trim();
        if (!text.startsWith("{")) {
            try {
                text = URLDecoder.decode(text, "UTF-8");
            } catch (Exception ignored) {
            }
        }
        return text;
    }

    public String getServiceName() {
        return json.optString("service", "");
    }

    public String getActionName() {
        return json.optString("action", "");
    }

    public String getCallbackTagName() {
        return json.optString("callback_tagname", "");
    }

    /** the call's arguments; an empty object when it has none */
    public JSONObject getArgumentsDict() {
        JSONObject args = json.optJSONObject("args");
        return args != null ? args : new JSONObject();
    }

    /** the arguments as fastjson parsed them (mode "fast"), else null */
    public com.alibaba.fastjson.JSONObject getArgumentsDict2() {
        return fastJson;
    }
}
