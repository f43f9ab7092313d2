/*
 * Injects a JavaScript render checker into WebViews and receives its results through a bridge
 * object, which updates the Watch entry of the owning activity. getUiwatchJS picks the script from
 * a provider or the built-in default and splices an option value into it. addUIWatchJS registers
 * WatchJSObject under the global name the script looks for. The script then calls one of the
 * report methods, which store extra parameters on the current WatchEntry and log either a finish
 * time or a timeout. A single shared instance holds the provider, the cached script and the
 * console hook.
 */
package com.ctrip.apm.uiwatch;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebviewWatchExecutor {
    /**
     * The default script polls with requestAnimationFrame and scans visible text nodes every sixth
     * frame. It stops once the collected text passes its length and count checks, or after 900
     * frames, when it calls reportWatchEndTimeout instead. On success through this bridge it sends
     * the texts joined by "-,-", then "-@-", the scan's wall-clock time in ms, "-@-" and the gap
     * since the previous scan, the format reportWatchEnd splits. If the value put in place of
     * $OPTION$ is falsy, the script falls back to zero sizes, so window sizes are used.
     */
    private static String uiwatchJSDefault = "\"use strict\";try{!function(s){console.log(\"params:\",s);console.log(\"\u811a\u672c\u5f00\u59cb\u6267\u884c\u65f6\u95f4----------\",(new Date).getTime());if(typeof window.requestAnimationFrame!==\"function\"){window.requestAnimationFrame=function(){};window.cancelAnimationFrame=function(){}}var i=false;var o=null;if(window.__isFirstHybridRenderCheckLoaded&&window.__isHybridRenderCheckLoading){console.log(\"\u505c\u6b62\u4e0a\u6b21\u5faa\u73af\");window.CtripPage&&typeof window.CtripPage.stopPageRenderCheck===\"function\"&&window.CtripPage.stopPageRenderCheck();window.cancelAnimationFrame(window.__hybridLastTimer)}if(!window.__isFirstHybridRenderCheckLoaded&&window.__isHybridRenderCheckLoading){console.log(\"\u53d6\u6d88\u6b64\u6b21\u5faa\u73af\");return}if(!window.__isNotFirstStartRenderCheck){window.__isNotFirstStartRenderCheck=true;i=true}if(!window.__isHybridRenderCheckLoading){window.__isHybridRenderCheckLoading=true}var e=function e(){var t=0;if(!document.body||!document.documentElement){return t}if(document.body.clientHeight&&document.documentElement.clientHeight){t=document.body.clientHeight<document.documentElement.clientHeight?document.documentElement.clientHeight:document.body.clientHeight}return t};var t=function e(){var t=0;if(!document.body||!document.documentElement){return t}if(document.body.clientWidth&&document.documentElement.clientWidth){t=document.body.clientWidth<document.documentElement.clientWidth?document.documentElement.clientWidth:document.body.clientWidth}return t};if(!s){s={clientWidth:0,clientHeight:0}}var n=s.clientHeight||window.innerHeight||e();var r=s.clientWidth||window.innerWidth||t();console.log(\"clientWidth:\"+r);console.log(\"clientHeight:\"+n);var h={top:0,bottom:n,left:0,right:r,height:n,width:r};var u={data:[],time:0,rendered:false,stop:false};var d=0;var a=0;var c=function e(t){try{console.log(\"is crn params.log_from:\",s.log_from);if(s&&s.log_from){if(window.Page_a&&typeof window.Page_a.checkFinish===\"function\"){var n=JSON.stringify({content:u.data,time:u.time,pageId:t,endTime:a/1e6,lastTime:d,pathname:window.location.origin+window.location.pathname,query:window.location.search,url:window.location.href});window.Page_a.checkFinish(n)}else if(window.Internal&&typeof window.Internal.callNative==\"function\"){var i=JSON.stringify({content:u.data,time:u.time,pageId:t,endTime:a/1e6,lastTime:d,pathname:window.location.origin+window.location.pathname,query:window.location.search,url:window.location.href});window.Internal.callNative(\"Page\",\"checkFinsh\",i,\"\")}}else{if(window.__CTUIWatch__&&typeof window.__CTUIWatch__.reportWatchEnd===\"function\"){window.__CTUIWatch__.reportWatchEnd(u.data.join(\"-,-\")+\"-@-\"+a+\"-@-\"+d)}else if(window.webkit&&window.webkit.messageHandlers&&window.webkit.messageHandlers.kRenderHandler){window.webkit.messageHandlers.kRenderHandler.postMessage({content:u.data,time:u.time,pageId:t,endTime:a/1e6,lastTime:d,pathname:window.location.origin+window.location.pathname,query:window.location.search,url:window.location.href})}}}catch(e){}};var l=function e(){console.log(\"\u6267\u884c\u8d85\u65f6\u51fd\u6570\");try{if(window.__CTUIWatch__&&typeof window.__CTUIWatch__.reportWatchEndTimeout===\"function\"){window.__CTUIWatch__.reportWatchEndTimeout()}}catch(e){}};s.textRenderedCount=s.textRenderedCount!==0?s.textRenderedCount||4:0;s.textBlackList=s.textBlackList||[];s.ignoreRect=s.ignoreRect||{};s.ignoreRect={top:s.ignoreRect.top||.02,left:s.ignoreRect.left||0,bottom:s.ignoreRect.bottom||0,right:s.ignoreRect.right||0};var w=0;var m=function e(){var t=document.querySelectorAll((s.selector?s.selector:\"body\")+\" *:not(empty):not(script):not(style):not(img):not(link)\");var n=document.querySelectorAll(\".hybrid_page_render_check_sign *:not(empty):not(script):not(style):not(img):not(link)\");if(document.querySelector(\".hybrid_page_render_check_ignore\")){u.data=[\"ignoreRender\"];u.rendered=true;return c()}if(n&&n.length>0){t=n}s._textRenderedCount=0;s.data=[];u={data:[],rendered:false,time:0};try{if(t&&typeof t.forEach===\"function\"){t.forEach(function(e){f(e);if(u.rendered){throw\"rendered\"}})}}catch(e){}};var f=function e(t){if(u.rendered){return}var n=t.getBoundingClientRect();var i=t.childNodes.length-1;var o=s.ignoreRect;var r=n.top>(1-o.bottom)*h.height&&n.bottom<o.top*h.height&&n.left>(1-o.right)*h.width&&n.right<o.left*h.width;for(var d=0,a;d<=i;d++){a=t.childNodes[d];var c=(a.nodeValue||\"\").trim();if(c&&a.nodeName===\"#text\"&&t.tagName!==\"STYLE\"){if(!r){s._textRenderedCount++;s.data.push(c);var l=false;if(s._textRenderedCount>=1){s.data.map(function(e){l=l||(e||\"\").length>=20})}var w=\"reason3\";if(!l){s.data.map(function(t){var n=false;s.textBlackList.map(function(e){n=n||new RegExp(\"^.*?\"+e+\".*$\").test(t)});l=l||(t||\"\").length>2&&!n})}else{w=\"reason1\"}if(!l){var m=0;s.data.map(function(e){if((e||\"\").length==2){m++}});if(m>2){l=l||true}}else{w=\"reason2\"}if(l){console.log(w);console.log({data:s.data,time:0,rendered:true});u={data:s.data,time:0,rendered:true};return u}}return}}};var g=function e(t){var n=(new Date).getTime();m();u.time=(new Date).getTime()-n;console.log(u.data);console.log(u.time);d=a;a=(new Date).getTime();if(w<=1){d=0}else{d=a-d}if(t){t()}if(u.rendered){if(typeof window[\"__bfi\"]!==\"undefined\"){c()}else{c()}window.cancelAnimationFrame(o);window.__isHybridRenderCheckLoading=false;if(i){window.__isFirstHybridRenderCheckLoaded=true}}};var _=function e(){w++;o=window.requestAnimationFrame(function(){console.log(w);if(w>=900){window.cancelAnimationFrame(o);console.log(\"timeout\");window.__isHybridRenderCheckLoading=false;if(i){window.__isFirstHybridRenderCheckLoaded=true}return l()}else{window.cancelAnimationFrame(o);if(Math.floor(w/6)===w/6){g()}if(!u.rendered){window.requestAnimationFrame(e)}}})};g(_);window.__hybridLastTimer=o}($OPTION$)}catch(e){}\n";

    private WebviewWatchExecutor() {

    }

    /**
     * Nested holder class, so the singleton is created once, on the first call to instance(), by
     * the class initialisation the JVM performs a single time.
     */
    private static class Holder {
        private static final WebviewWatchExecutor instance = new WebviewWatchExecutor();
    }

    public static WebviewWatchExecutor instance() {
        return Holder.instance;
    }

    public boolean isWebCore = false;

    public interface UIWatchJSProvider {
        /**
         * 获取js
         *
         * @return js
         */
        String getUIWatchJS();
    }

    private UIWatchJSProvider jsProvider;

    /**
     * Last script returned by jsProvider; reused when the config turns off immediate refresh, and
     * kept if a later fetch throws.
     */
    private String uiWatchJS;

    /**
     * Returns the script with its first $OPTION$ replaced by option, which should be JavaScript
     * that evaluates to the parameter object. The provider's script wins when non-empty; otherwise
     * the built-in default is used.
     */
    public String getUiwatchJS(String option) {
        if(jsProvider != null) {
            // By default validImmediately is true, so the provider is asked on every call; with
            // the flag off it is asked only until it yields a non-empty script.
            if (validImmediately() || TextUtils.isEmpty(uiWatchJS)) {
                try {
                    uiWatchJS = jsProvider.getUIWatchJS();
                } catch (Exception e) {
                    // A throwing provider leaves the cached script as it was, so the caller still
                    // gets the previous script or the default.
                    LogUtil.e("error when getUiwatchJS ", e.getMessage());
                }
            }
        }

        String uiwatchJS = TextUtils.isEmpty(this.uiWatchJS)?uiwatchJSDefault:this.uiWatchJS;
        // replaceFirst treats option as a regex replacement string, so "$" and "\" inside it are
        // read as group references and escapes, not literal text.
        uiwatchJS = uiwatchJS.replaceFirst("\\$OPTION\\$", option);
        return uiwatchJS;
    }

    /**
     * Reads the "validImmediately" flag from the "HybridHistoryFix" mobile config, returning true
     * when the config, its JSON or the key is absent.
     */
    private boolean validImmediately() {
        CtripMobileConfigManager.CtripMobileConfigModel configModel= CtripMobileConfigManager.getMobileConfigModelByCategory("HybridHistoryFix");
        if (configModel != null) {
            JSONObject configObj = configModel.configJSON();
            if (configObj != null) {
                return configObj.optBoolean("validImmediately", true);
            }
        }
        return true;
    }


    /**
     * Bridge object exposed to page JavaScript; its methods run on the WebView's bridge thread,
     * not the UI thread, and each one looks up the activity's current WatchEntry again at call
     * time.
     */
    public static class WatchJSObject {
        int activityHashCode;
        long startTime;

        public WatchJSObject(int activityHashCode) {
            this.activityHashCode = activityHashCode;
            // Captures the entry's start time once at construction; the log lines below subtract
            // it from the reported or current time.
            startTime = Watch.getInstance().getCurrentEntry(activityHashCode).getStartTime();
        }

        /**
         * Handles the plain-string result from the default script, for example
         * "a-,-b-@-5000-@-16", which splits into ["a-,-b", "5000", "16"].
         */
        @JavascriptInterface
        public void reportWatchEnd(String text) {
            WebviewWatchExecutor.instance().sendConsole("TTI检测结束reportWatchEnd:"+text);
            WatchEntry entry = Watch.getInstance().getCurrentEntry(activityHashCode);
            Map<String, String> m = new HashMap<>();
            m.put("scanTextsForH5", text);
            String[] arr = text.split("-@-");
            // With fewer than three parts there is no timing data, so only the raw text is stored
            // and the entry is logged at the current time.
            if (arr != null && arr.length > 2) {
                m.put("deviation", arr[2]);
                // A non-numeric second part makes Long.parseLong throw NumberFormatException out
                // of this method before anything is logged; "0" means no finish time and falls to
                // the else branch.
                if (Long.parseLong(arr[1]) != 0) {
                    m.put("finishTime", arr[1]);
                    // Merges into any existing extra parameters here, whereas both fallback
                    // branches replace them with m.
                    if (entry.getExtParams() != null) {
                        entry.getExtParams().putAll(m);
                    } else {
                        entry.setExtParams(m);
                    }
                    // Reports the script's own finish time, 5000 in the example, instead of the
                    // time this call arrives.
                    Watch.getInstance().logH5New(activityHashCode, Long.parseLong(arr[1]));

                    LogUtil.e("CTUIWatch", "H5 JS检测：" + text + "," + (Long.parseLong(arr[1]) - startTime));
                } else {
                    entry.setExtParams(m);
                    Watch.getInstance().log(activityHashCode);
                    LogUtil.e("CTUIWatch", "H5 JS检测：" + text + "," + (System.currentTimeMillis() - startTime));
                }
            } else {
                entry.setExtParams(m);
                Watch.getInstance().log(activityHashCode);
                LogUtil.e("CTUIWatch", "H5 JS检测：" + text + "," + (System.currentTimeMillis() - startTime));
            }
        }

        /**
         * Handles a JSON result; an empty param does nothing at all, with no parameters stored and
         * nothing logged.
         */
        @JavascriptInterface
        public void reportWatchEndWithJSONParam(String param) {
            WebviewWatchExecutor.instance().sendConsole("TTI检测结束reportWatchEndWithJSONParam:"+param);
            WatchEntry entry = Watch.getInstance().getCurrentEntry(activityHashCode);
            Map<String, String> m = new HashMap<>();
            m.put("scanTextsForH5", param);
            com.alibaba.fastjson.JSONObject paramJson = null;

            try {
                if (!TextUtils.isEmpty(param)) {
                    paramJson = JSON.parseObject(param);
                    m.put("deviation", paramJson.getString("lastTime"));
                    // Only the exact string "1", in any case, sets the picture-only ignore flag; a
                    // missing key gives false.
                    entry.setIgnoreOnlyPicInH5("1".equalsIgnoreCase(paramJson.getString("ignoreOnlyPicInH5")));
                    // A missing or non-numeric endTime makes this line throw, so control goes to
                    // the catch block, which stores m and logs the current time.
                    double endTime = paramJson.getDouble("endTime");
                    // endTime is scaled by 1E06 and truncated, so 0.005 becomes 5000.
                    long endTimeMillis = (long)(endTime*1E06);
                    String finishTime = String.valueOf(endTimeMillis);
                    // Every non-null field is copied as its string form, so a "deviation" key in
                    // the JSON would overwrite the lastTime value put above, while finishTime set
                    // below overrides any "finishTime" field.
                    for (String key : paramJson.keySet()) {
                        Object o = paramJson.get(key);
                        if (o != null) {
                            m.put(key, o.toString());
                        }
                    }

                    // An endTime of 0 is treated like a missing finish time: parameters replace
                    // the existing ones and the entry is logged at the current time.
                    if (endTimeMillis != 0) {
                        m.put("finishTime", finishTime);
                        if (entry.getExtParams() != null) {
                            entry.getExtParams().putAll(m);
                        } else {
                            entry.setExtParams(m);
                        }
                        Watch.getInstance().logH5New(activityHashCode, endTimeMillis);

                        LogUtil.e("CTUIWatch", "H5 JS检测：" + param + "," + (endTimeMillis - startTime));
                    } else {
                        entry.setExtParams(m);
                        Watch.getInstance().log(activityHashCode);
                        LogUtil.e("CTUIWatch", "H5 JS检测：" + param + "," + (System.currentTimeMillis() - startTime));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // m holds whatever was put before the failure, at least the raw param under
                // "scanTextsForH5".
                entry.setExtParams(m);
                Watch.getInstance().log(activityHashCode);
                LogUtil.e("CTUIWatch", "H5 JS检测：" + param + "," + (System.currentTimeMillis() - startTime));
            }
        }


        /**
         * Called by the default script after 900 frames without enough rendered text; it marks a
         * timeout with an empty reason and stores no parameters.
         */
        @JavascriptInterface
        public void reportWatchEndTimeout() {
            WebviewWatchExecutor.instance().sendConsole("TTI检测结束reportWatchEndTimeout");
            Watch.getInstance().timeout(activityHashCode, "");
        }

        /**
         * Timeout variant carrying JSON; the raw param is always stored under "timeoutTextsForH5"
         * even when it cannot be parsed.
         */
        @JavascriptInterface
        public void reportWatchEndTimeoutWithJSONParam(String param) {
            WebviewWatchExecutor.instance().sendConsole("TTI检测结束reportWatchEndTimeoutWithJSONParam");
            WatchEntry entry = Watch.getInstance().getCurrentEntry(activityHashCode);
            Map<String, String> m = new HashMap<>();
            m.put("timeoutTextsForH5", param);
            // A parse failure is swallowed, and fields copied before the failure stay in m, so the
            // timeout is still recorded with whatever was collected.
            try {
                com.alibaba.fastjson.JSONObject paramJson = JSON.parseObject(param);
                for (String key : paramJson.keySet()) {
                    Object o = paramJson.get(key);
                    if (o != null) {
                        m.put(key, o.toString());
                    }
                }
            } catch (Exception e) {

            }
            // Replaces any existing extra parameters instead of merging them, then reports the
            // timeout.
            entry.setExtParams(m);
            Watch.getInstance().timeout(activityHashCode, "");
        }

    }

    /**
     * 添加UIWatchJS
     */
    public void addUIWatchJS(Activity activity, WebView webView) {
        // The name must match window.__CTUIWatch__ in the script. The activity's hashCode is the
        // key for finding its WatchEntry, and the interface becomes visible to pages only from the
        // next page load.
        webView.addJavascriptInterface(new WebviewWatchExecutor.WatchJSObject(activity.hashCode()), "__CTUIWatch__");
    }


    public interface WebConsoleLog {
        void log(int priority, String message);
    }

    /**
     * Optional sink that gets the same debug messages as the toast, at INFO priority.
     */
    public WebConsoleLog webConsoleLog;

    /**
     * Does nothing unless xlg logging and the debug toast switch are both on. The toast is posted
     * to the UI thread because bridge callbacks arrive on another thread; webConsoleLog is called
     * on the caller's thread.
     */
    public void sendConsole(final String text) {
        if (LogUtil.xlgEnabled() && CTUIWatchUtil.isDebugToastOpen()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FoundationContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
            if (webConsoleLog != null) {
                webConsoleLog.log(Log.INFO, text);
            }
        }
    }

    /**
     * @param provider webview中注入JavaScript
     */
    public void setUIWatchJsProvider(UIWatchJSProvider provider) {
        // Replacing the provider does not clear the cached script; with immediate refresh off, the
        // old script is kept until it is empty.
        this.jsProvider = provider;
    }

}
