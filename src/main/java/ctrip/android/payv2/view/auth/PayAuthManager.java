/*
 * Shows a real-name authorization dialog during payment and reports the outcome to the caller
 * through AuthResult. newInstance fills the fields, then startAuth asks showAuthDialog to set up a
 * dialog for the given authType. showAuthDialog writes a matching flag into the shared
 * PaymentCacheBean and wires a PayAuthPresenter. Both the presenter's success callback and the
 * no-dialog path call onAuthResultFinish with the cache bean's flag. When a dialog is shown,
 * logPage records a page event whose code is chosen from that flag. The presenter's setToListen
 * callback registers a one-shot PayActivityStack listener that calls handleOnResume and then
 * removes itself.
 */
package ctrip.android.payv2.view.auth;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.pay.business.auth.model.AuthViewModel;
import ctrip.android.pay.business.auth.model.GuardianInfoModel;
import ctrip.android.pay.business.auth.presenter.PayAuthPresenter;
import ctrip.android.pay.business.auth.ui.PayAuthDialog;
import ctrip.android.pay.business.h5.PayJumpUtil;
import ctrip.android.pay.foundation.init.PayActivityStack;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean;
import ctrip.android.payv2.utils.TakeSpendUtilsV2;
import ctrip.common.view.dialog.CtripDialogHandleEvent;

public class PayAuthManager {
    public static final String TAG = "PayAuthManager";
    private FragmentActivity mContext;
    /**
     * Stays equal to TAG unless logPage finds a flag from 1 to 5.
     */
    private String PageCode = TAG;
    /**
     * Stays -1 unless newInstance sets it; -1 falls to the default branch, so no dialog is shown
     * and the callback fires at once.
     */
    private int                 authType = -1;
    private PaymentCacheBean mCacheBean;
    private PayAuthPresenter    mPayAuthPresenter;
    private AuthResult          authResult;
    private GuardianInfoModel   guardianInfoModel;

    /**
     * @param context
     * @param cacheBean
     * @param authType
     *    1 没有实名信息， 打开出行人列表
     *    2 打开支付宝
     *    3 银行卡弹框显示
     *    4 微信弹框显示
     *    5 保存在服务端的微信授权
     * @param result
     */
    public static PayAuthManager newInstance(FragmentActivity context, PaymentCacheBean cacheBean, int authType,GuardianInfoModel guardianInfoModel, AuthResult result) {
        PayAuthManager proxy = new PayAuthManager();
        proxy.authType = authType;
        proxy.mCacheBean = cacheBean;
        proxy.authResult = result;
        proxy.mContext = context;
        proxy.guardianInfoModel = guardianInfoModel;
        return proxy;
    }
    
    /**
     * Call after newInstance. The caller is notified either later, when the presenter reports
     * success, or immediately when no dialog is shown.
     */
    public void startAuth(){
        if(showAuthDialog()){
            logPage();
        }else{
            //不需要弹框时要求回调
            callBack2BU();
        }
    }

    /**
     * 实名弹框展示埋点
     * */
    private void logPage(){
        if(mCacheBean != null){
            // Chooses the page code from the flag that showAuthDialog just wrote, not from
            // authType. For example, authType 4 sets flag 3, which selects "pay_realname_wechat".
            if(mCacheBean.currentUserInfoSaveFlag == 1){
                PageCode = "pay_realname_bankcard";
            }else if(mCacheBean.currentUserInfoSaveFlag == 2){
                PageCode = "pay_realname_alipay";
            }else if(mCacheBean.currentUserInfoSaveFlag == 4){
                PageCode = "pay_realname_traveler";
            }else if(mCacheBean.currentUserInfoSaveFlag == 3){
                PageCode = "pay_realname_wechat";
            }else if(mCacheBean.currentUserInfoSaveFlag == 5){
                PageCode = "pay_realname_wechat_mini_program";
            }
        }

        // The same page code, order id, request id and busType are sent both to the UBT page log
        // and to the action log.
        PayUbtLogUtil.INSTANCE.payLogPage(PageCode, ""+this.mCacheBean.orderInfoModel.payOrderCommModel.getOrderId()
                , this.mCacheBean.orderInfoModel.payOrderCommModel.getRequestId()
                , ""+this.mCacheBean.busType);
        PayLogUtil.logAction(PageCode, this.mCacheBean.orderInfoModel.payOrderCommModel.getOrderId()
                , this.mCacheBean.orderInfoModel.payOrderCommModel.getRequestId()
                , ""+this.mCacheBean.busType);
    }


