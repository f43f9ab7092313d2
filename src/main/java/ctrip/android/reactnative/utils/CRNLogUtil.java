/*
 * Collects CRN reporting helpers that build key/value maps and pass them to UBTLogUtil.logMetric,
 * and that test error text to decide on retry or package deletion. The two logCRNMetrics overloads
 * copy the caller's extras, layer instance, package, activity and page details on top, and send
 * one metric. reportLogcatInfo captures recent logcat output on a background thread and sends it
 * with instance identifiers. The error predicates combine hardcoded substrings with string arrays
 * read from the remote config categories CRNErrorAutoReloadConfig and CRNErrorDeleteConfig. The
 * class keeps no state of its own; it reads CRNConfig's context config, PackageUtil and
 * CRNJSExecutorManager on each call.
 */
package ctrip.android.reactnative.utils;

import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.runtime.ReactHostImpl;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.manager.CRNJSExecutorManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.instance.CRNPageInfo;
import ctrip.crn.instance.JSExecutorType;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * To process CRN reporting and logs
 */
public class CRNLogUtil {
    /**
     * The -50x codes sit together in the "-5xx" range described below; -505 appears only inside
     * the kCRNCommonLoadingError string, not as an int constant.
     */
    public static final int kCRNBUCommonJSThrowErrorCode = -504;
    public static final int kCRNBusinessJSThrowErrorCode = -502;
    public static final int kCRNCommonJSThrowErrorCode = -501;
    public static final String kCRNCommonLoadingError = "error-emit--505";

    // Types of error messages
    public static final String kCRNLogTypeJSFatalError = "js-fatal-error";

    // The value of key=type in user export message
    public static final String kCRNLogBindSuccess = "o_crn_bind_success";
    public static final String kCRNLogBridgeDestroy = "o_crn_bridge_destroy";
    public static final String kCRNLogEmitMsgError = "o_crn_emit_msg_error";
    public static final String kCRNLogFatalError = "o_crn_fatal_error";
    public static final String kCRNLogLoadSuccess = "o_crn_load_success";
    public static final int kCRNJSTimeoutErrorCode = -601;
    public static final int kCRNNativeTimeoutErrorCode = -602;
    public static final int kCRNUnkownTimeoutErrorCode = -603;
    /***********************js Operation fatal error starts from -5xx******************************/
    public static final int kCRNNativeThrowErrorCode = -503;
    public static final String kCRNLogTypeNativeError = "native-fatal-error";
    public static final String kCRNLogTypeLogError = "log-fatal-error";
    public static final String kCRNLeaveCRNPage = "o_crn_leave_crn_page";
    public static final String kCRNReloadMessage = "o_crn_reload_check";
    public static final String kCRNLogScriptRealFinish = "o_crn_load_script_finished";
    public static final String kCRNLogReloadInstance = "o_crn_load_reloaded";
    public static final String kCRNLogSoftError = "o_crn_soft_error";
    public static final String kCRNLogStartLoad = "o_crn_start_load";
    public static final String kCRNLogTypeNotShowError = "o_crn_not_show_error";
    public static final String kCRNLogViewTimeCost = "o_crn_create_time_count";
    public static final String kCRNLogPreloadFinish = "o_crn_preload_finish";
    /***********************Report remote pull package information start from -4xx******************************/
    public static final int kCRNPackageDownloadFailErrorCode = -401;
    public static final int kCRNPackageWrongVersionErrorCode = -402;
    public static final int kCRNPackageIOExceptionErrorCode = -403;
    public static final int kCRNPackageDownloadTimeoutErrorCode = -404;
    public static final int kCRNPackageUnzipErrorCode = -405;
    public static final int kCRNPackageNotNewPackageErrorCode = -406;
    public static final int kCRNPackageUnknownErrorCode = -407;
    /**
     * -305 is declared among the -4xx package codes but lies outside that range.
     */
    public static final int kCRNOnlineServerErrorCode = -305;
    public static final String kMessageIllegalParameters = "illegal-parameters-error"; // Illegal parameters
    public static final String kMessageLoadingTimeout = "display-timeout-error";  // Loading timeout error

