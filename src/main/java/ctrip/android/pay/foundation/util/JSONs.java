/*
 * Turn org.json values into typed objects with fastjson by converting them back to text and
 * parsing that text.
 */
package ctrip.android.pay.foundation.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JSONs {

    /**
     * 解析指定字段中的数组
     */
    public static <T> ArrayList<T> parseArray(JSONObject json, String name,
                                              Class<T> clazz) {
        ArrayList<T> data = new ArrayList<>();
        JSONArray list = null;
        // json must not be null. A missing key or a non-array value leaves the result as an empty
        // list, not null.
        if (json.has(name))
            list = json.optJSONArray(name);
        if (list != null && list.length() > 0) {
            List<T> rst = JSON.parseArray(list.toString(), clazz);
            if (rst != null)
                data = (ArrayList<T>) rst;
        }
        return data;
    }

    public static <T> T parseObject(JSONObject json, String key, Class<T> clazz) {
        T data = null;
        // A null object, a missing key or a JSON null value all give null.
        if (json != null && !json.isNull(key)) {
            Object object = json.opt(key);
            if (object == null) return data;
            data = JSON.parseObject(object.toString(), clazz);
        }
        return data;
    }

    public static final <T> List<T> parseArray(String text, Class<T> clazz) {
        // Returns null for null or empty text, a null class or a parse error, unlike the field
        // version, which returns an empty list.
        if (StringUtil.emptyOrNull(text) || clazz == null) {
            return null;
        }
        try {
            return JSON.parseArray(text, clazz);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
