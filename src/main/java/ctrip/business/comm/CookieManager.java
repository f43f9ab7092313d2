package ctrip.business.comm;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.business.model.header.Extention;

/**
 * Cookies of the SOTP channel: values the server sets through response header extensions, and
 * business cookies set for the services whose code starts with given prefixes; both go back in
 * the request header extensions.
 */
public class CookieManager {
    private static final CookieManager instance = new CookieManager();
    private final Map<String, String> serverCookies = new ConcurrentHashMap<>();
    /** cookie key -> (value, service code prefixes) */
    private final Map<String, Object[]> buCookies = new ConcurrentHashMap<>();
    private volatile String clientSourceIP = "";

    public static CookieManager getInstance() {
        return instance;
    }

    /** keeps every cookie the server sent ("x-connection" is a connection hint, not a cookie) */
    public void updateServerCookies(List<Extention> extensions) {
        if (extensions == null) return;
        for (Extention e : extensions) {
            if (e != null && !TextUtils.isEmpty(e.key) && !"x-connection".equals(e.key)) {
                serverCookies.put(e.key, e.value == null ? "" : e.value);
            }
        }
    }

    public String getValueFromExtensionList(List<Extention> extensions, String key) {
        if (extensions == null || key == null) return "";
        for (Extention e : extensions) {
            if (e != null && key.equals(e.key)) return e.value;
        }
        return "";
    }

    /** sets a cookie sent with every service whose code starts with one of the prefixes */
    public void setCookieForDomainList(String key, String value, List<String> servicePrefixes) {
        if (TextUtils.isEmpty(key)) return;
        if (value == null) {
            buCookies.remove(key);
        } else {
            buCookies.put(key, new Object[]{value, new ArrayList<>(servicePrefixes == null ? new ArrayList<String>() : servicePrefixes)});
        }
    }

    /** the cookies the service gets, as a JSON object text */
    @SuppressWarnings("unchecked")
    public String getBUCookiesForService(String serviceCode) {
        Map<String, String> result = new HashMap<>(serverCookies);
        for (Map.Entry<String, Object[]> e : buCookies.entrySet()) {
            for (String prefix : (List<String>) e.getValue()[1]) {
                if (serviceCode != null && serviceCode.startsWith(prefix)) {
                    result.put(e.getKey(), (String) e.getValue()[0]);
                    break;
                }
            }
        }
        return JSON.toJSONString(result);
    }

    public Map<String, String> getExtentionMap(String cookiesJson) {
        if (TextUtils.isEmpty(cookiesJson)) return new HashMap<>();
        return JSON.parseObject(cookiesJson, new TypeReference<HashMap<String, String>>() {
        });
    }

    /** the header extensions of a request to the service */
    public ArrayList<Extention> getExtentionList(String serviceCode) {
        ArrayList<Extention> list = new ArrayList<>();
        for (Map.Entry<String, String> e : getExtentionMap(getBUCookiesForService(serviceCode)).entrySet()) {
            list.add(new Extention(e.getKey(), e.getValue()));
        }
        return list;
    }

    public String getExtentionStr(String serviceCode) {
        return getBUCookiesForService(serviceCode);
    }

    public String getClientSourceIP() {
        return clientSourceIP;
    }

    public void setClientSourceIP(String ip) {
        clientSourceIP = ip == null ? "" : ip;
    }
}
