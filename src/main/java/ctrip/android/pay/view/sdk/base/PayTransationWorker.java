/*
 * Receives third-party payment results and order-submit outcomes, turns each into success, failure
 * or cancel, and reports it to whichever caller callback is set, closing pay pages as configured.
 * A third-party result enters through onResult, which normalises its code, then is re-checked
 * every 100 ms on a Handler until the state monitor reports its target resumed, and is delivered
 * once per arming of the invoked flag. Delivery goes to the third-pay status listener when one is
 * set, otherwise to the internal success, fail or cancel handlers, which prefer the callback set
 * through setOnPayCallback and fall back to the JSON-string callback. Submit failures first go to
 * a secondary result handler that is built on first use, then to an error-code table that shows
 * dialogs or toasts or hands off to the page's failure process.
 */
package ctrip.android.pay.view.sdk.base;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.initpay.PayResultModel;
import ctrip.android.pay.business.listener.ThirdPayResponseListener;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.business.utils.PayBussinessCommonUtil;
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel;
import ctrip.android.pay.foundation.activity.StateMonitor;
import ctrip.android.pay.foundation.callback.Result;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.third.PayThirdAPI;
import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.pay.R;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.http.model.SubmitPaymentResponse;
import ctrip.android.pay.http.service.PaySubmitHttp;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import ctrip.android.pay.bankcard.presenter.OrdianryPayToCardHalfPresenter;
import ctrip.android.pay.business.PaySecondaryResultHandler;
import ctrip.android.pay.interceptor.IPayInterceptor;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.submit.PayOrderSubmitModel;
import ctrip.android.pay.submit.WalletBindCardPaySubmitPresenter;
import ctrip.android.pay.view.IThirdPayStatus;
import ctrip.android.pay.view.component.IProcessPayFail;
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayTransaction;
import ctrip.android.pay.view.sdk.ordinarypay.PayOrdinaryTransactionUtilKt;
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils;
import ctrip.android.pay.view.utils.PaymentUtil;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.business.pay.bus.initpay.ICtripPayCallBack;

import java.util.HashMap;
import java.util.Objects;

/**
 * 这里传递第三方支付的异步回调
 */
public class PayTransationWorker implements ThirdPayResponseListener {
    /**
     * Operation codes flowing from onResult into doOperation; onResult folds 3 into 2 and may fold
     * 4 into 0, so sendThirdCallback only acts on 0, 1 and 2.
     */
    public static final int OPERATION_CODE_PAY_SUCCESS = 0;
    public static final int OPERATION_CODE_PAY_FAIL = 1;
    public static final int OPERATION_CODE_PAY_CANCEL = 2;
    public static final int OPERATION_CODE_PAY_CANCEL_USER = 3;
    public static final int OPERATION_CODE_PAY_UNKNOWN = 4;

    /**
     * Dialog tags passed to AlertUtils.showErrorInfo by showAlertHandler; only this one is visible
     * outside the class.
     */
    public static final String ERROR_TAG_REFRESH_REPEATORDER = "ERROR_TAG_REFRESH_REPEATORDER";
    private static final String ERROR_TAG_REFRESH_GIFT_CARD = "ERROR_TAG_REFRESH_GIFT_CARD";
    private static final String TAG_REPEAT_PAY_SUCCESS_CONFIRM = "tag_repeat_pay_success_confirm";
    private static final String TAG_TAG_WECHAT_HELP_PAY_SUCCESS = "tag_tag_wechat_help_pay_success";
    private static final String TAG_SUPPLEMENT_RISK_CONTROL_FAILED = "tag_supplement_risk_control_failed";
    private static final String TAG_TAKE_SPEND_AMOUNT_NOT_ENOUGH = "tag_take_spend_amount_not_enough";
    private static final String TAG_TRIP_POINT_AMOUNT_NOT_ENOUGH = "tag_trip_point_amount_not_enough";
    private static final String TAG_SAVINGS_CARD_DEBIT_FAILED = "tag_savings_card_debit_failed";
    private static final String TAG_DELETE_USED_CARD_CONFIRM = "tag_delete_used_card_confirm";

