/*
 * Routes a numeric business code and its JSON payload to the native payment job that handles it.
 * The Activity form maps each code to an AbstractJob built around the activity and runs it. The
 * Fragment form first runs the base handling, then hands most codes to an
 * H5PaymentBusinessJobProxy by job class; it builds two QR jobs itself and, for 13001, dispatches
 * an event instead of running a job. Both forms log the code before dispatching and adapt the
 * caller's BusinessResultListener with toPayListener, so jobs answer in PayBusinessResultCode.
 * When a listener is given, an unknown code is answered with
 * BusinessResultCode_BusinessCode_Not_Exist.
 */
package ctrip.android.pay.view.hybrid;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayFileLogUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultCode;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.android.pay.view.hybrid.job.AbstractJob;
import ctrip.android.pay.view.hybrid.job.AppRapidPayJob;
import ctrip.android.pay.view.hybrid.job.CloseGuideSetPWDJob;
import ctrip.android.pay.view.hybrid.job.CreateShortcutJob;
import ctrip.android.pay.view.hybrid.job.GetAwakeTypeJob;
import ctrip.android.pay.view.hybrid.job.GetBindCardStatusJob;
import ctrip.android.pay.view.hybrid.job.GetPaySuccessInfoJob;
import ctrip.android.pay.view.hybrid.job.GetRefundInfoJob;
import ctrip.android.pay.view.hybrid.job.GoWalletAndBindCardJob;
import ctrip.android.pay.view.hybrid.job.InformBindCardResultJob;
import ctrip.android.pay.view.hybrid.job.OpenAliPayWithHoldJob;
import ctrip.android.pay.view.hybrid.job.OpenWeChatWithHoldJob;
import ctrip.android.pay.view.hybrid.job.PayAliAuthJob;
import ctrip.android.pay.view.hybrid.job.QRCodeShowCodeJob;
import ctrip.android.pay.view.hybrid.job.QRCodeTransferPwdJob;
import ctrip.android.pay.view.hybrid.job.QRCodeVerifyAlertJob;
import ctrip.android.pay.view.hybrid.job.RealNameBindCardResult;
import ctrip.android.pay.scan.job.ScanPaymentWalletCallback;
import ctrip.android.pay.view.hybrid.job.SetOrderSummaryToNativeJob;
import ctrip.android.pay.view.hybrid.job.SetPasswordResult;
import ctrip.android.pay.view.hybrid.job.SetPayDataToNativeJob;
import ctrip.android.pay.view.hybrid.job.StartFingerIdentifyJob;
import ctrip.android.pay.view.hybrid.job.StartMiniPayJob;
import ctrip.android.pay.view.hybrid.job.StartQRCodeJob;
import ctrip.android.pay.view.hybrid.job.StartVerifyJob;
import ctrip.android.pay.view.hybrid.job.ThirdAppIdJob;
import ctrip.android.pay.view.hybrid.job.ThirdPayInstallJob;
import ctrip.android.pay.view.hybrid.job.ThirdPayJob;
import ctrip.android.pay.view.hybrid.job.ThirdPaySignJob;
import ctrip.android.pay.view.hybrid.job.WalletBusinessFinishJob;
import ctrip.android.pay.view.hybrid.job.WeChatAuthCallBackJob;
import ctrip.android.view.h5.plugin.H5BusinessJob;

import org.json.JSONException;
import org.json.JSONObject;

