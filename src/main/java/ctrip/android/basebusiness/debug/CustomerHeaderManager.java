/*
 * Holds the process-wide HTTP and SOTP header maps chosen on the network debug screen, through a
 * lazily created singleton. Setters replace the in-memory maps with copies of the given entries.
 * Getters reload a map from key-value storage whenever it is empty, parsing the saved
 * "name^value|name^value" text. On the first such reload the manager schedules a one-time reminder
 * toast. saveHeaderInfoToSP writes whatever keys it is given under the NetworkDebugSPNAME storage
 * name.
 */
package ctrip.android.basebusiness.debug;

import android.text.TextUtils;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class CustomerHeaderManager {
    /**
     * The field itself is never reassigned; setters clear it and copy entries into it, so callers
     * holding the returned map see later updates.
     */
    private Map<String, String> targetHttpHeaderMap = new HashMap<String, String>();
    private Map<String, String> targetSotpHeaderMap = new HashMap<String, String>();
    public static final String NetworkDebugSPNAME = "network_customer_header_config";
    public static final String HTTPHeaderInfoSPKey = "HTTPHeaderInfo";
    public static final String SOTPHeaderInfoSPKey = "SOTPHeaderInfo";
    public static final String LocationSPKey = "Location";

    /**
     * Location name that means the feature is switched off.
     */
    public static final String CloseTag = "关闭堡垒测试";
    private static volatile CustomerHeaderManager instance;
    /**
     * Static flag that lets the reminder toast show at most once per process.
     */
    private static boolean hasAlertInfo = false;

    /**
     * Double-checked locking on the volatile field creates the single instance at most once across
     * threads.
     */
    public static CustomerHeaderManager getInstance() {
        if (instance == null) {
            synchronized (CustomerHeaderManager.class) {
                if (instance == null) {
                    instance = new CustomerHeaderManager();
                }
            }
        }
        return instance;
    }

    public Map<String, String> getTargetHttpHeaderMap() {
        // An empty map triggers a storage read. After the feature is closed, the stored text is
        // empty, so the map stays empty and storage is read again on each call.
        if (targetHttpHeaderMap == null || targetHttpHeaderMap.isEmpty()) {//读取SP里的http header信息
            String httpHeaderJsonStr = CTKVStorage.getInstance().getString(NetworkDebugSPNAME, HTTPHeaderInfoSPKey, "");
            if (!TextUtils.isEmpty(httpHeaderJsonStr)) {  //格式化后复制给httpheadermap
                debugAlter(httpHeaderJsonStr);
                setTargetHttpHeaderMap(formatHeaderMap(httpHeaderJsonStr));
            }
        }
        return targetHttpHeaderMap;
    }

    /**
     * A null argument just clears the map.
     */
    public void setTargetHttpHeaderMap(Map<String, String> targetHttpHeaderMap) {
        this.targetHttpHeaderMap.clear();
        if (targetHttpHeaderMap != null) {
            this.targetHttpHeaderMap.putAll(targetHttpHeaderMap);
        }
    }

    public Map<String, String> getTargetSotpHeaderMap() {
        if (targetSotpHeaderMap == null || targetSotpHeaderMap.isEmpty()) {
            String sotpHeaderJsonStr = CTKVStorage.getInstance().getString(NetworkDebugSPNAME, SOTPHeaderInfoSPKey, "");
            if (!TextUtils.isEmpty(sotpHeaderJsonStr)) {
                debugAlter(sotpHeaderJsonStr);
                setTargetSotpHeaderMap(formatHeaderMap(sotpHeaderJsonStr));
            }
        }
        return targetSotpHeaderMap;
    }

    public void setTargetSotpHeaderMap(Map<String, String> targetSotpHeaderMap) {
        this.targetSotpHeaderMap.clear();
        if (targetSotpHeaderMap != null) {
            this.targetSotpHeaderMap.putAll(targetSotpHeaderMap);
        }
    }

    /**
     * Splits on "|" and then on "^", keeping only pairs with exactly two parts, trimmed. Example:
     * "Key^v| X ^ 1 |bad" gives {Key:v, X:1}.
     */
    private Map<String, String> formatHeaderMap(String headerText) {
        Map<String, String> headerMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(headerText)) {
            String[] ary = headerText.split("\\|");
            for (int i = 0; i < ary.length; i++) {
                String[] strItem = ary[i].split("\\^");
                if (strItem != null && strItem.length == 2) {
                    headerMap.put(strItem[0].trim(), strItem[1].trim());
                }
            }
        }
        return headerMap;
    }

    /**
     * Null or empty input writes nothing; each entry overwrites the value already stored under its
     * key.
     */
    public void saveHeaderInfoToSP(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                CTKVStorage.getInstance().setString(NetworkDebugSPNAME, entry.getKey(), entry.getValue());
            }
        }
    }

    private void debugAlter(final String httpHeaderJsonStr) {
        if (TextUtils.isEmpty(httpHeaderJsonStr)) {
            return;
        }
        // The toast is posted 3 seconds later. The flag is checked when it runs, so several
        // reloads before then still show it only once.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasAlertInfo) {
                    CommonUtil.showToast("堡垒测试已开启，如需关闭请查看: http://canary.example/#!/mobile");
                    hasAlertInfo = true;
                }
            }
        }, 3000);
    }
}
