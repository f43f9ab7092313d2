/*
 * Runs a fast-pay checkout as an Android activity. onCreate loads a FastPayCacheBean from
 * PayDataStore and builds seven PayStep objects with IDs 1000 to 1007. It puts them in a map for a
 * FastPayStepsManager, which starts from the business model's operate code. Each step's run starts
 * some work, such as a bind-card list query, an account-info query, a wallet bind-card URL or the
 * pay view, and its postProcess switches on the status code left on the step. When the user leaves
 * for another page, stepsManager.isJumpToOtherPage is set, and onResume or a page callback calls
 * updateSetp to continue from the current step's status. Submission goes from
 * mOnFastPayOperateListener to requestFastPaySubmitService, and the FastPaySubmitHandler answers
 * through DefaultConfig; mCacheBean and errorInfo are shared by every step and callback.
 */
package ctrip.android.pay.fastpay.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ctrip.apm.uiwatch.UIWatchIgnore;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.bus.Bus;
import ctrip.android.pay.business.common.util.DeviceInfos;
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil;
import ctrip.android.pay.business.h5.PayJumpUtil;
import ctrip.android.pay.business.interpolator.IAliPayController;
import ctrip.android.pay.business.server.PayBusinessSOTPClient;
import ctrip.android.pay.business.utils.BaseInfoInitUtil;
import ctrip.android.pay.business.utils.MiniPayErrorUtil;
import ctrip.android.pay.business.utils.PayBussinessCommonUtil;
import ctrip.android.pay.business.viewmodel.BindToPayModel;
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel;
import ctrip.android.pay.fastpay.R;
import ctrip.android.pay.fastpay.dialog.FastPayDialogManager;
import ctrip.android.pay.fastpay.fragment.FastPayChangeCardHalfFragment;
import ctrip.android.pay.fastpay.fragment.FastPayManager;
import ctrip.android.pay.fastpay.function.activityrule.PayRuleDataSaver;
import ctrip.android.pay.fastpay.function.cancelbridge.FastPayCancelBridge;
import ctrip.android.pay.fastpay.function.presenter.FastPayPreSelectPayWayPresenter;
import ctrip.android.pay.fastpay.init.FastPayUriInterceptor;
import ctrip.android.pay.fastpay.iview.IThirdStatus;
import ctrip.android.pay.fastpay.iview.ThirdSignCallback;
import ctrip.android.pay.fastpay.presenter.FastPayThirdStatusPresenter;
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean;
import ctrip.android.pay.fastpay.sdk.parser.FastPayParamParser;
import ctrip.android.pay.fastpay.sender.FastPaySOTPClient;
import ctrip.android.pay.fastpay.sender.FastPaySubmitHandler;
import ctrip.android.pay.fastpay.utils.FastPayCallBackUtils;
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil;
import ctrip.android.pay.fastpay.utils.FastPayUtils;
import ctrip.android.pay.fastpay.utils.FastPayWriteLogError;
import ctrip.android.pay.fastpay.viewmodel.PreSelectViewModel;
import ctrip.android.pay.foundation.activity.IOnKeyBackEvent;
import ctrip.android.pay.foundation.activity.PayBaseActivity;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.data.PayDataStore;
import ctrip.android.pay.foundation.fragment.HandleFragmentUtil;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.listener.LoadingProgressListener;
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient;
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel;
import ctrip.android.pay.foundation.server.service.ApplyWalletBindCardResponse;
import ctrip.android.pay.foundation.server.service.BindPayListSearchResponse;
import ctrip.android.pay.foundation.server.service.GetAccountInfoResponse;
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PackageUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.ThirdPayUtils;
import ctrip.android.pay.foundation.viewmodel.PayMainColors;
import ctrip.android.pay.paybase.utils.hybrid.PayCQIManager;
import ctrip.android.pay.paybase.utils.hybrid.interfaces.IPayWalletOrderDeductionBindCard;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.business.comm.SOTPClient;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity finishes itself in onCreate when the context holder or the cache bean is missing.
 * For that reason most later members dereference mCacheBean and stepsManager without a null check.
 */
@UIWatchIgnore
public class FastPayActivity extends PayBaseActivity {

    /* 查询标志 */
    public static final int QUERY_SIGN_STATUS_BEFORE = 1;
    public static final int QUERY_SIGN_STATUS_AFTER = 2;
    public static final String EXTRA_BIND_TO_PAY_MODEL = "EXTRA_BIND_TO_PAY_MODEL";


    /**
     * Order, account, device and selection state for this payment, taken from the
     * FastPaymentBusinessModel in initVaribles. Every step and callback reads and writes it, and
     * submitFastPayment may replace it with a new instance when bit 1024 of selectPayType is set.
     */
    private FastPayCacheBean mCacheBean;
    /**
     * Created lazily in inputPasswordAndCommitPayStep.run when bindPayResult is 7, and then
     * reused. DefaultConfig.consumeBackToOriginPage checks it to decide whether a back action
     * cancels the payment.
     */
    private FastPayPreSelectPayWayPresenter mPreSelectPayWayPresenter;
    private BindToPayModel bindToPayModel;
    /**
     * The callback attached to mThirdSignPresenter. clickThirdPaySign sets it to the shared
     * commonThirdSignCallBack; otherwise initThirdSignPresenter builds a fallback only while it is
     * still null and the fast pay view is not shown.
     */
    private ThirdSignCallback mThirdSignCallBack;
    /**
     * Built once by initThirdSignPresenter; later calls only reattach mThirdSignCallBack, so a
     * callback installed by clickThirdPaySign replaces the earlier one.
     */
    private FastPayThirdStatusPresenter mThirdSignPresenter;
    /**
     * Built in initPayStepsManager and left null if that method returned early, which is why
     * cancelFastPay and onKeyDown check it before use.
     */
    private FastPayDialogManager mFastPayDialogManager;
    /**
     * Read from PayDataStore under "FAST_PAY_MODEL_KEY". It supplies the operate code that selects
     * the step order and both pay callbacks that every PayStep is built with.
     */
    private FastPaymentBusinessModel mFastPaymentBusinessModel;
    /**
     * Built once by attachThridSignCallBack and returned on every later call, so repeated sign
     * clicks share one callback instance.
     */
    private ThirdSignCallback commonThirdSignCallBack;

    /**
     * Message shown by the error dialogs in the postProcess methods. getBindCardStatus writes it
     * from the server message or the network error, clears it for bindPayResult 7, and replaces it
     * for the unusable-card case of bindPayResult 8.
     */
    private String errorInfo = "";
    /**
     * Records whether the wallet was selected when the wallet bind-card step last ran.
     */
    public boolean isWalletSelect = false;
    /**
     * Counts retries of the wallet bind-card URL request; goWalletAndBindCardStep.run resets it to
     * 0 so each run allows exactly one resend.
     */
    private int walletRetryCount = 0;
    /**
     * Set to true when a bind-card result with a non-empty card record id arrives, from either
     * initBindCardListener or initHybridListener.
     */
    private boolean isWalletBindCardSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no application context in the holder, the activity closes before reading any
        // payment state.
        if (null == FoundationContextHolder.context) {
            PayLogUtil.payLogDevTrace("o_pay_fast_context_null");
            finishCurrentActivity();
            return;
        }

        // A non-null bundle means the system is recreating the activity. Fragments the framework
        // restored are removed, both full-screen and half-screen, so the flow restarts from the
        // steps manager instead of showing stale screens.
        if (null != savedInstanceState) {
            //Activity 重建
            PayLogUtil.payLogDevTrace("o_pay_fast_activity_reload");
            HandleFragmentUtil.removeAllFragment(this);
            PayHalfFragmentUtil.INSTANCE.removeHalfScreenAllFragment(getSupportFragmentManager());
        }

