/*
 * JavaScript-callable bridge methods that let a web page in the hybrid container manage its own
 * page: they name the page, pop back to a named page, show or hide the loading view, reload, and
 * list the page names on the activity stack. Most methods parse the command string into an
 * H5URLCommand and read its arguments. They then post the UI work to mHandler and answer through
 * callBackToH5 using the command's callback tag. The methods share the inherited h5Fragment and
 * mWebView, the global page list from H5PageManager, and H5Global.h5WebViewCallbackString, which
 * backToPage writes before it pops pages.
 */
package ctrip.common.hybrid.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.common.hybrid.H5PageManager;
import ctrip.common.hybrid.H5PageObject;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * H5页面容器类（H5Fragment）接口类
 */

public class H5PagePlugin extends H5Plugin {
    public static final String TAG = "Page_a";

    public H5PagePlugin() {
        super();
    }

    /**
     * Binds the plugin to a fragment. The plain web-view constructor below leaves only mWebView,
     * which reloadCurrentPage falls back to.
     */
    public H5PagePlugin(H5Fragment h5Fragment) {
        super(h5Fragment);
    }

    public H5PagePlugin(H5WebView webView) {
        super(webView);
    }

    /**
     * 设置页面名称
     *
     * @param commandString json字符串, 格式入下：
     *                      {
     *                      "callbackTagName":""
     *                      "arguments":
     *                      {
     *                      "pageName":""  //页面标识串
     *                      }
     *                      }
     */
    @JavascriptInterface
    public void setPageName(String commandString) {
        writeLog(commandString);
        // Without a fragment the method returns before any callback, so the page's callback never
        // fires.
        if (h5Fragment == null)
            return;
        final H5URLCommand cmd = new H5URLCommand(commandString);
        JSONObject parasDict = cmd.getArgumentsDict();
        // When the arguments are missing nothing is posted and no callback is sent. A missing
        // pageName is passed on as an empty string.
        if (parasDict != null) {
            final String pageName = parasDict.optString("pageName", "");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment is checked again because it may be cleared between posting and
                    // running. The callback is still sent when it is.
                    if (h5Fragment != null)
                        h5Fragment.setPageName(pageName);
                    callBackToH5(cmd.getCallbackTagName(), null);
                }
            });
        }
    }

    /**
     * 返回到某个PageName的页面
     *
     * @param commandString json字符串, 格式入下：
     *                      {
     *                      "callbackTagName":""
     *                      "arguments":
     *                      {
     *                      "pageName":""      //页面标识串
     *                      "callbackString":""//返回该页面的回调字符串
     *                      }
     *                      }
     */
    @JavascriptInterface
    public void backToPage(String commandString) {
        writeLog(commandString);
        // Unlike setPageName, there is no fragment check here, so a plugin bound only to a web
        // view can also pop pages.
        final H5URLCommand cmd = new H5URLCommand(commandString);
        JSONObject parasDict = cmd.getArgumentsDict();
        if (parasDict != null) {
            final String pageName = parasDict.optString("pageName", "");
            // The global callback string is written at once, before the runnable runs, even when
            // no page with that name is found.
            H5Global.h5WebViewCallbackString = parasDict.optString("callbackString", "");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //从总页面列表中删除从pageName到栈顶的整体页面
                    ArrayList<H5PageObject> pageList = H5PageManager.getH5PageList();
                    // The list is searched from index 0 upward, case-insensitively, and pages with
                    // empty names are skipped. With duplicate names the lowest match wins. For
                    // example, with names [A, B, C, D] and pageName "b", index becomes 1.
                    int index = -1;
                    for (int i = 0; i < pageList.size(); ++i) {
                        H5PageObject pageObject = pageList.get(i);
                        String tempPageName = pageObject.pageName;
                        if (StringUtil.emptyOrNull(tempPageName) == false) {
                            if (tempPageName.equalsIgnoreCase(pageName)) {
                                index = i;
                                break;
                            }
                        }
                    }
                    //删除不要的缓存页面
                    if (index >= 0) {
                        // Entries are removed from the top down to index+1, so removing by
                        // position never shifts an entry not yet visited. In the example, indices
                        // 3 and 2 are removed, leaving [A, B]; the matched page itself stays.
                        for (int i = pageList.size() - 1; i > index; --i) {
                            H5PageObject pageObject = pageList.get(i);
                            H5Fragment tempH5Fragment = pageObject.h5Container;
                            if (tempH5Fragment != null) {
                                Activity targetActivity = tempH5Fragment.getActivity();
                                if (targetActivity != null) {
                                    targetActivity.finish();
                                    // Passing zero for both animations after finish suppresses the
                                    // closing transition.
                                    targetActivity.overridePendingTransition(0, 0);
                                }
                            }
                            // The entry is dropped from the list even when it has no fragment or
                            // activity to finish.
                            pageList.remove(i);
                        }
                    }

                    // 回调接口
                    if (index == -1) {
                        // When the name is not found the list is left untouched and the error
                        // message goes back to the page.
                        callBackToH5(cmd.getCallbackTagName(), "(-201)指定的PageName未找到", null);
                    } else {
                        callBackToH5(cmd.getCallbackTagName(), null);
                    }
                }
            });
        }
    }

    /**
     * 显示加载gif动画
     *
     * @param commandString json字符串, 格式入下：
     *                      {
     *                      "callbackTagName":""
     *                      "arguments":
     *                      {
     *                      "meta":
     *                        {
     *                        "tipsMessage":""
     *                        }
     *                      }
     *                      }
     */
    @JavascriptInterface
    public void showLoadingPage(String commandString) {
        writeLog(commandString);
        if (h5Fragment == null)
            return;
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Arguments are parsed inside the runnable. If they are absent, nothing is shown
                // and no callback is sent.
                JSONObject parasDict = cmd.getArgumentsDict();
                if (parasDict != null) {
                    // With a "meta" object the tip text is shown (an empty string when tipsMessage
                    // is missing); without it the default loading view is used.
                    JSONObject metaDict = parasDict.optJSONObject("meta");
                    if (metaDict != null) {
                        String tipMessageString = metaDict.optString("tipsMessage", "");
                        if (h5Fragment != null)
                            h5Fragment.showLoadingView(tipMessageString);
                    } else {
                        if (h5Fragment != null)
                            h5Fragment.showLoadingView();
                    }
                    callBackToH5(cmd.getCallbackTagName(), null);
                }
            }
        });
    }

    /**
     * 停止加载gif动画
     *
     * @param commandString json字符串, 格式入下：
     *                      {
     *                      "callbackTagName":""
     *                      }
     */
    @JavascriptInterface
    public void hideLoadingPage(String commandString) {
        writeLog(commandString);
        if (h5Fragment == null)
            return;
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (h5Fragment != null)
                    h5Fragment.hideLoadingView();
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * 设置拖拽/触屏返回，仅直接回调
     *
     * @param commandString json字符串, 格式入下：
     *                      {
     *                      "callbackTagName":""
     *                      }
     */
    @JavascriptInterface
    public void enableDragAnimation(String commandString) {
        // Replies at once on the calling thread, without posting to mHandler or logging.
        H5URLCommand cmd = new H5URLCommand(commandString);
        callBackToH5(cmd.getCallbackTagName(), null);
    }

    /**
     * 强制刷新当前页面
     * @param commandString json字符串, 格式入下：
     *                      {
     *                      "callbackTagName":""
     *                      }
     */
    @JavascriptInterface
    public void reloadCurrentPage(String commandString) {
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String pageUrl = "";
                // The fragment's web view is preferred; the plugin's own mWebView is the fallback.
                // If neither exists, nothing reloads and pageUrl stays empty.
                if (h5Fragment != null && h5Fragment.mWebView != null) {
                    h5Fragment.mWebView.reload();
                    pageUrl = h5Fragment.mWebView.getUrl();
                } else if (mWebView != null) {
                    mWebView.reload();
                    pageUrl = mWebView.getUrl();

                }
                String callbackTagName = cmd.getCallbackTagName();
                // The reserved tag is matched case-insensitively. It only records a trace with the
                // URL and sends no callback; every other tag gets a normal callback.
                if ("auto_x_reloadCurrentPage".equalsIgnoreCase(callbackTagName)) {//自动刷新，记录日志
                    HashMap<String, String> extendInfo = new HashMap<>();
                    extendInfo.put("pageURL", pageUrl);
                    LogUtil.logTrace("o_auto_reload_H5_page", extendInfo);
                } else {
                    callBackToH5(callbackTagName, null);
                }
            }
        });
    }

    /**
     * 获取当前注册的Activity栈里的所有页面名称
     * @param commandString json字符串, 格式入下：
     *                      {
     *                      "callbackTagName":""
     *                      }
     * 返回结果:
     * [
     * "PAGEA",
     * "PAGEB"
     * ]
     *
     */
    @JavascriptInterface
    public void getRegisteredPageList(String commandString) {
        final H5URLCommand cmd = new H5URLCommand(commandString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String callbackTagName = cmd.getCallbackTagName();
                // An empty callback tag yields the "illegal parameters" error, sent with that same
                // empty tag.
                if (!TextUtils.isEmpty(callbackTagName)) {
                    List<String> pageNameList = ActivityStack.getActivityStackList();
                    // A null stack list is treated as empty, so the page receives [] rather than
                    // nothing.
                    if (pageNameList == null) pageNameList = new ArrayList<>();

                    JSONArray pageNames = new JSONArray();
                    for (String pagename : pageNameList) {
                        pageNames.add(pagename);
                    }
                    callBackToH5(callbackTagName, pageNames);
                } else {
                    callBackToH5(callbackTagName, "illegal parameters", null);
                }
            }
        });
    }
}
