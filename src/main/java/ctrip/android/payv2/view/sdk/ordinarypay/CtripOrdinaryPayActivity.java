/*
 * Hosts the ordinary pay flow. On creation it reads the PaymentCacheBean from the pay transaction
 * and routes it to one of three places: the rapid controller, the front-cashier half screen, or
 * the pay-type fragment after an optional installment query. A reload re-inits the transaction,
 * queries the pay-type list again through PayListSearchHttp, and feeds the result back into the
 * same installment logic. The shared flag mIsReload decides whether the pay-type or no-pay-type
 * fragment is added fresh or replaces the current page. Back keys are offered first to the top
 * fragment, and onDestroy clears shared static pay data and resets the HTTP flag set in onCreate.
 */
package ctrip.android.payv2.view.sdk.ordinarypay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.business.bankcard.utils.CardDataStorageUtil;
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment;
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil;
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil;
import ctrip.android.pay.foundation.activity.IOnKeyBackEvent;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.init.PayActivityStack;
import ctrip.android.pay.foundation.server.model.StageInformationModel;
import ctrip.android.pay.foundation.server.service.PayListSearchResponse;
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback;
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.viewmodel.PayMainColors;
import ctrip.android.payv2.R;
import ctrip.android.payv2.front.fragment.PayFrontHomeFragment;
import ctrip.android.payv2.http.model.PaymentListSearchResponse;
import ctrip.android.payv2.http.model.StageInfoQueryServiceResponseType;
import ctrip.android.payv2.http.service.PayListSearchHttp;
import ctrip.android.payv2.rapid.PayRapidController;
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean;
import ctrip.android.payv2.view.PayTypeFragmentUtil;
import ctrip.android.payv2.view.PayUtil;
import ctrip.android.payv2.view.fragment.PayBaseFragment;
import ctrip.android.payv2.view.sdk.base.CtripPayBaseActivity;
import ctrip.android.payv2.view.sdk.base.CtripPayTransaction;
import ctrip.android.payv2.view.utils.PayCommonUtilKt;
import ctrip.android.payv2.view.utils.PayHalfScreenUtilKt;
import ctrip.common.view.CtripBaseFragment;
import ctrip.common.view.CtripServiceFragment;
import ctrip.business.comm.SOTPClient;
import ctrip.business.sotp.CtripServerManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

import java.util.List;

/**
 * 通用支付页
 */
