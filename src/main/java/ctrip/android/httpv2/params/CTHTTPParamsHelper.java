/*
 * Turns a request body into a string-keyed parameter map. parseParams picks a conversion by the
 * body's runtime type. JSON objects from fastjson, org.json or kotlinx are re-parsed from their
 * JSON text, other Maps go through fastjson, and anything else is read field by field by
 * getParamsFromPOJO. Any failure comes back as an IllegalArgumentException, and an
 * OrgJsonException is first logged and reported to monitoring with the request URL.
 */
package ctrip.android.httpv2.params;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.http.ParamsIgnore;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonObject;

public class CTHTTPParamsHelper {

    /**
     * Returns null when the request or its body is null. The first check uses exact class
     * equality, so a subclass of either JSONObject type skips that branch and falls through to the
     * later checks.
     */
    public static Map<String, Object> parseParams(CTHTTPRequest ctHttpRequest) {
        if (ctHttpRequest == null || ctHttpRequest.getBodyData() == null) {
            return null;
        }
        try {
            try {
                if (ctHttpRequest.getBodyData().getClass() == JSONObject.class || ctHttpRequest.getBodyData().getClass() == org.json.JSONObject.class) {
                    return JSON.parseObject(ctHttpRequest.getBodyData().toString(), new TypeReference<Map<String, Object>>() {
                    });
                }
                if (ctHttpRequest.getBodyData() instanceof JsonObject) {
                    return JSON.parseObject(((JsonObject) ctHttpRequest.getBodyData()).toString(), new TypeReference<Map<String, Object>>() {
                    });
                }
                if (ctHttpRequest.getBodyData() instanceof Map) {
                    // Serializing and re-parsing builds a new map instead of returning the
                    // caller's map.
                    return JSON.parseObject(JSON.toJSONString(ctHttpRequest.getBodyData()), new TypeReference<Map<String, Object>>() {
                    });
                }
                return getParamsFromPOJO(ctHttpRequest.getBodyData());
            } catch (SOAHTTPUtil.OrgJsonException e) {
                Map<String, Object> map = new HashMap<>();
                map.put("message", e.getMessage());
                map.put("url", ctHttpRequest.getUrl());

                LogUtil.e("o_http_orgjson_ser_error:" + ctHttpRequest.getUrl());
                UBTLogPrivateUtil.logMonitor("o_http_orgjson_ser_error", 0.0F, map);
                // Rethrown so the outer catch wraps it in the same way as any other failure.
                throw e;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("SOAHead must be map:" + e.getMessage(), e);
        }
    }

    /**
     * Walks from the object's own class up to, but not including, Object. It skips fields marked
     * ParamsIgnore, static fields, and outer-instance references whose names contain this$. Fields
     * are visited subclass first, so a name declared in both classes ends up with the superclass
     * value, except head, which keeps the first (subclass) value. Null field values are stored as
     * null entries, and pojo must be non-null.
     */
    public static Map<String, Object> getParamsFromPOJO(Object pojo) {
        Map<String, Object> result = new HashMap<>();

        Class currentClass = pojo.getClass();
        while (currentClass != Object.class) {
            Field[] fields = currentClass.getDeclaredFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(ParamsIgnore.class) || field.getName().contains("this$") || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    try {
                        if (result.containsKey("head") && "head".equals(field.getName())) {
                            continue;
                        }
                        result.put(field.getName(), field.get(pojo));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            currentClass = currentClass.getSuperclass();
        }
        return result;
    }

}
