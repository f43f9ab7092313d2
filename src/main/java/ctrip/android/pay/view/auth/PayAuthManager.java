/*
 * Runs a payer identity check before payment. newInstance stores the activity, payment cache bean,
 * auth type, guardian info and result callback, and startAuth must be called afterwards.
 * showAuthDialog picks a dialog variant for authType, writes the matching currentUserInfoSaveFlag
 * into the cache bean, builds an AuthViewModel from the bean's order data, and hands both to a
 * PayAuthPresenter that shows the dialog. When the presenter reports success, callBack2BU passes
 * the flag to AuthResult. A one-shot PayActivityStack listener forwards the next activity-stack
 * event to the presenter's handleOnResume.
 */
package ctrip.android.pay.view.auth;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.pay.business.auth.model.AuthViewModel;
import ctrip.android.pay.business.auth.model.GuardianInfoModel;
import ctrip.android.pay.business.auth.presenter.PayAuthPresenter;
import ctrip.android.pay.business.auth.ui.PayAuthDialog;
import ctrip.android.pay.business.h5.PayJumpUtil;
import ctrip.android.pay.foundation.init.PayActivityStack;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.utils.TakeSpendUtilsV2;
import ctrip.common.view.dialog.CtripDialogHandleEvent;

/**
 * desc: 对付款方的鉴权
 */
public class PayAuthManager {
    /**
     * Starts as the class name and is replaced in logPage only when the flag is 1 to 5; any other
     * flag keeps the previous value.
     */
    private String PageCode = "PayAuthManager";
    private FragmentActivity mContext;
    /**
     * The default of -1 falls into the switch's default branch, so no dialog is built unless
     * newInstance supplies a handled type.
     */
    private int authType = -1;
    private PaymentCacheBean mCacheBean;
    private AuthResult authResult;
    /**
     * Kept as a field so the callback registered in bindTolistener can reach the presenter after
     * showAuthDialog returns.
     */
    private PayAuthPresenter mPayAuthPresenter;
    private GuardianInfoModel guardianInfoModel;

    public static final String TAG = "PayAuthManager";
    public interface AuthResult{
        void onAuthResultFinish(int currentUserInfoSaveFlag);
    }

    /**
     * new 方法
     * @param context      上下文
     * @param cacheBean    缓存数据
     * @param authType     鉴权类型
     * @param authResult 鉴权回调
     */
    public static PayAuthManager newInstance(FragmentActivity context, PaymentCacheBean cacheBean, int authType, GuardianInfoModel guardianInfoModel, AuthResult authResult) {
        // The fields are set directly on a default-constructed object; newInstance is the only
        // place in this class that fills them.
        PayAuthManager payAuthManager = new PayAuthManager();
        payAuthManager.authType = authType;
        payAuthManager.mCacheBean = cacheBean;
        payAuthManager.authResult = authResult;
        payAuthManager.mContext = context;
        payAuthManager.guardianInfoModel = guardianInfoModel;
        return payAuthManager;
    }

    /**
     * 开始鉴权
     */
    public void startAuth() {
        // When no dialog is attempted (no activity, type 1 with no travellers, or an unknown
        // authType), the result is reported at once with the flag as it stood on entry.
        if (showAuthDialog()) {
            // Runs after showAuthDialog has already written the flag, so logPage picks the page
            // code for the dialog actually shown.
            logPage();
        } else {
            callBack2BU();
        }
    }

    private void logPage() {

        // Flag to page code: 1 bankcard, 2 alipay, 3 wechat, 4 traveler, 5 wechat mini program.
        // For example, authType 3 sets flag 1, which maps to "pay_realname_bankcard".
        if (mCacheBean != null) {
            if (mCacheBean.currentUserInfoSaveFlag == 1) {
                PageCode = "pay_realname_bankcard";
            } else if (mCacheBean.currentUserInfoSaveFlag == 2) {
                PageCode = "pay_realname_alipay";
            } else if (mCacheBean.currentUserInfoSaveFlag == 4) {
                PageCode = "pay_realname_traveler";
            } else if (mCacheBean.currentUserInfoSaveFlag == 3) {
                PageCode = "pay_realname_wechat";
            } else if (mCacheBean.currentUserInfoSaveFlag == 5) {
                PageCode = "pay_realname_wechat_mini_program";
            }
        }
        // The order id and busType are turned into strings, and the same order id, request id and
        // busType go to both the UBT page log and the action log.
        PayUbtLogUtil.INSTANCE.payLogPage(PageCode, "" + mCacheBean.orderInfoModel.payOrderCommModel.getOrderId(),
                mCacheBean.orderInfoModel.payOrderCommModel.getRequestId(), "" + mCacheBean.busType, ViewUtil.INSTANCE.findPageviewIdentify(getActivity()));
        PayLogUtil.logAction(PageCode, mCacheBean.orderInfoModel.payOrderCommModel.getOrderId(), mCacheBean.orderInfoModel.payOrderCommModel.getRequestId(), "" + mCacheBean.busType);
    }

