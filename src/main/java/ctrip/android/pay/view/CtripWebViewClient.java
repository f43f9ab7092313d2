/*
 * WebViewClient for third-party payment pages that watches resource loads and navigations for a
 * payment-result page. When it sees one, it reports that URL and its "result" query value to a
 * registered listener. Outside Qunar builds, each navigation is first offered to the app's intent
 * handler, which can consume it. Otherwise the test or production result host is chosen by
 * Env.isTestEnv(). Load errors are logged as dev traces, and SSL errors go to the base class.
 */
package ctrip.android.pay.view;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.paybase.utils.interfaces.IPayIntentHandler;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;

/**
 * webview client
 */

public class CtripWebViewClient extends WebViewClient {

    /**
     * Receives the full URL and the parsed "result" value, which is null when the URL has no such
     * parameter.
     */
    public interface ThreePayResultListener {
        void onSendResult(String url, String result);
    }

    private ThreePayResultListener payResultListener;

    private boolean isFirstReceivedError = true;

    private boolean isFirstReceivedSslError = true;

    // 注意：页面的开始和结束，除了OnPageStarted/OnPageFinished，还提供了装载资源时的开始和结束OnLoadResource
    private boolean isFirstPageFinished = true;

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        LogUtil.d("CtripWebViewClient==" + url);
        // Only production prefixes are checked here, whatever the environment. Success and fail
        // pages give no callback; only the result page is reported.
        if (url.startsWith("https://secure.pay.example/wapSecurity/PaySuccess.aspx")) {
            // 支付成功页，不处理
        } else if (url.startsWith("https://secure.pay.example/wapSecurity/PayFail.aspx")) {
            // 支付失败页，不处理
        } else if (url.startsWith("https://secure.pay.example/wapSecurity/PayResult.aspx")) {
            if (payResultListener != null)
                payResultListener.onSendResult(url, getParameter(url, "result"));
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtil.d("CtripWebViewClient==" + failingUrl);
        // The failing URL is recorded under the key "url" in the dev trace.
        HashMap<String, String> map = new HashMap<>();
        map.put("url", failingUrl);
        PayLogUtil.logDevTrace("o_webview_load_fail", map);
        if (isFirstReceivedError) {
            isFirstReceivedError = false;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // With false, the helper returns without touching the handler, so the error is left to the
        // base class.
        handleWebViewSSLError(handler, false);
        super.onReceivedSslError(view, handler, error);
        if (isFirstReceivedSslError) {
            isFirstReceivedSslError = false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (isFirstPageFinished) {
            isFirstPageFinished = false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // When the intent handler claims the URL, this returns true: the WebView does not load it
        // and no result check happens.
        if (!CtripPayInit.INSTANCE.isQunarApp()) {
            IPayIntentHandler payIntentHandler = CtripPayInit.INSTANCE.getIntentHandler();
            if (payIntentHandler != null) {
                if (payIntentHandler.isJumpByUrl(url))
                    return true;
            }
        }

        LogUtil.e("Third_Play", url);
        // The test environment matches the test host's result pages instead of production ones.
        if (Env.isTestEnv()) {
            if (url.startsWith("https://wapsecuretest.pay.example/wapSecurity/PaySuccess.aspx")) {

            } else if (url.startsWith("https://wapsecuretest.pay.example/wapSecurity/PayFail.aspx")) {

            } else if (url.startsWith("https://wapsecuretest.pay.example/wapSecurity/PayResult.aspx")) {
                if (payResultListener != null)
                    payResultListener.onSendResult(url, getParameter(url, "result"));
            }
        } else {
            if (url.startsWith("https://secure.pay.example/wapSecurity/PaySuccess.aspx")) {

            } else if (url.startsWith("https://secure.pay.example/wapSecurity/PayFail.aspx")) {

            } else if (url.startsWith("https://secure.pay.example/wapSecurity/PayResult.aspx")) {
                if (payResultListener != null)
                    payResultListener.onSendResult(url, getParameter(url, "result"));
            }
        }

        // A result callback does not stop the load; the base class decides.
        return super.shouldOverrideUrlLoading(view, url);
    }

    public ThreePayResultListener getPayResultListener() {
        return payResultListener;
    }

    public void setPayResultListener(ThreePayResultListener payResultListener) {
        this.payResultListener = payResultListener;
    }

    /**
     * Takes the text after the first "param=" up to the next "&". For example,
     * "...?a=1&result=ok&b=2" with "result" gives "ok". A missing key gives null, a null or empty
     * param gives "", and a value at the end of the URL runs to the end of the string.
     */
    public static String getParameter(String sURL, String param) {
        if (null == param || param.equals(""))
            return "";

        int keyIndex = sURL.indexOf(param + "=");

        if (keyIndex < 0) {
            return null;
        }

        String keyResult = sURL.substring(keyIndex + param.length() + 1);
        int endIndex = keyResult.indexOf("&");
        if (endIndex != -1) {
            keyResult = keyResult.substring(0, endIndex);
        }
        return keyResult;
    }

    /**
     * Android4.0以上webview的ssl错误
     *
     * @param sslErrorHandler
     * @param hasCertificateDialogShow
     */
    public static void handleWebViewSSLError(SslErrorHandler sslErrorHandler,
                                             boolean hasCertificateDialogShow) {
        // The handler is touched only when the flag is true, in which case proceed is called
        // reflectively; any exception is logged and swallowed.
        if (hasCertificateDialogShow) {
            try {
                Class<?> sslErrorHandlerClass = Class.forName("android.webkit.SslErrorHandler");
                sslErrorHandlerClass.getMethod("proceed").invoke(sslErrorHandler);
            } catch (Exception ex) {
                LogUtil.d("CtripWebViewClient", "handleWebViewSSLError=====" + ex.getMessage());
            }
        }
    }

}
