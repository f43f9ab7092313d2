/*
 * Maps both the credit-card submit listener and the third-party response listener onto
 * BaseResponseManager, so both routes report through one callback.
 */
package ctrip.android.pay.view.sdk.base;

import ctrip.android.pay.business.listener.ThirdPayResponseListener;
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel;
import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.view.listener.PaymentSubmitRequestListener;
import ctrip.business.pay.bus.initpay.ICtripPayCallBack;

public class PaymentResponseManager extends BaseResponseManager implements PaymentSubmitRequestListener, ThirdPayResponseListener {

	public PaymentResponseManager(CtripPayBaseActivity2 context, ICtripPayCallBack callBack) {
		super(context, callBack);
	}

	/**
	 * Supplies mSubmitModel, the model every result bundle is built from.
	 */
	@Override
	public void setVerables(LogTraceViewModel logTraceViewModel, OrderSubmitPaymentModel paymentModel) {
		mLogModel = logTraceViewModel;
		mSubmitModel = paymentModel;
	}

	@Override
	public void onCreditCardSuccess() {
		ctripPaySuccess();
	}

	@Override
	public boolean onCreditCardFailed(int errorCode, String errorMessage) {
		return ctripPayFailed(errorCode, errorMessage);
	}

	@Override
	public void onResult(Integer operationCode, String from) {
		// Folds user cancellation (3) into plain cancel (2), because doOperation has no case for
		// 3. A null operationCode throws when it is unboxed here.
		if (operationCode == OPERATION_CODE_PAY_CANCEL_USER)
			operationCode = OPERATION_CODE_PAY_CANCEL;
		blockingWaitForActive(operationCode);
	}

}
