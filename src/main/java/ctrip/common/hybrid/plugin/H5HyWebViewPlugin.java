/*
 * Exposes page-stack and loading-view commands to JavaScript running in the hybrid WebView. Each
 * bridge method parses its string argument into an H5URLCommand, then posts the work to mHandler,
 * which moves it off the thread that invoked the JavaScript interface. It reports back through
 * callBackToH5 with the command's callback tag. Most paths reply with a ret/data/errmsg/errcode
 * object. The pop method shares state with other pages through the list held by H5PageManager,
 * treating its last entry as the top page.
 */
package ctrip.common.hybrid.plugin;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.common.hybrid.H5PageManager;
import ctrip.common.hybrid.H5PageObject;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class H5HyWebViewPlugin extends H5Plugin {
    public static final String TAG = "HyWebView_a";

    @JavascriptInterface
    public void showLoading(String args) {
        writeLog(args);
        // Without a fragment there is nothing to show or hide, so the call returns before posting
        // and no callback is sent.
        if (h5Fragment == null) return;
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject dict = cmd.getArgumentsDict();
                if (dict != null) {
                    // optBoolean yields false when "show" is absent or not a boolean, so a missing
                    // flag hides the loading view.
                    Boolean showLoadingView = dict.optBoolean("show");
                    if (showLoadingView.booleanValue()) {
                        h5Fragment.showLoadingView();
                    } else {
                        h5Fragment.hideLoadingView();
                    }
                }

                // The reply reports success even when the arguments could not be parsed and
                // neither view method ran.
                JSONObject callbackMessage = new JSONObject();
                try {
                    callbackMessage.put("ret", true);
                    // With Android's org.json, putting a null value removes the key, so the reply
                    // carries no "data" entry at all.
                    callbackMessage.put("data", null);
                    callbackMessage.put("errmsg", "");
                    callbackMessage.put("errcode", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackToH5(cmd.getCallbackTagName(), callbackMessage);

            }
        });
    }

    @JavascriptInterface
    public void setName(String args) {
        if (h5Fragment == null) return;
        final H5URLCommand cmd = new H5URLCommand(args);
        // Arguments are parsed on the calling thread. If they cannot be read, nothing is posted
        // and the page never gets a callback.
        JSONObject dict = cmd.getArgumentsDict();
        if (dict != null) {
            final String pageName = dict.optString("name", "");
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    h5Fragment.setPageName(pageName);

                    JSONObject callbackMessage = new JSONObject();
                    try {
                        callbackMessage.put("ret", true);
                        callbackMessage.put("data", null);
                        callbackMessage.put("errmsg", "");
                        callbackMessage.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackToH5(cmd.getCallbackTagName(), callbackMessage);
                }
            });
        }
    }

    @JavascriptInterface
    public void pop(String args) {
        final H5URLCommand cmd = new H5URLCommand(args);
        final JSONObject arguments = cmd.getArgumentsDict();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty or missing "name" selects the branch that closes only the top page. A
                // non-empty name selects the search-and-unwind branch.
                String name = arguments.optString("name");
                String data = arguments.optString("data");
                ArrayList<H5PageObject> h5PageList = H5PageManager.getH5PageList();


                //设置 onReceiveData 数据
                if (data != null) {
                    // The string is stored globally so the page that becomes visible can read it
                    // through its onReceiveData hook.
                    H5Global.setH5CallbackOnReceiveData(data);
                }

                if (StringUtil.emptyOrNull(name)) {
                    // The top page is the last list entry. Its activity is finished with no
                    // transition, and its entry is removed. This branch returns without calling
                    // back to the page.
                    int i = h5PageList.size() - 1;
                    H5Fragment fragment = h5PageList.get(i).h5Container;
                    if (fragment != null) {
                        Activity activity = fragment.getActivity();
                        if (activity != null) {
                            activity.finish();
                            //设置效果为无动画
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                    h5PageList.remove(i);


                    return;
                }

                int indexOfRemove = -1;
                // Finds the first entry whose pageName matches case-insensitively, skipping pages
                // that never got a name. An earlier page therefore wins over a later one with the
                // same name.
                for (int i = 0; i < h5PageList.size(); i++) {
                    H5PageObject pageObject = h5PageList.get(i);
                    if (StringUtil.emptyOrNull(pageObject.pageName)) {
                        continue;
                    }
                    if (pageObject.pageName.equalsIgnoreCase(name)) {
                        indexOfRemove = i;
                        break;
                    }
                }

                if (indexOfRemove >= 0) {
                    //存在
                    //移除所需页面之上的页面
                    for (int i = h5PageList.size() - 1; i > indexOfRemove; i--) {
                        H5Fragment fragment = h5PageList.get(i).h5Container;
                        if (fragment != null) {
                            Activity activity = fragment.getActivity();
                            if (activity != null) {
                                activity.finish();
                                //设置效果为无动画
                                activity.overridePendingTransition(0, 0);
                            }
                        }

                        h5PageList.remove(i);
                    }
                }

                JSONObject callbackMessage = new JSONObject();
                // When no page matches, nothing is closed, and the page gets ret false with error
                // code -201 in errmsg.
                if (indexOfRemove == -1) {
                    try {
                        callbackMessage.put("ret", false);
                        callbackMessage.put("data", null);
                        callbackMessage.put("errmsg", "(-201)指定的PageName未找到");
                        callbackMessage.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackToH5(cmd.getCallbackTagName(), callbackMessage);
                    return;
                }
                try {
                    callbackMessage.put("ret", true);
                    callbackMessage.put("data", null);
                    callbackMessage.put("errmsg", "");
                    callbackMessage.put("errcode", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackToH5(cmd.getCallbackTagName(), callbackMessage);

            }
        });

    }

    @JavascriptInterface
    public void push(String args) {
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                JSONObject arguments = cmd.getArgumentsDict();
                if (arguments != null) {
                    String url = arguments.optString("url", "");
                    String name = arguments.optString("name", "");

                    String animate = arguments.optString("animate", "");

                    JSONObject naviBar = null;
                    try {
                        // getJSONObject throws when "naviBar" is missing or not an object. The
                        // catch leaves naviBar null, so type and title stay empty strings.
                        naviBar = arguments.getJSONObject("naviBar");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String type = "";
                    String title = "";
                    if (naviBar != null) {
                        type = naviBar.optString("type");
                        title = naviBar.optString("title");
                    }


                    JSONObject options = arguments.optJSONObject("options");
                    boolean showLoadingView = false;
                    if (options != null) {
                        showLoadingView = options.optBoolean("showLoading");
                    }

                    // 方案b 配置是否隐藏navbar
                    boolean hideNavBar = false;
                    // A navigation type of "none" hides the native bar and skips the style
                    // parameter entirely.
                    if (type.equals("none")) {
                        hideNavBar = true;
                    }
                    if (!hideNavBar) {
                        String path = url.toLowerCase();
                        // The check is case-insensitive, so a URL that already carries navBarStyle
                        // in any casing keeps its own value.
                        if (!path.contains("navbarstyle")) {
                            // 方案a 配置图片
                            String style = "blue";
                            if (type.equals("classical-white")) {
                                style = "white";
                            } else if (type.equals("classical-gray")) {
                                style = "gray";
                            }
                            if (url.contains("?")) {
                                // The separator depends on whether the URL already has a query
                                // string. The parameter is appended at the end, after any fragment
                                // the URL carries.
                                url += "&navBarStyle=" + style;
                            } else {
                                url += "?navBarStyle=" + style;
                            }
                        }
                    }

                    // A leading slash marks a path relative to the hybrid module, which is
                    // prefixed with H5URL.getHybridModuleURL(null). A URL starting with "http"
                    // (which also covers https) is opened as given.
                    if (url.toLowerCase().startsWith("/")) {
                        String fullUrl = H5URL.getHybridModuleURL(null) + url;
                        CtripH5Manager.goToH5Container(mContext, fullUrl, title, name, hideNavBar, showLoadingView);
                    } else if (url.toLowerCase().startsWith("http")) {
                        CtripH5Manager.goToH5Container(mContext, url, title, name, hideNavBar, showLoadingView);
                    }


                    // This success reply is sent even when the URL matched neither prefix and no
                    // container was opened.
                    JSONObject callbackMessage = new JSONObject();
                    try {
                        callbackMessage.put("ret", true);
                        callbackMessage.put("data", "");
                        callbackMessage.put("errmsg", "");
                        callbackMessage.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackToH5(cmd.getCallbackTagName(), callbackMessage);
                }

            }
        });

    }


    @JavascriptInterface
    public void enableBackGuesture(String args) {
        final H5URLCommand cmd = new H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject arguments = cmd.getArgumentsDict();
                if (arguments != null) {
                    String enable = arguments.optString("enable");
                    // Only the exact string "false" disables the slide-back gesture. A missing
                    // flag, an empty string or any other value enables it. A JSON boolean false
                    // also reads as "false" through optString.
                    h5Activity.isSlideSwitch = !enable.equals("false") ? true : false;


                    JSONObject callbackMessage = new JSONObject();
                    try {
                        callbackMessage.put("ret", true);
                        callbackMessage.put("data", "");
                        callbackMessage.put("errmsg", "");
                        callbackMessage.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackToH5(cmd.getCallbackTagName(), callbackMessage);
                }
            }
        });
    }
}
