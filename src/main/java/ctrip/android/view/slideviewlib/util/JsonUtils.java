/*
 * A thin fastjson wrapper. parse turns null, empty or unparsable input into null, so callers need
 * only a null check.
 */
package ctrip.android.view.slideviewlib.util;

import com.alibaba.fastjson.JSON;

public class JsonUtils {
    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    /** null for empty or malformed input */
    public static <T> T parse(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
