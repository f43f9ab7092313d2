package ctrip.android.http;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import ctrip.android.httpv2.CTHTTPRequest;

/** Builds the common "head" object of SOA request bodies and its extension entries. */
public class SOABodyHeadHelper {

    /** the extension of the head: the request's name/value pairs plus the policy's for this URL */
    public static JSONObject customerSOAHeadExtension(List<CTHTTPRequest.SOAExtension> extensions, String url) {
        JSONObject result = new JSONObject();
        List<Map<String, String>> common = HttpConfig.getHttpParamsPolicy().getCustomerSOAHeadExtension(url);
        if (common != null) {
            for (Map<String, String> item : common) {
                if (item != null && item.get("name") != null) result.put(item.get("name"), item.get("value"));
            }
        }
        if (extensions != null) {
            for (CTHTTPRequest.SOAExtension e : extensions) {
                if (e != null && e.name != null) result.put(e.name, e.value);
            }
        }
        return result;
    }

    /** the common head for a CRN request, with the page's {name,value} extension entries */
    public static JSONObject buildRequestHeadForCRN(List<Map<String, String>> extension, String url) {
        JSONObject head = HttpConfig.getHttpParamsPolicy().getSOAHead();
        if (head == null) head = new JSONObject();
        JSONObject ext = customerSOAHeadExtension(null, url);
        if (extension != null) {
            for (Map<String, String> item : extension) {
                if (item != null && item.get("name") != null) ext.put(item.get("name"), item.get("value"));
            }
        }
        head.put("extension", ext);
        return head;
    }

    /** the common head with the given entries added */
    public static JSONObject buildRequestHeadForFastjson(Map<String, Object> keyMap) {
        JSONObject head = HttpConfig.getHttpParamsPolicy().getSOAHead();
        if (head == null) head = new JSONObject();
        if (keyMap != null) head.putAll(keyMap);
        return head;
    }

    public static org.json.JSONObject buildRequestHead(Map<String, Object> keyMap) {
        try {
            return new org.json.JSONObject(buildRequestHeadForFastjson(keyMap).toJSONString());
        } catch (org.json.JSONException e) {
            return new org.json.JSONObject();
        }
    }
}
