package com.ctrip.infosec.firewall.v2.sdk.util;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.infosec.firewall.v2.sdk.domain.TickCount;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live rules, keyed by api signature "class:method" (filled by FirewallService), and the
 * rate windows of frequency rules, keyed by rule id.
 */
public class FirewallUtils {
    public static final Map<String, List<JSONObject>> ruleMap = new ConcurrentHashMap<>();
    public static final Map<String, TickCount> tickMap = new ConcurrentHashMap<>();
}
