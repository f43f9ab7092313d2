/*
 * Decides, for each intercepted platform call, whether it runs as normal or is replaced, by
 * matching its "class:method" key against the rule lists in FirewallUtils.ruleMap. checkPrivacyV2
 * reads the package name, app version, call stack, foreground state and privacy-mode state once.
 * It then walks the rules in order and returns the action of the first rule whose expiry, package,
 * caller, foreground, privacy-mode and, for rate rules, frequency conditions all hold. A matching
 * rule can also start a log upload on a background thread, deduplicated through a LogRepo store.
 * Per-rule call counts live in the shared FirewallUtils.tickMap, and listen is returned when no
 * rule matches or any step throws.
 */
package com.ctrip.infosec.firewall.v2.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.database.LogRepo;
import com.ctrip.infosec.firewall.v2.sdk.domain.LogBody;
import com.ctrip.infosec.firewall.v2.sdk.domain.TickCount;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.FirewallUtils;
import com.ctrip.infosec.firewall.v2.sdk.util.HttpUtils;

import java.util.List;

public class PrivacyManager {
    /**
     * Volatile so that the double-checked creation in getInstance hands a fully built instance to
     * other threads.
     */
    private static volatile PrivacyManager mPrivacyManager;

    private final static String TAG = "PrivacyManager";

    private PrivacyManager(){

    }

    public static PrivacyManager getInstance() {
        if (mPrivacyManager == null) {
            // Locks on the PackageManager class object; the second null check inside the lock
            // means only one instance is built even when two threads pass the first check
            // together.
            synchronized (PackageManager.class) {
                if (mPrivacyManager == null) {
                    mPrivacyManager = new PrivacyManager();
                }
            }
        }
        return mPrivacyManager;
    }
    /**
     * Returns listen, the pass-through action, by default. Example: a hooked AccountManager
     * getAccounts call looks up the key "android.accounts.AccountManager:getAccounts", and with no
     * rules under that key it returns listen without reading the stack or device state.
     */
    public ActionType checkPrivacyV2(Context context, String className, String methodName) {
        ActionType actionType = ActionType.listen;
        String checkKey = className + ":" + methodName;
        List<JSONObject> ruleData = FirewallUtils.ruleMap.get(checkKey);
        if (ruleData != null && !ruleData.isEmpty()) {
            try {
                //获取当前包信息
                String currentPackageName = context.getPackageName();
                //获取当前应用版本
                String currentAppVersion = getAppVersion(context);
                //获取当前调用栈信息
                String apiCaller = this.getApiCaller();
                //是否在前台
                boolean isForceGround = FwBaseContext.getBaseInfoProvider().isOnForeground();
                //是否隐私协议同意
                boolean isPrivacyMode = FwBaseContext.getBaseInfoProvider().isPrivacyMode();

                // Rules are tried in list order and the first full match wins, so the order of the
                // list decides priority when rules overlap.
                for (JSONObject ruleObj : ruleData) {
                    //1.check expire
                    if (System.currentTimeMillis() > ruleObj.getLong("expireTime")) {
                        continue;
                    }
                    //2.check package name
                    if (!checkPackageName(ruleObj.getString("packageName"), currentPackageName)) {
                        continue;
                    }
                    //3.check apiCaller
                    if (!isApiCallerEquals(apiCaller.split("\r\n")[0], ruleObj.getString("apiCaller"))) {
                        continue;
                    }
                    //4.check forceGround
                    if (!(("*".equals(ruleObj.getString("isForceGround"))) ||
                            String.valueOf(isForceGround).equals(ruleObj.getString("isForceGround"))))
                        continue;
                    //5.check privacyMode
                    if (!(("*".equals(ruleObj.getString("isPrivacyMode"))) ||
                            String.valueOf(isPrivacyMode).equals(ruleObj.getString("isPrivacyMode"))))
                        continue;
                    // 6.check times
                    LogBody logBody = new LogBody();
                    // ruleType 1 marks a rate rule that only applies once the call count inside
                    // timeRange reaches frequency; calls under the limit fall through to later
                    // rules.
                    if (ruleObj.getInteger("ruleType") == 1) {
                        if (!isOverFrequency(ruleObj, logBody)) {
                            continue;
                        }
                    }
                    // 7.check if upload log
                    if (ruleObj.getBoolean("ifUploadLog")) {
                        this.processSendLog(context, logBody, ruleObj, apiCaller, isForceGround, isPrivacyMode, currentAppVersion);
                    }
                    //8.return action type
                    return ActionType.getActionType(ruleObj.getString("action"));

                }
            } catch (Exception e) {
                // Any exception, such as a missing rule field, is logged and the method falls back
                // to listen so the intercepted call still runs.
                Log.e(TAG, "check privacy error. " +  e);
            }
            return actionType;

        }
        return actionType;
    }


