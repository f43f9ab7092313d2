package ctrip.android.view.h5v2.plugin;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * One call from a page to a plugin: the JSON (optionally URL-encoded) that the page's bridge
 * passes, {"service","action","callback_tagname","args":{...}} (or the documented
 * {"arguments":{...},"callbackTagName"}).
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
                fastJson = all == null ? null : all.containsKey("args") ? all.getJSONObject("args") : all.getJSONObject("arguments");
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

    /** "callback_tagname" (HybridInitV2's own call) or "callbackTagName" (the plugins' documented form) */
    public String getCallbackTagName() {
        return json.optString("callback_tagname", json.optString("callbackTagName", ""));
    }

    /** the call's arguments ("args", or "arguments" as the plugins document it); an empty object when it has none */
    public JSONObject getArgumentsDict() {
        JSONObject args = json.has("args") ? json.optJSONObject("args") : json.optJSONObject("arguments");
        return args != null ? args : new JSONObject();
    }

    /** the arguments as fastjson parsed them (mode "fast"), else null */
    public com.alibaba.fastjson.JSONObject getArgumentsDict2() {
        return fastJson;
    }
}
