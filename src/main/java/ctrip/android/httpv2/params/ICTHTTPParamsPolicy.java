package ctrip.android.httpv2.params;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/** Supplies the common SOA head and HTTP headers of every request. */
public interface ICTHTTPParamsPolicy {

    JSONObject getSOAHead();

    List<Map<String, String>> getCustomerSOAHeadExtension(String url);

    Map<String, String> getHTTPHeaders();

    /** keeps the server-issued sauth of an acknowledged answer */
    void updateSAuth(String sauth);
}
