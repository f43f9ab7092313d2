/*
 * Routes an order held in a PaymentCacheBean to one of three cashier screens: the rapid
 * controller, the front-cashier half-screen page, or the pay-type fragment, which may first run an
 * installment stage query. The screen is chosen once at creation, and again after
 * reloadOrdinaryPayActivity sends a payment-list search whose PayMainHttpCallback picks the next
 * page. The mIsReload flag, set by a reload, decides whether the pay-type or no-pay-type page is
 * replaced or added. Back-key presses go first to the top fragment. onDestroy clears the static
 * pay state.
 */
package ctrip.android.pay.view.sdk.ordinarypay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ctrip.apm.uiwatch.UIWatchIgnore;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.R;
import ctrip.android.pay.business.bankcard.utils.CardDataStorageUtil;
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment;
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil;
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil;
import ctrip.android.pay.foundation.activity.IOnKeyBackEvent;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.init.PayActivityStack;
import ctrip.android.pay.foundation.server.model.StageInformationModel;
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.viewmodel.PayMainColors;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.android.pay.front.fragment.PayFrontHomeFragment;
import ctrip.android.pay.http.model.PaymentListSearchResponse;
import ctrip.android.pay.http.model.StageInfoQueryServiceResponseType;
import ctrip.android.pay.http.service.PayListSearchHttp;
import ctrip.android.pay.rapid.PayRapidController;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.PayTypeFragmentUtil;
import ctrip.android.pay.view.PayUtil;
import ctrip.android.pay.view.fragment.PayBaseFragment;
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity;
import ctrip.android.pay.view.sdk.base.CtripPayTransaction;
import ctrip.android.pay.view.utils.PayCommonUtilKt;
import ctrip.android.pay.view.utils.PayHalfScreenUtilKt;
import ctrip.android.pay.view.viewmodel.PayInfoModel;
import ctrip.common.view.CtripBaseFragment;
import ctrip.common.view.CtripServiceFragment;
import ctrip.business.sotp.CtripServerManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

import java.util.List;

@UIWatchIgnore
public class CtripOrdinaryPayActivity extends CtripPayBaseActivity {

    /**
     * Set only by reloadOrdinaryPayActivity. It is read when the payment-list response arrives: a
     * true value makes goToPayTypeFragment replace the current page, then reset the flag, and
     * makes a code-3 response replace rather than add the no-pay-type page.
     */
    private boolean mIsReload = false;// 是否为重新加载支付页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The HTTP flag is switched on here and back off in onDestroy, so it stays on for as long
        // as this activity lives.
        CtripPayInit.setHTTP(true);
        CodeBasedThemeHelper.sTheme = 1;

        // init may open a page right away through go2PayPage, so the settings above are already in
        // place when that page is created.
        init(savedInstanceState);