    /**
     * Set by onResult on code 3 so callers can still tell a user cancel from another cancel after
     * both become code 2; onResult never clears it, only setUserCancel does.
     */
    private boolean mIsUserCancel = false;
    /**
     * Guards doOperation so only the first result is delivered; initInvoked re-arms it for the
     * next payment, otherwise every later result is dropped.
     */
    private boolean mInvoked;
    private IThirdPayStatus mIThirdPayStatus;
    private CtripPayBaseActivity mCtripPayBaseActivity;
    private ICtripPayCallBack mOnPayCallback;
    private CtripPayTransaction ctripPayTransaction;
    /**
     * While null, results are delivered at once without waiting for a page to resume; onDestroy
     * sets it back to null.
     */
    private StateMonitor stateMonitor;
    private String requestId;
    /**
     * Created by checkSecondaryPay on the first submit outcome that has a cache bean, then reused
     * for every later success or failure.
     */
    private PaySecondaryResultHandler mPaySecondaryResultHandler;
    /**
     * Callback that receives the result as a JSON string through onCallback; used only when
     * mOnPayCallback is null.
     */
    public IPayCallback mPayCallback;

    public WalletBindCardPaySubmitPresenter mWalletBindCardPaySubmitPresenter;

    public PayTransationWorker(CtripPayTransaction ctripPayTransaction) {
        this.ctripPayTransaction = ctripPayTransaction;
        mInvoked = false;
    }