public class H5PaymentBusinessJob extends H5BusinessJob {
    /**
     * Both doBusinessJob forms match these codes by exact string equality, so each value must be
     * unique. A repeated value is a compile error as a switch label, and in the else-if chain only
     * the first matching branch would run.
     */
    public static final String BUSINESS_CODE_SET_PAY_DATA_TO_NATIVE = "10001";
    public static final String BUSINESS_CODE_SET_ORDERSUMMARY_TO_NATIVE = "10002";
    public static final String BUSINESS_CODE_APP_AWAKE_TYPE = "10003";
    public static final String BUSINESS_CODE_VERIFY_USER_INFO = "12001";
    public static final String BUSINESS_CODE_GET_PAY_PASSWORD = "12000";
    public static final String BUSINESS_CODE_INFORM_BIND_RESULT = "13001";
    public static final String BUSINESS_CODE_GET_BIND_CARD_STATUS = "13002";
    public static final String BUSINESS_CODE_GO_WALLET_AND_BIND_CARD = "13003";
    public static final String BUSINESS_CODE_THIRD_PAY_SIGN = "13005";
    public static final String BUSINESS_CODE_OPEN_PAY_SEQ = "18002";
    public static final String BUSINESS_CODE_REALNAME_BINDCARD_RESULT = "18003";
    public static final String BUSINESS_CODE_SET_PASSWORD_RESULT = "18004";
    public static final String BUSINESS_CODE_THIRD_INSTALL = "15003";
    public static final String BUSINESS_CODE_APPID = "15004";
    public static final String BUSINESS_CODE_GET_REFUND_INFO = "14000";
    public static final String BUSINESS_CODE_APP_RAPID_PAY = "13000";
    public static final String BUSINESS_CODE_OPEN_WECHAT_WITHHOLD = "17001";
    public static final String BUSINESS_CODE_GO_PAY_ALIPAY_AUTH = "17002";
    public static final String BUSINESS_CODE_OPEN_ALIPAY_WITHHOLD = "17003";
    public static final String BUSINESS_CODE_APP_FINGER_IDENTIFY = "11000";
    public static final String BUSINESS_CODE_REAL_NAME_CALL_BACK = "16001";
    public static final String BUSINESS_CODE_THIRD_PAY = "16000";
    public static final String BUSINESS_CODE_START_QRPAY_ACTIVITY = "19100";
    public static final String BUSINESS_CODE_SHOW_QRCODE_ACTIVITY = "19101";
    public static final String BUSINESS_CODE_TRANSFER_PWD_ACTIVITY = "19102";
    public static final String BUSINESS_CODE_QRPAY_SUCCESS_ACTIVITY = "19103";
    public static final String BUSINESS_CODE_QR_PAY_VERIFY_ALERT = "19104";
    public static final String BUSINESS_CODE_QR_CREATE_SHORTCUT = "19105";
    public static final String BUSINESS_CODE_CLOSE_GUIDE_SET_PWD = "19300";
    public static final String BUSINESS_CODE_FINISH_WALLET_BIZ = "20000";
    public static final String BUSINESS_CODE_SCAN_PAY_WALLET_CALLBACK = "20100";

