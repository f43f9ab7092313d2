/*
 * Wraps a request object and serializes it either as JSON or as a signed URL-encoded form body,
 * using fastjson to turn the object into a map. Form encoding sorts keys by natural String order,
 * drops null values, URL-encodes each value and appends a sign field computed from the sorted map
 * and the environment's sign key. Instances are created only through Builder.
 */
package com.lantalio.faceverify.net;

import com.alibaba.fastjson.JSON;
import com.lantalio.faceverify.config.ServerConfig;
import com.lantalio.faceverify.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数对象
 */
public class RequestParams {
    private Object params;

    @SuppressWarnings("unchecked")
    public String toJson() throws Exception {
        if (ServerConfig.getInstance().isTestEnv()) {
            try {
                Map<String, String> sortedMap1 = sortParams((Map<String, String>) JSON.toJSON(this.params));
                if (sortedMap1 != null) {
                    for (String key : sortedMap1.keySet()) {
                        String msg = "requestParam========" + key + "=====" + sortedMap1.get(key);
                        ServerConfig.getInstance().isTestEnv();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return JSON.toJSONString(params);
    }

    @SuppressWarnings("unchecked")
    public String toFormBody() throws Exception {
        // Values are turned into strings with String.valueOf, so a number 5 becomes "5" and a null
        // stays null.
        Map<String, Object> rawMap = (Map<String, Object>) JSON.toJSON(this.params);
        Map<String, String> stringMap = null;
        if (rawMap != null) {
            stringMap = new HashMap<String, String>();
            for (Map.Entry<String, Object> entry : rawMap.entrySet()) {
                Object value = entry.getValue();
                stringMap.put(entry.getKey(), value == null ? null : String.valueOf(value));
            }
        }
        // Example: {b:"2", a:"x y"} sorts to a, b and yields "&a=x+y&b=2&sign=...", since every
        // pair is prefixed with '&' and URLEncoder turns a space into '+'.
        Map<String, String> sortedMap = sortParams(stringMap);
        //对参数进行排序并使用map存储好参数名和参数值
        StringBuffer buffer = new StringBuffer(); //  url?key1=value1&key2=value2
        StringBuffer all = new StringBuffer();
        if (sortedMap != null) {
            for (String key : sortedMap.keySet()) {
                String keyValue = sortedMap.get(key);
                String msg = "requestParam========" + key + "=====" + keyValue;
                ServerConfig.getInstance().isTestEnv();
                if (keyValue == null) {
                    continue;
                }
                all.append(keyValue);
                try {
                    keyValue = URLEncoder.encode(keyValue, "UTF-8");
                    buffer.append("&").append(key).append("=").append(keyValue);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        String signKey = ServerConfig.getSignKey();
        // The signature is computed from the sorted, unencoded map; with no params sortedMap is
        // null and the body is only the sign field.
        String signMD5 = SignUtils.buildSignature(sortedMap, signKey);
        buffer.append("&sign=").append(signMD5); //签名
        return buffer.toString();
    }

    /**
     * Plain String.compareTo, so ordering is case-sensitive: "B" sorts before "a".
     */
    private static class KeyComparator implements Comparator<String> {
        public KeyComparator() {
        }

        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }

    /**
     * Returns null for null or empty input, which is why both callers check for null before
     * iterating.
     */
    private Map<String, String> sortParams(Map<String, String> params) {
        if (null == params || params.isEmpty()) {
            return null;
        }
        Map<String, String> sortedMap = new TreeMap<String, String>(new KeyComparator());
        sortedMap.putAll(params);
        return sortedMap;
    }

    private RequestParams(Builder builder) {
        params = builder.params;
    }

    public static class Builder {
        private Object params;

        public Builder setParams(Object params) {
            this.params = params;
            return this;
        }

        public RequestParams build() {
            return new RequestParams(this);
        }
    }
}
