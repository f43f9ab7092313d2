/*
 * Shows a payment web page inside the pay activity and finishes that activity once an external
 * payment app sends the user back. initData reads the options from mExtraData, shows or hides the
 * title, enables JavaScript and loads either an HTML string or a URL. The WebView client shows the
 * loading view when a page starts, hides it when the page finishes, and records the last started
 * URL for the refresh button. A link with the "mbspay:" scheme opens an external app, and the
 * fragment registers for the app's return intent. onNewIntentHandle stores that intent's
 * "CCBPARAM" extra in static fields of CtripPayBaseActivity, and the next onResume finishes the
 * activity.
 */
package ctrip.android.pay.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.pay.R;
import ctrip.android.pay.business.activity.CtripPayActivity;
import ctrip.android.pay.foundation.activity.IOnKeyBackEvent;
import ctrip.android.pay.foundation.listener.NewIntentListener;
import ctrip.android.pay.foundation.util.CheckDoubleClick;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.view.otherpay.PayWebView;
import ctrip.android.pay.view.qrcode.CtripPayBaseFragment;
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity;
import ctrip.android.pay.widget.CtripLoadingLayout;

public class PayWebViewFragment extends CtripPayBaseFragment implements IOnKeyBackEvent, NewIntentListener {
    /**
     * Bundle keys that initData reads from mExtraData; PayWebViewManager writes every one of them
     * except IS_SHOW_LOADING.
     */
    public static final String LOAD_TYPE = "load_type";
    public static final String URL = "url";
    public static final String TITLE_NAME = "title_name";
    public static final String IS_SHOW_TITLE = "is_show_title";
    public static final String IS_SHOW_LOADING = "is_show_loading";
    public static final String PACKAGE_NAME = "package_name";

    public static final String TAG = "ctrip.android.pay.view.PayWebViewFragment";

    private CtripTitleView mTitleView;
    private CtripLoadingLayout mLoadingLayout;
    private PayWebView mWebView;
    private CtripWebViewClient mWebViewClient;

    private String mTitleName = "";
    /**
     * if you want to use html as web page,the must use html.
     * or use url.
     */
    private String mLoadType = PayWebViewManager.LoadType.URL;
    private boolean mIsShowTitle = false;
    private boolean mIsShowLoading = false;

    /**
     * True from a page start until that page finishes; consumeKeyBackEvent returns it, so back
     * presses are swallowed while a page is loading.
     */
    private boolean isLoading = false;
    /**
     * Set when the return intent arrives and cleared in the next onResume, so the activity is
     * finished only once.
     */
    private boolean isCallBack = false;
    /**
     * Package whose launch intent must exist before an "mbspay:" link is handed to another app.
     */
    private String packageName;

