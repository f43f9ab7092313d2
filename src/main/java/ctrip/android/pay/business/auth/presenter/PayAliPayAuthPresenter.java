/*
 * Runs an Alipay authorization through the SDK's AuthTask on a background thread and hands the
 * outcome to the main thread through AuthHandler. The hybrid constructor reads the auth string and
 * version flag from JSON, and its results go back to H5 as a payResultCode/thirdResultInfo object.
 * The native constructor takes the auth string directly. Because isAuthV2 stays empty there, it
 * always uses version 1 and reports a resultCode, user_id and auth_code to its block callback.
 * Each constructor starts the flow at once, so mAuthHandler must exist before goAliPayAuth runs.
 */
package ctrip.android.pay.business.auth.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;

import ctrip.android.pay.business.auth.listener.OnAliAuthResult;
import ctrip.android.pay.business.auth.model.PayAuthResult;
import ctrip.android.pay.business.utils.PayAppSceneUtil;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝授权
 *
 */
public class PayAliPayAuthPresenter {

    public static final String TAG = "PAY_ALI_PAY_AUTH_PRESENTER";
    private Context mContext;
    private static final int SDK_AUTH_FLAG = 1;
    private static final int SDK_AUTHV2_FLAG = 2;
    private String mAuthInfo = "";
    /**
     * Only the value "1" selects authV2; anything else, including the empty default, uses auth.
     */
    private String isAuthV2 = "";

    /**
     * Left false by the native constructor, which routes version-1 results to mBlockResult instead
     * of H5.
     */
    private boolean isFromHyBrid;
    private AuthHandler mAuthHandler = null;

    private PayBusinessResultListener mListener;
    private OnAliAuthResult mBlockResult = null;

    public PayAliPayAuthPresenter(Context context, JSONObject jsonObject, PayBusinessResultListener listener) {
        mContext = context;
        mListener = listener;
        isFromHyBrid = true;
        // init must run before goAliPayAuth because it creates mAuthHandler, which the background
        // runnable uses to post its result.
        init(jsonObject);
        goAliPayAuth();
    }

    /**
     * Native (block) auth with the given auth string: starts at once and reports the result to
     * blockResult.
     */
    public PayAliPayAuthPresenter(Context context, String authInfo, OnAliAuthResult blockResult) {
        mContext = context;
        mBlockResult = blockResult;
        mAuthInfo = authInfo;
        mAuthHandler = new AuthHandler(this);
        goAliPayAuth();
    }

    private void init(JSONObject json) {
        //init info data
        mAuthInfo = PayResourcesUtil.INSTANCE.getStringFromJson(json, "infoStr");
        isAuthV2 = PayResourcesUtil.INSTANCE.getStringFromJson(json, "isAuthV2");

        mAuthHandler = new AuthHandler(this);

    }

    private void goAliPayAuth() {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // Falls back to the current activity; the context is then cast to Activity for
                // AuthTask.
                if (mContext == null) {
                    mContext = FoundationContextHolder.getCurrentActivity();
                }
                PayLogUtil.payLogDevTrace("o_pay_start_AliPayAuth_runnable", mAuthInfo);
                if (mContext != null) {
                    if(TextUtils.equals("1", isAuthV2)){
                        PayLogUtil.payLogDevTrace("o_pay_start_alipay_authV2");
                        AuthTask authTask = new AuthTask((Activity) mContext);
                        // authV2 returns a map and auth returns a string, each only after the SDK
                        // finishes, so both run off the main thread; msg.what tells the handler
                        // which type msg.obj holds.
                        Map<String, String> result = authTask.authV2(mAuthInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_AUTHV2_FLAG;
                        msg.obj = result;
                        mAuthHandler.sendMessage(msg);
                    }else{
                        PayLogUtil.payLogDevTrace("o_pay_start_alipay_authV1");
                        AuthTask authTask = new AuthTask((Activity) mContext);
                        String result = authTask.auth(mAuthInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_AUTH_FLAG;
                        msg.obj = result;
                        mAuthHandler.sendMessage(msg);
                    }
                    // Reached only after the SDK call has returned and its message has been
                    // posted.
                    PayAppSceneUtil.launchThirdPay("payment_alipayVerify", "支付宝实名");//进入支付宝实名

                } else {
                    // With no context the flow ends here, and no message is sent or callback
                    // fired.
                    PayLogUtil.payLogDevTrace("o_pay_alipay_auth_context_null");
                }
            }
        };
        PayLogUtil.payLogDevTrace("o_pay_start_AliPayAuth", mAuthInfo);
        ThreadUtils.runOnBackgroundThread(authRunnable);
    }

    /**
     * H5回参
     * payResultCode int
     * thirdResultInfo object
     */
    public void resultCallBack(JSONObject jsonObject) {
        // Does nothing for the native constructor, where mListener is null.
        if (mListener != null) {
            //call h5
            CtripPayInit.INSTANCE.getUriManager().callBackToH5(jsonObject, mListener);
        }
    }

    private static class AuthHandler extends Handler{
        private WeakReference<PayAliPayAuthPresenter> weakReference = null;
        public AuthHandler(PayAliPayAuthPresenter presenter){
            // Bound to the main looper, so handleMessage runs on the UI thread even though
            // messages are sent from a background thread.
            super(Looper.getMainLooper());
            // The weak reference lets the presenter be collected while the SDK call runs; a result
            // arriving after that is dropped.
            weakReference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            PayAliPayAuthPresenter presenter = weakReference.get();
            if (presenter == null){
                return;
            }
            if(msg.what==SDK_AUTH_FLAG) {
                PayLogUtil.payLogDevTrace("o_pay_alipay_authV1_result", (String)msg.obj);
                PayAuthResult result = new PayAuthResult((String)msg.obj);
                if(presenter.isFromHyBrid){//hybrid 支付宝实名
                    presenter.resultCallBack(result.getResultJson(0));
                    // Clears any messages still queued on this handler once H5 has been called
                    // back.
                    presenter.mAuthHandler.removeCallbacksAndMessages(null);
                }else{
                    //block  支付宝实名
                    if(presenter.mBlockResult!=null){
                        // These getters run before any getResultJson call, so the parsed result
                        // array is still present.
                        String resultStatus = result.getResultStatus();
                        String resultCode = result.getResultCode();
                        String aliUID = result.getAliUID();
                        String authCode = result.getAuthCode();
                        try {
                            JSONObject json = new JSONObject();
                            // resultCode is 0 only when resultStatus is "9000" and result_code is
                            // "200". A missing field reads as "", so status "9000" with no
                            // result_code gives 1.
                            if ("9000".equals(resultStatus) && "200".equals(resultCode)) {
                                json.put("resultCode", 0);
                            } else {
                                json.put("resultCode",1);
                            }
                            json.put("user_id", aliUID);
                            json.put("auth_code", authCode);
                            presenter.mBlockResult.result(json);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }else if(msg.what == SDK_AUTHV2_FLAG){
                Map<String, String> result = (Map<String, String>) msg.obj;
                PayLogUtil.logDevTrace("o_pay_alipay_authV2_result", result);
                PayAuthResult authResult = new PayAuthResult(result);
                // Version-2 results reach only the hybrid path; with isFromHyBrid false nothing is
                // reported, though the native constructor never selects version 2.
                if(presenter.isFromHyBrid){
                    presenter.resultCallBack(authResult.getResultJson(0));
                    presenter.mAuthHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    }
}