    @Override
    public void onResult(Integer reqCode, String responseString) {
        int operationCode = reqCode;
        // Unknown result: becomes success unless a cache bean exists and its polling test value is
        // "B"; then code 4 goes on unchanged, which only a status listener can act on because
        // sendThirdCallback has no case for it.
        if (reqCode == OPERATION_CODE_PAY_UNKNOWN) {
            //未开启轮询时按成功处理
            if (ctripPayTransaction == null || ctripPayTransaction.getCacheBean() == null || !Objects.equals(((PaymentCacheBean) ctripPayTransaction.getCacheBean()).abTestInfo.getRequirePolling(), "B")) {
                operationCode = OPERATION_CODE_PAY_SUCCESS;
            }
        }
        // Example: reqCode 3 becomes operation code 2 and sets mIsUserCancel, so internalPayCancel
        // runs while isUserCancel reports true.
        if (reqCode == OPERATION_CODE_PAY_CANCEL_USER) {
            operationCode = OPERATION_CODE_PAY_CANCEL;
            mIsUserCancel = true;
        }
        blockingWaitForActive(operationCode);
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Builds a new map on each call, so countLogTrace can add errorCode without affecting other
     * events; orderId and businessType are added only when an order submit model exists.
     */
    public HashMap<String, String> getLogTraceMap() {
        HashMap<String, String> logMap = new HashMap<>();
        logMap.put("requestId", requestId);
        if (ctripPayTransaction != null && ctripPayTransaction.getOrderSubmitModel() != null) {
            logMap.put("orderId", ctripPayTransaction.getOrderSubmitModel().orderID + "");
            logMap.put("businessType", ctripPayTransaction.getOrderSubmitModel().businessTypeEnum + "");
        }

        return logMap;
    }

    /**
     * Rejects null with PayWorkerException and returns this for chaining; a null monitor can still
     * arise through onDestroy, after which results are delivered immediately.
     */
    public PayTransationWorker setStateMonitor(StateMonitor stateMonitor) throws PayWorkerException {
        if (stateMonitor == null) {
            throw new PayWorkerException("StateMonitor should not be null.");
        }
        this.stateMonitor = stateMonitor;
        return this;
    }

    /**
     * Re-arms delivery; without this call a second payment's result would be ignored by
     * doOperation.
     */
    public void initInvoked() {
        mInvoked = false;
    }

    public void setIThirdPayStatus(IThirdPayStatus thirdPayStatus) {
        mIThirdPayStatus = thirdPayStatus;
    }

    public void setActivity(CtripPayBaseActivity activity) {
        mCtripPayBaseActivity = activity;
    }

    public boolean isUserCancel() {
        return mIsUserCancel;
    }

    public void setUserCancel(boolean isUserCancel) {
        mIsUserCancel = isUserCancel;
    }

    private void blockingWaitForActive(final int operationCode) {
        // Records globally that a third-party response arrived before waiting for the page.
        PayThirdUtil.setHAS_THIRD_PAY_RESP(true);
        // The no-argument Handler binds to the calling thread's Looper, so onResult must run on a
        // thread that has one, normally the main thread.
        final Handler handler = new Handler();
        blockingWaitForActive(operationCode, handler);
    }

    /**
     * Re-posts itself every 100 ms with the same handler for as long as the target is not resumed;
     * if onDestroy nulls the monitor in the meantime, the next tick delivers straight away.
     */
    private void blockingWaitForActive(final int operationCode, final Handler handler) {
        if (stateMonitor == null) {
            doOperation(operationCode);
            return;
        }

        if (stateMonitor.isTargetResumed()) {
            doOperation(operationCode);
        } else {
            if (null == handler) {
                return;
            }

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    blockingWaitForActive(operationCode, handler);
                }
            }, 100L);
        }
    }

    private void doOperation(int operationCode) {
        // First result wins; any further result before initInvoked is silently dropped.
        if (!mInvoked) {
            mInvoked = true;
            // A status listener takes over the whole outcome, including code 4, and
            // sendThirdCallback is then not run here.
            if (mIThirdPayStatus == null) {
                sendThirdCallback(operationCode);
            } else {
                mIThirdPayStatus.onThirdPayResponseReceived(operationCode);
            }
        }
    }

    /**
     * 调用支付结果回调
     *
     * @param operationCode 支付结果
     */
    public void sendThirdCallback(int operationCode) {
        // Codes other than 0, 1 and 2, including 4, are ignored.
        switch (operationCode) {
            case OPERATION_CODE_PAY_FAIL:
                internalPayFail();
                break;
            case OPERATION_CODE_PAY_CANCEL:
                internalPayCancel();
                break;
            case OPERATION_CODE_PAY_SUCCESS:
                internalPaySuccess();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the pay page unless the transaction asks to keep it, but the close-wallet message and
     * log are sent even when no activity is set.
     */
    private void finishCtripPayBaseActivity() {
        if (mCtripPayBaseActivity != null) {
            if (!ctripPayTransaction.isNotFinishPayPage()) {
                finishCurrentActivity(false);
            }
        }
        CtripEventCenter.getInstance().sendMessage("closedWalletBindCard", null);
        PayLogUtil.logDevOrderTrace("o_pay_bindCard_walletClose", ctripPayTransaction.getCacheBean() instanceof PaymentCacheBean ? ((PaymentCacheBean) ctripPayTransaction.getCacheBean()).orderInfoModel.payOrderCommModel : null);
    }

    /**
     * finishCurrentActivity
     *
     * @param isFinishWalletPage 是否连带钱包支付页一起关闭
     */
    private void finishCurrentActivity(boolean isFinishWalletPage) {
        // With isFinishWalletPage true the wallet bind-card page is also told to close, on top of
        // the message finishCtripPayBaseActivity already sends.
        if (mCtripPayBaseActivity != null) {
            if (isFinishWalletPage) {
                countLogTrace("o_pay_ordinary_finish_wallet_page", "");
                CtripEventCenter.getInstance().sendMessage("closedWalletBindCard", null);
            }
            countLogTrace("o_pay_ordinary_finish_current_activity", mCtripPayBaseActivity.getClass().getSimpleName());
            mCtripPayBaseActivity.finishCurrentActivity();
        }

        //释放支付缓存数据
        PayBussinessCommonUtil.INSTANCE.clearPayCacheData();
    }

    /**
     * 支付成功回调
     */
    public void internalPaySuccess() {
        // The page is closed before any callback, so callers are notified after the page close has
        // started.
        finishCtripPayBaseActivity();

        if (ctripPayTransaction != null) {
            if (mOnPayCallback != null) {
                countLogTrace("o_pay_thirdPay_success_callback", "");
                // The activity is handed to the caller only when the transaction keeps the pay
                // page open; otherwise null is passed because the page is closing.
                mOnPayCallback.thirdPaySuccess(ctripPayTransaction.isNotFinishPayPage() ? mCtripPayBaseActivity : null,
                        getBuildResultBundle());
            } else if (mPayCallback != null) {
                // 1 is the success code for the JSON callback; fail reports -1 and cancel -4.
                onCallback(1);
            } else {
                countLogTrace("o_pay_onpaycallback_isnull", "onpaycallback is null");
            }
        } else {
            countLogTrace("o_pay_onpaycallback_isnull", "onpaycallback is null");
        }
    }

    /**
     * 支付失败回调
     */
    private void internalPayFail() {
        countLogTrace("o_pay_thirdPay_failed_callback", "");
        // Unlike success, the legacy callback gets the activity and nothing is closed here; only
        // the JSON path closes the page, and only through finishOrdinaryPayActivity's conditions.
        if (mOnPayCallback != null) {
            mOnPayCallback.thirdPayFail(mCtripPayBaseActivity,
                    getBuildResultBundle());
        } else {
            //如果关闭了支付页则直接关闭现支付页
            finishOrdinaryPayActivity(false);
            onCallback(-1);
        }
    }

    /**
     * Closes only when the transaction is an ordinary one flagged isClosePay and does not ask to
     * keep the pay page; otherwise the page stays.
     */
    private void finishOrdinaryPayActivity(boolean isFinishWalletPage) {
        if (ctripPayTransaction instanceof CtripOrdinaryPayTransaction) {
            boolean isClosePay = ((CtripOrdinaryPayTransaction) ctripPayTransaction).isClosePay();
            if (isClosePay) {
                if (!ctripPayTransaction.isNotFinishPayPage()) {
                    finishCurrentActivity(isFinishWalletPage);
                }
            }
        }
    }

    /**
     * 取消支付回调
     */
    private void internalPayCancel() {
        //删除银行卡输入Fragment
        if (mCtripPayBaseActivity != null) {
            CtripFragmentExchangeController.removeFragment(mCtripPayBaseActivity.getSupportFragmentManager(),
                    "CardBinFragment");
        }
        // The card input fragment is removed before this log and callback, for both the legacy and
        // JSON paths.
        countLogTrace("o_pay_thirdPay_cancel_callback", "");
        if (mOnPayCallback != null) {
            mOnPayCallback.thirdPayCancel(mCtripPayBaseActivity,
                    getBuildResultBundle());
        } else {
            //如果关闭了支付页则直接关闭现支付页
            finishOrdinaryPayActivity(false);
            onCallback(-4);
        }
    }


    /**
     * 将支付结果回调给调用方
     *
     * @param payResultCode 支付结果码
     */
    private void onCallback(int payResultCode) {
        // Only ordinary transactions report; any other transaction type, or a missing submit or
        // result model, reports nothing.
        if (ctripPayTransaction instanceof CtripOrdinaryPayTransaction) {
            OrderSubmitPaymentModel submitPaymentModel = getOrderSubmitPaymentModel();
            PayResultModel payResultModel = getPayResultModel();
            if (submitPaymentModel != null && payResultModel != null) {
                //设置支付方式
                setPayType(submitPaymentModel, payResultModel);
                if (mPayCallback != null) {
                    // The pay type is written first, so the JSON carries the combined mask
                    // together with the given result code.
                    mPayCallback.onCallback(payResultModel.getJsonObject(payResultCode).toString());
                }
            }
        }
    }

    /**
     * Assumes the cache bean is a PaymentCacheBean; any other type makes the cast throw
     * ClassCastException.
     */
    public PayResultModel getPayResultModel() {
        if (ctripPayTransaction != null && ctripPayTransaction.getCacheBean() != null) {
            return ((PaymentCacheBean) ctripPayTransaction.getCacheBean()).payResultModel;
        }
        return null;
    }

    private void setPayType(OrderSubmitPaymentModel submitPaymentModel, PayResultModel payResultModel) {
        if (submitPaymentModel == null || payResultModel == null) {
            return;
        }
        // The submit model's pay types are OR-ed into one mask; example: types with values 2 and 8
        // store 10. A null or empty array leaves the result model's pay type unchanged.
        BasicPayTypeEnum[] e = PaymentUtil.buildPayETypeWithinOrderPaymentModel(
                submitPaymentModel);
        if (e != null && e.length > 0) {
            int payType = e[0].getValue();
            int value;
            for (int i = 1; i < e.length; i++) {
                value = e[i].getValue();
                payType |= value;
            }
            payResultModel.setPayType(payType);
        }
    }

    private OrderSubmitPaymentModel getOrderSubmitPaymentModel() {
        if (ctripPayTransaction != null) {
            return ctripPayTransaction.getOrderSubmitModel();
        }
        return null;
    }


    /**
     * Returns null when there is no transaction or submit model, and callbacks then receive a null
     * bundle.
     */
    private Bundle getBuildResultBundle() {
        if (ctripPayTransaction != null && ctripPayTransaction.getOrderSubmitModel() != null) {
            return PayOrdinaryTransactionUtilKt.buildResultBundle(ctripPayTransaction.getOrderSubmitModel());
        }
        return null;
    }

    //信用卡 APP内跳转....................................................................................................................................................
    public void onCreditCardSuccess(PayOrderSubmitModel payOrderSubmitModel) {

        // In-app credit-card success closes the page first, like third-party success; the legacy
        // callback needs both itself and the transaction to be non-null.
        finishCtripPayBaseActivity();

        if (mOnPayCallback != null && ctripPayTransaction != null) {
            countLogTrace("o_pay_creditCrad_success_callback", "");
            mOnPayCallback.ctripPaySuccess(ctripPayTransaction.isNotFinishPayPage() ? mCtripPayBaseActivity : null, PayOrdinaryTransactionUtilKt.buildResultBundle(payOrderSubmitModel));
        } else if (mPayCallback != null) {
            // payStatusBitMap 2 reports 1; any other value, or a missing model or payResult,
            // reports 0.
            if (payOrderSubmitModel != null && payOrderSubmitModel.payResult != null && payOrderSubmitModel.payResult.payStatusBitMap == 2) {
                onCallback(1);
            } else {
                onCallback(0);
            }
        } else {
            countLogTrace("o_pay_ctripPayTransaction_isnull", "ctripPayTransaction is null");
        }
    }

    /**
     * Returns whether the failure was taken over: the legacy callback's own answer, or on the JSON
     * path true only when a JSON callback exists and isSwitchEnvPPS is 1; otherwise false.
     * popCloseValidate decides whether the wallet page closes along with the pay page.
     */
    public boolean onCreditCardFailed(int errorCode, String errorMessage, OrderSubmitPaymentModel orderSubmitPaymentModel, int isSwitchEnvPPS, boolean popCloseValidate) {
        if (ctripPayTransaction == null) {
            return false;
        }
        if (mOnPayCallback != null) {
            countLogTrace("o_pay_creditCrad_failed_callback", "");
            return mOnPayCallback.ctripPayFailed(mCtripPayBaseActivity, PayOrdinaryTransactionUtilKt.buildResultBundle(orderSubmitPaymentModel), errorCode, errorMessage);
        } else {
            finishOrdinaryPayActivity(popCloseValidate);
            if (mPayCallback != null) {
                PayResultModel payResultModel = getPayResultModel();
                // Error code and message are copied into the result model before onCallback, so
                // the JSON it sends carries them.
                if (payResultModel != null) {
                    payResultModel.setErrorCode(errorCode);
                    payResultModel.setErrorMessage(errorMessage);
                }
                countLogTrace("o_pay_creditCrad_failed_callback", "");
                onCallback(-1);
                if (1 == isSwitchEnvPPS) {
                    return true;
                }
            }

            return false;


        }
    }

    public ICtripPayCallBack getOnPayCallback() {
        return mOnPayCallback;
    }

    public void setOnPayCallback(ICtripPayCallBack onPayCallback) {
        mOnPayCallback = onPayCallback;
    }


    /**
     * Logs, shows the string resource as a toast when resId is non-zero, then delivers
     * operationCode through the same wait-for-resume path as third-party results, still subject to
     * the invoked flag.
     */
    private void handlerRetCode(String logEventName, int resId, String errorMsg, int operationCode) {
        countLogTrace(logEventName, errorMsg);
        if (0 != resId) {
            CommonUtil.showToast(CtripPayInit.INSTANCE.getApplication().getApplicationContext().getString(resId));
        }
        blockingWaitForActive(operationCode);
    }


    /**
     * Events with an empty name are skipped; errorCode is added only when non-empty.
     */
    private void countLogTrace(String eventName, String errorCode) {
        if (TextUtils.isEmpty(eventName)) return;
        HashMap<String, String> map = getLogTraceMap();
        if (!TextUtils.isEmpty(errorCode)) {
            map.put("errorCode", errorCode);
        }
        PayLogUtil.logDevTrace(eventName, map);
    }

    /**
     * A submit answered with a price change (201 to 203, the details in jsonExtend): the server's
     * message is shown; continuing sends the same order again as a confirmed continue (the earlier
     * payNo with notifyContinue), cancelling runs onCancel.
     */
    public void processPriceChangeRC(int errorCode, String errorInfo, PayOrderSubmitModel submitModel, int notifyOptType, String jsonExtend,
                                     String title, final FragmentActivity activity, final PaymentCacheBean cacheBean,
                                     final PayHttpCallback<SubmitPaymentResponse> submitCallback, final Function0<Unit> onCancel) {
        AlertUtils.showExcute(activity, errorInfo, PayResourcesUtil.INSTANCE.getString(R.string.pay_cancel),
                PayResourcesUtil.INSTANCE.getString(R.string.payV2_continue_pay), "PAY_PRICE_CHANGE",
                () -> {
                    // Cancel only runs onCancel when it is given; otherwise dismissing does
                    // nothing further.
                    if (onCancel != null) {
                        onCancel.invoke();
                    }
                },
                () -> PaySubmitHttp.INSTANCE.sendSubmit(cacheBean, submitModel, submitCallback, activity, true, true));
    }

    /**
     * The form the pay submit callback calls, with the risk error type and itself; the failure is
     * handled as above.
     */
    public void processSubmitFail(final IPayInterceptor.Data data, final FragmentActivity activity, IProcessPayFail fragment, final int errorCode, final String errorMessage, OrderSubmitPaymentModel orderSubmitPaymentModel, int isSwitchEnvPPS, OrdianryPayToCardHalfPresenter payOrdinaryViewAdapterEventDTO, int rcErrorType, Object submitCallback) {
        processSubmitFail(data, activity, fragment, errorCode, errorMessage, orderSubmitPaymentModel, isSwitchEnvPPS, payOrdinaryViewAdapterEventDTO);
    }

    /**
     * The form the gift-card page calls, with the risk error type and its verify service; the
     * failure is handled as below.
     */
    public void processSubmitFail(final int errorCode, final String errorMessage, final Fragment fragment, long orderId, OrderSubmitPaymentModel orderSubmitModel, int isSwitchEnvPPS, int rcErrorType, Object serverInterface) {
        processSubmitFail(errorCode, errorMessage, fragment, orderId, orderSubmitModel, isSwitchEnvPPS);
    }

    /**
     * 订单提交失败处理
     *
     * @param data                           IPayInterceptor.Data
     * @param activity                       FragmentActivity
     * @param fragment                       IProcessPayFail
     * @param errorCode                      错误码
     * @param errorMessage                   错误消息
     * @param orderSubmitPaymentModel        OrderSubmitModel
     * @param isSwitchEnvPPS                 isSwitchEnvPPS
     * @param payOrdinaryViewAdapterEventDTO OrdianryPayToCardHalfPresenter
     */
    public void processSubmitFail(final IPayInterceptor.Data data, final FragmentActivity activity, IProcessPayFail fragment, final int errorCode, final String errorMessage, OrderSubmitPaymentModel orderSubmitPaymentModel, int isSwitchEnvPPS, OrdianryPayToCardHalfPresenter payOrdinaryViewAdapterEventDTO) {
        // Codes 4 and 8 log the repeat event, with order and merchant ids when the data has a
        // cache bean; data itself must be non-null here and below.
        if (errorCode == 4 || errorCode == 8) {
            if (data.getPaymentCacheBean() != null) {
                PayUbtLogUtil.INSTANCE.payLogAction("c_pay_error_repeat", data.getPaymentCacheBean().orderInfoModel.payOrderCommModel.getOrderId() + "", requestId, data.getPaymentCacheBean().orderInfoModel.payOrderCommModel.getMerchantId());
            } else {
                PayUbtLogUtil.INSTANCE.payLogAction("c_pay_error_repeat");
            }
        }
        // The handler keeps the activity, cache bean and data of the first call for all later
        // calls.
        checkSecondaryPay(data);
        if (mPaySecondaryResultHandler != null) {
            // The wallet presenter is set only for a wallet-bound selected card and cleared
            // otherwise, so one from an earlier submit is not reused.
            if (mWalletBindCardPaySubmitPresenter != null && data.getPaymentCacheBean() != null && data.getPaymentCacheBean().selectPayInfo.selectCardModel != null && data.getPaymentCacheBean().selectPayInfo.selectCardModel.walletBindCardModel != null && data.getPaymentCacheBean().selectPayInfo.selectCardModel.walletBindCardModel.isWalletBindCard()) {
                mPaySecondaryResultHandler.setWalletBindCardPaySubmitPresenter(mWalletBindCardPaySubmitPresenter);
            } else {
                mPaySecondaryResultHandler.setWalletBindCardPaySubmitPresenter(null);
            }
            mPaySecondaryResultHandler.setOrdianryPayCardHalfPresenter(payOrdinaryViewAdapterEventDTO);

            //数字人民币支付失败时增加特殊判断标签digitalCurrency
            if (errorCode == 55) {
                if (data.getPaymentCacheBean() != null && OrdinaryPayThirdUtils.isDigitalCurrency(data.getPaymentCacheBean().selectPayInfo.selectPayType)) {
                    mPaySecondaryResultHandler.setDigitalCurrency(true);
                }
            }
            Result result = new Result(errorCode, errorMessage);
            // When the handler consumes the failure, no dialog, hand-off or toast follows.
            if (mPaySecondaryResultHandler.onFailure(result, fragment)) {
                return;
            }
        }
        showAlertHandler(activity, errorCode, errorMessage, orderSubmitPaymentModel, fragment, isSwitchEnvPPS);
    }

    public void processSubmitFail(final int errorCode, final String errorMessage, final Fragment fragment, long orderId, OrderSubmitPaymentModel orderSubmitModel, int isSwitchEnvPPS) {
        if (errorCode == 4 || errorCode == 8) {
            PayUbtLogUtil.INSTANCE.payLogAction("c_pay_error_repeat", orderId + "", requestId, orderSubmitModel.businessTypeEnum + "");
        }
        // The fragment must implement IProcessPayFail, otherwise this cast throws;
        // orderSubmitModel must be non-null for codes 4 and 8.
        IProcessPayFail iProcessPayFail = (IProcessPayFail) fragment;
        showAlertHandler(fragment.getActivity(), errorCode, errorMessage, orderSubmitModel, iProcessPayFail, isSwitchEnvPPS);
    }

    /**
     * Codes below 100 use the table below; 100 through 100000 go to onCreditCardFailed; anything
     * not taken over ends in a toast of the server message.
     */
    public void showAlertHandler(FragmentActivity activity, int errorCode, String errorMessage, OrderSubmitPaymentModel orderSubmitModel, IProcessPayFail iProcessPayFail, int isSwitchEnvPPS) {
        String confirmContent = PayResourcesUtil.INSTANCE.getString(R.string.confirm);
        String tag = null;
        boolean isInputError = false;
        // Example: code 19 sets its tag and button text, so a dialog shows and its confirm hands
        // the code to the failure process; code 11 only logs and then falls to the fallback.
        if (errorCode < 100) {
            switch (errorCode) {
                case 19://积分不足
                    isInputError = true;
                    tag = TAG_TRIP_POINT_AMOUNT_NOT_ENOUGH;
                    confirmContent = PayResourcesUtil.INSTANCE.getString(R.string.pay_yes_i_know);
                    break;
                case 18://拿去花额度不足
                    isInputError = true;
                    tag = TAG_TAKE_SPEND_AMOUNT_NOT_ENOUGH;
                    confirmContent = PayResourcesUtil.INSTANCE.getString(R.string.payV2_submit_fail_determine);
                    break;
                case 17://补充风控
                    isInputError = true;
                    tag = TAG_SUPPLEMENT_RISK_CONTROL_FAILED;
                    confirmContent = PayResourcesUtil.INSTANCE.getString(R.string.payV2_submit_fail_determine);
                    break;
                case 8:
                    isInputError = true;
                    tag = TAG_REPEAT_PAY_SUCCESS_CONFIRM;//重复支付成功
                    break;
                case 5://礼品卡 刷新
                    isInputError = true;
                    tag = ERROR_TAG_REFRESH_GIFT_CARD;
                    break;
                case 4://订单重复，刷新订单列表
                    isInputError = true;
                    tag = ERROR_TAG_REFRESH_REPEATORDER;
                    break;
                case 11://银行维护弹框提示 接管
                    isInputError = false;
                    // orderSubmitModel must be non-null for code 11.
                    PayUbtLogUtil.INSTANCE.payLogAction("c_pay_bank_maintenance", orderSubmitModel.orderID + "", requestId, orderSubmitModel.businessTypeEnum + "");
                    break;
                case 26://微信代付
                    isInputError = true;
                    tag = TAG_TAG_WECHAT_HELP_PAY_SUCCESS;
                    confirmContent = PayResourcesUtil.INSTANCE.getString(R.string.pay_yes_i_know);
                    break;
                case 14://借记卡扣款失败
                    isInputError = true;
                    tag = TAG_SAVINGS_CARD_DEBIT_FAILED;
                    confirmContent = PayResourcesUtil.INSTANCE.getString(R.string.payV2_submit_fail_determine);
                    break;
                // These codes skip dialogs and go straight to the failure process; no toast
                // follows, whatever it returns.
                case 32://交给失败处理流程
                case 33:
                case 31:
                case 34:
                    iProcessPayFail.startPayFailProcssWithErrorCode(errorCode, errorMessage);
                    return;
                case 36:
                    iProcessPayFail.startPayFailProcssWithErrorCode(errorCode, errorMessage);
                    return;
                case 6:
                    iProcessPayFail.startPayFailProcssWithErrorCode(errorCode, errorMessage);
                    return;
                // 16, 66 and unlisted codes leave the tag null and reach the fallback below.
                case 16:
                case 66:
                    break;
                default:
                    break;
            }
            //根据tag弹出确认框
            if (isInputError && tag != null) {
                // No toast on this path; the failure process runs only after the user confirms.
                AlertUtils.showErrorInfo(activity, errorMessage, confirmContent, tag, new CtripDialogHandleEvent() {
                            @Override
                            public void callBack() {
                                //弹框确认后交给失败处理流程
                                iProcessPayFail.startPayFailProcssWithErrorCode(errorCode, errorMessage);
                            }
                        });
                return;
            } else {//tag =null 回到兜底走接管
                // A false return falls through to the toast of the server message.
                boolean isSellTake = iProcessPayFail.startPayFailProcssWithErrorCode(errorCode, errorMessage);
                if (isSellTake) {//接管返回走接管
                    return;
                }
            }


        } else if (errorCode <= 100000) {

            // popCloseValidate is true here, so a closing ordinary pay page also closes the wallet
            // page.
            boolean isHanded = onCreditCardFailed(errorCode, errorMessage, orderSubmitModel, isSwitchEnvPPS, true);

            if (isHanded) {
                return;
            }
        }
        CommonUtil.showToast(errorMessage);
    }


    /**
     * 订单提交成功处理
     */
    public boolean processSubmitSucceed(CtripDialogHandleEvent callback, IPayInterceptor.Data data) {

        // Builds the secondary handler the same way as the failure path; returns false when there
        // is no cache bean, since no handler then exists.
        checkSecondaryPay(data);

        if (mPaySecondaryResultHandler != null) {
            return mPaySecondaryResultHandler.onSuccess(callback);
        }
        return false;
    }


    public void onDestroy() {
        // With both cleared, a retry tick still pending delivers straight to sendThirdCallback.
        mIThirdPayStatus = null;
        stateMonitor = null;
        if (mPaySecondaryResultHandler != null) {
            mPaySecondaryResultHandler.onDestroy();
        }
        // Also tears down the shared third-pay API state.
        PayThirdAPI.INSTANCE.destroy();
    }

    private void checkSecondaryPay(IPayInterceptor.Data data) {
        // The same PaymentCacheBean cast as getPayResultModel applies.
        PaymentCacheBean mPaymentCacheBean = ctripPayTransaction == null ? null : (PaymentCacheBean) ctripPayTransaction.getCacheBean();
        if (mPaymentCacheBean == null) {
            return;
        }
        if (mPaySecondaryResultHandler == null) {
            // Bound to the activity from the data of the first call; later calls reuse it as is.
            mPaySecondaryResultHandler = new PaySecondaryResultHandler(data.getFragmentActivity(), mPaymentCacheBean, data);
        }
    }

    public void onResume() {
        // Forwards resume only once a secondary handler exists.
        if (mPaySecondaryResultHandler != null) {
            mPaySecondaryResultHandler.onResume();
        }
    }
}
