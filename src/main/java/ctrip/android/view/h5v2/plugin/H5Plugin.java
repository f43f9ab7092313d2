package ctrip.android.view.h5v2.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import ctrip.android.view.h5v2.view.H5Container;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

/**
 * Base of the JS bridge plugins: a plugin is added to a page's WebView under its TAG, its
 * {@code @JavascriptInterface} methods take the page's command JSON, and it answers through
 * callBackToH5.
 */
public class H5Plugin {
    public H5Container h5Activity;
    public H5Fragment h5Fragment;
    public Fragment mfragment;
    public H5WebView mWebView;
    public Activity parentActivity;
    /** the app's until the page binds the plugin, so a plugin has one from the start */
    public Context mContext = FoundationContextHolder.getContext();
    public Handler mHandler = new Handler(Looper.getMainLooper());
    protected H5URLCommand urlCommand;

    /** binds the plugin to its page (an H5Fragment, another Fragment or an Activity) */
    public void setAttachedView(Object pageContext, H5WebView webView) {
        mWebView = webView;
        if (pageContext instanceof H5Fragment) {
            h5Fragment = (H5Fragment) pageContext;
        }
        if (pageContext instanceof Fragment) {
            mfragment = (Fragment) pageContext;
            parentActivity = ((Fragment) pageContext).getActivity();
        } else if (pageContext instanceof Activity) {
            parentActivity = (Activity) pageContext;
        }
        if (parentActivity == null && webView != null && webView.getContext() instanceof Activity) {
            parentActivity = (Activity) webView.getContext();
        }
        if (parentActivity instanceof H5Container) {
            h5Activity = (H5Container) parentActivity;
        }
        mContext = parentActivity != null ? parentActivity : (webView != null ? webView.getContext() : null);
        if (webView != null) {
            init(webView);
        }
    }

    /** a plugin registers its event listeners on the WebView here */
    public void init(H5WebView webView) {
    }

    public void clear() {
        mHandler.removeCallbacksAndMessages(null);
        h5Activity = null;
        h5Fragment = null;
        mfragment = null;
        parentActivity = null;
    }

    public H5URLCommand getUrlCommand() {
        return urlCommand;
    }

    public void writeLog(String command) {
        LogUtil.d("H5Plugin", getClass().getSimpleName() + ":" + command);
    }

    public void callBackToH5(String tagName, Object param) {
        callBackToH5(tagName, null, param);
    }

    /** errorCode null or empty: success */
    public void callBackToH5(String tagName, String errorCode, Object param) {
        H5WebView webView = mWebView;
        if (webView != null) {
            webView.getLoadJsHolder().eventCallBackToH5(tagName, errorCode, param);
        }
    }
}
