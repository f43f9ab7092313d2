/*
 * Launches WeChat through its open SDK with one of two requests and reports the outcome to a
 * WeChatPointResultListener. When payScorce is set it sends a pay-score business-view request;
 * otherwise it sends a business webview request built from the query part of signature. execute
 * resets the shared PayThirdUtil flags, keeps the activity and registers a bus callback before the
 * request goes out. A failed sendReq leads to skipThirdPayFail, and an SDK level below the
 * threshold leads to thirdVersionLow. Any bus response becomes onResult with an empty code.
 */
package ctrip.android.pay.view.sdk.thirdpay.crn.third;

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.login.LoginThirdCallback;
import ctrip.android.basebusiness.login.LoginThirdResponse;
import ctrip.android.bus.Bus;
import ctrip.android.pay.business.utils.PayAppSceneUtil;
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator2;
import ctrip.android.pay.view.sdk.thirdpay.crn.callback.WeChatPointResultListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 调起微信支付
 */
public class TripWXPayAction extends ThirdPayInterpolator2 {

    /**
     * Assigned only in execute and passed to every listener callback, so execute must run before
     * any result can be reported.
     */
    private CtripBaseActivity mActivity;
    private final WeChatPointResultListener mListener;
    private final IWXAPI iWXAPI;
    private final String signature;
    private boolean iscallback = false;
    private boolean needConfirmMode;
    private boolean payScorce;

    /**
     * signature is used in two ways: the webview branch parses the text after its first '?' into
     * key=value pairs, and the score branch sends it whole as the query.
     */
    public TripWXPayAction(IWXAPI iWXAPI, String signature, boolean needConfirmMode, boolean payScorce,WeChatPointResultListener listener) {
        super(null,false);
        this.mListener = listener;
        this.iWXAPI = iWXAPI;
        this.signature = signature;
        this.needConfirmMode = needConfirmMode;
        this.payScorce = payScorce;
    }

    @Override
    public void execute(CtripBaseActivity actionBaseActivity) {
        // Marks PayThirdUtil as inside a third-party payment with no response yet, before anything
        // is sent.
        iscallback = false;
        PayThirdUtil.setIS_FROM_THIRD_PAY(true);
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
        this.mActivity = actionBaseActivity;
        PayLogUtil.payLogDevTrace("o_pay_begin_wxpay");
        // Registered before sendRequest so the callback already exists when WeChat answers; the
        // response object is ignored and an empty string is passed to handleResponse.
        Bus.callData(actionBaseActivity,"login/addWXCallback",new LoginThirdCallback() {
            @Override
            public void onResponse(LoginThirdResponse loginThirdResponse) {
                handleResponse("");
            }
        });
        sendRequest();
    }

    private void sendRequest() {
        if (payScorce) {
            goWXPoint();
        } else {
            goWXOther();
        }
    }

    private void goWXOther() {
        WXOpenBusinessWebview.Req request = new WXOpenBusinessWebview.Req();
        request.businessType = 12;
        HashMap<String, String> queryInfo = new HashMap<>();
        // If there is no '?', indexOf gives -1 and the whole string is split; for example
        // "x?a=1&b=%20c" yields the pieces "a=1" and "b=%20c".
        String[] sgData = signature.subSequence(signature.indexOf("?") + 1, signature.length()).toString().split("&");
        if (sgData != null) {
            for (String sg : sgData) {
                // Pieces without '=', or with '=' first (an empty key), are skipped; values are
                // URL-decoded as UTF-8, so "b=%20c" stores key "b" with value " c", and a repeated
                // key keeps its last value.
                if (sg.indexOf("=") > 0) {
                    try {
                        queryInfo.put(sg.subSequence(0, sg.indexOf("=")).toString(), URLDecoder.decode(sg.subSequence(sg.indexOf("=") + 1, sg.length()).toString(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            request.queryInfo = queryInfo;
            // The leave scene and success trace are recorded whatever sendReq returns; only a
            // false return calls onFail.
            boolean ret = iWXAPI.sendReq(request);
            PayAppSceneUtil.recordCRNLeaveScene("wxAuthorize");
            PayLogTraceUtil.logTrace("o_pay_fast_wechat_sign_with_holding_success");
            if (!ret) {
                onFail();
            }
        } else {
            onFail();
        }
    }

    private void updateThirdVersion(){
        if(mListener != null){
            mListener.thirdVersionLow(mActivity);
        }
        PayLogUtil.payLogDevTrace("o_pay_wxpay_version_low");
    }

    private void onFail(){
        if(mListener != null){
            mListener.skipThirdPayFail(mActivity);
        }
        PayLogUtil.payLogDevTrace("o_pay_begin_wxpay_failed");
    }

    private void goWXPoint() {
        // Installed WeChat's supported API level; below the threshold nothing is sent and the
        // listener is told the version is too low.
        int wxSdkVersion = iWXAPI.getWXAppSupportAPI();
        PayLogUtil.payLogDevTrace("o_pay_crn_wxSdkVersion", "wxSdkVersion:" + wxSdkVersion);
        if (wxSdkVersion >= 620824064) {
            WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
            // needConfirmMode true gives "wxpayScoreUse", false gives "wxpayScoreEnable".
            req.businessType = needConfirmMode ? "wxpayScoreUse" : "wxpayScoreEnable";
            req.query = signature;
            req.extInfo = "{\"miniProgramType\": 0}";
            boolean ret = iWXAPI.sendReq(req);
            PayAppSceneUtil.recordCRNLeaveScene("wxScore");
            PayLogTraceUtil.logTrace("o_pay_fast_wechat_point_sign_with_holding_success");
            if (!ret) {
                onFail();
            }
        } else {
            updateThirdVersion();
        }
    }

    @Override
    public void handleResponse(Object result) {
        if(mListener != null){
            mListener.onResult("",mActivity);
        }
    }
}