    /**
     * 展示鉴权的dialog
     */
    private boolean showAuthDialog() {
        // Becomes true only for authType 2 to 5, or for type 1 when the traveller list is
        // non-empty.
        boolean showAuthDialogSuccess = false;
        FragmentActivity activity = getActivity();
        if(activity == null){
            //埋点
            PayLogUtil.payLogDevTrace("c_pay_showAuthDialog_activity_null");
            return false;
        }
        // The dialog is built before the type is checked; the branches that cannot use it set it
        // back to null so no presenter is created.
        PayAuthDialog payAuthDialog = new PayAuthDialog(getActivity(), TakeSpendUtilsV2.getTakeSpendName(mCacheBean),
                guardianInfoModel);
        // authType to flag: 1→4, 2→2, 3→1, 4→3, 5→5. For example, authType 4 calls
        // initThirdPayAuthView(2, 4) and sets flag 3, which logPage maps to "pay_realname_wechat".
        switch (authType) {
            case 1: // 出行人鉴权
                if (mCacheBean.travelerInfoModelList != null && mCacheBean.travelerInfoModelList.size() > 0) {
                    payAuthDialog.initTravelPeopleAuthView(getActivity(), mCacheBean.travelerInfoModelList);
                    mCacheBean.currentUserInfoSaveFlag = 4;
                    showAuthDialogSuccess = true;
                }else{
                    payAuthDialog = null;
                }
                break;
            case 2: // 支付宝鉴权
                payAuthDialog.initAliPayAuthView(2);
                mCacheBean.currentUserInfoSaveFlag = 2;
                showAuthDialogSuccess = true;
                break;
            case 3: //银行卡鉴权
                payAuthDialog.initBankCardAuthView(getActivity(), mCacheBean.payGetShowUserInfo);
                mCacheBean.currentUserInfoSaveFlag = 1;
                showAuthDialogSuccess = true;
                break;
            case 4: // 微信鉴权
                payAuthDialog.initThirdPayAuthView(2, 4);
                mCacheBean.currentUserInfoSaveFlag = 3;
                showAuthDialogSuccess = true;
                break;
            case 5:
                payAuthDialog.initThirdPayAuthView(2, 5);
                mCacheBean.currentUserInfoSaveFlag = 5;
                showAuthDialogSuccess = true;
                break;
            default:
                payAuthDialog = null;
                break;
        }
        // The flag is copied into the view model only after the switch, so it carries the value
        // just chosen rather than the one on entry.
        if (payAuthDialog != null) {
            AuthViewModel authViewModel = new AuthViewModel();
            authViewModel.setBusType(mCacheBean.busType);
            authViewModel.setRequestID(mCacheBean.orderInfoModel.payOrderCommModel.getRequestId());
            authViewModel.setOrderID(mCacheBean.orderInfoModel.payOrderCommModel.getOrderId());
            authViewModel.setMerchantId(mCacheBean.orderInfoModel.payOrderCommModel.getMerchantId());
            authViewModel.setCardInfoID(mCacheBean.cardInfoId);
            authViewModel.setAliPayUID(mCacheBean.aliPayUID);
            authViewModel.setAuthCode(mCacheBean.authCode);
            authViewModel.setPayToken(mCacheBean.orderInfoModel.payOrderCommModel.getPayToken());
            authViewModel.setPaymentDeviceInfo(mCacheBean.ctripPaymentDeviceInfosModel);
            // Only the two WeChat types get a URL: type 4 builds one through PayJumpUtil, and type
            // 5 uses the mini program URL stored in the cache bean.
            if (4 == authType) {
                authViewModel.setWechatURL(PayJumpUtil.buildWechatRealNameUrl());
            } else if (5 == authType) {
                authViewModel.setWechatURL(mCacheBean.weChatMiniProgramUrl);
            }
            authViewModel.setCurrentUserInfoSaveFlag(mCacheBean.currentUserInfoSaveFlag);
            // On this path the business callback fires only when the presenter calls
            // successCallBack, not when the dialog is merely shown.
            mPayAuthPresenter = new PayAuthPresenter(2, getActivity(), payAuthDialog,
                    authViewModel, new PayAuthPresenter.OnPayCompleteAuthResult() {
                @Override
                public void successCallBack() {
                    callBack2BU();
                }
            });
            // The resume listener is registered only when the presenter triggers this event, not
            // as soon as the dialog opens.
            mPayAuthPresenter.setToListen(new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                    bindTolistener();
                }
            });
            mPayAuthPresenter.showAuthDialog();
        }
        return showAuthDialogSuccess;
    }
    
    private void bindTolistener(){
        // The listener removes itself after one call, so handleOnResume runs once for each
        // registration and later activity-stack events do not reach the presenter.
        PayActivityStack.INSTANCE.setListener(new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                mPayAuthPresenter.handleOnResume();
                PayActivityStack.INSTANCE.removeListener();   
            }
        });
    }

    private FragmentActivity getActivity() {
        return  mContext;
    }

    /**
     * Reports the flag as it stands in the cache bean; with no callback registered, the result is
     * only traced.
     */
    private void callBack2BU() {
        if (authResult != null) {
            authResult.onAuthResultFinish(mCacheBean.currentUserInfoSaveFlag);
        }else{
            PayLogUtil.payLogDevTrace("o_pay_auth_call_back_null");
        }
    }
}