    /**
     * Returns false when there is no activity, authType is outside 1 to 5, or type 1 has no
     * travellers, and then startAuth calls back right away. Each handled type also writes currentUserInfoSaveFlag. The flag
     * differs from authType: 3 gives 1, 1 gives 4 and 4 gives 3, while 2 and 5 keep their value.
     */
    private boolean showAuthDialog(){
        if (getActivity() == null) {
            PayLogUtil.payLogDevTrace("c_pay_showAuthDialog_activity_null");
            return false;
        }
        // Turns false in two cases: an unknown authType, or type 1 with no travellers. In both
        // cases startAuth calls back without showing a dialog.
        boolean isAuth = true;
        PayAuthDialog dialog = new PayAuthDialog(getActivity(), TakeSpendUtilsV2.getTakeSpendName(mCacheBean),guardianInfoModel);
        switch (authType) {
        case 3:
            dialog.initBankCardAuthView(getActivity(), mCacheBean.payGetShowUserInfo);
            mCacheBean.currentUserInfoSaveFlag = 1;
            break;
        case 2:
            dialog.initAliPayAuthView(2);
            mCacheBean.currentUserInfoSaveFlag = 2;
            break;
        case 1:
            //实名信息弹框显示
            if (mCacheBean.travelerInfoModelList != null && mCacheBean.travelerInfoModelList.size() > 0) {
                dialog.initTravelPeopleAuthView(getActivity(), mCacheBean.travelerInfoModelList);
                mCacheBean.currentUserInfoSaveFlag = 4;
            } else {
                dialog = null;
                isAuth = false;
            }
            break;
        case 4:
            dialog.initThirdPayAuthView(2,4);
            mCacheBean.currentUserInfoSaveFlag = 3;
            break;
        case 5:
            dialog.initThirdPayAuthView(2,5);
            mCacheBean.currentUserInfoSaveFlag = 5;
            break;
        default:
            dialog = null;
            isAuth = false;
            break;
        }
        if (dialog != null) {
            // Collects the order identifiers, authorization values and device info that the
            // presenter needs from the cache bean.
            AuthViewModel flw = new AuthViewModel();
            flw.setBusType(mCacheBean.busType);
            flw.setRequestID(mCacheBean.orderInfoModel.payOrderCommModel.getRequestId());
            flw.setOrderID(mCacheBean.orderInfoModel.payOrderCommModel.getOrderId());
            flw.setMerchantId(mCacheBean.orderInfoModel.payOrderCommModel.getMerchantId());
            flw.setCardInfoID(mCacheBean.cardInfoId);
            flw.setAliPayUID(mCacheBean.aliPayUID);
            flw.setAuthCode(mCacheBean.authCode);
            flw.setPayToken(mCacheBean.orderInfoModel.payOrderCommModel.getPayToken());
            flw.setPaymentDeviceInfo(mCacheBean.ctripPaymentDeviceInfosModel);
            // Only types 4 and 5 set a WeChat URL: type 4 builds it through PayJumpUtil, and type
            // 5 takes it from the cache bean.
            if (4 == authType)
                flw.setWechatURL(PayJumpUtil.buildWechatRealNameUrl());
            else if (5 == authType) {
                flw.setWechatURL(mCacheBean.weChatMiniProgramUrl);
            }
            // Copied after the switch, so the view model carries the flag this call just wrote.
            flw.setCurrentUserInfoSaveFlag(mCacheBean.currentUserInfoSaveFlag);
            mPayAuthPresenter = new PayAuthPresenter(2, getActivity(), dialog, flw, new PayAuthPresenter.OnPayCompleteAuthResult() {
                @Override
                public void successCallBack() {
                    callBack2BU();
                }
            });
            //为了监听实名弹出框时的手机后台
            mPayAuthPresenter.setToListen(new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                    bindTolistener();
                }
            });
            // The dialog is shown only after the success callback and the background listener are
            // wired.
            mPayAuthPresenter.showAuthDialog();
        }
        return isAuth;
    }

    //当App退到后台，监听实名信息模块回到前台
    private void bindTolistener() {
        // The listener removes itself after its first call, so handleOnResume runs once for each
        // registration.
        PayActivityStack.INSTANCE.setListener(new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                mPayAuthPresenter.handleOnResume();
                PayActivityStack.INSTANCE.removeListener();
            }
        });
    }

    private FragmentActivity getActivity(){
        return mContext;
    }
    /**
     * Reports the cache bean's current flag, not authType. When no AuthResult was supplied, it
     * only logs a trace.
     */
    private void callBack2BU(){
        if(authResult != null){
            authResult.onAuthResultFinish(mCacheBean.currentUserInfoSaveFlag);
        }else{
            PayLogUtil.payLogDevTrace("o_pay_auth_call_back_null");
        }
    }
    /**
     * authFlag carries the value of currentUserInfoSaveFlag, which for types 1, 3 and 4 differs
     * from the authType that was passed in.
     */
    public interface AuthResult {
        void onAuthResultFinish(int authFlag);
    }



}
