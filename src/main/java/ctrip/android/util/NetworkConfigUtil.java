/*
 * Reads the "CommonBetaNewConfig" category from the base info provider to decide two switches:
 * whether betaNew broadcasts are on, and whether the 2.0 build system is enabled.
 * enableBetaNewSource2 also refreshes the static SOTP and SOA token lists. betaNewBnlabel2Open
 * then matches request tokens against those lists, so until enableBetaNewSource2 has loaded them,
 * every token yields false.
 */
package ctrip.android.util;

import android.text.TextUtils;

import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络相关配置开关，灰度相关
 */
public class NetworkConfigUtil {

    /**
     * Trimmed SOTP tokens that must equal a request token exactly.
     */
    private static List<String> sotpSignList = new ArrayList<>();
    /**
     * Trimmed SOA tokens, each matched as a substring of a request token.
     */
    private static List<String> soaSignList = new ArrayList<>();
    public static String betaNewBnLabel2Key = "x-payload-bnlabel2";

    /**
     * 判断是否开启通知BetaNew
     * 默认没开启
     */
    public static boolean enableBroadCase() {
        boolean isOpen = false;
        try {
            if(FoundationLibConfig.getBaseInfoProvider() != null) {
                JSONObject configModel = FoundationLibConfig.getBaseInfoProvider().getMobileConfigModelByCategory("CommonBetaNewConfig");
                if (configModel != null) {
                    // Same rule as the broadcast switch: only the string "1" turns it on.
                    isOpen = "1".equals(configModel.optString("isOpen", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }
    

    /**
     * 2.0构建逻辑需求是否开启
     * 默认情况下关闭
     */
    public static boolean enableBetaNewSource2() {
        boolean enable = false;
        JSONArray sotpTokens = null;
        JSONArray soaTokens = null;
        try {
            BaseInfoProvider baseInfoProvider = FoundationLibConfig.getBaseInfoProvider();
            if(baseInfoProvider != null){
                JSONObject configModel = FoundationLibConfig.getBaseInfoProvider().getMobileConfigModelByCategory("CommonBetaNewConfig");
                if (null != configModel) {
                    // The token lists are only read when isSourceEnable is true. Otherwise, or
                    // when the config is missing, the lists from an earlier call stay in place.
                    enable = configModel.optBoolean("isSourceEnable",false);
                    if(enable){
                        sotpTokens = configModel.optJSONArray("SOTP_TOKEN");
                        soaTokens = configModel.optJSONArray("SOA_TOKEN");
                    }
                }
            }
            // An absent token array keeps the previous list instead of clearing it.
            if(sotpTokens != null) {
                sotpSignList = formatSingList(sotpTokens);
            }
            if(soaTokens != null) {
                soaSignList = formatSingList(soaTokens);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return enable;
    }

    /**
     * 判断是否开启2.0构建体系
     * 默认的时候是1.0构建体系
     */
    public static boolean betaNewBnlabel2Open (boolean isSotp ,String token) {
        boolean isOpen = false;
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        try {
            if (isSotp) {
                // SOTP uses exact, case-sensitive equality. For example, a config entry " abc " is
                // stored trimmed as "abc" and matches only the token "abc".
                if(sotpSignList == null || !sotpSignList.contains(token)) {
                    return false;
                }
                return true;
            }
            // 其他情况下都使用soa 构建体系
            if(soaSignList == null || soaSignList.size() <= 0) {
                return false;
            }
            // 包含匹配的逻辑
            for (int i = 0; i < soaSignList.size(); i++) {
                if(!TextUtils.isEmpty(soaSignList.get(i))) {
                    if(token.indexOf(soaSignList.get(i)) != -1) {
                        return true;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // isOpen is never changed, so falling through here returns false.
        return isOpen;
    }

    private static List<String> formatSingList(JSONArray jsonArray) {
        List<String> array = new ArrayList<>();
        if(jsonArray == null || jsonArray.length() < 1) {
            return array;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            String value = jsonArray.optString(i);
            if(StringUtil.isNotEmpty(value)) {
                // The emptiness check runs before trimming, so a whitespace-only value is stored
                // as an empty string. It then never matches in SOA because of the emptiness check.
                array.add(value.trim());
            }
        }
        return array;
    }
}
