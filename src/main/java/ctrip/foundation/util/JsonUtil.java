package ctrip.foundation.util;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

/** Turns a plain object into an org.json object through its JSON text. */
public class JsonUtil {

    public static JSONObject simpleObjectToJson(Object obj) {
        try {
            return new JSONObject(JSON.toJSONString(obj));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