    /**
     * Returns true only on an exact, case-sensitive match with one entry; entries are not trimmed,
     * so "p1, p2" does not match "p2".
     */
    private boolean checkPackageName(String packageList, String thisPackageName) {
        String[] packages = packageList.split(",");
        for (String packageName : packages) {
            if (thisPackageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles four forms: "*" matches any caller, "*suffix" matches by suffix, "prefix*" by
     * prefix, and anything else must equal the caller ignoring case. Example: rule "*:onCreate"
     * matches "a.B:onCreate". A pattern with a star at both ends is handled as a suffix pattern,
     * since the leading star is checked first.
     */
    private boolean isApiCallerEquals(String thisApiCaller, String ruleApiCaller) throws Exception {
        if ("*".equals(ruleApiCaller)) {
            return true;
        } else if (ruleApiCaller.startsWith("*")) {
            int startIndex = 1;
            String justStr = ruleApiCaller.substring(startIndex);
            return thisApiCaller.endsWith(justStr);
        } else if (ruleApiCaller.endsWith("*")) {
            int endIndex = ruleApiCaller.length() - 1;
            String justStr = ruleApiCaller.substring(0, endIndex);
            return thisApiCaller.startsWith(justStr);
        } else {
            //完全匹配
            return thisApiCaller.equalsIgnoreCase(ruleApiCaller);
        }

    }

    /**
     * Returns true when this call brings the count in the current window to at least frequency.
     * The first call for a ruleId opens a window with count 1, and a call more than timeRange
     * seconds after the window start resets it to 1. Example with frequency 3 and timeRange 60:
     * calls at 0 s, 10 s and 20 s give counts 1, 2 and 3, and the third returns true with tickTime
     * 20 and tickCount 3. Synchronized so concurrent calls do not lose increments.
     */
    private synchronized boolean isOverFrequency(JSONObject ruleObj, LogBody logBody) throws Exception {
        String ruleId = ruleObj.getString("ruleId");
        if (FirewallUtils.tickMap.containsKey(ruleId)) {
            Long thisTime = System.currentTimeMillis();
            TickCount tickCount = FirewallUtils.tickMap.get(ruleId);
            //是否 超过频率统计时间
            long diffTime = (thisTime - tickCount.getLastTime()) / 1000;
            if (diffTime > ruleObj.getInteger("timeRange")) {
                FirewallUtils.tickMap.put(ruleId, new TickCount(thisTime, 1));
            } else {
                // Once the limit is reached, every later call in the same window also returns
                // true, because the count keeps growing.
                if (tickCount.getCount() + 1 >= ruleObj.getInteger("frequency")) {
                    logBody.setTickTime((thisTime - tickCount.getLastTime()) / 1000);
                    logBody.setTickCount(tickCount.getCount() + 1);
                    tickCount.setCount(tickCount.getCount() + 1);
                    return true;
                }
                tickCount.setCount(tickCount.getCount() + 1);
            }
        } else {
            FirewallUtils.tickMap.put(ruleId, new TickCount(System.currentTimeMillis(), 1));
        }
        return false;
    }

    /**
     * Returns at once when checkLogExist finds the record already stored. Otherwise it fills
     * logBody with rule, app and device details and posts it as JSON from a new thread, so the
     * hooked call never waits on the network; upload errors are only logged.
     */
    private void processSendLog(Context context, LogBody logBody, JSONObject ruleObj, String apiCaller,
                                 boolean isForceGround, boolean isPrivacyMode, String currentAppVersion) throws Exception {

        if (this.checkLogExist(context, currentAppVersion, ruleObj.getString("apiSignature"),
                apiCaller.split("\r\n")[0], ruleObj.getInteger("ruleVersion"),
                ruleObj.getString("ruleId"))) {
            return;
        }
        logBody.setRuleVersion(ruleObj.getInteger("ruleVersion"));
        logBody.setRuleId(ruleObj.getString("ruleId"));
        logBody.setRuleName(ruleObj.getString("ruleName"));
        logBody.setPackageName(context.getPackageName());
        logBody.setAppVersion(currentAppVersion);
        logBody.setApiCaller(apiCaller);
        logBody.setApiSignature(ruleObj.getString("apiSignature"));
        logBody.setEnv(FwBaseContext.getBaseInfoProvider().getEnv());
        logBody.setForceGround(isForceGround);
        logBody.setPrivacyMode(isPrivacyMode);
        logBody.setRuleType(ruleObj.getInteger("ruleType"));
        logBody.setTimestamp(System.currentTimeMillis());
        logBody.setCid(FwBaseContext.getBaseInfoProvider().getClientID());
        logBody.setSdkVersion("2.2.9");
        new Thread(() -> {
            try {
                HttpUtils.sendPostRequest("https://privacy-firewall.example/api/v2/upload", JSON.toJSONString(logBody), false);
            } catch (Exception e) {
                Log.e(TAG, "upload log error. " +  e);
            }
        }).start();
    }

    /**
     * Returns true when a matching record already exists, refreshing its timestamp. Otherwise it
     * inserts one and returns false so the caller uploads. When queryExistVersion is false for the
     * current version, every stored record is deleted first.
     */
    private boolean checkLogExist(Context context, String currentAppVersion, String apiSignature,
                                  String apiCaller, Integer ruleVersion, String ruleId) {
        LogRepo logRepo = new LogRepo(context);
        if (!logRepo.queryExistVersion(currentAppVersion)) {
            logRepo.deleteAll();
        }
        Integer updateRows = logRepo.updateLog(currentAppVersion, apiSignature,
                apiCaller, ruleVersion,
                ruleId, System.currentTimeMillis());
        // A null or zero row count means no matching record was updated.
        if (updateRows == null || updateRows <= 0) {
            logRepo.insertLog(currentAppVersion, apiSignature,
                    apiCaller, ruleVersion,
                    ruleId, System.currentTimeMillis());
            return false;

        } else {
            return true;
        }

    }

    /**
     * Returns versionName, or the empty string if the package lookup throws.
     */
    private String getAppVersion(Context context) {
        String currentAppVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            currentAppVersion = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentAppVersion;

    }

    /**
     * Builds a trace of at most 30 frames, indexes 3 through 32, each written as "class:method"
     * plus "\r\n". Frames 0 and 1 are this method and checkPrivacyV2, so the kept lines start
     * beyond the hook method that called checkPrivacyV2.
     */
    private String getApiCaller() throws Exception {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] traceElements = new Throwable().getStackTrace();
        int traceSize = traceElements.length;
        if (traceSize > 0) {
            for (int i = 0; i < traceSize; i++) {
                if (i >= 3 && i < 33) {
                    sb.append(traceElements[i].getClassName()).append(":").append(traceElements[i].getMethodName()).append("\r\n");
                } else if (i >= 33) {
                    break;
                }
            }
        }
        return sb.toString();
    }

}