        // initVaribles must run before this check. A missing bean or one that reports itself
        // invalid ends the activity here, so the step setup below always sees a usable bean.
        initVaribles();
        if (null == mCacheBean || mCacheBean.isInvailed()) {
            PayLogUtil.payLogDevTrace("o_pay_fast_activity_parame_null", "cacheBean is null:" + (mCacheBean == null));
            finishCurrentActivity();
            return;
        }
        // initPaySteps must come before initPayStepsManager, because the manager's map reads the
        // step fields by value. In the other order every map entry would be null.
        initPaySteps();
        initPayStepsManager();
        stepsManager.start();
        PayMainColors.INSTANCE.setQunarStyle(true);
    }

    private OrderSubmitPaymentModel getOrderSubmitModel() {
        OrderSubmitPaymentModel orderSubmitModel = new OrderSubmitPaymentModel();
        orderSubmitModel.orderInfoModel = mCacheBean.orderInfoModel.clone();
        orderSubmitModel.orderID = mCacheBean.orderInfoModel.payOrderCommModel.getOrderId();
        orderSubmitModel.businessTypeEnum = mCacheBean.busType;
        return orderSubmitModel;
    }

    /**
     * Fills the merchant id from busType only when it is null or empty, so a merchant id already
     * set on the order is kept. Both bind-card steps call this before they read the merchant id.
     */
    private void initMerchantId() {
        if (StringUtil.emptyOrNull(mCacheBean.orderInfoModel.payOrderCommModel.getMerchantId())) {
            mCacheBean.orderInfoModel.payOrderCommModel.setMerchantId(FastPayUtils.INSTANCE.getMerchantId(mCacheBean.busType));
        }
    }

    /**
     * Leaves mCacheBean null when the store holds no model, and onCreate then finishes. Otherwise
     * it fills device info into the bean and copies the device's native fingerprint support into
     * accountInfoModel, which getAccountInfo and updateSetp later combine with
     * getHasOpenFingerPay.
     */
    private void initVaribles() {
        mFastPaymentBusinessModel = (FastPaymentBusinessModel) PayDataStore.getValue("FAST_PAY_MODEL_KEY");
        if (mFastPaymentBusinessModel != null) {
            mCacheBean = mFastPaymentBusinessModel.getFastPayCacheBean();
        }
        if (mCacheBean != null) {
            BaseInfoInitUtil.initDeviceInfo(mCacheBean);
            mCacheBean.accountInfoModel.setNativeSupportFinger(DeviceInfos.Companion.getInstance().isNativeSupportFinger());
        }
    }

    /**
     * Null until initPayStepsManager runs. Its isJumpToOtherPage flag is the shared signal that
     * the user left for another page and that updateSetp should continue the flow.
     */
    private FastPayStepsManager stepsManager;
    /**
     * Maps each step ID to its PayStep instance and gives the map, with the business operate code,
     * to the steps manager. ID-based calls such as insertSteps(1001) resolve through this map. It
     * then builds the dialog manager and the cancel bridge, both of which need the manager.
     */
    private void initPayStepsManager() {
        if (mFastPaymentBusinessModel == null || mCacheBean == null ) {
            return;
        }
        // Seven entries with IDs 1000 to 1005 and 1007; no step is registered under 1006.
        HashMap<Integer, PayStep> payStepsMap = new HashMap<>();
        payStepsMap.put(1000, getBindCardStatusStep);
        payStepsMap.put(1007, getStageInfoStep);
        payStepsMap.put(1003, getAccountInfoStep);
        payStepsMap.put(1001, goWalletAndBindCardStep);
        payStepsMap.put(1002, inputPasswordAndCommitPayStep);
        payStepsMap.put(1004, checkIsAccountFrozenPayStep);
        payStepsMap.put(1005, goWalletAndSetStep);
        stepsManager = new FastPayStepsManager(mFastPaymentBusinessModel.getOperateCode(), payStepsMap, this);

        mFastPayDialogManager = new FastPayDialogManager(mOnFastPayOperateListener, mCacheBean, stepsManager);
        mFastPayDialogManager.setFragmentManager(getSupportFragmentManager());
        mFastPayDialogManager.setContext(this);

        FastPayCancelBridge bridge = new FastPayCancelBridge();
        bridge.setPromptCallback(new FastPayCancelBridge.PromptCallback() {
            @Override
            public void onOperate(int command) {
                // Commands from the cancel prompt: -2 cancels through the dialog manager, -1 shows
                // the half-screen home again, and 1 jumps straight to the regular-pay callback. 0
                // shows the submitted alert with resultMessage and sends the success callback only
                // after the user confirms it. Any other value is ignored. Both callbacks go
                // through inputPasswordAndCommitPayStep, whose callbacks came from the business
                // model.
                switch (command) {
                    case -2:
                        //需要取消
                        PayLogUtil.logAction("c_pay_s_cancel");
                        mFastPayDialogManager.cancelFastPay(FastPayActivity.this, mCacheBean);
                        break;
                    case -1:
                        //重新发起支付
                        PayLogUtil.logAction("c_pay_s_continue");
                        PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(getSupportFragmentManager());
                        break;
                    case 1:
                        //直接回调
                        PayLogUtil.logAction("c_pay_authpay_callback_direct");
                        FastPayCallBackUtils.INSTANCE.jumpToRegularyPayCallBack(FastPayActivity.this, inputPasswordAndCommitPayStep, mCacheBean);
                        break;
                    case 0:
                        //提示已提交，确认后回调成功
                        PayLogUtil.logAction("c_pay_s_cancel");
                        // The trace model uses the same five order fields (order id, request id,
                        // busType, merchant id, pay token) that getAccountInfo and
                        // updateAccountInfo build.
                        LogTraceViewModel logTraceViewModel = new LogTraceViewModel(
                                mCacheBean.orderInfoModel.payOrderCommModel.getOrderId(),
                                mCacheBean.orderInfoModel.payOrderCommModel.getRequestId(),
                                mCacheBean.busType,
                                mCacheBean.orderInfoModel.payOrderCommModel.getMerchantId(),
                                mCacheBean.orderInfoModel.payOrderCommModel.getPayToken()
                        );

                        FastPayOperateUtil.showSubmittedAlert(FastPayActivity.this, logTraceViewModel, mCacheBean.resultMessage,
                                new CtripDialogHandleEvent() {
                                    @Override
                                    public void callBack() {
                                        FastPayCallBackUtils.INSTANCE.makeSuccessCallBack(FastPayActivity.this, inputPasswordAndCommitPayStep, mCacheBean);
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        });
        mFastPayDialogManager.setBridge(bridge);
    }

    /* 获取绑卡状态（只获取绑卡状态）*/
    private PayStep getBindCardStatusStep;
    /* 获取支付阶段信息（不发网络请求）*/
    private PayStep getStageInfoStep;
    /* 获取密码流程 */
    private PayStep getAccountInfoStep;
    /* 跳转钱包绑卡流程 */
    private PayStep goWalletAndBindCardStep;
    /* 输入密码流程，输入完密码要提交订单，提交成功回调用户*/
    private PayStep inputPasswordAndCommitPayStep;
    /* 检查用户是不是被冻结*/
    private PayStep checkIsAccountFrozenPayStep;
    /* 跳转快捷支付绑卡页面*/
    private PayStep goWalletAndSetStep;

    /**
     * Every step gets the operate code, its own ID, both pay callbacks and this activity. The
     * anonymous steps call each other through fields; for example getBindCardStatusStep's case
     * 2121 reports through inputPasswordAndCommitPayStep. So all fields must be assigned before
     * any step runs, which onCreate's order guarantees.
     */
    private void initPaySteps() {
        if (mFastPaymentBusinessModel == null || mCacheBean == null ) {
            return;
        }

        // Runs the same bind-card query as step 1000, but its postProcess tells apart only status
        // 2103. For example, a non-zero resultCode with bindPayResult 2 yields 2103, a
        // frozen-account dialog and then finish; any other status just finishes the step.
        checkIsAccountFrozenPayStep = new PayStep(mFastPaymentBusinessModel.getOperateCode(),
                1004, mFastPaymentBusinessModel.getIOnPayCallBack(), mFastPaymentBusinessModel.getIPayCallback(), this) {
            @Override
            public void run() {
                // getBindCardStatus sets the status on this step before calling handleResult, and
                // postProcess reads that status.
                getBindCardStatus(mCacheBean, this);
            }

            @Override
            public void postProcess() {
                switch (status) {
                    case 2103:
                        MiniPayErrorUtil.showAccountFrozenDialog(FastPayActivity.this, errorInfo, new CtripDialogHandleEvent() {
                            @Override
                            public void callBack() {
                                finish();
                            }
                        });
                        break;
                    default:
                        finishStep();
                        break;
                }
            }
        };

        //获取绑卡状态
        getBindCardStatusStep = new PayStep(mFastPaymentBusinessModel.getOperateCode(),
                1000, mFastPaymentBusinessModel.getIOnPayCallBack(), mFastPaymentBusinessModel.getIPayCallback(), this) {
            @Override
            public void run() {
                getBindCardStatus(mCacheBean, this);
            }

            @Override
            public void postProcess() {
                // The selected card id and pay category are cleared before branching, so no branch
                // below starts from a card selection made on an earlier pass.
                mCacheBean.preSelectViewModel.sCardInfoId = "";
                mCacheBean.preSelectViewModel.payCategory = 0;
                switch (status) {
                    case 1:
                        // Tests bit 2 of billStatus. For example, billStatus 5 gives 5 & 2 = 0 and
                        // opens the set-password dialog; billStatus 6 gives 2 and opens the
                        // unusable-card dialog.
                        if ((mCacheBean.billStatus & 2) != 2) {
                            //没有设置支付密码
                            MiniPayErrorUtil.showNotSettingPwdDialog(FastPayActivity.this, new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    // The flag and status 2116 are set before leaving. When the
                                    // user returns, updateSetp (from onResume or from the password
                                    // page callback) clears the steps and inserts the
                                    // operate-code-11003 list. updateSetp clears the flag first,
                                    // so whichever of the two calls runs second does nothing.
                                    stepsManager.isJumpToOtherPage = true;
                                    mCacheBean.bindToPayModel = new BindToPayModel();
                                    getBindCardStatusStep.setStatus(2116);
                                    PayJumpUtil.fastPaySetPassword(FastPayActivity.this, s -> updateSetp());
                                }
                            }, new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    finish();
                                }
                            });
                        } else {
                            MiniPayErrorUtil.showCardUnusableDialog(FastPayActivity.this, getString(R.string.pay_bind_card_hint), new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    // Queues the wallet bind-card step 1001 and then the
                                    // account-info step 1003. finishStep comes after the
                                    // insertion, so both are queued by the time this step ends.
                                    ArrayList<Integer> stepsId = new ArrayList<Integer>();
                                    stepsId.add(1001);
                                    stepsId.add(1003);
                                    stepsManager.insertSteps(stepsId);
                                    finishStep();
                                }
                            }, new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    finish();
                                }
                            });
                        }
                        break;
                    //请求失败，可重试
                    case 2106:
                        AlertUtils.showExcute(FastPayActivity.this, "", errorInfo,
                                getString(R.string.pay_retry),
                                getString(R.string.cancel),
                                "MiniPayErrorDialog",
                                false, false,
                                new CtripDialogHandleEvent() {
                                    @Override
                                    public void callBack() {
                                        getBindCardStatus(mCacheBean, getBindCardStatusStep);
                                    }
                                },
                                new CtripDialogHandleEvent() {
                                    @Override
                                    public void callBack() {
                                        if (getBindCardStatusStep.iPayCallback != null) {
                                            FastPayCallBackUtils.INSTANCE.makeNetErrorCallBack(FastPayActivity.this, getBindCardStatusStep, errorInfo, mCacheBean.bindPayResult, mCacheBean.payResultModel);
                                        } else {
                                            finish();
                                        }
                                    }
                                });
                        break;
                    case 2118:
                        // The dialog's confirm button ends in fastPayExceptionOperate, which sends
                        // the cancel callback and then finishes.
                        showFastPayException();
                        break;
                    case 2121:
                        // Status 2121 is set only when bindPayResult is 10. After the dialog, the
                        // error callback goes out through inputPasswordAndCommitPayStep with
                        // bindPayResult as its code.
                        AlertUtils.showErrorInfo(FastPayActivity.this, errorInfo, getString(R.string.confirm_fast_pay),
                                "SERVER_ERROR", new CtripDialogHandleEvent() {
                                    @Override
                                    public void callBack() {
                                        FastPayCallBackUtils.INSTANCE.makeErrorCallBack(FastPayActivity.this, inputPasswordAndCommitPayStep, errorInfo, mCacheBean.bindPayResult, mCacheBean.payResultModel);
                                    }
                                });
                        break;
                    //账户被冻结
                    case 2103:
                        MiniPayErrorUtil.showAccountFrozenDialog(FastPayActivity.this, errorInfo, new CtripDialogHandleEvent() {
                            @Override
                            public void callBack() {
                                finish();
                            }
                        });
                        break;
                    //支持绑卡但是不支持使用
                    case 2104:
                        // Status 2104 comes from bindPayResult 8 when nothing is usable but card
                        // binding is supported. Without the password bit the user is sent to set a
                        // password; otherwise, unless the operate code is 11001, a dialog offers
                        // to queue only the wallet bind-card step 1001.
                        if ((mCacheBean.billStatus & 2) != 2) {
                            MiniPayErrorUtil.showNotSettingPwdDialog(FastPayActivity.this, new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    stepsManager.isJumpToOtherPage = true;
                                    mCacheBean.bindToPayModel = new BindToPayModel();
                                    getBindCardStatusStep.setStatus(2116);
                                    PayJumpUtil.fastPaySetPassword(FastPayActivity.this, s -> updateSetp());
                                }
                            }, new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    finish();
                                }
                            });
                        } else if (FastPayActivity.this.mFastPaymentBusinessModel.getOperateCode() != 11001) {
                            MiniPayErrorUtil.showCardUnusableDialog(FastPayActivity.this, errorInfo, new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    stepsManager.insertSteps(1001);
                                    finishStep();
                                }
                            }, new CtripDialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    finish();
                                }
                            });
                        }
                        break;
                    default:
                        // Status 0 and any other unlisted status end the step normally. For
                        // example, bindPayResult 3 yields status 0 and arrives here.
                        finishStep();
                        break;
                }
            }
        };

        //获取密码流程
        getAccountInfoStep = new PayStep(mFastPaymentBusinessModel.getOperateCode(),
                1003, mFastPaymentBusinessModel.getIOnPayCallBack(), mFastPaymentBusinessModel.getIPayCallback(), this) {
            @Override
            public void run() {
                getAccountInfo(mCacheBean, this);
            }

            @Override
            public void postProcess() {
                switch (status) {
                    //未设置支付密码
                    case 2105:
                        // Under operate code 11002, a missing pay password does not block the
                        // flow; the step simply ends.
                        if (FastPayActivity.this.mFastPaymentBusinessModel.getOperateCode() == 11002) {
                            getAccountInfoStep.finishStep();
                            break;
                        }
                        MiniPayErrorUtil.showNotSettingPwdDialog(FastPayActivity.this, new CtripDialogHandleEvent() {
                            @Override
                            public void callBack() {
                                // Unlike the bind-card branches, this one does not change the
                                // status. It stays 2105, which updateSetp handles the same way as
                                // 2116 on return.
                                stepsManager.isJumpToOtherPage = true;
                                mCacheBean.bindToPayModel = new BindToPayModel();
                                PayJumpUtil.fastPaySetPassword(FastPayActivity.this, s -> updateSetp());
                            }
                        }, new CtripDialogHandleEvent() {
                            @Override
                            public void callBack() {
                                finish();
                            }
                        });
                        break;
                    case 2108:
                        AlertUtils.showExcute(FastPayActivity.this, "",
                                getResources().getString(R.string.pay_commom_error_service_fail),
                                getResources().getString(R.string.pay_retry),
                                getResources().getString(R.string.pay_cancel),
                                "DIALOG_TAG_CHECK_TICKET_FAILED",
                                false, false,
                                new CtripDialogHandleEvent() {
                                    @Override
                                    public void callBack() {
                                        // Queues step 1003 again before finishing this one, so
                                        // retry repeats the account-info query; cancel closes the
                                        // activity.
                                        stepsManager.insertSteps(1003);
                                        finishStep();
                                    }
                                },
                                new CtripDialogHandleEvent() {
                                    @Override
                                    public void callBack() {
                                        finish();
                                    }
                                });
                        break;
                    default:
                        getAccountInfoStep.finishStep();
                        break;
                }
            }
        };


        //进入钱包绑卡页面
        goWalletAndBindCardStep = new PayStep(mFastPaymentBusinessModel.getOperateCode(),
                1001, mFastPaymentBusinessModel.getIOnPayCallBack(), mFastPaymentBusinessModel.getIPayCallback(), this) {
            @Override
            public void run() {
                // Status 2112 is set first so that updateSetp, on return from the wallet page,
                // leaves the flow alone. The step then waits for the bind-card event or the hybrid
                // callback, which completes it through goWalletAndBindCardCancelOperate.
                goWalletAndBindCardStep.setStatus(2112);
                stepsManager.isJumpToOtherPage = true;
                walletRetryCount = 0;
                // The event listener is registered before the URL request is sent, so a bind-card
                // result is not missed even if it arrives quickly.
                initBindCardListener();

                FastPayActivity.this.initMerchantId();

                PayLogUtil.logDevTrace("o_pay_get_fast_wallet_url", PayLogUtil.getTraceExt(mCacheBean.orderInfoModel
                        .payOrderCommModel));
                handleWalletBindCard(new PaySOTPCallback<ApplyWalletBindCardResponse>() {
                    @Override
                    public void onSucceed(ApplyWalletBindCardResponse response) {
                        // On result 0, an empty walletBindUrl is only logged and no page opens; a
                        // non-empty URL opens through the pay config. Nothing opens when the
                        // config is null. A non-zero result logs the error and shows the server
                        // message as a toast.
                        if (response.result == 0) {
                            if (CtripPayInit.INSTANCE.getCtripPayConfig() != null) {
                                if (TextUtils.isEmpty(response.walletBindUrl)) {
                                    PayFoundationSOTPClient.INSTANCE.sendWriteLogRequset(mCacheBean.orderInfoModel.payOrderCommModel.getPayToken(), "pay_quickpay",
                                            FastPayWriteLogError.WALLET_BIND_URL_ERROR.getErrorType(),
                                            FastPayWriteLogError.WALLET_BIND_URL_ERROR.getErrorMessage(), "empty");
                                    PayLogUtil.logDevTrace("o_pay_fast_wallet_url_invalid", PayLogUtil.getTraceExt(mCacheBean.orderInfoModel.payOrderCommModel));
                                } else {
                                    PayLogUtil.logDevTrace("o_pay_get_fast_wallet_url_success", PayLogUtil
                                            .getTraceExt(mCacheBean.orderInfoModel.payOrderCommModel));
                                    CtripPayInit.INSTANCE.getCtripPayConfig().openUri(FastPayActivity.this, response.walletBindUrl);
                                }
                            }
                        } else {
                            PayFoundationSOTPClient.INSTANCE.sendWriteLogRequset(mCacheBean.orderInfoModel.payOrderCommModel.getPayToken(), "pay_quickpay",
                                    FastPayWriteLogError.WALLET_BIND_URL_ERROR.getErrorType(),
                                    FastPayWriteLogError.WALLET_BIND_URL_ERROR.getErrorMessage(), "error");
                            CommonUtil.showToast(response.resultMessage);
                        }
                    }

                    @Override
                    public void onFailed(SOTPClient.SOTPError error) {
                        PayFoundationSOTPClient.INSTANCE.sendWriteLogRequset(mCacheBean.orderInfoModel.payOrderCommModel.getPayToken(), "pay_quickpay",
                                FastPayWriteLogError.WALLET_BIND_URL_ERROR.getErrorType(),
                                FastPayWriteLogError.WALLET_BIND_URL_ERROR.getErrorMessage(), "error");
                        CommonUtil.showToast(error.errorInfo);
                        PayLogUtil.logDevTrace("o_pay_fast_handle_wallet_url_fail", PayLogUtil.getTraceExt(mCacheBean.orderInfoModel.payOrderCommModel));
                    }
                });
                // Records the wallet selection right after the request is sent, without waiting
                // for the response.
                if (mCacheBean != null && mCacheBean.walletData != null) {
                    isWalletSelect = mCacheBean.walletData.isSelectedWallet();
                }
            }

            @Override
            public void postProcess() {
                stepsManager.clearAllFastPaySteps();
                stepsManager.insertSteps(stepsManager.getStepList(11003));
                finishStep();
            }
        };

        //进入快捷支付绑卡页面
        goWalletAndSetStep = new PayStep(mFastPaymentBusinessModel.getOperateCode(),
                1005, mFastPaymentBusinessModel.getIOnPayCallBack(), mFastPaymentBusinessModel.getIPayCallback(), this) {
            @Override
            public void run() {
                //跳转绑卡前需要改变状态
                goWalletAndSetStep.setStatus(2116);

                stepsManager.isJumpToOtherPage = true;

                FastPayActivity.this.initMerchantId();

                // The bind-card page receives the merchant id, the value 1, the payment
                // restrictions, the main order amount, a JSON string built from the cache bean,
                // and a FastPayUriInterceptor.
                String secondaryParameterJson = FastPayParamParser.createFastPayBindCardJson(mCacheBean);
                PayJumpUtil.jumpToFastPayBindCardPage(FastPayActivity.this,
                        mCacheBean.orderInfoModel.payOrderCommModel.getMerchantId(), 1,
                        mCacheBean.payRestrictModel, mCacheBean.orderInfoModel.mainOrderAmount.priceValue,
                        secondaryParameterJson, new FastPayUriInterceptor());
            }

            @Override
            public void postProcess() {
                // Unlike step 1001's postProcess, this one appends the operate-code-11003 list
                // without clearing the queued steps first.
                stepsManager.insertSteps(stepsManager.getStepList(11003));
                if (stepsManager.getCurrentStepInstance() != null) {
                    stepsManager.getCurrentStepInstance().finishStep();
                }
            }
        };

        //输入密码，提交支付流程
        inputPasswordAndCommitPayStep = new PayStep(mFastPaymentBusinessModel.getOperateCode(),
                1002, mFastPaymentBusinessModel.getIOnPayCallBack(), mFastPaymentBusinessModel.getIPayCallback(), this) {
            @Override
            public void run() {
                // bindPayResult 7 either comes from the server or is set by getBindCardStatus for
                // bindPayResult 8 when a bound card or a third-party way is usable. It sends the
                // flow to the pre-select presenter instead of the plain pay view.
                if (mCacheBean.bindPayResult == 7) {
                    if (mPreSelectPayWayPresenter == null) {
                        mPreSelectPayWayPresenter = new FastPayPreSelectPayWayPresenter(FastPayActivity.this, mCacheBean,
                                mOnFastPayOperateListener);
                    }
                    mPreSelectPayWayPresenter.handleFastPayPreSelectPayWay();
                    return;
                }
                showFastPayView();
            }

            @Override
            public void postProcess() {
                // Status 2115 is set by reloadFastPay and rebuilds the flow from the
                // operate-code-11003 list. 2111 shows the password-lock dialog and finishes after
                // it. Every other status closes the activity at once.
                switch (status) {
                    case 2115:
                        stepsManager.insertSteps(stepsManager.getStepList(11003));
                        if (stepsManager.getCurrentStepInstance() != null) {
                            stepsManager.getCurrentStepInstance().finishStep();
                        }
                        break;
                    case 2111:

                        MiniPayErrorUtil.showPasswordLockDialog(FastPayActivity.this, errorInfo, new CtripDialogHandleEvent() {
                            @Override
                            public void callBack() {
                                finish();
                            }
                        });
                        break;
                    default:
                        finish();
                        break;
                }
            }
        };

        // A pass-through step: run sends no request and hands back a null result at once, and
        // postProcess ends whichever step is current.
        getStageInfoStep = new PayStep(mFastPaymentBusinessModel.getOperateCode(),
                1007, mFastPaymentBusinessModel.getIOnPayCallBack(), mFastPaymentBusinessModel.getIPayCallback(), this) {
            @Override
            public void run() {
                handleResult(null);
            }

            @Override
            public void postProcess() {
                if (stepsManager.getCurrentStepInstance() != null) {
                    stepsManager.getCurrentStepInstance().finishStep();
                }
            }
        };
    }

    /**
     * Wraps mainCallback with one automatic retry, reusing the same loading listener. For example,
     * with walletRetryCount 0, a first failure raises the count to 1 and resends with this same
     * wrapper; a second failure sees 1 >= 1 and reaches mainCallback.onFailed. A success on either
     * attempt is passed straight through.
     */
    private void handleWalletBindCard(final PaySOTPCallback<ApplyWalletBindCardResponse> mainCallback) {
        final LoadingProgressListener listener = FastPayUtils.INSTANCE.getLoadingProgressListener(mCacheBean, getSupportFragmentManager(), true);
        FastPaySOTPClient.handleWalletBindCard(new PaySOTPCallback<ApplyWalletBindCardResponse>() {
            @Override
            public void onSucceed(ApplyWalletBindCardResponse response) {
                mainCallback.onSucceed(response);
            }

            @Override
            public void onFailed(SOTPClient.SOTPError error) {
                if (walletRetryCount >= 1) {
                    mainCallback.onFailed(error);
                } else {
                    walletRetryCount++;
                    FastPaySOTPClient.handleWalletBindCard(this, mCacheBean, listener);
                }
            }
        }, mCacheBean, listener);
    }

    /**
     * A one-button dialog whose confirm sends the cancel callback and finishes, through
     * fastPayExceptionOperate.
     */
    private void showFastPayException() {
        AlertUtils.showSingleButtonExcute(FastPayActivity.this,
                getString(R.string.pay_fast_pay_server_error),
                getString(R.string.pay_determine),
                new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        mOnFastPayOperateListener.fastPayExceptionOperate();
                    }
                });
    }

    private void showFastPayView() {
        FastPayManager.INSTANCE.goFastPay(FastPayActivity.this, mCacheBean);
    }

    /*
     * 获取"支付密码设置和验证流程"的步骤回调
     */
    private void getAccountInfo(final FastPayCacheBean cacheBean, final PayStep payStep) {
        // On result 0, finger pay is planned only when the device supports it and the account has
        // it open. The status then records whether a pay password is set: 2107 if so, 2105 if not.
        // A non-zero result goes through onFailed(null), so it ends as 2108 just like a network
        // failure.
        PaySOTPCallback<GetAccountInfoResponse> getAccountInfoCallback = new PaySOTPCallback<GetAccountInfoResponse>() {
            @Override
            public void onSucceed(GetAccountInfoResponse response) {
                if (response.result == 0) {
                    mCacheBean.willUseFingerPay = mCacheBean.accountInfoModel.isNativeSupportFinger()
                            && mCacheBean.accountInfoModel.getHasOpenFingerPay();
                    if (mCacheBean.accountInfoModel.getHasSetTicketPassword()) {
                        payStep.setStatus(2107);
                    } else {
                        payStep.setStatus(2105);
                    }
                    payStep.handleResult(null);
                } else {
                    this.onFailed(null);
                }
            }

            @Override
            public void onFailed(SOTPClient.SOTPError error) {
                payStep.setStatus(2108);
                payStep.handleResult(null);
            }
        };
        LogTraceViewModel logTraceViewModel = new LogTraceViewModel(
                cacheBean.orderInfoModel.payOrderCommModel.getOrderId(),
                cacheBean.orderInfoModel.payOrderCommModel.getRequestId(),
                cacheBean.busType,
                cacheBean.orderInfoModel.payOrderCommModel.getMerchantId(),
                cacheBean.orderInfoModel.payOrderCommModel.getPayToken());
        // Passes true in the same position where updateAccountInfo passes false.
        PayBusinessSOTPClient.INSTANCE.sendGetAccountInfoForFastPay(
                logTraceViewModel,
                cacheBean.orderInfoModel.payOrderCommModel.getPayToken(),
                cacheBean.ctripPaymentDeviceInfosModel,
                cacheBean.accountInfoModel, true, getAccountInfoCallback,
                getSupportFragmentManager());
    }

    private void requestFastPaySubmitService() {
        // The no-argument form always submits with the display discount.
        requestFastPaySubmitService(true);
    }

    private void requestFastPaySubmitService(boolean isUseDisplayDiscount) {

        // Each submit builds a new submit model from a clone of the current order info, so a retry
        // picks up any changes made to the bean since the last attempt.
        mCacheBean.orderSubmitPaymentModel = getOrderSubmitModel();

        // Third-party withhold submissions pass false and send an empty discount model; all other
        // submissions send the displayed discount.
        if (!isUseDisplayDiscount) {
            mCacheBean.requestDiscountModel = new PDiscountInformationModel();
        } else {
            mCacheBean.requestDiscountModel = mCacheBean.displayDiscountModel;
        }

        LoadingProgressListener loadingProgressListener = FastPayUtils.INSTANCE.getLoadingProgressListener(mCacheBean, getSupportFragmentManager(), false);
        // The fragment manager is passed only when no loading listener is available, so exactly
        // one of the two arguments is non-null.
        FragmentManager manager = loadingProgressListener == null ? getSupportFragmentManager() : null;

        FastPaySubmitHandler fastPaySubmitHandler = new FastPaySubmitHandler(new DefaultConfig());

        fastPaySubmitHandler.setFastPaymentListener(new FastPaySubmitHandler.FastPaySubmitCallback() {

            @Override
            public void processSetPwd() {
                // The handler asks for a pay password; the currently selected pay type is cached
                // inside goToSetPayPassword.
                goToSetPayPassword(mCacheBean.selectedPayInfo.selectPayType);
            }

            @Override
            public void reloadFastPay() {
                // Status 2115 makes inputPasswordAndCommitPayStep's postProcess queue the
                // operate-code-11003 list again.
                inputPasswordAndCommitPayStep.setStatus(2115);
                inputPasswordAndCommitPayStep.handleResult(null);
            }

            @Override
            public void handleWeChatCallback(int result) {
                // The flag is cleared before the sign check, so a later onResume does not run
                // updateSetp's 2117 branch a second time. Any non-zero result shows the upgrade
                // dialog and then the half-screen home.
                if (result == 0) { // syn success
                    if (stepsManager.isJumpToOtherPage) {
                        stepsManager.isJumpToOtherPage = false;
                        initThirdSignPresenter();
                        mThirdSignPresenter.checkThirdSignStatusAfter("WechatQuick");
                    }
                } else {
                    AlertUtils.showErrorInfo(FastPayActivity.this,
                                             "需更新微信至最新版本",
                                             "好的",
                                             "PAY_EXCEPTION_CODE_WECHAR_UPGRADE", new CtripDialogHandleEvent() {
                        @Override
                        public void callBack() {
                            // 显示半屏首页
                            PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(getSupportFragmentManager());
                        }
                    });
                    }
            }

            @Override
            public void processThirdJump(String payWayCode) {
                // The status marks which app the user left for, 2117 for "WechatQuick" and 2119
                // for "AlipayQuick", so updateSetp knows which sign check to run on return. The
                // jump flag is set for every pay-way code, including codes that match neither.
                if ("WechatQuick".equalsIgnoreCase(payWayCode)) {
                    stepsManager.getCurrentStepInstance().setStatus(2117);
                } else if ("AlipayQuick".equalsIgnoreCase(payWayCode)) {
                    stepsManager.getCurrentStepInstance().setStatus(2119);
                    // Only when fastPayResult is 67 is a controller stored in GlobalDataController
                    // under IAliPayController's class name. Its local result clears the jump flag
                    // in every case and sends the success callback only for result 0, which makes
                    // the later onResume skip updateSetp.
                    if (mCacheBean.fastPayResult == 67) {
                        IAliPayController controller = new IAliPayController() {
                            @Override
                            public void alipayLocalResult(int result) {
                                stepsManager.isJumpToOtherPage = false;
                                if (result == 0) { // syn success
                                    makeSuccessCallback();
                                }
                            }

                            @Override
                            public HashMap<String, String> getLogTraceMap() {
                                // Each value has "" appended so that numeric or null ids still go
                                // into the map as strings.
                                HashMap<String, String> resultMap = new HashMap<>();
                                resultMap.put("requestId", mCacheBean.orderInfoModel.payOrderCommModel.getRequestId() + "");
                                resultMap.put("orderId", mCacheBean.orderInfoModel.payOrderCommModel.getOrderId() + "");
                                resultMap.put("merchantId", mCacheBean.orderInfoModel.payOrderCommModel.getMerchantId());
                                return resultMap;
                            }
                        };
                        GlobalDataController.putPayController(controller, IAliPayController.class.getName());
                    }
                }
                stepsManager.isJumpToOtherPage = true;
            }
        });

        // The submit response is handled by fastPaySubmitHandler, which reports back through the
        // callbacks above and through DefaultConfig.
        FastPaySOTPClient.INSTANCE.sendFastPaySubmit(manager, mCacheBean, null,
                                                     getString(R.string.pay_loading_default_text),
                                                     fastPaySubmitHandler.getSOTPCallBack(),
                                                     loadingProgressListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume passes through updateSetp, which acts only when a step is current and the
        // jump flag is set.
        updateSetp();

    }

    private void updateSetp() {
        // The flag is cleared before the switch, so of two calls for the same return (onResume and
        // a page callback), only the first acts. 2112 does nothing because the bind-card listeners
        // complete that step. 2114 refreshes account info only when finger pay is possible. Any
        // unlisted status closes the activity.
        if (stepsManager.getCurrentStepInstance() != null && stepsManager.isJumpToOtherPage) { //从另一个page回到了该page
            stepsManager.isJumpToOtherPage = false;
            int status = stepsManager.getCurrentStepInstance().status;
            switch (status) {
                case 2116: //已去设置支付密码
                case 2105: //去设置支付密码
                    // A return from setting the password restarts the flow: the remaining steps
                    // are dropped and the operate-code-11003 list is queued before the current
                    // step ends.
                    stepsManager.clearAllFastPaySteps();
                    stepsManager.insertSteps(stepsManager.getStepList(11003));
                    stepsManager.getCurrentStepInstance().finishStep();
                    break;
                case 2112: // 去钱包绑卡
                    break;
                case 2119: // 去支付宝页面
                    initThirdSignPresenter();
                    mThirdSignPresenter.checkThirdSignStatusAfter("AlipayQuick");
                    break;
                case 2117:
                    preWaitWeChatStatus();
                    break;
                case 2114:
                    if (mCacheBean != null && mCacheBean.accountInfoModel.isNativeSupportFinger()
                            && mCacheBean.accountInfoModel.getHasOpenFingerPay()) {
                        updateAccountInfo();
                    } else {
                        PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(getSupportFragmentManager());
                    }
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    /**
     * Refreshes account info after a return from another page. Finger pay stays planned only if
     * the request returns 0 and the device and account both allow it; a failure forces it off.
     * Either outcome shows the half-screen home.
     */
    private void updateAccountInfo() {
        PaySOTPCallback<GetAccountInfoResponse> getAccountInfoCallback = new PaySOTPCallback<GetAccountInfoResponse>() {
            @Override
            public void onSucceed(GetAccountInfoResponse response) {
                mCacheBean.willUseFingerPay = response.result == 0 && mCacheBean.accountInfoModel.isNativeSupportFinger()
                        && mCacheBean.accountInfoModel.getHasOpenFingerPay();
                PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(getSupportFragmentManager());
            }

            @Override
            public void onFailed(SOTPClient.SOTPError error) {
                mCacheBean.willUseFingerPay = false;
                PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(getSupportFragmentManager());
            }
        };
        LogTraceViewModel logTraceViewModel = new LogTraceViewModel(
                mCacheBean.orderInfoModel.payOrderCommModel.getOrderId(),
                mCacheBean.orderInfoModel.payOrderCommModel.getRequestId(),
                mCacheBean.busType,
                mCacheBean.orderInfoModel.payOrderCommModel.getMerchantId(),
                mCacheBean.orderInfoModel.payOrderCommModel.getPayToken());
        PayBusinessSOTPClient.INSTANCE.sendGetAccountInfoForFastPay(
                logTraceViewModel,
                mCacheBean.orderInfoModel.payOrderCommModel.getPayToken(),
                mCacheBean.ctripPaymentDeviceInfosModel,
                mCacheBean.accountInfoModel, false, getAccountInfoCallback,
                getSupportFragmentManager());
    }

    /**
     * Waits 500 ms on the UI thread before checking the "WechatQuick" sign state. If the activity
     * is not resumed by then, the jump flag is set again and the status is still 2117. The next
     * onResume then reaches this method once more instead of losing the check.
     */
    private void preWaitWeChatStatus() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {//如果跳转微信,检测签约状态
                if (getMResumed()) {
                    initThirdSignPresenter();
                    mThirdSignPresenter.checkThirdSignStatusAfter("WechatQuick");
                } else { //跳入其它页面
                    stepsManager.isJumpToOtherPage = true;
                    PayLogUtil.payLogDevTrace("o_pay_fast_wechat_directly_jump_back");
                }
            }
        }, 500L);
    }

    /**
     * 获取绑卡状态 (被两个流程调用，如果在流程中增加新的业务，修改PostProcess也会影响新业务)
     */
    private void getBindCardStatus(final FastPayCacheBean cacheBean, final PayStep payStep) {
        // The four availability flags are reset before the query, so values from an earlier call
        // cannot survive a failed or redirected response. The preselection model is also replaced,
        // except under operate code 11003, where the existing selection is kept.
        cacheBean.cardBinded = false;
        cacheBean.weChatCanUse = false;
        cacheBean.aliPayCanUse = false;
        cacheBean.takeSpendCanUse = false;
        if (mFastPaymentBusinessModel.getOperateCode() != 11003) {
            mCacheBean.preSelectViewModel = new PreSelectViewModel();
        }
        FastPaySOTPClient.INSTANCE.sendGetBindPayListSearch(getSupportFragmentManager(),
                                                            cacheBean,
                                                            getString(R.string.pay_loading_default_text),
                                                            new PaySOTPCallback<BindPayListSearchResponse>() {
                                                                @Override
                                                                public void onSucceed(BindPayListSearchResponse response) {


                                                                    // resultCode 11 hands the flow to the page opened by
                                                                    // openUriForRN with extendParam, and returns without
                                                                    // setting a status or calling handleResult. With a
                                                                    // config and a non-empty extendParam, the page is
                                                                    // opened, a failure to open is logged, and the
                                                                    // activity finishes. Otherwise the failure is only
                                                                    // logged and the activity stays open.
                                                                    if (response.resultCode == 11) {
                                                                        //RN标准版去优化提示
                                                                        if (CtripPayInit.INSTANCE.getCtripPayConfig() != null
                                                                                && !TextUtils.isEmpty(response.extendParam)) { //跳转到RN标准版优化提示
                                                                            PayLogUtil.payLogDevTrace("o_pay_fastpay_open_qrn");
                                                                            boolean isOpenSuccess = CtripPayInit.INSTANCE.getCtripPayConfig()
                                                                                    .openUriForRN(FastPayActivity.this,
                                                                                                  response.extendParam, "fastpay");
                                                                            if (CtripPayInit.INSTANCE.isCtripAPP()
                                                                                    && mFastPaymentBusinessModel != null && mFastPaymentBusinessModel
                                                                                    .getGo2CrnFastPay() != null) {
                                                                                mFastPaymentBusinessModel.getGo2CrnFastPay().invoke();
                                                                            }
                                                                            if (!isOpenSuccess && cacheBean != null) {
                                                                                PayFoundationSOTPClient.INSTANCE.sendWriteLogRequset(cacheBean.orderInfoModel.payOrderCommModel.getPayToken(), "pay_quickpay",
                                                                                        FastPayWriteLogError.SCHEME_OPEN_ERROR.getErrorType(),
                                                                                        FastPayWriteLogError.SCHEME_OPEN_ERROR.getErrorMessage(), response.extendParam);
                                                                            }
                                                                            finish();
                                                                        }else{
                                                                            PayFoundationSOTPClient.INSTANCE.sendWriteLogRequset(mCacheBean.orderInfoModel.payOrderCommModel.getPayToken(), "pay_quickpay",
                                                                                    FastPayWriteLogError.JUMP_RN_ERROR.getErrorType(),
                                                                                    FastPayWriteLogError.JUMP_RN_ERROR.getErrorMessage(), "");
                                                                            PayLogUtil.payLogDevTrace("o_pay_fastpay_open_qrn_pay_failed");
                                                                        }

                                                                        return;
                                                                    }

                                                                    // Copied for every resultCode except 11, before the
                                                                    // success and failure branches split.
                                                                    mCacheBean.supportToPrePay = response.supportToPrePay;
                                                                    // resultCode 0 always yields status 0 and a JSON
                                                                    // result such as
                                                                    // {"operatecode":<code>,"resultcode":0}; cardBinded
                                                                    // becomes true only when bindCardList is non-empty.
                                                                    // The finally block calls handleResult even if
                                                                    // building the JSON throws, and then passes a fixed
                                                                    // error JSON instead.
                                                                    if (response.resultCode == 0) {

                                                                        JSONObject objSu = new JSONObject();
                                                                        cacheBean.onlyUseThirdPay = false;
                                                                        String result = null;
                                                                        try {
                                                                            objSu.put("operatecode", payStep.operateCode);
                                                                            if (cacheBean.bankCardInfo.bindCardList.size() > 0) {
                                                                                cacheBean.cardBinded = true;
                                                                            }
                                                                            payStep.setStatus(0);
                                                                            objSu.put("resultcode", 0);
                                                                            result = objSu.toString();
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                            result = "{\"errormessage\": \"JSONException\"}";
                                                                        } finally {
                                                                            payStep.handleResult(result);
                                                                        }

                                                                    } else {

                                                                        // Any other resultCode branches on bindPayResult,
                                                                        // not on resultCode. 2 gives status 2103 with a null
                                                                        // result. 3 and 4 give 0. 5 gives 0 if a third-party
                                                                        // way is usable, else 2118. 6 gives 2118, 7 clears
                                                                        // errorInfo and gives 0, and 10 gives 2121. Anything
                                                                        // else gives 2106 and a log entry; for example,
                                                                        // resultCode 3 with bindPayResult 9 is logged with
                                                                        // "-3" appended to the error type.
                                                                        errorInfo = response.resultMessage;
                                                                        JSONObject objFa = new JSONObject();
                                                                        String result = null;

                                                                        try {
                                                                            objFa.put("operatecode", payStep.operateCode);
                                                                            switch (mCacheBean.bindPayResult) {
                                                                                case 2:
                                                                                    payStep.setStatus(2103);
                                                                                    break;
                                                                                case 3:
                                                                                    payStep.setStatus(0);
                                                                                    objFa.put("resultcode", 0);
                                                                                    result = objFa.toString();
                                                                                    break;
                                                                                case 4:
                                                                                    payStep.setStatus(0);
                                                                                    objFa.put("resultcode", 0);
                                                                                    result = objFa.toString();
                                                                                    break;
                                                                                case 5:
                                                                                    if (FastPayOperateUtil.isThirdPayWayCanUse(mCacheBean)) {
                                                                                        payStep.setStatus(0);
                                                                                    } else {
                                                                                        payStep.setStatus(2118);
                                                                                    }
                                                                                    objFa.put("resultcode", 0);
                                                                                    result = objFa.toString();
                                                                                    break;
                                                                                case 6:
                                                                                    payStep.setStatus(2118);
                                                                                    objFa.put("resultcode", 0);
                                                                                    result = objFa.toString();
                                                                                    break;
                                                                                case 7:
                                                                                    //清空错误信息
                                                                                    errorInfo = "";
                                                                                    payStep.setStatus(0);
                                                                                    objFa.put("resultcode", 0);
                                                                                    result = objFa.toString();
                                                                                    break;
                                                                                case 8:
                                                                                    // Nothing usable means no bound card and no usable
                                                                                    // third-party way. Then, if card binding is
                                                                                    // supported, the status becomes 2104 with a
                                                                                    // bind-card message, and otherwise 2118; both report
                                                                                    // resultcode 1.
                                                                                    if (!mCacheBean.cardBinded
                                                                                            && !FastPayOperateUtil
                                                                                                    .isThirdPayWayCanUse(mCacheBean)) {
                                                                                        if (FastPayOperateUtil
                                                                                                .isSupportBindBankCard(mCacheBean)) {
                                                                                            errorInfo = getString(R.string.pay_fast_pay_card_bind_but_unavailable);
                                                                                            payStep.setStatus(2104);
                                                                                            objFa.put("resultcode", 1);
                                                                                        } else {
                                                                                            payStep.setStatus(2118);
                                                                                            objFa.put("resultcode", 1);
                                                                                        }
                                                                                    } else {
                                                                                        //转入预选支付方式流程
                                                                                        mCacheBean.bindPayResult = 7;
                                                                                        // Switching bindPayResult to 7 sends
                                                                                        // inputPasswordAndCommitPayStep.run to the
                                                                                        // pre-select presenter, starting from default pay
                                                                                        // type 0.
                                                                                        mCacheBean.preSelectViewModel.defaultPayType = 0;
                                                                                        payStep.setStatus(0);
                                                                                        objFa.put("resultcode", 0);
                                                                                    }
                                                                                    result = objFa.toString();
                                                                                    break;
                                                                                case 10:
                                                                                    payStep.setStatus(2121);
                                                                                    objFa.put("resultcode", 1);
                                                                                    result = objFa.toString();
                                                                                    break;
                                                                                default:
                                                                                    payStep.setStatus(2106);
                                                                                    PayFoundationSOTPClient.INSTANCE.sendWriteLogRequset(mCacheBean.orderInfoModel.payOrderCommModel.getPayToken(), "pay_quickpay",
                                                                                            FastPayWriteLogError.PAY_2001_ERROR.getErrorType() + "-" + response.resultCode,
                                                                                            FastPayWriteLogError.PAY_2001_ERROR.getErrorMessage() + "=" + response.resultCode, "");
                                                                                    break;
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                            result = "{\"errormessage\": \"JSONException\"}";
                                                                        } finally {
                                                                            payStep.handleResult(result);
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailed(SOTPClient.SOTPError error) {
                                                                    // A null error falls back to the network-unavailable
                                                                    // string. Status 2106 leads to the retry dialog in
                                                                    // step 1000's postProcess.
                                                                    errorInfo = error != null ? error.errorInfo : PayResourcesUtil.INSTANCE.getString(R.string
                                                                            .pay_fast_network_not_available);
                                                                    payStep.setStatus(2106);
                                                                    payStep.handleResult(null);
                                                                }
                                                            });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent arriving without loaded payment state closes the activity.
        if (mCacheBean == null) {
            PayLogUtil.payLogDevTrace("o_pay_fastpay_newintent_bean_null");
            finish();
        }
    }
    //--start OperateListener--

    public FastPayOperateUtil.OnFastPayOperateListener mOnFastPayOperateListener = new FastPayOperateUtil.OnFastPayOperateListener() {
        @Override
        public void submitFastPayment(FastPayCacheBean cacheBean) {
            // Password setup comes first when no pay password exists and the selected type needs
            // one, or when the wallet is selected. Otherwise, a pay type with bit 1024 set (for
            // example 1025 & 1024 = 1024) swaps mCacheBean for the data built by
            // createSubmitTakeSpendData. The third-party authorize state is then updated and the
            // order is submitted with the display discount.
            if (!mCacheBean.accountInfoModel.getHasSetTicketPassword() && (!FastPayUtils.INSTANCE.isPayTypeNotNeedVerifyPassword(mCacheBean.selectedPayInfo.selectPayType) || FastPayUtils.INSTANCE.isWalletSelected(cacheBean))) {
                goToSetPayPassword(mCacheBean.selectedPayInfo.selectPayType);
            } else {
                if ((mCacheBean.selectedPayInfo.selectPayType & 1024) == 1024) {
                    mCacheBean = FastPayUtils.INSTANCE.createSubmitTakeSpendData(mCacheBean);
                }
                cacheBean.updateThirdAuthorizeState(8, FastPayOperateUtil.selectPayWayIsThird(mCacheBean));
                requestFastPaySubmitService();
            }
        }

        @Override
        public void cancelFastPayOperate(FastPayCacheBean cacheBean) {
            // Sends the cancel callback through inputPasswordAndCommitPayStep, which carries the
            // business model's callbacks.
            FastPayCallBackUtils.INSTANCE.makeCancelCallBack(FastPayActivity.this, inputPasswordAndCommitPayStep, cacheBean);
        }

        @Override
        public void fastPayBindCardOperate(final FastPayCacheBean cacheBean) {
            // Binding a card also needs a pay password first. With one, step 1001 is queued and
            // the current step ends so the wallet bind-card step can run.
            if (!mCacheBean.accountInfoModel.getHasSetTicketPassword()) {
                goToSetPayPassword(mCacheBean.selectedPayInfo.selectPayType);
            } else {
                ArrayList<Integer> stepsId = new ArrayList<Integer>();
                stepsId.add(1001);
                stepsManager.insertSteps(stepsId);
                if (stepsManager.getCurrentStepInstance() != null) {
                    stepsManager.getCurrentStepInstance().finishStep();
                }
            }
        }

        @Override
        public void fastPayOpenThirdPayWithHold(FastPayCacheBean cacheBean, String payMethod) {
            // Accepts the pay method only when the matching app is installed. The selected pay
            // type is then forced to 256 for "WechatQuick" or 128 for "AlipayQuick", and the
            // submit goes out without the display discount. Any other case shows a retry message
            // and then the half-screen home.
            if ((ThirdPayUtils.INSTANCE.isWXpayInstalled() && "WechatQuick".equalsIgnoreCase(payMethod)) ||
                    PackageUtils.isAlipayLocalInstalled() && ("AlipayQuick".equalsIgnoreCase(payMethod))) {

                cacheBean.updateThirdAuthorizeState(8, true);
                if (payMethod.equalsIgnoreCase("WechatQuick")) {
                    cacheBean.selectedPayInfo.selectPayType = 256;
                } else if (payMethod.equalsIgnoreCase("AlipayQuick")) {
                    cacheBean.selectedPayInfo.selectPayType = 128;
                }
                requestFastPaySubmitService(false);

            } else { //第三方渠道不可用时给出提示
                AlertUtils.showErrorInfo(FastPayActivity.this,
                                         "网络不给力，请重试！",
                                         "知道了",
                                         "TAG_FINGER_OPEN_FAIL_DIALOG", new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        // 显示半屏首页
                        PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(getSupportFragmentManager());
                    }
                });
            }
        }

        @Override
        public void fastPayExceptionOperate() {
            // The cancel callback goes out before the activity finishes.
            cancelFastPayOperate(mCacheBean);
            finish();
        }

        @Override
        public void handlePreSelectPayWayException() {
            // With a bound card or a usable third-party way, the user sees errorInfo, or a
            // change-pay-way message when it is empty, and then the pay view. Otherwise, if card
            // binding is supported, a dialog queues steps 1001 and 1003; unlike step 1000, it does
            // not end the current step. Otherwise the exception dialog is shown.
            if (mCacheBean.cardBinded || FastPayOperateUtil.isThirdPayWayCanUse(mCacheBean)) {//有可用支付方式时提示预选失败文案
                AlertUtils.showErrorInfo(FastPayActivity.this,
                                         StringUtil.isEmpty(errorInfo) ? FastPayActivity.this.getString(R.string.pay_change_pay_way_please) : errorInfo,
                                         FastPayActivity.this.getString(R.string.pay_submit_fail_ok),
                                         "MiniPayErrorDialog", new CtripDialogHandleEvent() {
                            @Override
                            public void callBack() {
                                showFastPayView();
                            }
                        });
            } else if (FastPayOperateUtil.isSupportBindBankCard(mCacheBean)) {
                MiniPayErrorUtil.showCardUnusableDialog(FastPayActivity.this, getString(R.string.pay_bind_card_hint), new
                        CtripDialogHandleEvent() {
                            @Override
                            public void callBack() {
                                ArrayList<Integer> stepsId = new ArrayList<Integer>();
                                stepsId.add(1001);
                                stepsId.add(1003);
                                stepsManager.insertSteps(stepsId);
                            }
                        }, new CtripDialogHandleEvent() {
                            @Override
                            public void callBack() {
                                finish();
                            }
                        });
            } else {
                showFastPayException();
            }
        }
    };

    //--end OperateListener--

    private class requestFastPaySubmitCallback implements CtripDialogHandleEvent {
        @Override
        public void callBack() {
            mCacheBean.selectedPayInfo.wrapSelectedCardModel.setCardStatus(2);
            requestFastPaySubmitService(true);
        }
    }

    /**
     * The shared callback installed by clickThirdPaySign. A confirmed signature submits the
     * payment, a sign failure goes back to the half-screen home, and goToSelectPayWayPage opens
     * the change-card half fragment with the value 1.
     */
    private ThirdSignCallback attachThridSignCallBack() {
        if (commonThirdSignCallBack == null) {
            commonThirdSignCallBack = new ThirdSignCallback() {
                @Override
                public void paymentSigned(String payTypeCode, Boolean isSign) {
                    // isSign is a boxed Boolean, so it is checked for null first; null or false
                    // submits nothing.
                    if (isSign != null && isSign) {
                        submitFastPay();
                    }
                }

                @Override
                public void paymentSignFailed(String errorInfo) {
                    PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(getSupportFragmentManager());
                }

                @Override
                public void jumpToRegularPay() {
                    makeJumpToRegularPay();
                }

                @Override
                public void sendSuccessCallback() {
                    makeSuccessCallback();
                }

                @Override
                public void goToSelectPayWayPage() {
                    FastPayUtils.INSTANCE.go2FastPayChangeCardHalfFragment(FastPayActivity.this.getSupportFragmentManager(), mCacheBean, 1, null);
                }

            };
        }
        return commonThirdSignCallBack;
    }

    public void submitFastPay() {
        // The listener field is public and can be reassigned, so it is checked before each use.
        if (mOnFastPayOperateListener != null)
            mOnFastPayOperateListener.submitFastPayment(mCacheBean);
    }

    public void cancelFastPay() {
        if (mFastPayDialogManager != null) {
            mFastPayDialogManager.cancelFastPay(FastPayActivity.this, mCacheBean);
        }
    }

    public void clickThirdPaySign(String payWayCode) {
        // The shared callback is set first, so initThirdSignPresenter skips its fallback and
        // attaches this one, including when the presenter already exists.
        mThirdSignCallBack = attachThridSignCallBack();

        initThirdSignPresenter();
        mThirdSignPresenter.clickThirdPaySign(payWayCode);
    }

    private void initThirdSignPresenter() {
        // The fallback callback differs from the shared one: it submits on any paymentSigned call
        // regardless of isGoToSign, turns a sign failure into the cancel callback, and ignores
        // goToSelectPayWayPage.
        if (mThirdSignCallBack == null && !mCacheBean.isShowFastPayView) {
            mThirdSignCallBack = new ThirdSignCallback() {
                @Override
                public void paymentSigned(String payTypeCode, Boolean isGoToSign) {
                    submitFastPay();
                }

                @Override
                public void paymentSignFailed(String errorInfo) {
                    FastPayCallBackUtils.INSTANCE.makeCancelCallBack(FastPayActivity.this, inputPasswordAndCommitPayStep, mCacheBean);
                }

                @Override
                public void jumpToRegularPay() {
                    makeJumpToRegularPay();
                }

                @Override
                public void sendSuccessCallback() {
                    makeSuccessCallback();
                }

                @Override
                public void goToSelectPayWayPage() {

                }
            };

        }
        if (mThirdSignPresenter == null) {
            mThirdSignPresenter = new FastPayThirdStatusPresenter(mCacheBean);
            mThirdSignPresenter.attachCallBack(mThirdSignCallBack);
            // The view lets the presenter ask for a signature; request2Sign goes to
            // fastPayOpenThirdPayWithHold, which submits a third-party withhold payment.
            mThirdSignPresenter.attachView(new IThirdStatus() {
                @Override
                public FragmentActivity getContext() {
                    return FastPayActivity.this;
                }

                @Override
                public void request2Sign(String payMethod) {
                    if(mOnFastPayOperateListener != null)
                    mOnFastPayOperateListener.fastPayOpenThirdPayWithHold(mCacheBean, payMethod);
                }
            });
        } else {
            mThirdSignPresenter.attachCallBack(mThirdSignCallBack);
        }
    }

    public void goBindCard() {
        // Reads the public listener field into a local once, so the null check and the call use
        // the same value.
        FastPayOperateUtil.OnFastPayOperateListener fastPayOperateListener = mOnFastPayOperateListener;
        if (fastPayOperateListener== null)
            return;
        fastPayOperateListener.fastPayBindCardOperate(mCacheBean);
    }

    public void preSelectPayWayException() {
        FastPayOperateUtil.OnFastPayOperateListener fastPayOperateListener = mOnFastPayOperateListener;
        if (fastPayOperateListener == null)
            return;
        fastPayOperateListener.handlePreSelectPayWayException();
    }

    private void goWalletAndBindCardCancelOperate(int actionCode) {
        // The step's status and the JSON resultcode both get actionCode. For example, 0 gives
        // {"operatecode":<code>,"resultcode":0}, and step 1001's postProcess then restarts the
        // flow from the operate-code-11003 list. Both callers pass 0.
        goWalletAndBindCardStep.setStatus(actionCode);
        JSONObject objFa = new JSONObject();
        String result = null;
        try {
            objFa.put("operatecode", goWalletAndBindCardStep.operateCode);
            objFa.put("resultcode", actionCode);
            result = objFa.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = "{\"errormessage\": \"JSONException\"}";
        } finally {
            goWalletAndBindCardStep.handleResult(result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes first to the topmost fragment if it implements IOnKeyBackEvent and is
        // resumed and visible. If that fragment does not consume it, a new back key-down event is
        // passed to the superclass. In every case the key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager() != null) {
            List<Fragment> fragments = CtripFragmentExchangeController.getAllFragments(this);
            if (fragments != null && fragments.size() > 0) {
                Fragment fragment = fragments.get(fragments.size() - 1);
                if (fragment instanceof IOnKeyBackEvent && fragment.isResumed() && fragment.isVisible()) {
                    boolean consumeKeyBackEvent = ((IOnKeyBackEvent) fragment).consumeKeyBackEvent();
                    if (!consumeKeyBackEvent) {
                        super.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                    return true;
                }
            }

            // With no fragment to take the back key, it opens the cancel flow instead of closing
            // the activity directly; if the dialog manager was never built, the key is swallowed.
            if (mFastPayDialogManager != null) {
                mFastPayDialogManager.cancelFastPay(FastPayActivity.this, mCacheBean);
            }

            return true;
        }
        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the "wallet_order_deduction" listener and the
        // "CALL_PAY_EVENT_ID"/"doPayOperation" event that initHybridListener and
        // initBindCardListener register, so neither outlives the activity. It also clears the
        // cached pay rules and static pay data and removes the cache bean from the page exchange
        // store.
        super.onDestroy();
        // 清除内存中缓存的支付规则
        PayRuleDataSaver.INSTANCE.clearPayRules();
        // 反注册
        PayCQIManager.unRegister("wallet_order_deduction");
        CtripEventCenter.getInstance().unregister("CALL_PAY_EVENT_ID",
                "doPayOperation");
        PayBussinessCommonUtil.INSTANCE.clearAllPayStaticData();
        if (mCacheBean != null) CtripPageExchangeModel.removePageCacheBean(mCacheBean);
    }

    public void goToSetPayPassword(int payType) {
        // Skipped entirely when the steps manager was never built.
        if (stepsManager != null) {
            /**
             * 缓存当前支付方式
             */
            mCacheBean.cacheSelectPayType = payType | (!mCacheBean.walletData.isSelectedWallet() ? 0 : 1);
            // The operate-code-11004 steps are queued, and the current step is marked 2105 so that
            // updateSetp, on return, clears the steps and rebuilds the flow from the
            // operate-code-11003 list.
            stepsManager.insertSteps(stepsManager.getStepList(11004));
            PayStep payStep = stepsManager.getCurrentStepInstance();
            if (payStep != null) {
                payStep.setStatus(2105);
            }
            MiniPayErrorUtil.showNotSettingPwdDialog(FastPayActivity.this, new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                    stepsManager.isJumpToOtherPage = true;
                    mCacheBean.bindToPayModel = new BindToPayModel();
                    // The password page's callback first shows the half-screen home and then calls
                    // updateSetp. The call after onResume finds the flag already cleared.
                    PayJumpUtil.fastPaySetPassword(FastPayActivity.this, s -> {
                        PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(getSupportFragmentManager());
                        updateSetp();
                    });
                }
            }, new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                    PayHalfFragmentUtil.INSTANCE.showHalfHomeFragment(getSupportFragmentManager());
                }
            });
        }
    }

    /**
     * Registered each time step 1001 runs. The callback unregisters itself before doing anything
     * else, so one registration handles at most one event, and its work is posted to the UI
     * thread.
     */
    public void initBindCardListener() {
        CtripEventCenter.getInstance().register("CALL_PAY_EVENT_ID", "doPayOperation", new CtripEventCenter
                .OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(final String action, final JSONObject jsonObject) {
                CtripEventCenter.getInstance().unregister("CALL_PAY_EVENT_ID", "doPayOperation");
                PayLogUtil.payLogDevTrace("o_pay_wallet_accept_crn_callback", action);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String cardRecordid = "";
                        if (action.equals("doPayOperation")) {
                            //接收到绑卡成功后回调
                            CtripEventCenter.getInstance().sendMessage("closedWalletBindCard", null);
                            int cancelOperate = 0;
                            try {
                                // optInt and optString give 0 and "" when a key is absent. A
                                // missing cardRecordId therefore leaves the flow waiting, and so
                                // does a cardOperation of 4.
                                cancelOperate = jsonObject.optInt("cardOperation", 0);
                                cardRecordid = jsonObject.optString("cardRecordId", "");
                                PayLogUtil.payLogDevTrace("o_pay_wallet_data_parse_err", jsonObject.toString());
                            } catch (Throwable t) {
                                PayLogUtil.logExceptionWithDevTrace(t, "o_pay_wallet_data_parse_err");
                            }

                            if (cancelOperate != 4 && !TextUtils.isEmpty(cardRecordid)) {
                                if (mCacheBean.bindToPayModel == null) {
                                    mCacheBean.bindToPayModel = new BindToPayModel();
                                }
                                // The card record id is stored, the jump flag is cleared so the
                                // later onResume skips updateSetp, and step 1001 is completed with
                                // code 0.
                                mCacheBean.bindToPayModel.cardRecordId = cardRecordid;
                                stepsManager.isJumpToOtherPage = false;
                                isWalletBindCardSuccess = true;

                                goWalletAndBindCardCancelOperate(0);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Registers the bus event and the "wallet_order_deduction" listener; the callback unregisters
     * both before acting. An empty cardRecordId only logs. Otherwise the record id is stored and
     * the jump flag cleared. The type "order_deduction" restarts from the operate-code-11003 list,
     * and any other type completes step 1001 like the event path. An open change-card half
     * fragment is then sent home with the current pay type.
     */
    public void initHybridListener() {
        Bus.callData(this, "payCommon/registerWalletBindCardEvent");
        if (CtripPayInit.INSTANCE.getCtripPayConfig() != null) {
            CtripPayInit.INSTANCE.getCtripPayConfig().initWalletCallback();
        }
        PayCQIManager.register("wallet_order_deduction", new IPayWalletOrderDeductionBindCard() {
            @Override
            public void bindCardResult(String bindCardType, String cardId, String cardRecordId) {
                Bus.callData(FastPayActivity.this, "payCommon/unRegisterWalletBindCardEvent");
                Map<String, Object> traceMap = PayLogUtil.getTraceExt(mCacheBean.orderInfoModel.payOrderCommModel);
                traceMap.put("type", bindCardType);
                traceMap.put("CardRecordID", cardRecordId);
                PayLogUtil.logDevTrace(CtripPayInit.INSTANCE.isQunarApp() ? "o_pay_qunar_bindCardHandler" : "o_pay_fast_bindCard_callback", traceMap);
                PayCQIManager.unRegister("wallet_order_deduction");
                //从钱包回到支付流程，根据钱包返回值来判断是否绑卡成功
                if (!TextUtils.isEmpty(cardRecordId)) {
                    if (mCacheBean.bindToPayModel == null) {
                        mCacheBean.bindToPayModel = new BindToPayModel();
                    }
                    mCacheBean.bindToPayModel.cardRecordId = cardRecordId;
                    stepsManager.isJumpToOtherPage = false;
                    if ("order_deduction".equals(bindCardType)) {//钱包代扣绑卡
                        //跳转到绑卡成功，补充步骤
                        stepsManager.clearAllFastPaySteps();
                        stepsManager.insertSteps(stepsManager.getStepList(11003));
                        stepsManager.getCurrentStepInstance().finishStep();
                    } else {
                        isWalletBindCardSuccess = true;
                        goWalletAndBindCardCancelOperate(0);
                    }
                    Fragment fragment = getSupportFragmentManager()
                            .findFragmentByTag(FastPayUtils.INSTANCE.getTagName(FastPayChangeCardHalfFragment.class));
                    if (fragment != null && fragment instanceof FastPayChangeCardHalfFragment) {
                        ((FastPayChangeCardHalfFragment) fragment).goFastPayHome(mCacheBean.selectedPayInfo.selectPayType, null, null);
                    }

                }
            }
        });
    }

    public void makeJumpToRegularPay() {
        // Both helpers report through inputPasswordAndCommitPayStep, whose callbacks came from the
        // business model.
        FastPayCallBackUtils.INSTANCE.jumpToRegularyPayCallBack(FastPayActivity.this, inputPasswordAndCommitPayStep, mCacheBean);
    }

    public void makeSuccessCallback() {
        FastPayCallBackUtils.INSTANCE.makeSuccessCallBack(FastPayActivity.this, inputPasswordAndCommitPayStep, mCacheBean);
    }

    /**
     * Lets FastPaySubmitHandler reach this activity's state. getCacheBean reads mCacheBean at call
     * time, so a bean replaced in submitFastPayment is what the handler sees.
     */
    public class DefaultConfig implements FastPaySubmitHandler.FastPaySubmitConfig {
        @Override
        public CtripDialogHandleEvent requestPayCallback() {
            return new requestFastPaySubmitCallback();
        }

        @Override
        public CtripBaseActivity getContext() {
            return FastPayActivity.this;
        }

        @Override
        public FastPayCacheBean getCacheBean() {
            return mCacheBean;
        }

        @Override
        public FastPayDialogManager getFastPayDialogManager() {
            return mFastPayDialogManager;
        }

        @Override
        public void successCallback() {
            makeSuccessCallback();
        }

        @Override
        public void successSubmittedCallback() {
            // Passes the third-party authorize state that submitFastPayment or
            // fastPayOpenThirdPayWithHold updated before the submit.
            FastPayCallBackUtils.INSTANCE.makeSuccessSubmittedCallBack(FastPayActivity.this, inputPasswordAndCommitPayStep, mCacheBean.payResultModel, mCacheBean.thirdAutState);
        }

        @Override
        public void errorCallback(String resultMessage, int result) {
            FastPayCallBackUtils.INSTANCE.makeErrorCallBack(FastPayActivity.this, inputPasswordAndCommitPayStep, resultMessage, result, mCacheBean.payResultModel);
        }

        @Override
        public void makeRequestPayment() {
            requestFastPaySubmitService();
        }

        @Override
        public boolean consumeBackToOriginPage() {
            // Applies only when the pre-select presenter reports a preselected submission: the
            // back action then becomes a cancel callback (or finish if the listener is null) and
            // returns true. Otherwise it returns false and leaves the back handling to the caller.
            if (mPreSelectPayWayPresenter != null && mPreSelectPayWayPresenter.isPreSelectedSubmitPayment()) {
                FastPayOperateUtil.OnFastPayOperateListener fastPayOperateListener = mOnFastPayOperateListener;
                if (fastPayOperateListener != null)
                    fastPayOperateListener.cancelFastPayOperate(mCacheBean);
                else
                    finish();
                return true;
            }
            return false;
        }
    }
}
