/*
 * A base activity that receives WeChat SDK callbacks. onCreate passes the launching intent to the
 * shared IWXAPI from CTShareUtil, which calls back onReq or onResp on this handler. onResp
 * forwards responses whose type is not 1 to weixinShareCallBackHandle. That method maps errCode to
 * a trace and metric log, a success, cancel or fail result for the static shareResultListener
 * tagged with shareTypeEnum, an optional toast, and finish. The static fields are read only at
 * callback time, so the values they hold then are used.
 */
package ctrip.business.share.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import ctrip.business.share.CTShare;
import ctrip.business.share.R;
import ctrip.business.share.util.CTShareLogUtil;
import ctrip.business.share.util.CTShareUtil;
import ctrip.business.share.util.CTUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Map;

/**
 * 用于处理微信发送消息至微信请求的返回结果.实现了各WX接口回传结果的处理操作基类
 */
public class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    public static CTShare.CTShareResultListener shareResultListener;
    public static CTShare.CTShareType shareTypeEnum;
    /**
     * A static boolean that defaults to false, so no toast is shown unless a caller sets it; the
     * Weibo activity instead defaults to true.
     */
    public static boolean isShowResultToast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate executed");
        super.onCreate(savedInstanceState);
        // handleIntent decodes the intent and calls onReq or onResp on this activity.
        CTShareUtil.getInstance().getIWXAPI().handleIntent(getIntent(), this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onReq(BaseReq req) {
        // Requests are only logged; they produce no result, listener call or finish.
        LogUtil.e(TAG, "onReq openId : " + req.openId);
        LogUtil.e(TAG, "onReq transaction : " + req.transaction);
        LogUtil.e(TAG, "onReq type : " + req.getType());
    }


    @Override
    public void onResp(BaseResp baseResp) {
        // Every response is logged here, including type 1 responses, which then return without
        // calling finish.
        LogUtil.e(TAG, baseResp.getType() + "(" + baseResp.errStr + ")");
        int type = baseResp.getType();
        // 类型 1 的回调不在此处理
        if (type != 1) {
            weixinShareCallBackHandle(baseResp);
        }
    }


    /**
     * 微信接口回传结果请求处理
     *
     * @param baseResp 返回结果
     */
    private void weixinShareCallBackHandle(BaseResp baseResp) {

        // Codes other than these four are reported to the listener as a failure.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // These logs pass CTShare.dictionary directly, with no extra keys added.
                UBTLogUtil.logTrace("c_share_result_success", CTShare.dictionary);
                UBTLogUtil.logMetric("o_bbz_share_success", System.currentTimeMillis() - CTShare.shareStartTime, CTShare.dictionary);
                if (shareResultListener != null) {
                    shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultSuccess, shareTypeEnum, getString(R.string.share_sdk_success));
                }

                if (isShowResultToast) {
                    CTUtil.showToast(this, getString(R.string.share_sdk_success));
                }

                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // The shared dictionary is changed in place, so the metric below and later logs
                // see the removed keys and the cancel shareType.
                Map dic = CTShare.dictionary;
                dic.remove("tipoff");
                dic.remove("ttype");
                dic.put("shareType", CTShare.CTShareType.CTShareTypeCancel.getName());
                CTShareLogUtil.shareOperationClickLog(dic);
                UBTLogUtil.logMetric("o_bbz_share_cancel", System.currentTimeMillis() - CTShare.shareStartTime, CTShare.dictionary);

                if (shareResultListener != null) {
                    shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultCancel, shareTypeEnum, getString(R.string.share_sdk_cancel));
                }

                if (isShowResultToast) {
                    CTUtil.showToast(this, getString(R.string.share_sdk_cancel));
                }

                finish();
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                UBTLogUtil.logTrace("c_share_result_failed", CTShare.dictionary);
                UBTLogUtil.logMetric("o_bbz_share_fail", System.currentTimeMillis() - CTShare.shareStartTime, CTShare.dictionary);

                if (shareResultListener != null) {
                    // The listener gets WeChat's own errStr here, while the toast shows the
                    // generic failure string.
                    shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultFail, shareTypeEnum, baseResp.errStr);
                }

                if (isShowResultToast) {
                    CTUtil.showToast(this, getString(R.string.share_sdk_failure));
                }

                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                UBTLogUtil.logTrace("c_share_result_failed", CTShare.dictionary);
                UBTLogUtil.logMetric("o_bbz_share_fail", System.currentTimeMillis() - CTShare.shareStartTime, CTShare.dictionary);

                if (shareResultListener != null) {
                    shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultFail, shareTypeEnum, baseResp.errStr);
                }

                if (isShowResultToast) {
                    // Unlike the other branches, the toast text here is a fixed literal rather
                    // than a string resource.
                    CTUtil.showToast(this, "auth denied");
                }

                finish();
                break;
            default:
                UBTLogUtil.logTrace("c_share_result_failed", CTShare.dictionary);
                UBTLogUtil.logMetric("o_bbz_share_fail", System.currentTimeMillis() - CTShare.shareStartTime, CTShare.dictionary);

                if (shareResultListener != null) {
                    shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultFail, shareTypeEnum, baseResp.errStr);
                }

                if (isShowResultToast) {
                    CTUtil.showToast(this, getString(R.string.share_sdk_failure));
                }

                finish();
                break;
        }
    }
}
