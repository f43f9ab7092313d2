/*
 * Keeps firewall rules in the shared FirewallUtils.ruleMap up to date by downloading them from a
 * remote config endpoint. ruleMap maps an API signature to its list of live rules. onStartCommand
 * starts a thread that fetches once, then hands the same fetch to ThreadUtils with a five-minute
 * interval. fetchRuleConfig posts the body built by genConfigRequest, picks the FirewallRuleConfig
 * entries from the reply and passes each one to updateRuleConfig. updateRuleConfig rebuilds the
 * map only when it is empty or the incoming ruleVersion is higher than the stored one. Failures at
 * each stage are logged rather than thrown.
 */
package com.ctrip.infosec.firewall.v2.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.util.FirewallUtils;
import com.ctrip.infosec.firewall.v2.sdk.util.HttpUtils;
import com.ctrip.infosec.firewall.v2.sdk.util.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirewallService extends Service {

    private static final String TAG = "FirewallService";

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000, passed to ThreadUtils as the timer
     * interval.
     */
    private static final long intervalTime = 5 * 60 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only; returning null refuses clients that try to bind.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The fetch does network I/O, so it runs on a new thread instead of the thread that calls
        // onStartCommand. The first fetch is immediate and later ones come from the timer. Each
        // start command creates its own thread and timer registration.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchRuleConfig();
                ThreadUtils.runOnTimerThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchRuleConfig();
                    }
                },intervalTime);
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    private void fetchRuleConfig(){
        String reqUrl = "";
        String resContent = "";
        try{
            String env = FwBaseContext.getBaseInfoProvider().getEnv();
            // The environment picks the host. PROD, UAT and FAT each have their own endpoint, and
            // any other value, null included, falls through to the production endpoint.
            if("PROD".equals(env)){
                reqUrl = "https://m.config.example/restapi/soa2/18088/getAppConfig.json";
                String configReq = genConfigRequest();
                resContent = HttpUtils.sendPostRequest(reqUrl,configReq,true);
            }else if("UAT".equals(env)){
                reqUrl = "https://m.uat.config-qa.example/restapi/soa2/18088/getAppConfig.json";
                String configReq = genConfigRequest();
                resContent = HttpUtils.sendPostRequest(reqUrl,configReq,true);
            }else if("FAT".equals(env)){
                reqUrl = "https://m.fat.config-qa.example/restapi/soa2/18088/getAppConfig.json";
                String configReq = genConfigRequest();
                resContent = HttpUtils.sendPostRequest(reqUrl,configReq,true);
            }else{ //default config
                reqUrl = "https://m.config.example/restapi/soa2/18088/getAppConfig.json";
                String configReq = genConfigRequest();
                resContent = HttpUtils.sendPostRequest(reqUrl,configReq,true);
            }
        }catch(Exception e){
            // Any exception in the block above, including one from the environment lookup, leads
            // to a single retry against the production endpoint. If that also fails, resContent
            // keeps the value it had before.
            Log.e(TAG, "fetch rule config error. " + e);
            try{
                //fetch again
                reqUrl = "https://m.config.example/restapi/soa2/18088/getAppConfig.json";
                String configReq = genConfigRequest();
                resContent = HttpUtils.sendPostRequest(reqUrl,configReq,true);
            }catch(Exception e1){
                Log.e(TAG, "retry fetch rule config error. " + e1);
            }
        }

        // sendPostRequest returns null for a non-200 status or an empty body. resContent is still
        // empty when both tries threw. Either case ends this round and leaves ruleMap unchanged.
        if(resContent == null || "".equals(resContent)){
            return;
        }

        JSONObject appConfig = null;
        try{
            appConfig = JSON.parseObject(resContent);
            if(appConfig == null){
                return;
            }
        }catch(Exception e){
            Log.e(TAG, "parse rule config error. " + e );
            return;
        }

        // The reply must have a top-level configList of objects carrying configCategory and
        // configContent. Only FirewallRuleConfig entries are applied, each inside its own try, so
        // a bad entry does not stop the ones after it.
        JSONArray configList = appConfig.getJSONArray("configList");
        if(configList == null || configList.isEmpty()){
            return;
        }

        for(Map<String,Object> config:(Iterable<Map<String,Object>>) (Iterable) configList){
            String configCategory = (String) config.get("configCategory");
            if("FirewallRuleConfig".equals(configCategory)){
                try{
                    updateRuleConfig((String) config.get("configContent"));
                }catch(Exception e){
                    Log.e(TAG, "update rule config error. " + e);
                }
            }
        }
    }

    /**
     * Builds the request body. It holds appId, a one-element categoryList asking only for
     * FirewallRuleConfig, and a head object with app id, client id, inner version, sid and the
     * fixed syscode "32", for example
     * {"appId":..,"categoryList":["FirewallRuleConfig"],"head":{..}}.
     */
    private String genConfigRequest(){
        JSONObject conf = new JSONObject();
        conf.put("appId",FwBaseContext.getBaseInfoProvider().getAppId());

        List<String> categoryList = new ArrayList<>();
        categoryList.add("FirewallRuleConfig");

        conf.put("categoryList",categoryList);

        JSONObject head = new JSONObject();
        head.put("appid",FwBaseContext.getBaseInfoProvider().getAppId());
        head.put("cid",FwBaseContext.getBaseInfoProvider().getClientID());
        head.put("cver",FwBaseContext.getBaseInfoProvider().getInnerVersion());
        head.put("sid",FwBaseContext.getBaseInfoProvider().getSid());
        head.put("syscode","32");

        conf.put("head",head);

        return conf.toJSONString();
    }

    /**
     * configContent is itself a JSON string, so it is parsed a second time here.
     */
    private void updateRuleConfig(String ruleConfig) throws Exception{

        //获取新的ruleConfig的版本
        JSONObject config = JSON.parseObject(ruleConfig);
        //第一次初始化
        if(FirewallUtils.ruleMap.isEmpty()){
            initRuleConfigMap(config);
            return;
        }

        //判断新的ruleConfig的版本比当前版本高，才会做更新
        int ruleVersion = config.getInteger("ruleVersion");
        // For example, with version 7 stored, a received 7 changes nothing and an 8 replaces the
        // whole map. getInteger gives an Integer that is unboxed here, so a missing ruleVersion
        // throws, and fetchRuleConfig logs the error.
        if(ruleVersion > getCurrentVersion()){
            initRuleConfigMap(config);
        }
    }

    private void initRuleConfigMap(JSONObject config) throws Exception{
        // The map is cleared first, so signatures missing from the new set disappear. An exception
        // later in this method leaves only the entries built before it.
        clearAllConfigs();
        JSONArray ruleSet = config.getJSONArray("ruleSet");
        if(ruleSet != null && !ruleSet.isEmpty()){
            Log.i(TAG, "update rule set ...");
            for(JSONObject oneRuleSet:(Iterable<JSONObject>) (Iterable) ruleSet){
                String apiSignature = oneRuleSet.getString("apiSignature");
                JSONArray ruleList = oneRuleSet.getJSONArray("ruleList");
                if(ruleList != null && !ruleList.isEmpty()){
                    List<JSONObject> liveRuleList = new ArrayList<>();
                    for(JSONObject oneRule:(Iterable<JSONObject>) (Iterable) ruleList){
                        //校验当前规则状态是否为enable 和 是否规则在有效期内
                        String status = oneRule.getString("status");
                        // equalsIgnoreCase also accepts "ENABLE"; a null status is skipped.
                        if(!"enable".equalsIgnoreCase(status)){
                            continue;
                        }
                        // expireTime is parsed as midnight at the start of that day in the
                        // device's default time zone. A rule therefore stops being kept once its
                        // expiry day begins. A null or malformed expireTime throws.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String expireTime = oneRule.getString("expireTime");
                        long expireLong = dateFormat.parse(expireTime).getTime();
                        if(System.currentTimeMillis() > expireLong){
                            continue;
                        }
                        //若规则为限流规则，则初始化额外的限流参数 frequency，timeRange
                        Integer ruleType = oneRule.getInteger("ruleType");
                        // ruleType is unboxed for the comparison, so a rule without ruleType
                        // throws here.
                        if(ruleType == 1){
                            initTickMaps(oneRule);
                        }

                        //后置补充规则参数
                        oneRule.put("apiSignature",apiSignature);
                        oneRule.put("expireTime",expireLong);
                        oneRule.put("createTime",config.getString("createTime"));
                        oneRule.put("author",config.getString("author"));
                        oneRule.put("ruleVersion",config.getInteger("ruleVersion"));
                        liveRuleList.add(oneRule);
                    }
                    // A signature whose rules were all filtered out still gets an empty list. One
                    // with a null or empty ruleList gets no entry at all.
                    FirewallUtils.ruleMap.put(apiSignature,liveRuleList);
                }
            }
            Log.i(TAG, "update rule set success. size=" + FirewallUtils.ruleMap.size());
        }else{
            // With no ruleSet the map stays cleared, so no rules apply.
            Log.i(TAG, "rule set is empty, demote all.");
        }
    }

    private void clearAllConfigs() throws Exception{
        FirewallUtils.ruleMap.clear();
    }

    /**
     * frequencyLimited is read as "frequency,timeRange": "10,60" gives frequency 10 and timeRange
     * 60. A value without a comma throws ArrayIndexOutOfBoundsException, and a non-numeric part
     * throws NumberFormatException.
     */
    private void initTickMaps(JSONObject ruleObj) throws Exception{
        String frequencyLimited = ruleObj.getString("frequencyLimited");
        ruleObj.put("frequency",Integer.valueOf(frequencyLimited.split(",")[0]));
        ruleObj.put("timeRange",Integer.valueOf(frequencyLimited.split(",")[1]));
    }

    /**
     * Every stored rule carries the same ruleVersion because initRuleConfigMap stamps one value on
     * all of them, so the first non-empty list gives the version. The result is 0 when no list has
     * rules.
     */
    private int getCurrentVersion() throws Exception{
        for(Map.Entry<String,List<JSONObject>> entry:FirewallUtils.ruleMap.entrySet()){
            List<JSONObject> ruleList = entry.getValue();
            if(ruleList != null && !ruleList.isEmpty()){
                return ruleList.get(0).getInteger("ruleVersion");
            }
        }
        return 0;
    }

}