    /**
     * In URL mode this holds the address of the last started page; in HTML mode it holds the
     * markup itself and is never overwritten.
     */
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.payv2_webview_layout_v2, null);
    }

    @Override
    protected void initViews(View view) {
        mTitleView = (CtripTitleView) view.findViewById(R.id.payv2_webview_fragmet_title);
        mLoadingLayout = (CtripLoadingLayout) view.findViewById(R.id.payv2_webview_fragment_loading_content);
        mWebView = (PayWebView) view.findViewById(R.id.payv2_webview_fragment_webview);

        mWebViewClient = new CtripWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself. If the package
                // has no launch intent, the link is still swallowed and nothing opens; if anything
                // throws, the error is logged and false lets the WebView try the link.
                if (url.startsWith("mbspay:")) {
                    try {
                        if (null != getActivity().getPackageManager().getLaunchIntentForPackage(packageName)) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            ((CtripPayActivity) getActivity()).addOnNewIntentListener(PayWebViewFragment.this);
                            startActivity(intent);
                        }
                        return true;
                    } catch (Exception ex) {
                        PayLogUtil.logExceptionWithDevTrace(ex, "o_pay_mbspay_jump_fail");
                        ex.printStackTrace();
                        return false;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoadingView();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading view shows on every page start, even when IS_SHOW_LOADING was false.
                showLoadingView();
                // Track the last started page so that the refresh button reloads it rather than
                // the first URL. In HTML mode url keeps the markup.
                if (!PayWebViewManager.LoadType.HTML.equals(mLoadType)) {
                    setUrl(url);
                }
            }
        };
    }

    @Override
    protected void initListeners() {
        mLoadingLayout.setRefreashClickListener(refreshOnClickListener);
    }

    @Override
    protected void initPresenters() {
        // do nothing
    }

    @Override
    protected void initData() {
        if (mExtraData != null) {
            mTitleName = mExtraData.getString(TITLE_NAME);
            mLoadType = mExtraData.getString(LOAD_TYPE);
            mIsShowTitle = mExtraData.getBoolean(IS_SHOW_TITLE, mIsShowTitle);
            mIsShowLoading = mExtraData.getBoolean(IS_SHOW_LOADING, mIsShowLoading);
            // The title shows when asked for and the name is non-empty.
            mIsShowTitle = mIsShowTitle && !mTitleName.equals("");
            url = mExtraData.getString(URL);
            packageName = mExtraData.getString(PACKAGE_NAME);
        }

        // Locks the host activity to portrait for as long as this page is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (mIsShowTitle) {
            mTitleView.setTitleText(mTitleName);
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }


        // Only makes the loading view appear before the first page starts; onPageStarted shows it
        // anyway.
        if (mIsShowLoading) {
            showLoadingView();
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);

        // HTML mode passes the markup in url with a null base URL; any other load type treats url
        // as an address.
        if (mLoadType.equals(PayWebViewManager.LoadType.HTML)) {
            mWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        } else {
            mWebView.loadUrl(url);
        }
    }

    public void showLoadingView() {
        // The flag is set even when the layout has already been released in onDestroy, so back
        // handling still follows the page state.
        isLoading = true;
        if (mLoadingLayout != null) {
            mLoadingLayout.hideError();
            mLoadingLayout.showProcess();
        }
    }

    public void hideLoadingView() {
        isLoading = false;
        if (mLoadingLayout != null) {
            mLoadingLayout.removeProcess();
        }
    }

    private View.OnClickListener refreshOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Fast repeated taps are ignored, so a single reload is started.
            if (CheckDoubleClick.isFastDoubleClick()) {
                return;
            }
            if (mLoadingLayout != null) {
                mLoadingLayout.hideError();
            }
            // Same dispatch as initData, but in URL mode it reloads the page that started last
            // rather than the first URL.
            if (PayWebViewManager.LoadType.HTML.equals(mLoadType)) {
                mWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
            } else {
                mWebView.loadUrl(url);
            }
        }
    };

    public void finishActivity() {
        ((CtripBaseActivity) getActivity()).finishCurrentActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here too, in case the return intent never came and onResume did not remove
        // the listener.
        if (getActivity() instanceof CtripPayActivity) {
            ((CtripPayActivity) getActivity()).removeOnNewIntentListener(this);
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        if (mWebViewClient != null) {
            mWebViewClient = null;
        }

        if (mLoadingLayout != null) {
            mLoadingLayout = null;
        }

        if (mTitleView != null) {
            mTitleView = null;
        }
    }

    @Override
    public boolean consumeKeyBackEvent() {
        // Only when no page is loading does it clear the stored callback data and set mShouldCheck
        // before letting the back press through.
        if (!isLoading) {
            CtripPayBaseActivity.mCCBMobileCallBackData = null;
            CtripPayBaseActivity.mShouldCheck = true;
        }
        return isLoading;
    }

    @Override
    public boolean onNewIntentHandle(Intent i) {
        isCallBack = true;
        // Keeps the extra in static fields of CtripPayBaseActivity, so it outlives this fragment
        // after the activity is finished.
        CtripPayBaseActivity.mCCBMobileCallBackData = i.getStringExtra("CCBPARAM");
        CtripPayBaseActivity.mShouldCheck = false;
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs when the user comes back from the external app after the return intent arrived; the
        // flag is cleared first so the finish happens once.
        if (isCallBack && getActivity() != null) {
            isCallBack = false;
            ((CtripPayActivity) getActivity()).removeOnNewIntentListener(this);
            finishActivity();
        }
    }
}
