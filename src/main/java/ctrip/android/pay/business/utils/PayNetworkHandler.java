/*
 * Static helpers that send two payment requests. One sends an SMS verification code, through a
 * request built by GetVerificationCodeRequest. The other queries agreement information through
 * PayBusinessSOTPClient, wrapping the caller's callback so that only resultCode 0 reaches
 * onSucceed.
 */
package ctrip.android.pay.business.utils;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import ctrip.android.pay.business.R;
import ctrip.android.pay.business.risk.GetVerificationCodeRequest;
import ctrip.android.pay.business.server.PayBusinessSOTPClient;
import ctrip.android.pay.business.viewmodel.BankCardPageModel;
import ctrip.android.pay.business.viewmodel.PayOrderModel;
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel;
import ctrip.android.pay.foundation.server.model.BindCardInformationModel;
import ctrip.android.pay.foundation.server.service.QueryAgreementInfoResponse;
import ctrip.android.pay.foundation.server.service.SendVerificationCodeResponse;
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.viewmodel.PayServerResult;
import ctrip.business.comm.SOTPClient;

/**
 * 支付共通网络请求处理
 */
public class PayNetworkHandler {
    /**
     *   发送短信验证码
     */
    public static void sendGetVerifyCodeService(
            PaySOTPCallback<SendVerificationCodeResponse> sendVerificationCodeResponseSOTPCallback,
            PayOrderModel orderInfoViewModel,
            BankCardPageModel bankCardItemModel,
            BindCardInformationModel mBindCardInfoModel,
            PhoneVerifyCodeResultModel mPhoneCodeResultModel
    ) {
        // The request is built from the order, the card and the bind-card models, and the order's
        // payToken is read from orderInfoViewModel, so it must not be null. The built request then
        // sends with the caller's callback.
        GetVerificationCodeRequest.getInstance(mPhoneCodeResultModel, true).
                buildRequestToBank(
                orderInfoViewModel,
                bankCardItemModel,
                mBindCardInfoModel,
                orderInfoViewModel.payToken
                ).sendVerificationCodeService(sendVerificationCodeResponseSOTPCallback);
    }

    public static void sendQueryAgreementInfo(
            FragmentManager fragmentManager,
            int busType,
            long orderId,
            int payType,
            String payToken,
            boolean isShowProcessDialog,
            PayServerResult payServerResult,
            PaySOTPCallback<QueryAgreementInfoResponse> baseServerInterface,
            String brandID
    ) {

        // When this returns early, no request is sent and neither callback method is called.
        if (fragmentManager == null || TextUtils.isEmpty(payToken)) return;
        FragmentManager fm = null;
        String bookProcessLabel = "";
        // Without the progress dialog, a null FragmentManager and an empty label are passed on.
        if (isShowProcessDialog) {
            fm = fragmentManager;
            // The label is the default loading text followed by the suspension-points string.
            bookProcessLabel = PayResourcesUtil.INSTANCE.getString(R.string.pay_loading_default_text)
                    + PayResourcesUtil.INSTANCE.getString(R.string.pay_foundation_suspension_points);
        }
        PayBusinessSOTPClient.INSTANCE.queryAgreementInfo(
                busType,
                orderId,
                payType,
                payToken,
                brandID,
                payServerResult,
                fm,
                new PaySOTPCallback<QueryAgreementInfoResponse>() {
                    @Override
                    public void onSucceed(QueryAgreementInfoResponse payPushBaseResponse) {
                        // A non-zero resultCode is reported as onFailed(null), so the caller sees
                        // the same call as for a transport error.
                        if (payPushBaseResponse.resultCode == 0) {
                            baseServerInterface.onSucceed(payPushBaseResponse);
                        } else {
                            baseServerInterface.onFailed(null);
                        }
                    }

                    @Override
                    public void onFailed(SOTPClient.SOTPError sotpError) {
                        // The SOTP error is dropped, and the caller's callback is invoked without
                        // a null check.
                        baseServerInterface.onFailed(null);
                    }
                },
                bookProcessLabel,
                null
        );

    }

}