    /**
     * Activity form: one job is picked per code with a switch. businessCode must therefore be
     * non-null, because switching on a null String throws NullPointerException.
     */
    @Override
    public void doBusinessJob(Activity activity, String businessCode, JSONObject businessInfoJsonObject, BusinessResultListener businessResultListener)
    {
        // The base's Activity form hands on to the Fragment form below (for jobs with only that
        // form); this job handles the Activity form itself, so it only records the activity.
        mUseActivity = activity;

        // The code is logged to the payment file log and the dev trace before dispatch, so unknown
        // codes are recorded too. The trace key o_pay_crn_doBusinessJob differs from the Fragment
        // form's o_pay_hybrid_doBusinessJob, which tells the two entry points apart in traces.
        PayFileLogUtil.INSTANCE.payFileWritePaymentLog("HYBRID_LOG_TAG | doBusinessJob() businessCode="+businessCode);
        PayLogUtil.payLogDevTrace("o_pay_crn_doBusinessJob", "businessCode "+businessCode);

        // The job stays null only in the default branch, and that is how the final null check
        // skips doJob for unknown codes.
        AbstractJob job = null;
        switch (businessCode){
            case BUSINESS_CODE_SET_PAY_DATA_TO_NATIVE:
                job = new SetPayDataToNativeJob(activity);
                break;
            case BUSINESS_CODE_SET_ORDERSUMMARY_TO_NATIVE:
                job = new SetOrderSummaryToNativeJob(activity);
                break;
            case BUSINESS_CODE_APP_AWAKE_TYPE:
                job = new GetAwakeTypeJob(activity);
                break;
            case BUSINESS_CODE_APP_FINGER_IDENTIFY:
                job = new StartFingerIdentifyJob(activity);
                break;
            case BUSINESS_CODE_GET_PAY_PASSWORD:
                job = new StartMiniPayJob(activity);
                break;
            //验证数据
            case BUSINESS_CODE_VERIFY_USER_INFO:
                job = new StartVerifyJob(activity);
                break;
            //极速支付
            case BUSINESS_CODE_APP_RAPID_PAY:
                job = new AppRapidPayJob(activity);
                break;
            // 通知绑卡结果
            case BUSINESS_CODE_INFORM_BIND_RESULT:
                // In this form 13001 runs InformBindCardResultJob. The Fragment form does not run
                // a job for this code; it dispatches an event through UriManager instead.
                job = new InformBindCardResultJob(activity);
                break;
            //获取绑卡状态
            case BUSINESS_CODE_GET_BIND_CARD_STATUS:
                job = new GetBindCardStatusJob(activity);
                break;
            //跳转钱包绑卡
            case BUSINESS_CODE_GO_WALLET_AND_BIND_CARD:
                job = new GoWalletAndBindCardJob(activity);
                break;
            //三方支付签约
            case BUSINESS_CODE_THIRD_PAY_SIGN:
                job = new ThirdPaySignJob(activity);
                break;
            //安装三方
            case BUSINESS_CODE_THIRD_INSTALL:
                job = new ThirdPayInstallJob(activity);
                break;
            //获取APPID
            case BUSINESS_CODE_APPID:
                job = new ThirdAppIdJob(activity);
                break;
            // 获取退款信息
            case BUSINESS_CODE_GET_REFUND_INFO:
                job = new GetRefundInfoJob(activity);
                break;
            // 指定微信代扣
            case BUSINESS_CODE_OPEN_WECHAT_WITHHOLD:
                job = new OpenWeChatWithHoldJob(activity);
                break;
            //打开阿里授权页面
            case BUSINESS_CODE_GO_PAY_ALIPAY_AUTH:
                job = new PayAliAuthJob(activity);
                break;
            //指定阿里代扣
            case BUSINESS_CODE_OPEN_ALIPAY_WITHHOLD:
                job = new OpenAliPayWithHoldJob(activity);
                break;
            //实名绑卡结果
            case BUSINESS_CODE_REALNAME_BINDCARD_RESULT:
                job = new RealNameBindCardResult(activity);
                break;
            //实名设置密码结果
            case BUSINESS_CODE_SET_PASSWORD_RESULT:
                job = new SetPasswordResult(activity);
                break;
            //微信认证回调
            case BUSINESS_CODE_REAL_NAME_CALL_BACK:
                job = new WeChatAuthCallBackJob(activity);
                break;
            //第三方支付
            case BUSINESS_CODE_THIRD_PAY:
                job = new ThirdPayJob(activity);
                break;
            case BUSINESS_CODE_START_QRPAY_ACTIVITY:
                job = new StartQRCodeJob(activity);
                break;
            case BUSINESS_CODE_SHOW_QRCODE_ACTIVITY:
                // 19101 and 19102 are the only jobs here constructed with the business code as
                // well. The Fragment form also builds these two directly, with the fragment,
                // instead of going through the proxy.
                job = new QRCodeShowCodeJob(activity, businessCode);
                break;
            case BUSINESS_CODE_TRANSFER_PWD_ACTIVITY:
                job = new QRCodeTransferPwdJob(activity, businessCode);
                break;
            case BUSINESS_CODE_QRPAY_SUCCESS_ACTIVITY:
                job = new GetPaySuccessInfoJob(activity);
                break;
            case BUSINESS_CODE_QR_PAY_VERIFY_ALERT:
                job = new QRCodeVerifyAlertJob(activity);
                break;
            case BUSINESS_CODE_QR_CREATE_SHORTCUT:
                job = new CreateShortcutJob(activity);
                break;
            case BUSINESS_CODE_FINISH_WALLET_BIZ:
                job = new WalletBusinessFinishJob(activity);
                break;
            case BUSINESS_CODE_SCAN_PAY_WALLET_CALLBACK:
                // ScanPaymentWalletCallback comes from the scan package, but it is stored as an
                // AbstractJob like the rest, so the same doJob call below runs it.
                job = new ScanPaymentWalletCallback(activity);
                break;
            case BUSINESS_CODE_CLOSE_GUIDE_SET_PWD:
                job = new CloseGuideSetPWDJob(activity);
                break;
            default: {
                if (businessResultListener != null) {
                    // The result is reported straight on the raw listener with
                    // eBusinessResultCode, not through toPayListener. With a null listener, an
                    // unknown code is only logged.
                    businessResultListener.businessResult(eBusinessResultCode.BusinessResultCode_BusinessCode_Not_Exist, null, null);
                }
                break;
            }
        }
        if(job != null){
            // The adapted listener is null whenever businessResultListener is null, and the job
            // then receives no listener.
            job.doJob(businessInfoJsonObject, toPayListener(businessResultListener));
        }
    }

