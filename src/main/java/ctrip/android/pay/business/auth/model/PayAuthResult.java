/*
 * Parses a third-party authorization result into one JSON object. The result arrives either as a
 * semicolon-separated string of key={value} segments or as a map. In both forms the "result" entry
 * is split on '&' into key=value pairs and stored as a one-element JSONArray, while its raw text
 * is kept in mResultInfo. The getters read fields from that JSON and return an empty string on any
 * miss. getResultJson later swaps the array back for the raw text, so the getters must be called
 * first.
 */
package ctrip.android.pay.business.auth.model;

import android.text.TextUtils;

import ctrip.business.ViewModel;
import ctrip.foundation.util.LogUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * (非WX)第三方返回结果解析
 *
 */
public class PayAuthResult extends ViewModel {
    private final static String AUTHRESULT_SPLIT_TYPE = ";";
    /**
     * Stays null when the input is empty or null, or when parsing throws; every getter then
     * returns an empty string.
     */
    private JSONObject mAuthResultJson = null;
    /**
     * Raw inner text of the "result" entry; getResultJson writes it back in place of the parsed
     * array.
     */
    private String mResultInfo = null;

    public PayAuthResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        parseAuthResult2JSON(result, AUTHRESULT_SPLIT_TYPE);
    }

    //alipaySDK2 改变 payResult 结果
    public PayAuthResult(Map<String, String> map) {
        if (map == null) {
            return;
        }
        parseAuthResult2JSON(map);
    }

    /**
     * 1.直接获取值
     * 2.json解析
     */
    private void parseAuthResult2JSON(String result, String splitType) {
        try {
            JSONObject jsonObject = new JSONObject();
            String split_result[] = result.split(splitType);
            for (int i = 0; i < split_result.length; i++) {
                String split_value[] = split_result[i].split("=");
                // Only the "result" segment is split into child pairs; every other key keeps its
                // value with the outer braces stripped.
                if (split_value[0].equals("result")) {
                    jsonObject.put(split_value[0], getChildJsonStr(split_result[i]));
                } else {
                    jsonObject.put(split_value[0], gatValue(split_result[i]));
                }
            }
            // Assigned only after every segment succeeds, so an exception partway leaves the field
            // null rather than half-filled.
            mAuthResultJson = jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAuthResult2JSON(Map<String, String> map) {
        try {
            JSONObject authResultJson = new JSONObject();
            for (String key : map.keySet()) {
                if (TextUtils.equals(key,"result")){
                    String json = map.get(key);
                    // An empty or null result value is skipped, so the JSON then has no "result"
                    // key and the result getters return "".
                    if (!TextUtils.isEmpty(json)) {
                        mResultInfo = json;
                        JSONObject childJson = new JSONObject();
                        String childResults[] = json.split("&");
                        for (int i = 0; i < childResults.length; i++) {
                            String childKeys[] = childResults[i].split("=");
                            // A value is everything after the first '=', so "k=v=w" yields key "k"
                            // and value "v=w"; a pair with no '=' makes substring throw and aborts
                            // the whole parse.
                            childJson.put(childKeys[0], childResults[i].substring(childKeys[0].length() + 1));
                        }
                        authResultJson.put(key, new JSONArray().put(childJson));
                    }
                }else{
                    authResultJson.put(key, map.get(key));
                }
            }
            mAuthResultJson = authResultJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取子一级json
     */
    private JSONArray getChildJsonStr(String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                JSONObject jsonObject = new JSONObject();
                //获取Json
                String json = gatValue(key, "result");
                mResultInfo = json;
                // The outer "result={" and the last '}' are stripped first, then the text is split
                // on '&'. A pair with no '=' throws inside substring, and the catch returns an
                // empty array.
                String childResults[] = json.split("&");
                for (int i = 0; i < childResults.length; i++) {
                    String childKeys[] = childResults[i].split("=");
                    jsonObject.put(childKeys[0], childResults[i].substring(childKeys[0].length() + 1));
                }
                return new JSONArray().put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    private String gatValue(String key, String split_key) {
        String value = "";
        try {
            // start is the index just after "result={" and end is the last '}'. When end is -1 or
            // lies before start, substring throws and the empty string is returned.
            int start = key.indexOf(split_key + "={") + (split_key + "={").length();
            int end = key.lastIndexOf("}");
            value = key.substring(start, end);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
        return value;
    }

    private String gatValue(String key) {
        String value = "";
        try {
            // For "a={bc}", indexOf("={") is 1, so start is 3; the last '}' is at 5, and the value
            // is "bc".
            int start = key.indexOf("={") + 2;
            int end = key.lastIndexOf("}");
            value = key.substring(start, end);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
        return value;
    }

    public String getResultStatus() {
        if (mAuthResultJson != null) {
            try {
                // A missing key throws and falls through to the empty string.
                return mAuthResultJson.getString("resultStatus");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * All three result getters read the first object of the "result" array, so they return "" once
     * getResultJson has replaced that array with a string.
     */
    public String getResultCode() {
        if (mAuthResultJson != null) {
            try {
                return mAuthResultJson.getJSONArray("result").getJSONObject(0).getString("result_code");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getAliUID() {
        if (mAuthResultJson != null) {
            try {
                return mAuthResultJson.getJSONArray("result").getJSONObject(0).getString("user_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getAuthCode() {
        if (mAuthResultJson != null) {
            try {
                return mAuthResultJson.getJSONArray("result").getJSONObject(0).getString("auth_code");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * payResultCode int
     * thirdResultInfo object
     */
    public JSONObject getResultJson(int payResult) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Only code 0 carries thirdResultInfo. Any other code yields just {"payResultCode":
            // code}, and code 0 with no parsed JSON yields an empty object.
            if (payResult == 0) {
                if (mAuthResultJson != null) {
                    jsonObject.put("payResultCode", payResult);
                    if (!mAuthResultJson.isNull("result")) {
                        // Mutates the shared JSON, replacing the parsed array with the raw text.
                        // If mResultInfo is null, org.json's put removes the key instead.
                        mAuthResultJson.remove("result");
                        mAuthResultJson.put("result", mResultInfo);
                    }
                    jsonObject.put("thirdResultInfo", mAuthResultJson);
                }
            } else {
                jsonObject.put("payResultCode", payResult);
            }
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}