    /**
     * Builds one metric map in fixed layers: caller extras, then instance or fallback package
     * details, then app-wide activity and common-package keys, then the page id, and sends it once
     * with the given name and number.
     */
    public static void logCRNMetrics(ReactHostImpl instance, CRNPageInfo crnPageInfo, String metricName, Number number, Map<String, Object> extroInfoMap) {
        // Extras go in first, so every later put overrides a caller key of the same name; a
        // caller-supplied "productName", for example, is replaced by info.inUseProductName.
        HashMap userInfoMap = new HashMap();
        if (extroInfoMap != null) {
            userInfoMap.putAll(extroInfoMap);
        }

        if (instance != null && instance.getCRNInstanceInfo() != null) {
            // An exception here stops the remaining instance keys, but keys already put stay in
            // the map; if it happens before the crnPageInfo fallback, only a caller-passed page
            // info can supply crnPageID.
            try {
                CRNInstanceInfo info = instance.getCRNInstanceInfo();
                userInfoMap.put("inUseCommonPkgId", info.inUseCommonPkgId);
                userInfoMap.put("inUsePkgId", info.inUseProductPkgId);
                String clientProductName = info.inUseProductName;
                userInfoMap.put("productName", clientProductName);
                // Missing states are reported as the string "null" rather than left out, so the
                // keys are always present on this path.
                userInfoMap.put("instanceState", info.instanceState == null ? "null" : info.instanceState.name);
                userInfoMap.put("originalInstanceState", info.originalInstanceStatus == null ? "null" : info.originalInstanceStatus.name);

                userInfoMap.put("inAppPkgId", PackageUtil.inAppFullPkgIdForProduct(clientProductName));

                userInfoMap.put("instanceID", info.instanceID);

                userInfoMap.put("jsFatal", info.countJSFatalError);
                userInfoMap.put("nativeFatal", info.countNativeFatalError);
                userInfoMap.put("logFatal", info.countLogFatalError);

                userInfoMap.put("timeoutFatal", info.countTimeoutError);
                // The executor enum name is sent, or "NONE" when no executor type is recorded.
                userInfoMap.put("jsRuntime", info.jsExecutorType == null ? "NONE" : info.jsExecutorType.name());
                userInfoMap.put("renderABType", CRNConfig.getContextConfig().renderABType());

                //add crn v6 Monitoring
                if (info.jsExecutorType != null && JSExecutorType.HERMES == info.jsExecutorType) {
                    // Only a HERMES executor is tagged v6 and gets v6PackageID; any other type,
                    // including a null one, is tagged v5.
                    userInfoMap.put("_crn_pkg_version", "v6");

                    userInfoMap.put("v6PackageID", RNUtils.getV6PackageID(clientProductName));
                } else {
                    userInfoMap.put("_crn_pkg_version", "v5");
                }

                // The on-disk package id is reported next to the instance's in-use id so the two
                // can be compared.
                String inUsePkgIdFromFile = PackageUtil.inUsePkgIdForProduct(clientProductName);
                if (StringUtil.isEmpty(inUsePkgIdFromFile)) {
                    // A null or empty lookup is reported as "0", never as a missing value.
                    inUsePkgIdFromFile = "0";
                }
                userInfoMap.put("inUsePkgIdFromFile", inUsePkgIdFromFile);


                // Runs after the instance keys, so any key this returned map shares with them
                // replaces the earlier value.
                userInfoMap.putAll(UBTLogUtil.wrapErrorUserInfo(clientProductName, -1));

                //Monitor the serial number of the instance, to observe whether there is any logic overwriting errors
                if (instance.getCRNInstanceInfo().extroInfo != null) {
                    Map<String, Object> instanceInfo = instance.getCRNInstanceInfo().extroInfo;

                    // Copied only when the key exists; its value is passed through as is, even if
                    // null.
                    if (instanceInfo.containsKey("instanceFromPreLoad"))
                        userInfoMap.put("instanceFromPreLoad", instanceInfo.get("instanceFromPreLoad"));
                }

                //Add unique page key
                crnPageInfo = crnPageInfo == null ? instance.getCRNInstanceInfo().crnPageInfo : crnPageInfo;

                // Each business-common dependency becomes one map of pkgName and its in-use pkgId;
                // with no dependency list the key is omitted, and an empty list is sent as an
                // empty list.
                List listCommonInfo = null;
                if (info.buCommonDependenciesList != null) {
                    listCommonInfo = new ArrayList();
                    for (String buCommonName : info.buCommonDependenciesList) {
                        String buPkgId = PackageUtil.inUsePkgIdForProduct(buCommonName);
                        Map<String, String> buMap = new HashMap<String, String>();
                        buMap.put("pkgName", buCommonName);
                        buMap.put("pkgId", buPkgId);
                        listCommonInfo.add(buMap);
                    }
                    userInfoMap.put("inUseBuCommonInfo", listCommonInfo);
                }

                if (info != null) {
                    userInfoMap.put("instanceUnionID", info.instanceUnionID);
                }
            } catch (Exception e) {
                // Instance details are best effort; the metric is still reported
            }
        } else {
            // With no instance, details come from the caller's extras; a null extras map or a
            // non-String productName throws here, is printed, and leaves these fallback keys out.
            try {
                //When the instance is empty, the product line and package number are written back
                String clientProductName = (String) extroInfoMap.get("productName");
                userInfoMap.put("inAppPkgId", PackageUtil.inAppFullPkgIdForProduct(clientProductName));
                userInfoMap.put("inUsePkgIdFromFile", PackageUtil.inUsePkgIdForProduct(clientProductName));
                // Without an instance there is no in-use product package, so "0" is written and
                // nullInstance marks the case.
                userInfoMap.put("inUsePkgId", "0");
                userInfoMap.put("inUseCommonPkgId", PackageUtil.inUsePkgIdForProduct("rn_common"));
                userInfoMap.put("nullInstance", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set after the extras, so a caller cannot override log_from.
        userInfoMap.put("log_from", "crn");

        //Get current activity and foreground activity time
        if (CRNConfig.getContextConfig().getCurrentActivity() != null) {
            // String concatenation sends the activity's toString() result; the literal "NULL"
            // marks no current activity.
            userInfoMap.put("currentActivity", "" + CRNConfig.getContextConfig().getCurrentActivity());
        } else {
            userInfoMap.put("currentActivity", "NULL");
        }

        userInfoMap.put("hasResumedActivity", CRNConfig.getContextConfig().hasResumedActivity());

        // Kept in its own try so a failure in these lookups still lets crnPageID and the final
        // send run.
        try {
            userInfoMap.put("inAppCommonPkgId", PackageUtil.inAppFullPkgIdForProduct(
                    "rn_common"));
            userInfoMap.put("parallelcompile", CRNJSExecutorManager.INSTANCE().useHermesV2() ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // crnPageID is present only when the caller passed page info or the instance branch filled
        // it in.
        if (crnPageInfo != null) {
            userInfoMap.put("crnPageID", crnPageInfo.crnPageID);
        }

        // Reached on every call unless the context config calls outside the try blocks throw.
        UBTLogUtil.logMetric(metricName, number, userInfoMap);
    }

    /**
     * Same layering as the ReactHostImpl overload for an instance manager, except that no
     * _crn_pkg_version or v6PackageID key is added.
     */
    public static void logCRNMetrics(ReactInstanceManager instanceManager, CRNPageInfo crnPageInfo, String metricName, Number number, Map<String, Object> extroInfoMap) {
        HashMap userInfoMap = new HashMap();
        if (extroInfoMap != null) {
            userInfoMap.putAll(extroInfoMap);
        }

        // Both the manager and its instance info must be non-null; otherwise the fallback branch
        // built from extras runs instead.
        if (instanceManager != null && instanceManager.getCRNInstanceInfo() != null) {
            try {
                CRNInstanceInfo info = instanceManager.getCRNInstanceInfo();
                userInfoMap.put("inUseCommonPkgId", info.inUseCommonPkgId);
                userInfoMap.put("inUsePkgId", info.inUseProductPkgId);
                String clientProductName = info.inUseProductName;
                userInfoMap.put("productName", clientProductName);
                userInfoMap.put("instanceState", info.instanceState == null ? "null" : info.instanceState.name);
                userInfoMap.put("originalInstanceState", info.originalInstanceStatus == null ? "null" : info.originalInstanceStatus.name);

                userInfoMap.put("inAppPkgId", PackageUtil.inAppFullPkgIdForProduct(clientProductName));

                userInfoMap.put("instanceID", info.instanceID);

                userInfoMap.put("jsFatal", info.countJSFatalError);
                userInfoMap.put("nativeFatal", info.countNativeFatalError);
                userInfoMap.put("logFatal", info.countLogFatalError);

                userInfoMap.put("timeoutFatal", info.countTimeoutError);
                userInfoMap.put("jsRuntime", info.jsExecutorType == null ? "NONE" : info.jsExecutorType.name());
                userInfoMap.put("renderABType", CRNConfig.getContextConfig().renderABType());

                // Null or empty on-disk ids become "0", matching the other overload so the two
                // report the same shape.
                String inUsePkgIdFromFile = PackageUtil.inUsePkgIdForProduct(clientProductName);
                if (StringUtil.isEmpty(inUsePkgIdFromFile)) {
                    inUsePkgIdFromFile = "0";
                }
                userInfoMap.put("inUsePkgIdFromFile", inUsePkgIdFromFile);


                // Added after the instance keys, so its entries win on any shared key name.
                userInfoMap.putAll(UBTLogUtil.wrapErrorUserInfo(clientProductName, -1));

                //Monitor the serial number of the instance, to observe whether there is any logic overwriting errors
                if (instanceManager.getCRNInstanceInfo().extroInfo != null) {
                    Map<String, Object> instanceInfo = instanceManager.getCRNInstanceInfo().extroInfo;

                    if (instanceInfo.containsKey("instanceFromPreLoad")) {
                        userInfoMap.put("instanceFromPreLoad", instanceInfo.get("instanceFromPreLoad"));
                    }
                }

                //Add unique page key
                crnPageInfo = crnPageInfo == null ? instanceManager.getCRNInstanceInfo().crnPageInfo : crnPageInfo;

                List listCommonInfo = null;
                if (info.buCommonDependenciesList != null) {
                    listCommonInfo = new ArrayList();
                    for (String buCommonName : info.buCommonDependenciesList) {
                        String buPkgId = PackageUtil.inUsePkgIdForProduct(buCommonName);
                        Map<String, String> buMap = new HashMap<String, String>();
                        buMap.put("pkgName", buCommonName);
                        buMap.put("pkgId", buPkgId);
                        listCommonInfo.add(buMap);
                    }
                    userInfoMap.put("inUseBuCommonInfo", listCommonInfo);
                }

                if (info != null) {
                    userInfoMap.put("instanceUnionID", info.instanceUnionID);
                }
            } catch (Exception e) {
                // Instance details are best effort; the metric is still reported
            }
        } else {
            // A null extras map makes the productName lookup throw; the exception is printed and
            // the metric is still sent without these keys.
            try {
                //When the instance is empty, the product line and package number are written back
                String clientProductName = (String) extroInfoMap.get("productName");
                userInfoMap.put("inAppPkgId", PackageUtil.inAppFullPkgIdForProduct(clientProductName));
                userInfoMap.put("inUsePkgIdFromFile", PackageUtil.inUsePkgIdForProduct(clientProductName));
                userInfoMap.put("inUsePkgId", "0");
                userInfoMap.put("inUseCommonPkgId", PackageUtil.inUsePkgIdForProduct("rn_common"));
                userInfoMap.put("nullInstance", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Written after the caller's extras, so it always reads "crn".
        userInfoMap.put("log_from", "crn");

        //Get current activity and foreground activity time
        if (CRNConfig.getContextConfig().getCurrentActivity() != null) {
            userInfoMap.put("currentActivity", "" + CRNConfig.getContextConfig().getCurrentActivity());
        } else {
            userInfoMap.put("currentActivity", "NULL");
        }

        userInfoMap.put("hasResumedActivity", CRNConfig.getContextConfig().hasResumedActivity());

        // Isolated so a failing package or executor lookup does not block the page id and the
        // send.
        try {
            userInfoMap.put("inAppCommonPkgId", PackageUtil.inAppFullPkgIdForProduct(
                    "rn_common"));
            userInfoMap.put("parallelcompile", CRNJSExecutorManager.INSTANCE().useHermesV2() ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (crnPageInfo != null) {
            userInfoMap.put("crnPageID", crnPageInfo.crnPageID);
        }

        // The metric goes out whatever happened inside the earlier try blocks.
        UBTLogUtil.logMetric(metricName, number, userInfoMap);
    }

    /**
     * Returns at once; the capture and send run later on a background thread through ThreadUtils,
     * so the caller never waits on logcat.
     */
    public static void reportLogcatInfo(final ReactHostImpl instanceManager) {
        //Collect logcat information and send to UBT
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Process process = null;
                BufferedReader bufferedReader = null;
                try {
                    ArrayList<String> commandLine = new ArrayList<String>();
                    // logcat -d dumps the buffer and exits, -v time prefixes each line with its
                    // timestamp, and -t 200 limits the dump to the most recent 200 lines.
                    commandLine.add("logcat");
                    commandLine.add("-d");
                    commandLine.add("-v");
                    commandLine.add("time");
                    commandLine.add("-t");
                    commandLine.add("200");
                    // Passing an argument array runs logcat directly with these arguments, without
                    // shell parsing.
                    process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(process.getInputStream()), 1024);
                    String line = null;
                    StringBuilder builder = new StringBuilder();
                    // Reads until end of stream, which comes once the dump-mode process finishes
                    // writing; every line is joined with "\n".
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                        builder.append("\n");
                    }

                    Map<String, Object> extroInfo = new HashMap<String, Object>();

                    // The log text is attached only together with instance details; without
                    // instance info the metric is sent with an empty map and no log.
                    if (instanceManager != null && instanceManager.getCRNInstanceInfo() != null) {
                        extroInfo.put("instanceID", instanceManager.getCRNInstanceInfo().instanceID);
                        extroInfo.put("productName", instanceManager.getCRNInstanceInfo().inUseProductName);
                        extroInfo.put("log", builder);
                    }

                    // Sent with a count of 1 per capture; any failure above is swallowed and
                    // nothing is sent.
                    UBTLogUtil.logMetric("o_crn_timeout_logcat", 1, extroInfo);
                } catch (Exception e) {

                } finally {
                    // The reader is closed before the process is destroyed, in finally, so both
                    // are released even when reading or sending fails.
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                    } catch (Exception e) {
                    }
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        });

    }

    /**
     * Returns "" for null; otherwise strips a leading work directory path and caps the result at
     * 512 characters.
     */
    public static String wrapLogString(String log) {
        try {
            if (log == null) {
                return "";
            }
            //Check whether to trim
            if (log.startsWith(PackageUtil.getWebappWorkDirByPageUrl(log).getAbsolutePath())) {
                // The prefix is the absolute path of the work directory PackageUtil derives from
                // the log text itself; it is removed only when the log starts with that exact
                // path.
                log = log.substring(PackageUtil.getWebappWorkDirByPageUrl(log).getAbsolutePath().length(),
                        log.length());
            }

            // Caps the length, e.g. an 800-character message keeps only its first 512 characters;
            // shorter messages pass unchanged.
            if (log.length() > 512) {
                log = log.substring(0, 512);
            }
        } catch (Exception e) {
            // On an exception the log is returned as far as it was processed, possibly still
            // untrimmed or over 512 characters.
            e.printStackTrace();
        }
        return log;
    }

    /**
     * Whether the error needs to be processed to trigger hermes degradation
     *
     * @param errorMessage Error log
     * @return true Need degradation
     */
    public static boolean isNeedHandlerHermesJSErrorForHermesRetry(String errorMessage) {
        // Decided only by the "whiteList" array of CRNErrorAutoReloadConfig; no built-in patterns
        // apply to this case.
        if (TextUtils.isEmpty(errorMessage)) {
            return false;
        }

        //Degrade the whitelist
        if (isNeedHandlerHermesJSError(errorMessage, "whiteList")) {
            return true;
        }
        return false;
    }

    /**
     * Whether the error needs to be processed to mixed re launch
     *
     * @param errorMessage Error log
     * @return true Need degradation
     */
    public static boolean isNeedHandlerHermesJSErrorForMixedRetry(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            return false;
        }

        /**
         * Known errors: failing to synchronously require a package module (err_code=-6005),
         * hermes failing to compile JS because of an unrecognized Unicode character,
         * and an unknown host function exception in the hermes engine.
         * */
        if (errorMessage.contains("Failed to nativeRequire module, err_code=-6005")) {
            return true;
        } else if (errorMessage.contains("Compiling JS failed") && errorMessage.contains("unrecognized Unicode character")) {
            return true;
        } else if(errorMessage.contains("Exception in HostFunction: <unknown>, js engine: hermes")){
            return true;
        }

        //Degrade the whitelist
        if (isNeedHandlerHermesJSError(errorMessage, "MixedRetryWhiteList")) {
            return true;
        }
        return false;
    }

    /**
     * Sends one o_crn_error_auto_reload metric with count 1; any exception while building or
     * sending is swallowed, so callers never see a failure.
     */
    public static void reportAutoRetry(String productName, String error, String source){
        try{
            Map<String, Object> ext = new HashMap<>();
            ext.put("productName", productName);
            ext.put("error", error);
            ext.put("source", source);
            UBTLogUtil.logMetric("o_crn_error_auto_reload",1,ext);
        }catch (Exception e){
        }
    }

    /**
     * Whether the error matches the configured list of errors that require deleting the package
     *
     * @param errorMessage Error log
     * @return true Need to delete the package
     */
    public static boolean isNeedDeletePkgJSError(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            return false;
        }

        // Reads its own config category, separate from the one that drives the retry checks.
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNErrorDeleteConfig");
        if (model == null) {
            return false;
        }

        JSONObject configJson = model.configJSON();

        // optBoolean gives false when "enable" is missing or not a boolean, so deletion stays off
        // unless the config turns it on.
        if (configJson == null || configJson.optBoolean("enable") == false) {
            return false;
        }

        JSONArray errorList = configJson.optJSONArray("errorList");

        // A missing or empty errorList means no error qualifies for deletion.
        if (errorList == null || errorList.length() <= 0) {
            return false;
        }

        for (int i = 0; i < errorList.length(); i++) {
            String whiteError = errorList.optString(i);
            // Plain substring match; the first entry found anywhere in the message returns true,
            // and entry order does not matter.
            if (errorMessage.contains(whiteError)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the error needs to be processed to trigger hermes degradation
     *
     * @param errorMessage Error log
     * @param keyName Config key of the error whitelist
     * @return true Need degradation
     */
    private static boolean isNeedHandlerHermesJSError(String errorMessage, String keyName) {
        if (TextUtils.isEmpty(errorMessage)) {
            return false;
        }

        // A missing key name also yields false, so callers must name the array to check.
        if (TextUtils.isEmpty(keyName)) {
            return false;
        }

        // Both retry predicates read this one category; keyName picks which array in it applies,
        // e.g. "whiteList" for the hermes retry and "MixedRetryWhiteList" for the mixed retry.
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNErrorAutoReloadConfig");
        if (model == null) {
            return false;
        }

        JSONObject configJson = model.configJSON();

        // As in the delete check, a missing or non-boolean "enable" counts as disabled.
        if (configJson == null || configJson.optBoolean("enable") == false) {
            return false;
        }

        JSONArray whiteList = configJson.optJSONArray(keyName);

        if (whiteList == null || whiteList.length() <= 0) {
            return false;
        }

        for (int i = 0; i < whiteList.length(); i++) {
            String whiteError = whiteList.optString(i);
            // Substring match against each configured entry in turn; the first hit decides.
            if (errorMessage.contains(whiteError)) {
                return true;
            }
        }
        return false;
    }
}
