/*
 * Bridges page-level calls from H5 script to native navigation, loading views, page registration
 * and render monitoring. Each entry point parses its URL argument into an H5URLCommand and reads
 * the arguments dictionary from it. Most then post the real work to mHandler and report back
 * through callBackToH5 with the command's callback tag. The shared state they act on is the
 * inherited h5Fragment, h5Activity and mWebView; it is re-checked inside the posted task because
 * it may change before that task runs. The render-check methods pass their settings to CTUIWatch,
 * and startPageRenderCheck uses pageRenderCheckParams and userInfo to read the optional values.
 */
package ctrip.common.hybrid.pluginv2;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.ctrip.apm.uiwatch.CTUIWatch;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.reactnative.modules.NativePageModule;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5v2.plugin.H5PageManager;
import ctrip.android.view.h5v2.plugin.H5PageObject;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.business.page.CtripPageManager;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理页面相关业务
 *
 */
public class H5PagePlugin extends H5Plugin
{
    public String TAG = "Page_a";

    public H5PagePlugin()
    {
    }

    /**
     * 设置页面名字
     */
    @JavascriptInterface
    public void setPageName(String url)
    {
        // The call is logged before the fragment check, so requests that do nothing are still
        // logged.
        writeLog(url);

        if (h5Fragment == null)
        {
            return;
        }

        final H5URLCommand cmd = new H5URLCommand(url);
        JSONObject jsonObjectArgDict = cmd.getArgumentsDict();
        // No callback is sent when the arguments dictionary is missing, so the script's callback
        // never fires in that case.
        if (jsonObjectArgDict != null)
        {
            // A missing pageName becomes the empty string, and it is still passed to the fragment.
            final String pageName = jsonObjectArgDict.optString("pageName", "");
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Re-checked on the handler because the fragment may be detached between the
                    // JS call and this task.
                    if (h5Fragment != null)
                    {
                        h5Fragment.setPageName(pageName);
                    }
                    callBackToH5(cmd.getCallbackTagName(), null);
                }

            });
        }
    }

    /**
     * 返回上一个页面
     */
    @JavascriptInterface
    public void back(String url)
    {
        writeLog(url);

        H5URLCommand command = new H5URLCommand(url);
        if (command.getArgumentsDict() != null)
        {
            final JSONObject jsonObjectArgDict = command.getArgumentsDict();
            // Leaving the activity is a UI action, so it is posted to mHandler. The task sends no
            // callback to H5.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (h5Activity == null)
                    {
                        return;
                    }

                    int level = 0;
                    boolean animated = true;
                    if (jsonObjectArgDict != null)
                    {
                        // Both keys are read inside one try block. If "level" has the wrong type,
                        // getInt throws and "animated" is never read, so it keeps its default of
                        // true.
                        try
                        {
                            if (jsonObjectArgDict.has("level"))
                            {
                                level = jsonObjectArgDict.getInt("level");
                            }

                            if (jsonObjectArgDict.has("animated"))
                            {
                                animated = jsonObjectArgDict.getBoolean("animated");
                            }
                        }
                        catch (JSONException e)
                        {
                            // ignore
                        }
                    }

                    // A positive level unwinds the activity stack by that many levels through
                    // ActivityStack. Zero or a negative level closes only this H5 activity. For
                    // example, {"level":2,"animated":false} unwinds two levels without animation,
                    // while {} calls finish() with the default animation.
                    if (level > 0)
                    {
                        ActivityStack.goBacckToAssignLevelActivity(level, animated);
                    }
                    else
                    {
                        if (!animated)
                        {
                            h5Activity.finishWithNoAnim();
                        }
                        else
                        {
                            h5Activity.finish();
                        }
                    }

                }
            });
        }
    }

    /**
     * 返回指定页面
     */
    @JavascriptInterface
    public void backToPage(String url)
    {

        writeLog(url);
        final H5URLCommand cmd = new H5URLCommand(url);
        JSONObject jsonObjectArgDict = cmd.getArgumentsDict();
        if (jsonObjectArgDict != null)
        {
            final String pageName = jsonObjectArgDict.optString("pageName", "");
            // Stored in a global before the page search runs, so it is set even when the target
            // page is not found.
            H5Global.h5WebViewCallbackString = jsonObjectArgDict.optString("callbackString", "");

            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    ArrayList<H5PageObject> h5PageList = H5PageManager.getH5PageList();
                    int index = -1;
                    // The first page whose name matches, ignoring case, wins. Pages with an empty
                    // or null name are skipped.
                    for (int i = 0; i < h5PageList.size(); i++)
                    {
                        H5PageObject pageObject = h5PageList.get(i);
                        if (!StringUtil.emptyOrNull(pageObject.pageName))
                        {
                            if (pageObject.pageName.equalsIgnoreCase(pageName))
                            {
                                index = i;
                                break;
                            }
                        }
                    }

                    if (index >= 0)
                    {
                        // Walks from the top of the list down to just above the match, closing and
                        // removing each page. For example, with 4 pages and a match at index 1,
                        // indices 3 and 2 are finished, which leaves 2 entries. Walking backwards
                        // keeps the lower indices valid while entries are removed.
                        for (int i = h5PageList.size() - 1; i > index; i--)
                        {
                            H5Fragment h5Fragment = h5PageList.get(i).h5Container;
                            if (h5Fragment != null)
                            {
                                Activity pageActivity = h5Fragment.getActivity();
                                if (pageActivity != null)
                                {
                                    pageActivity.finish();
                                    // overridePendingTransition(0, 0) after finish() turns off the
                                    // exit animation for each popped page.
                                    pageActivity.overridePendingTransition(0, 0);
                                }
                            }
                            h5PageList.remove(i);
                        }
                    }

                    if (index == -1)
                    {
                        // An unknown pageName gets an error callback with code -201 and does not
                        // close any page.
                        callBackToH5(cmd.getCallbackTagName(), "(-201)指定的PageName未找到", null);
                    }
                    else
                    {
                        callBackToH5(cmd.getCallbackTagName(), null);
                    }

                }
            });

        }
    }

    /**
     * 显示Loading信息
     */
    @JavascriptInterface
    public void showLoadingPage(String url)
    {
        writeLog(url);

        if (h5Fragment == null)
        {
            return;
        }

        final H5URLCommand cmd = new H5URLCommand(url);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The arguments are read inside the task. A missing dictionary means no loading
                // view and no callback.
                JSONObject jsonObjectArgDict = cmd.getArgumentsDict();
                if (jsonObjectArgDict != null)
                {
                    // When "meta" is present, its tipsMessage (empty by default) is shown as the
                    // loading text. Otherwise the fragment's default loading view is used.
                    JSONObject jsonObjectMeta = jsonObjectArgDict.optJSONObject("meta");
                    if (jsonObjectMeta != null)
                    {
                        String tipsMessage = jsonObjectMeta.optString("tipsMessage", "");
                        if (h5Fragment != null)
                        {
                            h5Fragment.showLoadingView(tipsMessage);
                        }
                    }
                    else
                    {
                        if (h5Fragment != null)
                        {
                            h5Fragment.showLoadingView();
                        }

                    }

                    callBackToH5(cmd.getCallbackTagName(), null);
                }

            }
        });
    }

    /**
     * 隐藏Loading视图
     */
    @JavascriptInterface
    public void hideLoadingPage(String url)
    {
        writeLog(url);

        if (h5Fragment == null)
        {
            return;
        }

        final H5URLCommand cmd = new H5URLCommand(url);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (h5Fragment != null)
                {
                    h5Fragment.hideLoadingView();
                }

                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * responder回调
     */
    @JavascriptInterface
    public void enableDragAnimation(String url)
    {
        // Replies at once on the calling thread, without posting to mHandler or changing any
        // state.
        H5URLCommand cmd = new H5URLCommand(url);
        callBackToH5(cmd.getCallbackTagName(), null);
    }

    /**
     * 重新加载当前页面
     */
    @JavascriptInterface
    public void reloadCurrentPage(String url)
    {
        final H5URLCommand cmd = new H5URLCommand(url);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String currentH5PageURL = "";
                // The fragment's WebView is preferred, and the plugin's own mWebView is the
                // fallback. If neither exists, the URL stays empty and the callback still runs.
                if (h5Fragment != null && h5Fragment.mWebView != null)
                {
                    h5Fragment.mWebView.reload();
                    currentH5PageURL = h5Fragment.mWebView.getUrl();
                }
                else if (mWebView != null)
                {
                    mWebView.reload();
                    currentH5PageURL = mWebView.getUrl();
                }

                String callbackTagName = cmd.getCallbackTagName();

                // The reserved tag "auto_x_reloadCurrentPage" marks an automatic reload. It is
                // logged as a trace event with the page URL instead of being answered to H5.
                if ("auto_x_reloadCurrentPage".equalsIgnoreCase(callbackTagName))
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("pageURL", currentH5PageURL);
                    UBTLogUtil.logTrace("o_auto_reload_H5_page", map);
                }
                else
                {
                    callBackToH5(callbackTagName, null);
                }
            }
        });
    }

    /**
     * 返回到已注册的页面
     */
    @JavascriptInterface
    public void popToPage(String url)
    {
        H5URLCommand command = new H5URLCommand(url);
        final JSONObject arguments = command.getArgumentsDict();
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Sends no callback to H5. Nothing happens if the arguments or "name" are missing,
                // or if ActivityStack.goBack returns no proxy for that name.
                if (arguments != null)
                {
                    String key = arguments.optString("name");
                    JSONObject params = arguments.optJSONObject("info");
                    if (!TextUtils.isEmpty(key))
                    {
                        ActivityStack.ActivityProxy activityProxy = ActivityStack.goBack(h5Activity, key);
                        if (activityProxy != null)
                        {
                            // The proxy is told about the pop first, and then CtripPageManager
                            // delivers the key and "info" params through its own callback path.
                            activityProxy.onPopBack(key, params);
                            CtripPageManager.instance().popPageWithCallback(activityProxy, key, params);
                        }
                    }
                }
            }
        });

    }

    /**
     * 注册当前页面
     */
    @JavascriptInterface
    public void registerPage(String url)
    {
        final H5URLCommand cmd = new H5URLCommand(url);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Unlike popToPage, there is no null check on the arguments dictionary here.
                JSONObject params = cmd.getArgumentsDict();
                String key = params.optString("name");
                String callback = cmd.getCallbackTagName();
                if (!TextUtils.isEmpty(key))
                {
                    CtripBaseActivity activity = null;
                    // The plugin's own activity is preferred. Otherwise the fragment's host
                    // activity is used, but only if it is a CtripBaseActivity.
                    if (h5Activity != null)
                    {
                        activity = h5Activity;
                    }
                    else if (h5Fragment != null
                            && h5Fragment.getActivity() instanceof CtripBaseActivity)
                    {
                        activity = (CtripBaseActivity) h5Fragment.getActivity();
                    }

                    ActivityStack.setActivityID(activity, key);
                    // The callback tag is stored under the page key, so that a later pop to this
                    // name can reach this page's script.
                    CtripPageManager.instance().addHybridPageCallback(key, callback);
                }
            }
        });
    }

    /**
     * 获取已注册的页面列表
     */
    @JavascriptInterface
    public void getRegisteredPageList(String url)
    {
        final H5URLCommand cmd = new H5URLCommand(url);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String callback = cmd.getCallbackTagName();
                if (!TextUtils.isEmpty(callback))
                {
                    List<String> list = ActivityStack.getActivityStackList();
                    // A null stack list is treated as empty, so the callback gets an empty JSON
                    // array instead of failing.
                    if (list == null)
                    {
                        list = new ArrayList<String>();
                    }
                    JSONArray array = new JSONArray();
                    for (String key : list)
                    {
                        array.add(key);
                    }

                    callBackToH5(callback, array);
                }
                else
                {
                    // An empty callback tag is answered with an error message, sent to that same
                    // empty tag.
                    callBackToH5(callback, "illegal parameters", null);
                }
            }
        });
    }

    @JavascriptInterface
    public void finishCustomRenderCheck(String url)
    {
        final H5URLCommand cmd = new H5URLCommand(url);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject params = cmd.getArgumentsDict();
                // loadSuccess defaults to true when it is absent. userInfo, when it is an object,
                // becomes a flat string map passed as extra info.
                boolean loadSuccess = params.optBoolean("loadSuccess", true);
                Map<String, String> extInfo = null;
                if (params.optJSONObject("userInfo") != null)
                {
                    String userInfoJson = params.optJSONObject("userInfo").toString();
                    extInfo = JsonUtils.toSimpleMap(userInfoJson);
                }
                // Without an H5 activity, nothing is reported to CTUIWatch and no callback is
                // sent.
                if (h5Activity != null)
                {
                    CTUIWatch.getInstance().customWatchEnd(h5Activity, loadSuccess, extInfo);
                }
            }
        });
    }

    @JavascriptInterface
    public void startPageRenderCheck(String url)
    {
        final H5URLCommand cmd = new H5URLCommand(url);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject arguments = cmd.getArgumentsDict();
                if (h5Activity == null)
                {
                    return;
                }
                if (arguments.has("pageId"))
                {
                    String pageId = arguments.optString("pageId", "");
                    CTUIWatch.getInstance().setPageID(h5Activity, pageId);
                }

                // When both pageId and pageName are present, both go to setPageID, and pageName is
                // applied last, so it wins.
                if (arguments.has("pageName"))
                {
                    String pageName = arguments.optString("pageName", "");
                    CTUIWatch.getInstance().setPageID(h5Activity, pageName);
                }

                NativePageModule.PageRenderInfo params = pageRenderCheckParams(arguments);
                if (params.extInfo != null)
                {
                    CTUIWatch.getInstance().setExtPageUserInfo(h5Activity, params.extInfo);
                }

                boolean disableAutoRenderCheck = params.disableAutoRenderCheck;
                if (arguments.has("option"))
                {
                    JSONObject optionObject = arguments.optJSONObject("option");
                    CTUIWatch.getInstance().setH5Options(h5Activity, optionObject);
                }

                String targetPageRef = null;
                try
                {
                    if (arguments.has("targetPageRef"))
                    {
                        targetPageRef = arguments.optString("targetPageRef");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The "time" value is read as a double and truncated to long, with 0 when absent.
                // Once CTUIWatch starts watching, it calls back into the fragment's doUIWatchCheck
                // if a fragment is still attached.
                CTUIWatch.getInstance().startWatch(h5Activity, disableAutoRenderCheck, (long) arguments.optDouble("time", 0), params.edgeIgnoreTop, params.edgeIgnoreBottom, targetPageRef, new CTUIWatch.StartWatchCallback()
                {
                    @Override
                    public void startWatch()
                    {
                        if (h5Fragment != null)
                        {
                            h5Fragment.doUIWatchCheck();
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void stopPageRenderCheck(String url)
    {
        H5URLCommand cmd = new H5URLCommand(url);
        // Runs directly on the calling thread without posting. userInfo copes with a null
        // arguments dictionary, and h5Activity is passed even if it is null.
        CTUIWatch.getInstance().customWatchStop(h5Activity, userInfo(cmd.getArgumentsDict()));
    }

    /**
     * Collects the optional render-check settings into a PageRenderInfo. The edge insets default
     * to -1 when absent, and the disable flag is read from the key "disableAutoCheckRender" with a
     * default of false. For example, {"edgeIgnoreTop":44} gives top 44.0, bottom -1.0, and disable
     * false.
     */
    private NativePageModule.PageRenderInfo pageRenderCheckParams(JSONObject params)
    {
        NativePageModule.PageRenderInfo pageRenderParams = new NativePageModule.PageRenderInfo();
        float edgeIgnoreTop = -1;
        float edgeIgnoreBottom = -1;
        boolean disableAutoCheckRender = false;
        if (params.has("edgeIgnoreTop"))
        {
            edgeIgnoreTop = (float) params.optDouble("edgeIgnoreTop", -1);
        }
        if (params.has("edgeIgnoreBottom"))
        {
            edgeIgnoreBottom = (float) params.optDouble("edgeIgnoreBottom", -1);
        }
        if (params.has("disableAutoCheckRender"))
        {
            disableAutoCheckRender = params.optBoolean("disableAutoCheckRender", false);
        }
        pageRenderParams.edgeIgnoreTop = edgeIgnoreTop;
        pageRenderParams.edgeIgnoreBottom = edgeIgnoreBottom;
        pageRenderParams.disableAutoRenderCheck = disableAutoCheckRender;
        pageRenderParams.extInfo = userInfo(params);
        return pageRenderParams;
    }

    /**
     * Returns "userInfo" as a flat string map. It returns null when params is null, the key is
     * absent, or the value is not a JSON object, because getJSONObject throws in that case and the
     * exception is caught.
     */
    public static Map<String, String> userInfo(JSONObject params)
    {
        Map<String, String> extInfo = null;
        if (params != null && params.has("userInfo"))
        {
            try
            {
                String userInfoJson = params.getJSONObject("userInfo").toString();
                extInfo = JsonUtils.toSimpleMap(userInfoJson);
                return extInfo;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return extInfo;
    }
}