        PayMainColors.INSTANCE.setQunarStyle(false);
    }


    private void init(Bundle savedInstanceState) {
        // Without a transaction or a cache bean there is nothing to show, so control falls through
        // to leavePay(0).
        CtripOrdinaryPayTransaction payTransaction = (CtripOrdinaryPayTransaction) getCtripPayTransaction();
        if (payTransaction != null) {
            PaymentCacheBean paymentCacheBean = (PaymentCacheBean) payTransaction.getCacheBean();
            if (paymentCacheBean != null) {
                // On re-creation, half-screen fragments are removed, and if the fragment manager
                // still holds the restored pay fragment under its tag, the page is kept as is
                // instead of being opened a second time.
                if (savedInstanceState != null) {
                    PayHalfScreenUtilKt.removeHalfScreenAllFragment(getSupportFragmentManager());
                    // getTagName builds a throwaway fragment of the pay class only to read its
                    // tag. An empty tag skips the lookup and reopens the page.
                    String tag = PayHandle.getTagName(PayCommonUtilKt.getPayFragmentClass(paymentCacheBean.isFrontCashier()));
                    if (!StringUtil.isEmpty(tag)) {
                        CtripServiceFragment fragment = (CtripServiceFragment) getSupportFragmentManager().findFragmentByTag(tag);
                        if (fragment != null) {
                            return;
                        }
                    }
                }

                go2PayPage(paymentCacheBean);
                return;
            }
        }

        leavePay(0);
    }

    /**
     * 交给开发者自行处理数据刷新的时机
     */
    public void reloadOrdinaryPayActivity() {
        // Passing an empty token keeps the current pay token, and true makes the refreshed page
        // replace the current one.
        reloadOrdinaryPayActivity(true, "");
    }

    private void go2PayPage(PaymentCacheBean paymentCacheBean) {
        if (paymentCacheBean == null) {
            return;
        }

        // The rapid flag is checked before the front-cashier flag, so an order marked as both goes
        // to PayRapidController.
        if (paymentCacheBean.isRapidCashier) {
            new PayRapidController(this, paymentCacheBean);
            return;
        }

        if (paymentCacheBean.isFrontCashier()) {
            go2FrontPay(paymentCacheBean);
            return;
        }

        // Pay-type orders go through the installment check first, which adjusts stageCount before
        // the fragment opens.
        go2PayTypeFragmentWithTakeSpend(paymentCacheBean);
    }

    private void go2FrontPay(PaymentCacheBean paymentCacheBean) {
        // 1. 构建Bundle数据
        Bundle bundle = new Bundle();
        if (null != paymentCacheBean) {
            // 2.1 构建页面中转Model
            CtripPageExchangeModel exchangeModel = new CtripPageExchangeModel();
            // 2.2 传递业务缓存数据
            exchangeModel.setViewData(paymentCacheBean);

            // 3. 放入页面中转Model
            bundle.putParcelable("CtripBaseExchangeModel", exchangeModel);
        }
        try {
            // 4. 实例化Fragment
            PayBaseHalfScreenFragment nextFragment = (PayBaseHalfScreenFragment) Fragment.instantiate(FoundationContextHolder.context, PayFrontHomeFragment.class.getName());
            nextFragment.setArguments(bundle);
            // An IllegalArgumentException from instantiation is printed and no page is opened.
            PayHalfFragmentUtil.INSTANCE.go2HalfFragment(getSupportFragmentManager(), nextFragment);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 考虑到有的业务需要传递新的支付参数进来
     *
     * @param isCreateNewPayToken true： 刷新后替换当前支付页，false：刷新后跳转支付页
     * @param payToken            支付token,如果业务需要传递新的token，就传递新的token
     */
    public void reloadOrdinaryPayActivity(boolean isCreateNewPayToken, String payToken) {
        CtripOrdinaryPayTransaction payTransaction = (CtripOrdinaryPayTransaction) getCtripPayTransaction();
        if (payTransaction != null) {
            PayOrderCommModel model = null;

            // The new token is written into the order model only when it is non-empty, so the
            // reload request uses it while an empty token leaves the old one in place.
            if (payTransaction.getCacheBean() instanceof PaymentCacheBean) {
                model = ((PaymentCacheBean) payTransaction.getCacheBean()).orderInfoModel.payOrderCommModel;
                if (model != null && !TextUtils.isEmpty(payToken))
                    model.setPayToken(payToken);
            }

            // 业务接口重新刷新支付卡片
            PayLogUtil.logDevOrderTrace("o_pay_reloadPay", model);
            // The entry model is reset and the reload flag set before the request goes out,
            // because the response handler reads mIsReload.
            payTransaction.initPaymentEntryModel();
            mIsReload = isCreateNewPayToken;

            sendUpdatePayInfo(payTransaction);
        }
    }

    private void sendUpdatePayInfo(CtripOrdinaryPayTransaction payTransaction) {
        PaymentCacheBean paymentCacheBean = (PaymentCacheBean) payTransaction.getCacheBean();
        if (paymentCacheBean == null)
            return;

        // The response is handled in PayMainHttpCallback, bound to this cache bean.
        PayListSearchHttp.INSTANCE.sendRequest(paymentCacheBean, this, true, new PayMainHttpCallback(paymentCacheBean));
    }

    private void goToPayTypeFragment(PaymentCacheBean paymentCacheBean) {
        // First load: a fingerprint-support trace is logged, then rapid, front, or pay-type
        // navigation runs through goNext. Reload: the flag is cleared and the pay fragment
        // replaces the current one under its own tag.
        if (!mIsReload) {
            if (FingerPassUtil.INSTANCE.isDeviceSupportFinger(this)) {
                PayLogUtil.logTrace("c_pay_fingerprint_support", PayLogUtil.getTraceExt(paymentCacheBean.orderInfoModel.payOrderCommModel));
            }
            if (paymentCacheBean.isRapidCashier) {
                new PayRapidController(this, paymentCacheBean);
                return;
            }

            if (paymentCacheBean.isFrontCashier()) {
                go2FrontPay(paymentCacheBean);
                return;
            }

            CtripServerManager.goNext(PayCommonUtilKt.getPayFragmentClass(paymentCacheBean.isFrontCashier()), paymentCacheBean, null, null, this);
        } else {
            // The flag is cleared before the page is built, so later responses take the first-load
            // path unless another reload sets it again.
            mIsReload = false;
            // 1. 构建Bundle数据
            Bundle bundle = new Bundle();
            if (null != paymentCacheBean) {
                // 2.1 构建页面中转Model
                CtripPageExchangeModel exchangeModel = new CtripPageExchangeModel();
                // 2.2 传递业务缓存数据
                exchangeModel.setViewData(paymentCacheBean);

                // 3. 放入页面中转Model
                bundle.putParcelable("CtripBaseExchangeModel", exchangeModel);
            }
            try {
                // 4. 实例化Fragment
                CtripBaseFragment payTypeFragment = (CtripBaseFragment) Fragment.instantiate(FoundationContextHolder.context, PayCommonUtilKt.getPayFragmentClass(paymentCacheBean.isFrontCashier()).getName());
                payTypeFragment.setArguments(bundle);
                String tag = payTypeFragment.getTagName();
                // Replacing under the fragment's own tag keeps it findable by the same tag that
                // init and the back handling look up.
                CtripFragmentExchangeController.replaceFragment(getSupportFragmentManager(), payTypeFragment, tag);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // With no intent listeners, the new intent goes straight to the pay fragment. Otherwise it
        // is only stored on the activity.
        if (CommonUtil.isListEmpty(mIntentListeners)) {
            handlePayTypeFragmentOnNewIntent(intent);
        } else {
            setIntent(intent);
        }
    }

    /**
     * 没有 mIntentListeners 时，把新的 intent 交给支付页 fragment 处理
     */
    private void handlePayTypeFragmentOnNewIntent(Intent intent) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("OrdinaryPayFragment");
        if (fragment != null && fragment instanceof PayBaseFragment) {
            // The intent is stored on the activity before the fragment is notified, so the
            // fragment's onNewIntent reads the new intent through the activity.
            setIntent(intent);

            ((PayBaseFragment) fragment).onNewIntent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. Any other key goes straight to the superclass.
        if (4 == keyCode) {
            if (onPayPageBackEvent()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onPayPageBackEvent() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("OrdinaryPayFragment");
        if (fragment == null) {
            fragment = fm.findFragmentByTag("NoPayTypeFragment");
        }
        List<Fragment> list = CtripFragmentExchangeController.getAllFragments(this);
        // The back key is taken over only while a pay or no-pay-type page exists and the top
        // fragment in the list implements IOnKeyBackEvent and is resumed and visible. In every
        // other case false is returned and the superclass handles the key.
        if (fragment != null && list != null && list.size() > 0) {
            Fragment topFragment = list.get(list.size() - 1);
            if (topFragment instanceof IOnKeyBackEvent && topFragment.isResumed() && topFragment.isVisible()) {
                boolean consumed = ((IOnKeyBackEvent) topFragment).consumeKeyBackEvent();
                if (!consumed) {
                    // The superclass onKeyDown is called directly, not this class's override, so
                    // the default back handling runs without looping through onPayPageBackEvent
                    // again. True is returned either way, since the back key has been handled.
                    super.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * For CRN or H5 pay, control is handed to the CRN cashier and the activity
     * finishes, whatever the response code. Code 100000 goes to the installment path, code 3 to
     * the no-pay-type page, and any other code shows the server message. A failure only shows a
     * toast and leaves the page unchanged.
     */
    private class PayMainHttpCallback implements PayHttpCallback<PaymentListSearchResponse> {
        private final PaymentCacheBean paymentCacheBean;

        PayMainHttpCallback(PaymentCacheBean paymentCacheBean) {
            this.paymentCacheBean = paymentCacheBean;
        }

        @Override
        public void onSucceed(PaymentListSearchResponse response) {
            if (paymentCacheBean.isCRNPay || paymentCacheBean.isH5Pay) {
                // The ordinary transaction hands its order to the CRN cashier
                // (CtripOrdinaryPayTransaction2).
                CtripOrdinaryPayTransaction ordinaryPayTransaction = (CtripOrdinaryPayTransaction) getCtripPayTransaction();
                ordinaryPayTransaction.goToCrnPay(CtripOrdinaryPayActivity.this, false);
                finish();
                return;
            }
            if (response.head.code == 100000) {
                go2PayTypeFragmentWithTakeSpend(paymentCacheBean);
            } else if (response.head.code == 3) {
                // Here mIsReload is still as set by the reload, so a reload replaces the current
                // page with the no-pay-type page, while a first load adds it on top.
                PayHandle.goToNoPayTypeFragment(getSupportFragmentManager(), paymentCacheBean, !mIsReload);
            } else {
                CommonUtil.showToast(response.head.message);
            }
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> ctError) {
            CommonUtil.showToast(PayResourcesUtil.INSTANCE.getString(R.string.pay_request_network_error));
        }
    }

    public void go2PayTypeFragmentWithTakeSpend(PaymentCacheBean paymentCacheBean) {
        // Marked before any branch, so every path into goToPayTypeFragment from here carries this
        // flag.
        paymentCacheBean.isFirstQueryInstallment = 1;
        PayInfoModel defaultPayInfo = paymentCacheBean.defaultPayInfo;
        // The stage query is sent only when the default pay type is 512 and take-spend is usable
        // and not switched. Every other case sets stageCount directly and opens the page without a
        // request.
        if (defaultPayInfo != null && defaultPayInfo.selectPayType == 512) {
            // Either condition skips the query, and stageCount drops to -1 before the page opens.
            boolean skip = paymentCacheBean.isTakeSpendSwitch || !paymentCacheBean.takeSpendViewModel.info.isCanUse;
            if (skip) {
                paymentCacheBean.stageCount = -1;
                goToPayTypeFragment(paymentCacheBean);
                return;
            }
            // The take-spend model is given the current stage count before the query, so both hold
            // the same value when the request is built.
            paymentCacheBean.takeSpendViewModel.takeSpendStageCount = paymentCacheBean.stageCount;// 对齐分期数
            PayTypeFragmentUtil.sendQueryQunarStageInfo(true, paymentCacheBean, true, true, null, new PayHttpCallback<StageInfoQueryServiceResponseType>() {
                @Override
                public void onSucceed(StageInfoQueryServiceResponseType response) {
                    if (response.head.code == 100000) {
                        if (response != null && response.loanPaymentStyle != null) {
                            if (paymentCacheBean != null)
                                paymentCacheBean.loanPaymentStyle = response.loanPaymentStyle;
                        }

                        // A negative stage count needs no check against the returned stages and is
                        // passed through unchanged.
                        if (paymentCacheBean.stageCount < 0) {
                            goToPayTypeFragment(paymentCacheBean);
                            return;
                        }

                        // The chosen stage count is kept only if the returned list has an entry
                        // with the same count. For example, stageCount 6 with stages {3, 6, 12}
                        // stays 6, while stages {3, 12}, an empty list, or unavailable stage info
                        // set it to -1.
                        if (paymentCacheBean.stageInfoModel.available) {
                            List<StageInformationModel> stageInformationList = paymentCacheBean.stageInfoModel.stageInformationList;
                            boolean isStageFound = false;
                            boolean isListEmpty = CommonUtil.isListEmpty(stageInformationList);
                            if (!isListEmpty) {
                                for (StageInformationModel info : stageInformationList) {
                                    if (info.stageCount == paymentCacheBean.stageCount) {
                                        isStageFound = true;
                                        break;
                                    }
                                }
                            }
                            if (!isStageFound)
                                paymentCacheBean.stageCount = -1;
                        } else if (!paymentCacheBean.stageInfoModel.available) {
                            paymentCacheBean.stageCount = -1;
                        }
                        goToPayTypeFragment(paymentCacheBean);
                    } else {
                        // A non-100000 code is treated like a network failure: the stage is
                        // cleared and the page still opens.
                        handleFailedTakeSpend(paymentCacheBean);
                    }
                }

                @Override
                public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> ctError) {
                    handleFailedTakeSpend(paymentCacheBean);
                }
            });
        } else {
            // For example, stageCount 3 with canActivate false becomes -2, stageCount 3 with
            // canActivate true becomes -1, and stageCount 0 becomes -1.
            if (paymentCacheBean.stageCount > 0 && !paymentCacheBean.takeSpendViewModel.canActivate) {
                paymentCacheBean.stageCount = -2;
            } else {
                paymentCacheBean.stageCount = -1;
            }
            goToPayTypeFragment(paymentCacheBean);
        }
    }

    private void handleFailedTakeSpend(PaymentCacheBean paymentCacheBean) {
        // Failure does not block payment. It only drops the preselected stage.
        paymentCacheBean.stageCount = -1;
        goToPayTypeFragment(paymentCacheBean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayLogUtil.payLogDevTrace("o_pay_ordinary_destory");

        // Card data, static pay data and the lifecycle callback are cleared here, so a later pay
        // session does not find this order's leftovers.
        CardDataStorageUtil.INSTANCE.clearCardData();
        PayUtil.clearAllStaticData();
        PayActivityStack.removePayLifecycleCallback(FoundationContextHolder.getApplication());

        removePageCacheBean();
        // Undoes the setHTTP(true) from onCreate and resets the app source.
        CtripPayInit.setHTTP(false);
        CtripPayInit.setAppSource(null);//初始化appSource
    }

    private void removePageCacheBean() {
        CtripPayTransaction payTransaction = getCtripPayTransaction();
        if (payTransaction == null) {
            return;
        }

        CacheBean cacheBean = payTransaction.getCacheBean();
        if (cacheBean == null) {
            return;
        }
        // Releases the cache bean held for page exchange, if the transaction and bean still exist.
        CtripPageExchangeModel.removePageCacheBean(cacheBean);
    }

}