public class CtripOrdinaryPayActivity extends CtripPayBaseActivity {
    /**
     * 是否需要重新加载选择支付方式页
     */
    private boolean mIsReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CtripPayInit's HTTP flag is set to true here and back to false in onDestroy, so the two
        // calls must stay paired.
        CtripPayInit.setHTTP(true);
        CodeBasedThemeHelper.sTheme = 1;
        init(savedInstanceState);
        PayMainColors.INSTANCE.setQunarStyle(false);
    }

    /**
     * Leaves the pay page with leavePay(0) when there is no transaction or no cache bean, because
     * every route below needs the bean.
     */
    private void init(Bundle savedInstanceState) {
        CtripOrdinaryPayTransaction ordinaryPayTransaction = (CtripOrdinaryPayTransaction) getCtripPayTransaction();

        if (ordinaryPayTransaction == null) {
            leavePay(0);
            return;
        }

        PaymentCacheBean paymentCacheBean = (PaymentCacheBean) ordinaryPayTransaction.getCacheBean();
        if (paymentCacheBean == null) {
            leavePay(0);
            return;
        }

        /** 任务重建时，若支付页 fragment 已恢复则不再重复加载 */
        if (savedInstanceState != null) {
            // On recreation, half-screen fragments are dropped first. If the FragmentManager has
            // already restored the main pay fragment under its tag, routing stops so the page is
            // not stacked a second time.
            PayHalfScreenUtilKt.removeHalfScreenAllFragment(getSupportFragmentManager());
            // The tag comes from PayHandle.getTagName, which instantiates the front or ordinary
            // pay fragment class only to read its tag name.
            String payFragmentTag = PayHandle.getTagName(PayCommonUtilKt.getPayFragmentClass(paymentCacheBean.isFrontCashier));
            if (!StringUtil.isEmpty(payFragmentTag)) {
                CtripServiceFragment currentFragment = (CtripServiceFragment) getSupportFragmentManager().findFragmentByTag(payFragmentTag);
                if (currentFragment != null) {
                    return;
                }
            }
        }
        go2PayPage(paymentCacheBean);
    }

    /**
     * Reload that replaces the current pay page rather than adding a new one.
     */
    public void reloadOrdinaryPayActivity() {
        reloadOrdinaryPayActivity(true);
    }

    /**
     * Rapid cashier takes priority over front cashier. Constructing PayRapidController is the
     * whole hand-off, and the new controller is not stored here.
     */
    private void go2PayPage(PaymentCacheBean paymentCacheBean) {
        if (paymentCacheBean == null) {
            return;
        }
        /** 快速支付逻辑，单独处理 */
        if (paymentCacheBean.isRapidCashier) {
            new PayRapidController(CtripOrdinaryPayActivity.this, paymentCacheBean);
            return;
        }
        if (paymentCacheBean.isFrontCashier) {
            go2FrontPay(paymentCacheBean);
        } else {
            go2PayTypeFragmentWithTakeSpend(paymentCacheBean);
        }
    }

    /**
     * Opens PayFrontHomeFragment as a half-screen fragment, passing the cache bean inside a
     * CtripPageExchangeModel under the "CtripBaseExchangeModel" key. An IllegalArgumentException
     * thrown here is only printed, and no page is opened.
     */
    private void go2FrontPay(PaymentCacheBean paymentCacheBean) {
        Bundle bundle = new Bundle();
        if (paymentCacheBean != null) {
            CtripPageExchangeModel exchangeModel = new CtripPageExchangeModel();
            exchangeModel.setViewData(paymentCacheBean);
            bundle.putParcelable("CtripBaseExchangeModel", exchangeModel);
        }
        try {
            PayBaseHalfScreenFragment fragment = (PayBaseHalfScreenFragment) Fragment.instantiate(FoundationContextHolder.context, PayFrontHomeFragment.class.getName());
            fragment.setArguments(bundle);
            PayHalfFragmentUtil.INSTANCE.go2HalfFragment(getSupportFragmentManager(), fragment);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新查询支付方式并刷新支付页
     *
     * @param isUpdate true 时以替换方式刷新当前支付页
     */
    public void reloadOrdinaryPayActivity(boolean isUpdate) {
        CtripOrdinaryPayTransaction ordinaryPayTransaction = (CtripOrdinaryPayTransaction) getCtripPayTransaction();
        if (ordinaryPayTransaction == null) {
            return;
        }
        // The log receives the order model only when the cache bean is a PaymentCacheBean,
        // otherwise null.
        PayLogUtil.logDevOrderTrace("o_pay_reloadPay", (ordinaryPayTransaction.getCacheBean() instanceof PaymentCacheBean) ? ((PaymentCacheBean) ordinaryPayTransaction.getCacheBean()).orderInfoModel.payOrderCommModel : null);
        // 需要重新刷新支付页先重新init一次，中间需要把数据清掉
        ordinaryPayTransaction.initPaymentEntryModel();
        // mIsReload is set after the reset and before the request, so the response handling sees
        // it. When true, goToPayTypeFragment replaces the current page, and a no-pay-type result
        // replaces the page instead of adding one.
        mIsReload = isUpdate;
        sendUpdatePayInfo(ordinaryPayTransaction);
    }

    /**
     * Requests the pay-type list for the bean. PayMainHttpCallback handles the response, and on
     * success the flow continues into go2PayTypeFragmentWithTakeSpend.
     */
    private void sendUpdatePayInfo(final CtripOrdinaryPayTransaction ordinaryPayTransaction) {
        final PaymentCacheBean paymentCacheBean = (PaymentCacheBean) ordinaryPayTransaction.getCacheBean();
        if (paymentCacheBean == null) {
            return;
        }

        PaySOTPCallback<PayListSearchResponse> callback = new PaySOTPCallback<PayListSearchResponse>() {
            @Override
            public void onSucceed(PayListSearchResponse response) {
                go2PayTypeFragmentWithTakeSpend(paymentCacheBean);
            }

            @Override
            public void onFailed(SOTPClient.SOTPError error) {
                if (null == error) {
                    CommonUtil.showToast(PayResourcesUtil.INSTANCE.getString(R.string.pay_request_network_error));
                    return;
                }

                if (error.errorCode == 3) {
                    PayHandle.goToNoPayTypeFragment(getSupportFragmentManager(),
                            paymentCacheBean, !mIsReload);
                } else {
                    CommonUtil.showToast(error.errorInfo);
                }
            }
        };

        PayListSearchHttp.INSTANCE.sendRequest(paymentCacheBean, this, new PayMainHttpCallback(paymentCacheBean));
    }


    /**
     * With mIsReload false, fingerprint support is logged and the pay fragment is opened through
     * CtripServerManager.goNext. With it true, the flag is cleared first so later calls take the
     * normal path again, and a fresh fragment of the same class replaces the current one under its
     * own tag.
     */
    private void goToPayTypeFragment(PaymentCacheBean paymentCacheBean) {
        if (!mIsReload) {
            if (FingerPassUtil.INSTANCE.isDeviceSupportFinger(this)) { /*设备支持指纹时记录埋点*/
                PayLogUtil.logTrace("c_pay_fingerprint_support", PayLogUtil.getTraceExt(paymentCacheBean.orderInfoModel.payOrderCommModel));
            }
            CtripServerManager.goNext(PayCommonUtilKt.getPayFragmentClass(paymentCacheBean.isFrontCashier), paymentCacheBean, null, null,this);
        } else {
            mIsReload = false;
            Bundle bundle = new Bundle();
            if (paymentCacheBean != null) {
                CtripPageExchangeModel exchangeModel = new CtripPageExchangeModel();
                exchangeModel.setViewData(paymentCacheBean);
                bundle.putParcelable("CtripBaseExchangeModel", exchangeModel);
            }

            try {
                CtripBaseFragment fragment = (CtripBaseFragment) Fragment.instantiate(FoundationContextHolder.context, PayCommonUtilKt.getPayFragmentClass(paymentCacheBean.isFrontCashier).getName());
                fragment.setArguments(bundle);
                String tag = fragment.getTagName();
                CtripFragmentExchangeController.replaceFragment(getSupportFragmentManager(), fragment, tag);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When no intent listeners are registered on the base activity, the new intent goes to the
        // pay-type fragment; otherwise it is only stored with setIntent.
        if (CommonUtil.isListEmpty(mIntentListeners)) {
            handlePayTypeFragmentOnNewIntent(intent);
        } else {
            setIntent(intent);
        }
    }

    /**
     * setIntent runs before the fragment callback so that getIntent() inside
     * PayBaseFragment.onNewIntent returns the new intent. Nothing happens if no PayBaseFragment is
     * tagged "OrdinaryPayFragment".
     */
    private void handlePayTypeFragmentOnNewIntent(Intent intent) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("OrdinaryPayFragment");
        if (fragment != null && fragment instanceof PayBaseFragment) {
            setIntent(intent);
            ((PayBaseFragment) fragment).onNewIntent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键回调
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            boolean isDispatcher = onPayPageBackEvent();
            if (isDispatcher) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回事件处理
     * @return true-返回事件被消费掉不再向上传递了
     */
    public boolean onPayPageBackEvent() {
        // Back handling is taken over only while a pay-type or no-pay-type fragment exists and the
        // fragment list is non-empty; returning false lets the activity handle the event.
        FragmentManager manager = getSupportFragmentManager();
        Fragment payTypeFragment = manager.findFragmentByTag("OrdinaryPayFragment");
        if (payTypeFragment == null) {
            payTypeFragment = manager.findFragmentByTag("NoPayTypeFragment");
        }

        List<Fragment> fragmentList = CtripFragmentExchangeController.getAllFragments(this);
        if (payTypeFragment == null || fragmentList == null || fragmentList.size() <= 0) {
            return false;
        }

        // Only the top fragment is asked, and only when it implements IOnKeyBackEvent and is both
        // resumed and visible. If it declines, super.onKeyDown runs the default back handling
        // directly, bypassing this class's override so it cannot loop. True is returned in either
        // case.
        Fragment lastFragment = fragmentList.get(fragmentList.size() - 1);
        if (lastFragment instanceof IOnKeyBackEvent && lastFragment.isResumed() && lastFragment.isVisible()) {
            if (!((IOnKeyBackEvent) lastFragment).consumeKeyBackEvent()) {
                super.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            return true;
        }
        return false;
    }

    public void go2PayTypeFragmentWithTakeSpend(PaymentCacheBean paymentCacheBean) {
        boolean goToPayTypeFragment = false;
        // isFirstQueryInstallment is set to 1 on every entry, before stageCount is decided for the
        // pay-type page.
        paymentCacheBean.isFirstQueryInstallment = 1;
        if (paymentCacheBean.defaultPayInfo != null && paymentCacheBean.defaultPayInfo.selectPayType == 512) {//分期
            // The double negation reduces to isTakeSpendSwitch || !info.isCanUse. For example,
            // switch off with isCanUse true gives false and leads to the stage query. Switch on,
            // or isCanUse false, skips the query and sets stageCount to -1.
            goToPayTypeFragment = !(!paymentCacheBean.isTakeSpendSwitch && paymentCacheBean.takeSpendViewModel.info.isCanUse);
            if (goToPayTypeFragment) {
                // 无需查询分期信息，直接进入支付方式页
                paymentCacheBean.stageCount = -1;
                goToPayTypeFragment(paymentCacheBean);
            } else {
                // 需要查询分期信息
                paymentCacheBean.takeSpendViewModel.takeSpendStageCount = paymentCacheBean.stageCount;
                // takeSpendStageCount receives the current stageCount before the stage query is
                // sent.
                PayTypeFragmentUtil.sendQueryQunarStageInfo(true, paymentCacheBean, true, true, null, new PayHttpCallback<StageInfoQueryServiceResponseType>() {
                    @Override
                    public void onSucceed(StageInfoQueryServiceResponseType responseModel) {
                        // Any head code other than 100000 is handled like a failed request:
                        // stageCount becomes -1 and the page opens.
                        if (responseModel.head.code.intValue() != 100000) {
                            handleFailedTakeSpend(paymentCacheBean);
                            return;
                        }
                        boolean isDefaultStageCountValid;
                        // A negative stageCount at this point is kept as it is, and the page
                        // opens.
                        if (paymentCacheBean.stageCount < 0) {
                            goToPayTypeFragment(paymentCacheBean);
                            return;
                        }
                        // stageInfoModel is read from the bean, not from responseModel. Example:
                        // stageCount 6 with listed counts 3, 6 and 12 stays 6; with only 3 and 12
                        // listed, or with available false, it becomes -1.
                        if (paymentCacheBean.stageInfoModel.available) {
                            List<StageInformationModel> stageInfoList = paymentCacheBean.stageInfoModel.stageInformationList;
                            isDefaultStageCountValid = false;
                            if (!CommonUtil.isListEmpty(stageInfoList)) {
                                for (StageInformationModel stageInformationModel : stageInfoList) {
                                    if (stageInformationModel.stageCount == paymentCacheBean.stageCount) {
                                        isDefaultStageCountValid = true;
                                        break;
                                    }
                                }
                            }
                            // 默认分期数无效，则使用全部分期数
                            if (!isDefaultStageCountValid) {
                                paymentCacheBean.stageCount = -1;
                            }
                        } else if (!paymentCacheBean.stageInfoModel.available) {
                            paymentCacheBean.stageCount = -1;
                        }
                        goToPayTypeFragment(paymentCacheBean);
                    }

                    @Override
                    public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
                        handleFailedTakeSpend(paymentCacheBean);
                    }
                });
            }
        } else {//其他支付方式
            // For other pay types, a positive stageCount becomes -2 when
            // takeSpendViewModel.canActivate is false (for example, 3 with canActivate false gives
            // -2). Every other case, including 0 or a negative value, becomes -1.
            if (paymentCacheBean.stageCount > 0 && !paymentCacheBean.takeSpendViewModel.canActivate) {
                paymentCacheBean.stageCount = -2;
            } else {// 全部分期数
                paymentCacheBean.stageCount = -1;
            }
            goToPayTypeFragment(paymentCacheBean);
        }
    }

    /**
     * A failed stage query falls back to all stage counts (-1) and still opens the pay-type page.
     */
    private void handleFailedTakeSpend(PaymentCacheBean paymentCacheBean) {
        paymentCacheBean.stageCount = -1;
        goToPayTypeFragment(paymentCacheBean);
    }

    @Override
    protected void onDestroy() {
        // After super.onDestroy, tear-down clears card data, static pay data, the pay lifecycle
        // callbacks and the cached page bean. It then resets the HTTP flag set in onCreate.
        super.onDestroy();
        PayLogUtil.payLogDevTrace("o_pay_ordinary_destory");
        CardDataStorageUtil.INSTANCE.clearCardData();
        PayUtil.clearAllStaticData();
        PayActivityStack.removePayLifecycleCallback(FoundationContextHolder.getApplication());
        removePageCacheBean();
        // 重置 HTTP 标志
        CtripPayInit.setHTTP(false);
    }

    /**
     * Removes this transaction's cache bean from CtripPageExchangeModel's page cache. It does
     * nothing when the transaction or the bean is null.
     */
    private void removePageCacheBean() {
        CtripPayTransaction ctripPayTransaction = getCtripPayTransaction();
        if (ctripPayTransaction == null) {
            return;
        }

        CacheBean cacheBean = ctripPayTransaction.getCacheBean();
        if (cacheBean != null) {
            CtripPageExchangeModel.removePageCacheBean(cacheBean);
        }
    }

    /**
     * 支付方式列表查询回调处理
     */
    private class PayMainHttpCallback implements PayHttpCallback<PaymentListSearchResponse> {
        /**
         * The bean the request was sent for, so the response handling works on that same bean.
         */
        private final PaymentCacheBean paymentCacheBean;

        PayMainHttpCallback(PaymentCacheBean paymentCacheBean) {
            this.paymentCacheBean = paymentCacheBean;
        }

        @Override
        public void onSucceed(PaymentListSearchResponse responseModel) {
            // Head code 3 shows the no-pay-type page, added on first load and replacing the
            // current page when mIsReload is true. Any other code except 100000 only toasts the
            // head message and leaves the page as it is.
            if (responseModel.head.code.intValue() != 100000) {
                if (responseModel.head.code.intValue() == 3) {
                    PayHandle.goToNoPayTypeFragment(getSupportFragmentManager(), paymentCacheBean, !mIsReload);
                    return;
                }
                CommonUtil.showToast(responseModel.head.message);
                return;
            }
            go2PayTypeFragmentWithTakeSpend(paymentCacheBean);

        }


        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
            // A transport failure only toasts a generic network error; no page is opened or
            // changed.
            CommonUtil.showToast(PayResourcesUtil.INSTANCE.getString(R.string.pay_request_network_error));
        }
    }

}
