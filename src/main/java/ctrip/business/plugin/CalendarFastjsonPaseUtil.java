/*
 * Converts between org.json objects, JSON strings and model classes through fastjson. Each
 * conversion failure is printed and turned into a null return instead of an exception.
 */
package ctrip.business.plugin;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

public class CalendarFastjsonPaseUtil {
    public static final <T> T parseObject(JSONObject jsonObject, Class<T> cls) {
        // This goes through the string form, and jsonObject.toString() runs before the guarded
        // parse, so a null argument throws here rather than returning null.
        return parseObject(jsonObject.toString(), cls);
    }

    public static final <T> T parseObject(String jsonString, Class<T> cls) {
        try {
            return com.alibaba.fastjson.JSONObject.parseObject(jsonString, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject parseJSONObjectFromModel(Object object) {
        try {
            return new JSONObject(JSON.toJSONString(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