    /**
     * Fragment form: businessCode is tested with an else-if chain, each branch an exact equals
     * against a distinct constant. Branch order therefore does not change which job runs, even
     * though it differs from the Activity switch.
     */
    @Override
    public void doBusinessJob(String businessCode, Fragment targetHybridFragment, JSONObject businessInfoJsonObject, BusinessResultListener businessResultListener)
    {
        // The base handling runs first, for every code, known or not, before any logging or
        // dispatch here.
        super.doBusinessJob(businessCode, targetHybridFragment, businessInfoJsonObject, businessResultListener);

        // These are the same log lines as the Activity form, under the trace key
        // o_pay_hybrid_doBusinessJob.
        PayFileLogUtil.INSTANCE.payFileWritePaymentLog("HYBRID_LOG_TAG | doBusinessJob() businessCode="+businessCode);
        PayLogUtil.payLogDevTrace("o_pay_hybrid_doBusinessJob", "businessCode "+businessCode);

        // A proxy is made on every call, including the 13001, 19101, 19102 and unknown branches
        // that never use it. The branches that do use it pass a job class, the payload and the
        // adapted listener, not a job instance.
        H5PaymentBusinessJobProxy h5PaymentBusinessJobProxy = new H5PaymentBusinessJobProxy(targetHybridFragment);
        // 设置支付数据到Native
        if (businessCode.equals(BUSINESS_CODE_SET_PAY_DATA_TO_NATIVE))
        {	h5PaymentBusinessJobProxy.doJob(SetPayDataToNativeJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        // 设置订单摘要到Native
        else if (businessCode.equals(BUSINESS_CODE_SET_ORDERSUMMARY_TO_NATIVE))
        {	h5PaymentBusinessJobProxy.doJob(SetOrderSummaryToNativeJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        // H5网页调用Native开启指纹识别功能
        else if (businessCode.equals(BUSINESS_CODE_APP_FINGER_IDENTIFY))
        {	h5PaymentBusinessJobProxy.doJob(StartFingerIdentifyJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        // H5网页调用Native获取支付密码
        else if (businessCode.equals(BUSINESS_CODE_GET_PAY_PASSWORD))
        {	h5PaymentBusinessJobProxy.doJob(StartMiniPayJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        // 验证用户信息
        else if (businessCode.equals(BUSINESS_CODE_VERIFY_USER_INFO))
        {
            h5PaymentBusinessJobProxy.doJob(StartVerifyJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        // 极速支付
        else if (businessCode.equals(BUSINESS_CODE_APP_RAPID_PAY))
        {	h5PaymentBusinessJobProxy.doJob(AppRapidPayJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        // 通知绑卡结果
        else if (businessCode.equals(BUSINESS_CODE_INFORM_BIND_RESULT))
        {
            // 13001 is not run as a job in this form. businessCode is first written into the
            // caller's own JSON object (putOpt changes it in place), and this happens before
            // toString so the dispatched text carries it. For example, a payload {"a":1} goes out
            // with "businessCode":"13001" added.
            try {
                businessInfoJsonObject.putOpt("businessCode",businessCode);
            } catch (JSONException e) {
                // A JSONException is only printed. The dispatch below still runs with whatever the
                // object holds.
                e.printStackTrace();
            }
            // The event is sent through UriManager with the fragment's activity as a string.
            // businessResultListener is never called on this path, and businessInfoJsonObject must
            // be non-null because it is used directly.
            CtripPayInit.INSTANCE.getUriManager().dispatchEvent(targetHybridFragment.getActivity(), businessInfoJsonObject.toString(), null);
        }
        //查询绑卡状态
        else if (businessCode.equals(BUSINESS_CODE_GET_BIND_CARD_STATUS))
        {
            h5PaymentBusinessJobProxy.doJob(GetBindCardStatusJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        //跳转钱包绑卡
        else if (businessCode.equals(BUSINESS_CODE_GO_WALLET_AND_BIND_CARD))
        {
            h5PaymentBusinessJobProxy.doJob(GoWalletAndBindCardJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        //三方支付签约
        else if (businessCode.equals(BUSINESS_CODE_THIRD_PAY_SIGN))
        {
            h5PaymentBusinessJobProxy.doJob(ThirdPaySignJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        //安装三方
        else if (businessCode.equals(BUSINESS_CODE_THIRD_INSTALL))
        {
            h5PaymentBusinessJobProxy.doJob(ThirdPayInstallJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        //获取APPID
        else if (businessCode.equals(BUSINESS_CODE_APPID))
        {
            h5PaymentBusinessJobProxy.doJob(ThirdAppIdJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        //获取退换款信息
        else if (businessCode.equals(BUSINESS_CODE_GET_REFUND_INFO))
        {
            h5PaymentBusinessJobProxy.doJob(GetRefundInfoJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        //app 唤醒类型
        else if (businessCode.equals(BUSINESS_CODE_APP_AWAKE_TYPE))
        {
            h5PaymentBusinessJobProxy.doJob(GetAwakeTypeJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        //指定微信代扣
        else if(businessCode.equals(BUSINESS_CODE_OPEN_WECHAT_WITHHOLD))
        {
            h5PaymentBusinessJobProxy.doJob(OpenWeChatWithHoldJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        //打开阿里支付授权页面
        else if(businessCode.equals(BUSINESS_CODE_GO_PAY_ALIPAY_AUTH))
        {
            h5PaymentBusinessJobProxy.doJob(PayAliAuthJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        //指定阿里代扣
        else if(businessCode.equals(BUSINESS_CODE_OPEN_ALIPAY_WITHHOLD))
        {
            h5PaymentBusinessJobProxy.doJob(OpenAliPayWithHoldJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        //实名绑卡结果
        else if(businessCode.equals(BUSINESS_CODE_REALNAME_BINDCARD_RESULT)){
            h5PaymentBusinessJobProxy.doJob(RealNameBindCardResult.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        //实名设置密码结果
        else if(businessCode.equals(BUSINESS_CODE_SET_PASSWORD_RESULT)){
            h5PaymentBusinessJobProxy.doJob(SetPasswordResult.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        // 第三方支付
        else if (businessCode.equals(BUSINESS_CODE_THIRD_PAY))
        {
            h5PaymentBusinessJobProxy.doJob(ThirdPayJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        // 微信认证回调
        else if (businessCode.equals(BUSINESS_CODE_REAL_NAME_CALL_BACK))
        {
            h5PaymentBusinessJobProxy.doJob(WeChatAuthCallBackJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        else if(businessCode.equals(BUSINESS_CODE_START_QRPAY_ACTIVITY)){
            h5PaymentBusinessJobProxy.doJob(StartQRCodeJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        else if(businessCode.equals(BUSINESS_CODE_SHOW_QRCODE_ACTIVITY)){
            // The job is built here with the fragment and the business code rather than through
            // the proxy, as in the Activity form.
            new QRCodeShowCodeJob(targetHybridFragment, businessCode).doJob(businessInfoJsonObject, toPayListener(businessResultListener));
        }
        else if(businessCode.equals(BUSINESS_CODE_TRANSFER_PWD_ACTIVITY)){
            new QRCodeTransferPwdJob(targetHybridFragment, businessCode).doJob(businessInfoJsonObject, toPayListener(businessResultListener));
        }
        else if(businessCode.equals(BUSINESS_CODE_QRPAY_SUCCESS_ACTIVITY)){
            h5PaymentBusinessJobProxy.doJob(GetPaySuccessInfoJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        else if (BUSINESS_CODE_QR_PAY_VERIFY_ALERT.equals(businessCode)) {
            h5PaymentBusinessJobProxy.doJob(QRCodeVerifyAlertJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        else if (BUSINESS_CODE_QR_CREATE_SHORTCUT.equals(businessCode)) {
            h5PaymentBusinessJobProxy.doJob(CreateShortcutJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        else if (BUSINESS_CODE_CLOSE_GUIDE_SET_PWD.equals(businessCode)) {
            h5PaymentBusinessJobProxy.doJob(CloseGuideSetPWDJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        else if (BUSINESS_CODE_FINISH_WALLET_BIZ.equals(businessCode)) {
            h5PaymentBusinessJobProxy.doJob(WalletBusinessFinishJob.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        else if (BUSINESS_CODE_SCAN_PAY_WALLET_CALLBACK.equals(businessCode)) {
            h5PaymentBusinessJobProxy.doJob(ScanPaymentWalletCallback.class, businessInfoJsonObject, toPayListener(businessResultListener));
        }
        else
        {
            if (businessResultListener != null)
            {
                // Unknown codes are answered through UriManager.callBackToH5 with
                // PayBusinessResultCode and the raw listener. The Activity form differs: it calls
                // the listener itself with eBusinessResultCode. When the listener is null, nothing
                // is sent.
                CtripPayInit.INSTANCE.getUriManager().callBackToH5(PayBusinessResultCode.BusinessResultCode_BusinessCode_Not_Exist, null, businessResultListener);
            }
        }
    }


    /**
     * The pay jobs answer through PayBusinessResultListener; their result goes on to the H5/CRN
     * listener with the same result code.
     */
    private static PayBusinessResultListener toPayListener(final BusinessResultListener listener) {
        // A null listener maps to a null adapter, so the jobs receive null rather than a wrapper
        // around null.
        if (listener == null) {
            return null;
        }
        // Codes are mapped by constant name with Enum.valueOf, so every PayBusinessResultCode a
        // job sends needs an eBusinessResultCode constant of the same name, or valueOf throws
        // IllegalArgumentException. For example, BusinessResultCode_BusinessCode_Not_Exist maps to
        // eBusinessResultCode.BusinessResultCode_BusinessCode_Not_Exist. A null code stays null,
        // and the JSON object and custom error code pass through unchanged.
        return (code, outJsonObj, customErrorCode) -> listener.businessResult(
                code == null ? null : eBusinessResultCode.valueOf(code.name()), outJsonObj, customErrorCode);
    }
}
