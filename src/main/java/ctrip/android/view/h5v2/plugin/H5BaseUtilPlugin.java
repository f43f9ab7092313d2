/*
 * Handles JavaScript bridge calls from an H5 page for toasts, clipboard, brightness, network
 * state, installed apps, hybrid package versions and closing the page. Each bridge method parses
 * its JSON command string into an H5URLCommand and posts the real work to mHandler. That work
 * reads the command's arguments object and answers through callBackToH5 using the command's
 * callbackTagName, with a JSON object, array, string or null. Several handlers depend on
 * parentActivity, h5Fragment or mContext, and skip their action, and sometimes the reply, when the
 * one they need is null.
 */
package ctrip.android.view.h5v2.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ctrip.android.basebusiness.appinfo.AppInfoManager;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.PackageDBUtil;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5v2.debug.H5ConsoleUtils;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5BaseUtilPlugin extends H5Plugin
{
    /**
     * Log tag used by LogUtil.e when the installed-app list calls fail.
     */
    public static String TAG = "Util_a";

    /**
     * <pre>
     *  显示Toast提示框的接口
     * </pre>
     *
     * @param commandString {"arguments":{"toast":"Toast显示的内容"},"callbackTagName":"callback_1"}
     * @return null
     */
    @JavascriptInterface
    public void showToast(String commandString)
    {
        writeLog(commandString);
        final H5URLCommand cmd = new H5URLCommand(commandString);
        // The command is parsed on the calling thread, while the toast and the reply run later in
        // a Runnable posted to mHandler; the other handlers split the work the same way.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject argumentsDict = cmd.getArgumentsDict();
                // A missing toast key shows an empty toast instead of failing.
                String toast = argumentsDict.optString("toast", "");
                Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * <pre>
     * 埋点接口，读取event和description后直接回调
     *
     * </pre>
     *
     * @param commandString
     *            {"arguments":{"event":"埋点名称","description":"埋点描述"},"callbackTagName":"callback_1"}
     * @return null
     */
    @JavascriptInterface
    public void logEvent(String commandString)
    {
        writeLog(commandString);
        final H5URLCommand cmd = new H5URLCommand(commandString);

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject argumentsDict = cmd.getArgumentsDict();
                String event = "";
                String description = "";
                // getString throws when either key is absent; the exception is printed and the
                // reply below still goes out with a null result.
                try
                {
                    event = argumentsDict.getString("event");
                    description = argumentsDict.getString("description");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * <pre>
     * 实现h5页面复制内容的接口
     *
     * </pre>
     *
     * @param commandString
     *            {"arguments":{"copyString":"复制的内容"},"callbackTagName":"callback_1"}
     * @return null
     */
    @JavascriptInterface
    public void copyToClipboard(String commandString)
    {
        writeLog(commandString);
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject argumentsDict = cmd.getArgumentsDict();

                try
                {
                    // optString without a default returns an empty string for an absent key, so
                    // the broadcast below still goes out, carrying "".
                    String copyString = argumentsDict.optString("copyString");
                    @SuppressWarnings({"deprecation", "deprecation"})
                    ClipboardManager clipboard = (ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // getSystemService can return null; the clipboard write is then skipped, but
                    // the local broadcast is still sent.
                    if (clipboard != null)
                    {
                        clipboard.setText(copyString);
                    }
                    if (copyString != null)
                    {
                        // The copied text is also announced in-process through
                        // LocalBroadcastManager, under the action TAG_COPY_STRING_BROADCAST, to
                        // any receiver registered for it.
                        Intent intent = new Intent("TAG_COPY_STRING_BROADCAST");
                        intent.putExtra("copyString", copyString);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the page gets its reply even when copying throws.
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * <pre>
     *  劫持检测接口，直接回调
     * </pre>
     *
     * @param commandString
     *            {"arguments":{},"callbackTagName":"callback_1"}
     * @return null
     */
    @JavascriptInterface
    public void checkHijack(String commandString)
    {
        writeLog(commandString);
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Replies at once with a null result; no arguments are read.
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * <pre>
     * 返回上一个页面
     *
     * </pre>
     *
     * @param commandString
     *            {"arguments":{}],"callbackTagName":"callback_1"}
     * @return null
     */
    @JavascriptInterface
    public void backToLast(String commandString)
    {
        writeLog(commandString);
        final H5URLCommand cmd = new H5URLCommand(commandString);

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject argumentsDict = cmd.getArgumentsDict();
                boolean isDeleteH5Page = false;
                // callbackString is kept in the static field H5Global.h5WebViewCallbackString,
                // which persists after this activity finishes.
                if (argumentsDict != null)
                {
                    String callbackString = argumentsDict.optString("callbackString", "");
                    isDeleteH5Page = argumentsDict.optBoolean("isDeleteH5Page", false);
                    H5Global.h5WebViewCallbackString = callbackString;
                }

                // This handler never calls back to the page; it only finishes the hosting activity
                // when one is attached.
                if (null != parentActivity)
                {
                    parentActivity.finish();
                    if (isDeleteH5Page)
                    {
                        // Passing 0, 0 right after finish turns off the exit animation, but only
                        // when isDeleteH5Page is true.
                        parentActivity.overridePendingTransition(0, 0);
                    }
                }
            }
        });
    }

    /**
     * <pre>
     * 将log打印到手机console中(测试环境)
     *
     * </pre>
     *
     * @param commandString
     *            {"arguments":{"log":"log内容","result":"结果"}"callbackTagName":"callback_1"}
     *
     * @return null
     */
    @JavascriptInterface
    public void h5Log(String commandString)
    {
        writeLog(commandString);
        // Commands are parsed and forwarded to the console only in the test environment; elsewhere
        // nothing happens after writeLog.
        boolean logLovin = Env.isTestEnv();
        if (logLovin)
        {
            final H5URLCommand cmd = new H5URLCommand(commandString);
            // The arguments object is read before posting so the Runnable can capture it; this
            // handler never sends a reply.
            final JSONObject jsonObject = cmd.getArgumentsDict();
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String log = jsonObject.optString("log");
                        String result = jsonObject.optString("result");
                        // log and result go out as separate console lines, and each is skipped
                        // when empty or null; for {"log":"a","result":""} only "a\n" is sent.
                        if (!StringUtil.emptyOrNull(log))
                        {
                            H5ConsoleUtils.sendConsoleLog(log + '\n');
                        }
                        if (!StringUtil.emptyOrNull(result))
                        {
                            H5ConsoleUtils.sendConsoleLog(result + '\n');
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }

            });
        }
    }

    /**
     * Builds {"hasNetwork":bool,"networkType":string} from NetworkStateUtil; if put throws, the
     * exception is printed and the object is returned with whatever was already written.
     */
    public static JSONObject getNetworkInfo()
    {
        boolean hasNetwork = NetworkStateUtil.checkNetworkState();

        String networkType = NetworkStateUtil.getNetworkTypeInfo();

        JSONObject map = new JSONObject();

        try
        {
            map.put("hasNetwork", hasNetwork);
            map.put("networkType", networkType);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * <pre>
     * 获取当前网络类型
     *
     * </pre>
     *
     * @param commandString
     *            {"arguments":{},"callbackTagName":"callback_1"}
     *
     * @return {"hasNetwork":网络情况（true/false）,"networkType":网络类型(wifi/mobile/null)}
     */
    @JavascriptInterface
    public void checkNetworkStatus(String commandString)
    {
        writeLog(commandString);
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callBackToH5(cmd.getCallbackTagName(), H5Util.getNetworkInfo());
            }
        });
    }

    /**
     * <pre>
     * 设置屏幕亮度
     *
     * </pre>
     *
     * @param commandString
     *            {"arguments":{"brightness":"修改亮度，最新在0-1之间"},"callbackTagName":"callback_1"}
     *
     * @return null
     */
    @JavascriptInterface
    public void setScreenBrightness(String commandString)
    {
        writeLog(commandString);
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject argumentsDict = cmd.getArgumentsDict();

                String brightness = "";
                // An absent brightness gives "", which Float.valueOf rejects with
                // NumberFormatException; that is caught, DeviceUtil is not called, and the reply
                // is still sent. "0.5" would parse to 0.5f.
                brightness = argumentsDict.optString("brightness", "");

                // With no parentActivity, neither the brightness change nor the reply happens.
                if (parentActivity != null)
                {
                    try
                    {
                        DeviceUtil.setScreenBrightness(parentActivity, Float.valueOf(brightness));
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                    callBackToH5(cmd.getCallbackTagName(), null);
                }
            }
        });
    }

    /**
     * <pre>
     * 获取屏幕亮度
     *
     * </pre>
     *
     * @param commandString
     *            {"arguments":{},"callbackTagName":"callback_1"}
     *
     * @return {"screen_brightness":"屏幕当前亮度，在0-1之间"}
     */
    @JavascriptInterface
    public void getScreenBrightness(String commandString)
    {
        writeLog(commandString);
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // As in setScreenBrightness, the page gets no reply when parentActivity is null.
                if (parentActivity != null)
                {
                    JSONObject jsonObject = null;
                    try
                    {
                        double brightness = DeviceUtil.getScreenBrightness(parentActivity);
                        // JSONObject.put rejects NaN or infinite doubles with JSONException; the
                        // object already exists by then, so the reply carries {} instead of null.
                        jsonObject = new JSONObject();
                        jsonObject.put("screen_brightness", brightness);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    callBackToH5(cmd.getCallbackTagName(), jsonObject);
                }
            }
        });
    }

    /**
     * <pre>
     * 判断是否安装对应第三方app
     *
     * </pre>
     *
     * @param commandString
     *            {"arguments":{"packageName":""},"callbackTagName":"callback_1"}
     *
     * @return {"isInstalledApp":（true/false）}
     */
    @JavascriptInterface
    public void checkAppInstallStatus(String commandString)
    {
        writeLog(commandString);
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject argumentsDict = cmd.getArgumentsDict();
                String packageName = "";
                JSONObject jsonObject = null;
                try
                {
                    // A missing packageName becomes "" and is still passed to
                    // DeviceUtil.isAppInstalled; the reply is {"isInstalledApp":true or false}.
                    packageName = argumentsDict.optString("packageName", "");
                    boolean appInstalledOrNot = DeviceUtil.isAppInstalled(mContext, packageName);
                    jsonObject = new JSONObject();
                    jsonObject.put("isInstalledApp", appInstalledOrNot);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                callBackToH5(cmd.getCallbackTagName(), jsonObject);
            }
        });
    }

    /**
     * <pre>
     * 判断是否安装对应多个第三方app
     *
     * </pre>
     *
     * @param commandString
     *            {"arguments":{"packageIdList":["",""]},"callbackTagName":"callback_1"}
     *
     * @return {"packageName":true, "packageName":false}
     */
    @JavascriptInterface
    public void checkAppsInstallStatus(String commandString)
    {
        writeLog(commandString);
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject argumentsDict = cmd.getArgumentsDict();
                JSONObject jsonObject = null;
                try
                {
                    // The result object is created before the list is read, so if packageIdList is
                    // missing or not an array, the JSONException is caught and the page receives
                    // {} instead of null.
                    jsonObject = new JSONObject();
                    JSONArray packageIdList = argumentsDict.getJSONArray("packageIdList");
                    for (int i = 0; i < packageIdList.length(); i++)
                    {
                        // Each entry is turned into a string with toString, so numbers are
                        // accepted too; repeated names collapse into one key, so ["a","a"] yields
                        // a single "a" entry.
                        String packageName = packageIdList.get(i).toString();

                        jsonObject.put(packageName, DeviceUtil.isAppInstalled(mContext, packageName));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                callBackToH5(cmd.getCallbackTagName(), jsonObject);
            }
        });
    }

    /**
     * <pre>
     * H5页面加载完成后调用
     *
     * </pre>
     *
     * @param commandString
     *            {"arguments":{},"callbackTagName":"callback_1"}
     *
     * @return null
     */
    @JavascriptInterface
    public void h5PageFinishLoading(String commandString)
    {
        // Unlike most handlers here, this one does not pass the command to writeLog.
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // hideLoadingView runs only when an h5Fragment is attached; the reply is sent
                // either way.
                if (h5Fragment != null)
                {
                    h5Fragment.hideLoadingView();
                }
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * Merges the in-app package config with the download history into one JSON array, one entry
     * per product name, and ends with an entry named envd whose over field is
     * PackageUtil.getInAppPackageEnv().
     */
    private static JSONArray getHybridVersion()
    {

        ArrayList<PackageModel> allDownloadModelList = PackageDBUtil.getAllDownloadedHistoryModelList();
        ArrayList<PackageModel> packageModelList = PackageUtil.getInAppPackagesVersionConfigV2();

        Map<String, PackageModel> packageModelMap = new HashMap<String, PackageModel>();
        // Models are keyed by productName, so a later model with the same name replaces an earlier
        // one; the name list starts with the config names in HashMap order.
        for (PackageModel packageModel : packageModelList)
        {
            packageModelMap.put(packageModel.productName, packageModel);
        }
        ArrayList<String> packageNameList = new ArrayList<String>();
        packageNameList.addAll(packageModelMap.keySet());

        Map<String, PackageModel> allDownloadModelMap = new HashMap<String, PackageModel>();
        for (PackageModel packageModel : allDownloadModelList)
        {
            allDownloadModelMap.put(packageModel.productName, packageModel);
            // Downloaded names that are not in the config are appended, skipping null names, so
            // each non-null name appears once.
            if (packageModel.productName != null && !packageNameList.contains(packageModel.productName))
            {
                packageNameList.add(packageModel.productName);
            }
        }

        JSONArray array = new JSONArray();

        for (int i = 0; i < packageNameList.size(); i++)
        {
            String name = packageNameList.get(i);

            PackageModel packageModel = allDownloadModelMap.get(name);
            PackageModel configPackageModel = packageModelMap.get(name);
            // over is the config pkgId, or "0" when the name exists only in the download history
            // or the config pkgId is null.
            String over = null;
            if (configPackageModel != null)
            {
                over = configPackageModel.getPkgId();
            }

            try
            {
                JSONObject jsonObject = new JSONObject();
                if (over == null)
                {
                    over = "0";
                }

                String pkgId = "";
                String url = "";
                // nver, pkgId and url come only from a downloaded model; otherwise pkgId and url
                // stay "" and nver is left out. For example, config A with pkgId 5 plus a download
                // of A with pkgId 7 gives nver 7, pkgId 7, over 5.
                if (packageModel != null)
                {
                    pkgId = packageModel.getPkgId();
                    url = packageModel.pkgURL;

                    jsonObject.put("nver", pkgId);
                }
                jsonObject.put("pkgId", pkgId);
                jsonObject.put("name", name);
                jsonObject.put("over", over);
                // JSONObject.put with a null value removes the key, so a null pkgURL is written as
                // "" to keep url in every entry.
                if (url == null)
                {
                    url = "";
                }
                jsonObject.put("url", url);
                array.put(jsonObject);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        String env = PackageUtil.getInAppPackageEnv();
        JSONObject envJsonObject = new JSONObject();
        try
        {
            envJsonObject.put("name", "envd");
            envJsonObject.put("over", env);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        array.put(envJsonObject);

        return array;

    }

    /**
     * <pre>
     * 获取hybrid包版本信息
     *
     * </pre>
     *
     * @param commandString
     *            {"arguments":{},"callbackTagName":"callback_1"}
     * @return 各包的版本信息列表
     */
    @JavascriptInterface
    public void showHybridVersion(String commandString)
    {
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The array is built inside the posted Runnable, so the package database reads
                // happen on mHandler's thread, not on the thread that invoked the bridge method.
                JSONArray hybridVersionArray = getHybridVersion();
                if (cmd != null)
                {
                    callBackToH5(cmd.getCallbackTagName(), hybridVersionArray);
                }
            }
        });
    }


    @JavascriptInterface
    public void getHybridPackageInfo(String commandString)
    {
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject ret = null;
                String packageName = "";
                JSONObject jsonObject = cmd.getArgumentsDict();

                // Only packageName comes from the request; isPkgExist and the three version fields
                // are the constants true and 1111.
                packageName = jsonObject.optString("packageName", "");

                ret = new JSONObject();
                try
                {
                    ret.put("isPkgExist", true);
                    ret.put("packageName", packageName);
                    ret.put("inUsePkgVersion", 1111);
                    ret.put("inAppPkgVersion", 1111);
                    ret.put("requestPkgVersion", 1111);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (cmd != null)
                {
                    //返回结果
                    callBackToH5(cmd.getCallbackTagName(), ret);
                }
            }
        });
    }

    @JavascriptInterface
    public void notifyBridgeJSReady(String commandString)
    {
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Records the o_app_ready dev trace each time the page reports its bridge ready,
                // then replies with null.
                UBTLogUtil.logDevTrace("o_app_ready", null);

                if (cmd != null)
                {
                    callBackToH5(cmd.getCallbackTagName(), null);
                }
            }
        });
    }

    @JavascriptInterface
    public void getInstalledAppList(String commandString)
    {
        // Parses the command with the H5URLCommand class from the ctrip.android.view.h5.plugin
        // package rather than the one in this package.
        final ctrip.android.view.h5.plugin.H5URLCommand cmd = new ctrip.android.view.h5.plugin.H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Any exception from AppInfoManager is logged under TAG and answered with
                    // null, so the page is still answered.
                    JSONObject result = AppInfoManager.getInstance().getInstalledAppList();
                    callBackToH5(cmd.getCallbackTagName(), result);
                }
                catch (Exception e)
                {
                      LogUtil.e(TAG, "getInstalledAppList exception", e);
                    callBackToH5(cmd.getCallbackTagName(), null);
                }
            }
        });
    }
    @JavascriptInterface
    public void logInstalledAppList(String commandString)
    {
        final ctrip.android.view.h5.plugin.H5URLCommand cmd = new ctrip.android.view.h5.plugin.H5URLCommand(commandString);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    AppInfoManager.getInstance().logInstalledAppList();
                    // The page receives the plain string "success" or "failed" here, not a JSON
                    // object.
                    callBackToH5(cmd.getCallbackTagName(), "success");
                }
                catch (Exception e)
                {
                      LogUtil.e(TAG, "logInstalledAppList exception", e);
                    callBackToH5(cmd.getCallbackTagName(), "failed");
                }
            }
        });
    }


}
