/*
 * Exposes page-navigation commands to web content as JavaScript interface methods: toggling the
 * loading view, naming the current page, pushing a new page by URL, popping pages off the page
 * stack, and switching the back swipe gesture. Each method parses the raw command string into an
 * H5URLCommand. It then posts the work to mHandler, so the fragment, activity and router calls run
 * on that handler's thread rather than on the thread that invoked the interface. Replies go back
 * through callBackToH5 under the command's callback tag, as an object with ret, data, errmsg and
 * errcode. Pages are tracked in the shared list from H5PageManager, which pop trims from its end.
 */
package ctrip.common.hybrid.pluginv2;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5v2.plugin.H5PageManager;
import ctrip.android.view.h5v2.plugin.H5PageObject;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.android.view.h5v2.util.H5V2UrlUtil;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class H5HyWebViewPlugin extends H5Plugin {

    public static final String TAG = "HyWebView_a";

    /**
     * Logs the command, then shows the loading view when the arguments carry show true and hides
     * it otherwise; a missing show key reads as false and so hides it. Without an arguments object
     * neither view call is made, but the success callback is still sent.
     */
    @JavascriptInterface
    public void showLoading(String command) {
        writeLog(command);
        // With no fragment attached the method returns before posting, so the page gets no reply
        // at all.
        if (h5Fragment == null) {
            return;
        }
        final H5URLCommand cmd = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean show = false;
                JSONObject data = null;
                JSONObject arguments = cmd.getArgumentsDict();
                if (arguments != null) {
                    show = arguments.optBoolean("show");
                    if (show) {
                        h5Fragment.showLoadingView();
                    } else {
                        h5Fragment.hideLoadingView();
                    }
                }
                JSONObject callback = new JSONObject();
                try {
                    callback.put("ret", true);
                    // data is always null here, and org.json's put with a null value removes the
                    // key, so this reply carries no data entry.
                    callback.put("data", data);
                    callback.put("errmsg", "");
                    callback.put("errcode", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackToH5(cmd.getCallbackTagName(), callback);
            }
        });
    }

    /**
     * Reads name, defaulting to an empty string, and hands it to the fragment as its page name on
     * the handler thread. When there is no fragment, or the command has no arguments object,
     * nothing is posted and no callback is sent.
     */
    @JavascriptInterface
    public void setName(String command) {
        if (h5Fragment == null) {
            return;
        }
        // Captured before posting so the anonymous Runnable can read it as a final local.
        final String pageName;
        final H5URLCommand cmd = new H5URLCommand(command);
        JSONObject arguments = cmd.getArgumentsDict();
        if (arguments != null) {
            pageName = arguments.optString("name", "");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    h5Fragment.setPageName(pageName);
                    JSONObject callback = new JSONObject();
                    try {
                        callback.put("ret", true);
                        callback.put("data", null);
                        callback.put("errmsg", "");
                        callback.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackToH5(cmd.getCallbackTagName(), callback);
                }
            });
        }
    }

    /**
     * Closes pages from the top of the shared page list. Any data argument is stored through
     * H5Global first, before a page closes. An empty or missing name closes only the top page; a
     * given name closes every page above the matching page and keeps the matched page itself open.
     */
    @JavascriptInterface
    public void pop(String command) {
        final H5URLCommand cmd = new H5URLCommand(command);
        final JSONObject arguments = cmd.getArgumentsDict();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String pageName = arguments.optString("name");
                String callbackData = arguments.optString("data");
                ArrayList<H5PageObject> pageObjects = H5PageManager.getH5PageList();
                if (callbackData != null) {
                    H5Global.setH5CallbackOnReceiveData(callbackData);
                }
                // No name given: the last list entry is treated as the current page, its activity
                // is finished and the entry is removed. This branch sends no callback.
                if (StringUtil.emptyOrNull(pageName)) {
                    int curPageIndex = pageObjects.size() - 1; // index of the current page to be popped
                    H5Fragment h5Fragment = pageObjects.get(curPageIndex).h5Container;
                    if (h5Fragment == null) {
                    } else {
                        Activity activity = h5Fragment.getActivity();
                        if (activity == null) {
                        } else {
                            activity.finish();
                            // Passing 0 for both animations after finish suppresses the exit
                            // transition.
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                    pageObjects.remove(curPageIndex);
                } else {
                    // The search runs from the bottom of the stack upward and compares
                    // case-insensitively, so with duplicate names the lowest matching page is the
                    // one kept.
                    int matchedPageIndex = -1;
                    for (int i = 0; i < pageObjects.size(); i++) {
                        H5PageObject page = pageObjects.get(i);
                        if ((!StringUtil.emptyOrNull(page.pageName)) && page.pageName.equalsIgnoreCase(pageName)) {
                            matchedPageIndex = i;
                            break;
                        }
                    }
                    if (matchedPageIndex >= 0) {
                        int curPageIndex = pageObjects.size() - 1; // index of the current page to be popped
                        // Walks downward from the top so removing index k never shifts the indexes
                        // still to visit. Example: pages [A, B, C, D] with name "b" match index 1;
                        // k takes 3 then 2, closing D and C and leaving [A, B]. When the match is
                        // already the top page the loop does nothing.
                        for (int k = curPageIndex; k > matchedPageIndex; k--) {
                            H5PageObject po = pageObjects.get(k);
                            H5Fragment h5Fragment = po.h5Container;
                            if (h5Fragment == null) {
                            } else {
                                Activity activity = h5Fragment.getActivity();
                                if (activity == null) {
                                } else {
                                    activity.finish();
                                    activity.overridePendingTransition(0, 0);
                                }
                            }
                            pageObjects.remove(k);
                        }
                    }

                    JSONObject callback = new JSONObject();
                    // No page matched: nothing was closed and the reply has ret false with a -201
                    // message, while errcode stays 0.
                    if (matchedPageIndex == -1) {
                        try {
                            callback.put("ret", false);
                            callback.put("data", null);
                            callback.put("errmsg", "(-201)指定的PageName未找到");
                            callback.put("errcode", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            callback.put("ret", true);
                            callback.put("data", null);
                            callback.put("errmsg", "");
                            callback.put("errcode", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBackToH5(cmd.getCallbackTagName(), callback);
                }


            }
        });
    }

    /**
     * Opens a new page through CTRouter, built from url, name, the naviBar type and title, and
     * options.showLoading, then replies with success. Without an arguments object nothing is
     * opened and no reply is sent.
     */
    @JavascriptInterface
    public void push(String command) {
        final H5URLCommand cmd = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject arguments = cmd.getArgumentsDict();
                if (arguments != null) {
                    String url = arguments.optString("url", "");
                    String pageName = arguments.optString("name", "");
                    arguments.optString("animate", "");
                    JSONObject naviBar = null;
                    try {
                        // getJSONObject throws when naviBar is missing or is not an object; the
                        // exception is caught here and the type and title stay empty.
                        naviBar = arguments.getJSONObject("naviBar");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String navStyle = "";
                    String barTitle = "";
                    if (naviBar != null) {
                        navStyle = naviBar.optString("type");
                        barTitle = naviBar.optString("title");
                    }

                    JSONObject option = arguments.optJSONObject("options");
                    // True only when an options object exists and its showLoading is true.
                    boolean topSolidBar = option != null && option.optBoolean("showLoading");

                    boolean isShowNavBar;
                    // A naviBar type of none sets isShowNavBar to true and leaves the URL as it
                    // is. Any other type, including an empty one, sets it to false and appends a
                    // navBarStyle query parameter, unless the URL already contains navbarstyle in
                    // any letter case.
                    if (navStyle.equals("none")) {
                        isShowNavBar = true;
                    } else {
                        isShowNavBar = false;
                        if (!url.toLowerCase().contains("navbarstyle")) {
                            String style = "";

                            // classical-white maps to white, classical-gray maps to gray, and
                            // every other type, empty included, maps to blue.
                            if (navStyle.equals("classical-white")) {
                                style = "white";
                            } else if (navStyle.equals("classical-gray")) {
                                style = "gray";
                            } else {
                                style = "blue";
                            }

                            // Example with no naviBar: /list becomes /list?navBarStyle=blue, and
                            // /list?id=3 becomes /list?id=3&navBarStyle=blue.
                            if (url.contains("?")) {
                                url = url + "&navBarStyle=" + style;
                            } else {
                                url = url + "?navBarStyle=" + style;
                            }
                        }
                    }
                    // A leading slash marks a path inside the hybrid module, so the base URL from
                    // getHybridModuleURL is prepended; http and https URLs open as given. A URL
                    // matching neither opens nothing, yet the success callback below is still
                    // sent.
                    if (url.toLowerCase().startsWith("/")) {
                        String hybridURL = H5V2UrlUtil.getHybridModuleURL(null);
                        url = hybridURL + url;
                        CTRouter.openUri(mContext, url, barTitle, pageName, isShowNavBar, topSolidBar, "");
                    } else if (url.toLowerCase().startsWith("http")) {
                        CTRouter.openUri(mContext, url, barTitle, pageName, isShowNavBar, topSolidBar, "");
                    }

                    JSONObject callback = new JSONObject();
                    try {
                        callback.put("ret", true);
                        callback.put("data", "");
                        callback.put("errmsg", "");
                        callback.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackToH5(cmd.getCallbackTagName(), callback);
                }
            }
        });
    }

    /**
     * Sets h5Activity.isSlideSwitch from the enable argument. Only the string false, or a JSON
     * boolean false, which optString renders as that string, turns it off. Any other value,
     * including a missing key read as an empty string, turns it on. No reply is sent when the
     * command has no arguments object.
     */
    @JavascriptInterface
    public void enableBackGuesture(String command) {
        final H5URLCommand cmd = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String enable;
                JSONObject arguments = cmd.getArgumentsDict();
                if (arguments != null) {
                    enable = arguments.optString("enable");
                    h5Activity.isSlideSwitch = !enable.equals("false");
                    JSONObject callback = new JSONObject();
                    try {
                        callback.put("ret", true);
                        callback.put("data", "");
                        callback.put("errmsg", "");
                        callback.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackToH5(cmd.getCallbackTagName(), callback);
                }
            }
        });
    }

}
