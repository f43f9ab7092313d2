/*
 * Turns moments in the container's life into named events for the page. Each public method builds
 * a JSON param, mostly {"pageName"}, and passes it to send. send hands it with a null error code
 * to the WebView's JsInvokeHolder, which delivers it through the page's bridge callback. With a
 * null WebView every event does nothing. JS_PERF is a script for separate evaluation, not an
 * event.
 */
package ctrip.android.view.h5v2.invoke;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.business.messagecenter.UnreadMsgEvent;

/**
 * The events the container sends to its page through the bridge.
 */
public class H5JsInvoke {
    /** evaluates to the page's load timing as JSON ("onload" set once the page loaded) */
    public static final String JS_PERF = "(function(){try{var t=window.performance.timing;return JSON.stringify({start:t.navigationStart,"
            + "domready:t.domContentLoadedEventEnd,onload:t.loadEventEnd});}catch(e){return '';}})()";

    /**
     * A null error code becomes "" in eventCallBackToH5, which the page reads as success.
     */
    private static void send(H5WebView webView, String tagName, Object param) {
        if (webView != null) {
            webView.getLoadJsHolder().eventCallBackToH5(tagName, null, param);
        }
    }

    private static JSONObject pageParam(String pageName) {
        JSONObject param = new JSONObject();
        try {
            // A null page name is sent as "", so the page always finds the key; putting a non-null
            // key with a string value does not throw, hence the empty catch.
            param.put("pageName", pageName == null ? "" : pageName);
        } catch (JSONException ignored) {
        }
        return param;
    }

    public static void eventWebviewDidAppear(H5WebView webView, String pageName) {
        send(webView, "web_view_did_appear", pageParam(pageName));
    }

    public static void eventWebviewDidDisappear(H5WebView webView, String pageName) {
        send(webView, "web_view_did_disappear", pageParam(pageName));
    }

    /** hands the page the data a closed page left for it (once) */
    public static void eventWebViewOnReceiveData(H5WebView webView, String pageName) {
        String data = H5Global.takeH5CallbackOnReceiveData();
        // An empty string means no data is waiting, and then no event is sent at all.
        if (data.length() == 0) {
            return;
        }
        JSONObject param = pageParam(pageName);
        try {
            param.put("data", data);
        } catch (JSONException ignored) {
        }
        send(webView, "web_view_did_onReceiveData", param);
    }

    /** the page finished loading: it gets the app's init params */
    public static void eventWebViewLoadFinishedLoad(H5WebView webView, Context context) {
        HybridConfigV2.HybridBusinessConfig config = HybridConfigV2.getHybridBusinessConfig();
        // Without a business config the page still gets the event, with an empty object as its
        // params.
        send(webView, "web_view_finished_load", config != null ? config.getHybridInitParams(context) : new JSONObject());
    }

    public static void sendBackEvent(H5WebView webView) {
        // The back event carries no param; eventCallBackToH5 sends it as JSON null.
        send(webView, "web_view_back", null);
    }

    public static void messageBoxMsgChange(H5WebView webView, UnreadMsgEvent event) {
        JSONObject param = new JSONObject();
        try {
            // A null event is reported as zero unread messages.
            param.put("unreadCount", event != null ? event.unreadCount : 0);
        } catch (JSONException ignored) {
        }
        send(webView, "message_box_msg_change", param);
    }
}
