/*
 * Shows a payment web page in a WebView and hands the outcome back to the calling activity.
 * onCreate reads the URL from the PAYMENT_INFO_XML extra, configures the WebView and attaches a
 * CtripWebViewClient whose listener puts trade_no and result into the result Intent with RESULT_OK
 * and finishes. The WebChromeClient shows or removes the loading indicator as progress changes. If
 * there is no network at start, a dialog tagged "net_error" offers a call action through Bus, and
 * the back key walks web history before default handling.
 */
package ctrip.android.pay.view.otherpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.bus.Bus;
import ctrip.android.pay.R;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.view.CtripWebViewClient;
import ctrip.android.pay.widget.CtripLoadingCallBackListener;
import ctrip.android.pay.widget.CtripLoadingLayout;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.common.view.dialog.CtripHandleDialogFragmentEvent;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.NetworkStateUtil;

public class OtherPayActivity extends CtripBaseActivity implements CtripHandleDialogFragmentEvent {

    /**
     * Intent extra key whose value onCreate passes to loadUrl.
     */
    public static String PAYMENT_INFO_XML = "PAYMENT_INFO_XML";
    public static final int GET_ALIPAY = 7;

    /**
     * Starts empty; onCreate overwrites it with the extra, which is null when the extra is absent.
     */
    private String resultUrl = "";
    private PayWebView ctripWebView;
    private CtripLoadingLayout ctripPartProcessLayout;
    private CtripWebViewClient ctripWebViewClient;
    private View view;

    /**
     * CtripWebViewClient calls this with the page's result; loading is stopped before finish so
     * the page does no further work.
     */
    private CtripWebViewClient.ThreePayResultListener payResultListener = new CtripWebViewClient.ThreePayResultListener() {
        @Override
        public void onSendResult(String resultString, String resultCode) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("trade_no", resultString);
            resultIntent.putExtra("result", resultCode);
            // This is the only place in this class that sets a result.
            setResult(Activity.RESULT_OK, resultIntent);
            ctripWebView.stopLoading();
            OtherPayActivity.this.finish();
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Any progress below 100 shows the indicator and 100 removes it, so 30, 70, 100 shows
            // it twice and then clears it.
            if (newProgress != 100) {
                ctripPartProcessLayout.showProcess();
            } else {
                ctripPartProcessLayout.removeProcess();
            }
            super.onProgressChanged(webView, newProgress);
        }
    };
    /**
     * All three callbacks do nothing; it is only passed to setCallBackListener in onCreate.
     */
    private CtripLoadingCallBackListener businessSuccessListener = new CtripLoadingCallBackListener() {

        @Override
        public void businessSuccess(String processName, ResponseModel responseModel, boolean isResponseError) {
        }

        @Override
        public void businessFail(String processName, ResponseModel responseModel, boolean isResponseError) {
        }

        @Override
        public void businessCancel(String processName, ResponseModel responseModel) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent currIntent = getIntent();
        if (currIntent != null) {
            resultUrl = currIntent.getStringExtra(PAYMENT_INFO_XML);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        view = inflater.inflate(R.layout.pay_layout_other_acitvity_v2, null);
        ctripPartProcessLayout = (CtripLoadingLayout) view.findViewById(R.id.payv2_other_pay_loading_content);
        ctripWebView = (PayWebView) view.findViewById(R.id.payv2_other_pay_web);
        // setAllowContentAccess exists from API level 11, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 11) {
            ctripWebView.getSettings().setAllowContentAccess(true);
        }
        ctripWebView.getSettings().setJavaScriptEnabled(true);
        ctripWebView.getSettings().setDomStorageEnabled(true);
        ctripWebView.getSettings().setUseWideViewPort(false);
        ctripPartProcessLayout.setCallBackListener(businessSuccessListener);
        ctripWebViewClient = new CtripWebViewClient();
        ctripWebViewClient.setPayResultListener(payResultListener);
        ctripWebView.setWebViewClient(ctripWebViewClient);
        ctripWebView.setWebChromeClient(chromeClient);
        // Set before loadUrl, so even the first load bypasses the cache.
        ctripWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Loading starts before setContentView and before the network check, so it proceeds even
        // when the offline dialog is shown.
        ctripWebView.loadUrl(resultUrl);
        setContentView(view);
        // Checked once at creation; losing the network later does not bring this dialog up.
        if (!NetworkStateUtil.checkNetworkState()) {
            // The "net_error" tag is what onPositiveBtnClick matches to start the call.
            CtripDialogExchangeModel mExceptionAdapterModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, "net_error")
                    .setDialogTitle(getString(R.string.pay_commom_error_net_unconnect_title))
                    .setDialogContext(getString(R.string.pay_commom_error_net_unconnect))
                    .setPostiveText(CtripPayInit.INSTANCE.getApplication().getApplicationContext().getString(R.string.pay_dial))
                    .setNegativeText(getString(R.string.pay_yes_i_konw))
                    .creat();

            CtripDialogManager.showDialogFragment(getSupportFragmentManager(), mExceptionAdapterModel, null, this);
        }

    }

    @Override
    public void finishCurrentActivity() {
        super.finishCurrentActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getWindow().getDecorView().clearAnimation();
                // Back first steps through WebView history; only on the first page does default
                // key handling run.
                if (ctripWebView.canGoBack()) {
                    ctripWebView.goBack();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onPositiveBtnClick(String tag) {
        if (tag.equals("net_error")) {
            // Both Bus calls go by route name: the channel number is fetched first, then passed to
            // goCall with this activity.
            Object chatChannelNumber = Bus.callData(FoundationContextHolder.context, "call/getChannelNumber");
            Bus.callData(this, "call/goCall", this, chatChannelNumber, null, null);
        }
    }

    /**
     * No action; only the positive button has handling.
     */
    @Override
    public void onNegtiveBtnClick(String tag) {

    }
}
