/*
 * Runs scripts in one WebView and turns results or events into a call of the page's
 * __bridge_callback. eventCallBackToH5 builds the {"tagname","error_code","param"} object,
 * H5JsManager wraps it in a script, and asyncExcuteJS posts its evaluation to the main looper, so
 * callers on any thread may use it.
 */
package ctrip.android.view.h5v2.invoke;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

import ctrip.android.view.h5v2.plugin.interfaces.JavaScriptExecuteResultListener;
import ctrip.android.view.h5v2.view.H5BaseWebView;
import ctrip.foundation.util.LogUtil;

/**
 * Runs scripts in one WebView on the main thread and hands results and events to its page.
 */
public class JsInvokeHolder {
    private final H5BaseWebView webView;
    /**
     * evaluateJavascript must run on the UI thread, so every call is posted here whatever thread
     * calls in.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JsInvokeHolder(H5BaseWebView webView) {
        this.webView = webView;
    }

    public void asyncExcuteJS(final String js, final JavaScriptExecuteResultListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // evaluateJavascript takes a bare script, so the "javascript:" prefix that
                    // loadUrl needs is stripped; "javascript:f()" becomes "f()".
                    String script = js != null && js.startsWith("javascript:") ? js.substring("javascript:".length()) : js;
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (listener != null) {
                                listener.onResult(value);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed evaluation is only logged, and the listener is not called then.
                    LogUtil.e("JsInvokeHolder", "evaluate failed", e);
                }
            }
        });
    }

    /**
     * Tells the page the result of a call or an event: {"tagname", "error_code", "param"}; an
     * empty error code means success.
     */
    public void eventCallBackToH5(String tagName, String errorCode, Object param) {
        JSONObject object = new JSONObject();
        try {
            object.put("tagname", tagName == null ? "" : tagName);
            object.put("error_code", errorCode == null ? "" : errorCode);
            // wrap turns maps, collections and arrays into JSON values; a null param becomes JSON
            // null rather than being left out.
            object.put("param", param == null ? JSONObject.NULL : JSONObject.wrap(param));
        } catch (JSONException ignored) {
        }
        asyncExcuteJS(H5JsManager.getBridgeCallbackJSString(object, "callback"), null);
    }
}
