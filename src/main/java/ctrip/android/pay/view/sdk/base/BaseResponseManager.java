/*
 * Delivers a payment outcome to the caller's ICtripPayCallBack. Third-party results first wait
 * until the hosting activity is resumed, polling on a Handler, and then doOperation lets an
 * optional listener claim the code before dispatching. Credit-card results go straight through
 * ctripPaySuccess and ctripPayFailed. Every callback receives a bundle built from mSubmitModel,
 * which subclasses fill in.
 */
package ctrip.android.pay.view.sdk.base;

import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.pay.view.sdk.ordinarypay.PayOrdinaryTransactionUtilKt;
import android.os.Handler;

import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel;
import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.view.PayUtil;
import ctrip.android.pay.view.listener.ThirdPayResultListener;
import ctrip.business.pay.bus.initpay.ICtripPayCallBack;

/**
 * It will return result when current activity is viewable
 */
public class BaseResponseManager {
	/**
	 * doOperation dispatches only codes 0 to 2; code 3 falls to its default no-op, so
	 * PaymentResponseManager maps it to 2 first.
	 */
	public static final int OPERATION_CODE_PAY_SUCCESS = 0;
	public static final int OPERATION_CODE_PAY_FAIL = 1;
	public static final int OPERATION_CODE_PAY_CANCEL = 2;
	public static final int OPERATION_CODE_PAY_CANCEL_USER = 3;
	protected LogTraceViewModel mLogModel;
	protected OrderSubmitPaymentModel mSubmitModel;
	protected CtripPayBaseActivity2 mContext;
	private ICtripPayCallBack mOnPayCallback;
	private ThirdPayResultListener mListener;

	public BaseResponseManager(CtripPayBaseActivity2 context, ICtripPayCallBack callBack) {
		mContext = context;
		mOnPayCallback = callBack;
	}

	/**
	 * Whatever on resume or on pause, this method will block until we have a valid state(On Resume) 
	 * @param operationCode operation code
	 */
	protected void blockingWaitForActive(int operationCode) {
		// Flags that a third-party response arrived. The no-argument Handler binds to the calling
		// thread's Looper, so the calling thread needs one.
		PayThirdUtil.setHAS_THIRD_PAY_RESP(true);
		blockingWaitForActive(operationCode, new Handler());
	}
	
	/**
	 * Without an activity, the result is delivered at once. Otherwise this re-posts itself every
	 * 100 ms with no limit and never blocks the thread. For example, an activity resumed at 250 ms
	 * gets the result on the third retry.
	 */
	private void blockingWaitForActive(final int operationCode, final Handler handler) {
		if (mContext == null) {
			doOperation(operationCode);
			return;
		}
		if (mContext.isTargetResumed()) {
			doOperation(operationCode);
		} else {
			if (handler == null)
				return;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					blockingWaitForActive(operationCode, handler);
				}
			}, 100);
		}
	}

	/**
	 * If the listener reports the result as handled, the default handling is skipped
	 * @param listener result listener
	 */
	public void setListener(ThirdPayResultListener listener) {
		mListener = listener;
	}
	
	private void doOperation(int operationCode) {
		// If the listener returns true, all default handling is skipped, including finishing the
		// activity on success.
		if (mListener != null && mListener.isHandle(operationCode)) {
			return;
		}
		switch (operationCode) {
		case OPERATION_CODE_PAY_SUCCESS:
			internalPaySuccess();
			break;
		case OPERATION_CODE_PAY_FAIL:
			internalPayFail();
			break;
		case OPERATION_CODE_PAY_CANCEL:
			internalPayCancel();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Closes the activity before notifying the callback. A missing callback is only logged.
	 */
	protected void ctripPaySuccess() {
		finishCtripPayBaseActivity();
		if (mOnPayCallback != null) {
			PayLogUtil.payLogDevTrace("o_pay_creditCrad_success_callback");
			mOnPayCallback.ctripPaySuccess(mContext, PayOrdinaryTransactionUtilKt.buildResultBundle(mSubmitModel));
		} else if (mOnPayCallback == null) {
			PayLogUtil.payLogDevTrace("o_pay_onpaycallback_isnull");
		}
	}
	
	/**
	 * Returns whether the callback handled the failure, or false when no callback is set. Unlike
	 * success, the activity is not finished.
	 */
	protected boolean ctripPayFailed(int errorCode, String errorMessage) {
		boolean handled = false;
		if (mOnPayCallback != null) {
			PayLogUtil.payLogDevTrace("o_pay_creditCrad_failed_callback");
			handled = mOnPayCallback.ctripPayFailed(mContext, PayOrdinaryTransactionUtilKt.buildResultBundle(mSubmitModel), 
					errorCode, errorMessage);
		}
		return handled;
	}
	
	private void internalPaySuccess() {
		finishCtripPayBaseActivity();
		if (mOnPayCallback != null) {
			PayLogUtil.payLogDevTrace("o_pay_thirdPay_success_callback");
			mOnPayCallback.thirdPaySuccess(mContext, PayOrdinaryTransactionUtilKt.buildResultBundle(mSubmitModel));
		} else {
			PayLogUtil.payLogDevTrace("o_pay_onpaycallback_isnull", "onpaycallback is null");
		}
	}

	private void internalPayFail() {
		PayLogUtil.payLogDevTrace("o_pay_thirdPay_failed_callback");
		if (mOnPayCallback != null) {
			mOnPayCallback.thirdPayFail(mContext, PayOrdinaryTransactionUtilKt.buildResultBundle(mSubmitModel));
		}
	}

	private void internalPayCancel() {
		PayLogUtil.payLogDevTrace("o_pay_thirdPay_cancel_callback");
		if (mOnPayCallback != null) {
			mOnPayCallback.thirdPayCancel(mContext, PayOrdinaryTransactionUtilKt.buildResultBundle(mSubmitModel));
		}
	}
	
	/**
	 * Null-guarded because results are still delivered when no activity was supplied.
	 */
	private void finishCtripPayBaseActivity() {
		if (mContext != null) {
			mContext.finishCurrentActivity();
		}
	}

}
