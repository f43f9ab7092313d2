/*
 * Runs an SMS-code check for a payment risk-control step: the user asks for a code sent to the
 * displayed phone number, types it, and submits it for server verification. Both requests read the
 * injected riskSubmitRequestInfo, and their callbacks write the outcome (referenceID, passed flag,
 * typed code) into the shared subType. On a successful check, RiskCtrlProcProxy removes this
 * fragment and passes subType to the block process. The back key instead hides the keyboard and
 * calls the block process's back handler.
 */
package ctrip.android.pay.business.risk;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.R;
import ctrip.android.pay.business.component.PayCtripEditableInfoBarWithClearButton;
import ctrip.android.pay.business.component.PayPhoneGetVerifyView;
import ctrip.android.pay.business.server.PayBusinessSOTPClient;
import ctrip.android.pay.business.utils.CardInforUtil;
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel;
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo;
import ctrip.android.pay.foundation.activity.IOnKeyBackEvent;
import ctrip.android.pay.foundation.server.service.CheckVerificationCodeResponse;
import ctrip.android.pay.foundation.server.service.SendVerificationCodeResponse;
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback;
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.common.view.CtripServiceFragment;
import ctrip.business.comm.SOTPClient;
import ctrip.foundation.imm.CtripInputMethodManager;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

public class RiskControlFragment extends CtripServiceFragment implements IOnKeyBackEvent {
    private static final String RISK_CONTROL_SESSION = "RISK_CONTROL_SESSION";
    private static final String SESSION_GET_VERIFY_CODE = RISK_CONTROL_SESSION + "SESSION_GET_VERIFY_CODE";
    private static final String SESSION_VERIFY_INPUT_CODE = RISK_CONTROL_SESSION + "SESSION_VERIFY_INPUT_CODE";

    private PayPhoneGetVerifyView phoneVerifyView;
    private PayCtripEditableInfoBarWithClearButton ceibPhoneVerifyCode;//验证码

    private RiskSubtypeInfo subType;
    private RiskSubmitRequestInfo riskSubmitRequestInfo;
    /**
     * Receives the verified subType on success, and backFromRiskCtrl when the back key is handled;
     * it must be set before that key reaches consumeKeyBackEvent.
     */
    private IExcuteBlockProcess mExcuteBlockProcess;//执行下的进程

    /**
     * Only compared against RiskCtrlProcProxy.FROM_FAST_PAY to choose the verify call, so the
     * default 0 takes the same path as every other non-fast-pay origin.
     */
    private int fromPage;//从礼品卡、约定还是快捷支付进来

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExtraData = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_risk_ctrl_layout, null);
        initView(view);
        return view;
    }

    /**
     * 初始化view
     *
     * @param view
     */
    private void initView(View view) {
        CtripTitleView title = (CtripTitleView) view.findViewById(R.id.ctv_pay_risk_ctrl_title_bar);
        title.setLeftButtonIconfontColor(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_333333));
        // The same 88dp width goes to both rows' labels so the phone row and the code input line
        // up.
        int labelWidth = ViewUtil.INSTANCE.dp2px(88);//默认见证码的宽度


        // Logging reads subType and riskSubmitRequestInfo here, so both setters must have run
        // before the view is created.
        recordLogPage();//记录页面ubt
        phoneVerifyView = (PayPhoneGetVerifyView) view.findViewById(R.id.vPhoneGetVerify);
        // The phone row is display-only; its send button is the only interactive part.
        phoneVerifyView.setEditable(false);
        phoneVerifyView.setClickable(false);
        phoneVerifyView.setHasArrow(false);
        phoneVerifyView.setLabelWidth(labelWidth);
        phoneVerifyView.setValueGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        phoneVerifyView.setPhoneNo(CardInforUtil.getSpecialPhoneNumber(riskSubmitRequestInfo.showPhoneNumber));
        phoneVerifyView.setSendButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first so that, when offline, the button is neither
                // deselected nor given a spinner.
                if (!NetworkStateUtil.checkNetworkState()) {
                    CommonUtil.showToast(RiskControlFragment.this.getString(R.string.pay_no_network));
                    return;
                }
                recordLogCode("_getsms");
                // The deselect and spinner are undone in GetVerifyCodeServerInterface, either on
                // failure or through the timer on success.
                phoneVerifyView.setSelected(false);
                phoneVerifyView.showProgressCircle();
                sendGetVerifyCode();
            }
        });
        phoneVerifyView.setRiskControl(true);
        ceibPhoneVerifyCode = (PayCtripEditableInfoBarWithClearButton) view.findViewById(R.id.ceibPhoneVerifyCode);
        ceibPhoneVerifyCode.setLabelWidth(labelWidth);
        TextView payFinish = (TextView) view.findViewById(R.id.pay_finish);
        payFinish.setBackgroundResource(CodeBasedThemeHelper
                .getButtonBackgroundId());
        payFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordLogCode("_submit");
                processVerifing();
            }
        });
    }

    /**
     * 记录页面UBT
     */
    private void recordLogPage() {
        recordLogCode("");
    }

    /**
     * 记录UBT
     *
     * @param type
     */
    private void recordLogCode(String type) {
        String code = null;
        // Wallet and Traval share the "lipin" code; any pay type not listed leaves code null,
        // which is still passed to the log call.
        switch (subType.risk_PayType) {
            case Credit:
                code = "pay_sms_verification_creditcard" + type;
                break;
            case Cash:
                code = "pay_sms_verification_cash" + type;
                break;
            case Wallet:
            case Traval:
                code = "pay_sms_verification_lipin" + type;
                break;
            case Third:
                code = "pay_sms_verification_third" + type;
                break;
            case Guarantee:
                code = "pay_sms_verification_guarantee" + type;
                break;
            case OtherFncExPayway:
                code = "pay_sms_verification_loanpay" + type;
                break;
        }
        // An empty suffix logs a page view and any other suffix logs an action, e.g. Credit with
        // "" logs page "pay_sms_verification_creditcard", while Credit with "_submit" logs action
        // "pay_sms_verification_creditcard_submit".
        if (StringUtil.isEmpty(type)) {
            PayUbtLogUtil.INSTANCE.payLogPage(code, "" + riskSubmitRequestInfo.orderID,
                    riskSubmitRequestInfo.requestID, "" + riskSubmitRequestInfo.buzTypeEnum, ViewUtil.INSTANCE.findPageviewIdentify(this));
        } else {
            PayUbtLogUtil.INSTANCE.payLogAction(code, "" + riskSubmitRequestInfo.orderID, riskSubmitRequestInfo.requestID, "" + riskSubmitRequestInfo.buzTypeEnum);
        }
    }

    /**
     * 点击确认后发送验证码
     */
    private void processVerifing() {
        // checkData returns "" when the input passes, so only a non-empty message blocks the
        // request.
        String checkMsg = checkData();
        if (!StringUtil.emptyOrNull(checkMsg)) {
            CommonUtil.showToast(checkMsg);
        } else {
            sendVerifyInputCode(ceibPhoneVerifyCode.getEditorText());
        }
    }

    @Override
    public void goBack() {
        // Builds a synthetic back key-down and routes it through the host's onKeyDown, so goBack
        // takes the same path as a hardware back press; the host must be a CtripBaseActivity or
        // the cast throws.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ((CtripBaseActivity) this.getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, event);
    }

    /**
     * 验证获取到的验证信息
     *
     * @return
     */
    private String checkData() {
        // True when the entered code is null or empty; no other format check is made.
        boolean isEmail = StringUtil.emptyOrNull(ceibPhoneVerifyCode.getEditorText());
        if (isEmail) {
            return getString(R.string.empty_verify_code);
        }


        return "";
    }

    /**
     * 发送输入的验证信息
     *
     * @param text 验证码
     */
    private void sendVerifyInputCode(final String text) {

        final PaySOTPCallback<CheckVerificationCodeResponse> listener = new PaySOTPCallback<CheckVerificationCodeResponse>() {
            @Override
            public void onSucceed(CheckVerificationCodeResponse model) {
                //验证成功后的处理:更新验证码存储 处理下一个进程
                subType.riskCtrlPassed = true;
                // The stored code is read from the input when the response arrives, not taken from
                // the text argument that was sent.
                subType.verifyCodeFromInput = ceibPhoneVerifyCode.getEditorText();
                // With no block process set, success only updates subType and this fragment stays
                // on screen.
                if (mExcuteBlockProcess != null)
                    RiskCtrlProcProxy.excuteBlockProcess(RiskControlFragment.this, mExcuteBlockProcess, subType);


            }

            @Override
            public void onFailed(SOTPClient.SOTPError e) {
                //验证失败后的处理
                subType.riskCtrlPassed = false;
                subType.verifyCodeFromInput = "";
                recordLogCode("_error");
                // A null error still clears subType and logs "_error", but shows no toast.
                if (e != null)
                    CommonUtil.showToast(e.errorInfo);
            }
        };
        // Only fast-pay origin (5) uses verifyRiskCtrlCode; every other value uses
        // verifyRiskCtrlCodeV2, and both pass the same 8 as the send-code request.
        if (fromPage != RiskCtrlProcProxy.FROM_FAST_PAY) {
            PayBusinessSOTPClient.INSTANCE.verifyRiskCtrlCodeV2(text, riskSubmitRequestInfo, 8,
                    listener, null, getFragmentManager());
        } else {
            PayBusinessSOTPClient.INSTANCE.verifyRiskCtrlCode(text, riskSubmitRequestInfo, 8,
                    listener, null, getFragmentManager());
        }
    }

    /**
     * 点击获取验证码按钮之后发送获得短信验证码的请求
     */
    private void sendGetVerifyCode() {
        final PhoneVerifyCodeResultModel modelResult = new PhoneVerifyCodeResultModel();

        // The same modelResult goes to the request and to the callback, which reads result,
        // message and referenceID from it rather than from the response argument.
        GetVerificationCodeRequest.getInstance(modelResult, true).
                buildRequestToRisk(riskSubmitRequestInfo, 8, riskSubmitRequestInfo.payToken)
                .sendVerificationCodeService(new GetVerifyCodeServerInterface(modelResult));
    }

    class GetVerifyCodeServerInterface implements PaySOTPCallback<SendVerificationCodeResponse> {

        private PhoneVerifyCodeResultModel mResult;

        public GetVerifyCodeServerInterface(PhoneVerifyCodeResultModel model) {
            this.mResult = model;
        }

        @Override
        public void onSucceed(SendVerificationCodeResponse model) {
            // The countdown starts even when result is non-zero; e.g. result 4 shows the message
            // and clears the typed code but keeps the countdown, while any other non-zero value
            // shows the message and resets the button at once.
            phoneVerifyView.startVerifyCodeTimer(false, true);
            // referenceID is copied on both success and failure, so subType always carries
            // whatever the request left in modelResult.
            subType.referenceID = mResult.referenceID;
            if (mResult.result != 0) {//获取验证码失败
                CommonUtil.showToast(mResult.reulstMessage);
                if (mResult.result == 4) {
                    ceibPhoneVerifyCode.cleanEditorText();
                } else {
                    phoneVerifyView.resetVerifyBtnImmediately();
                }
            }
        }

        @Override
        public void onFailed(SOTPClient.SOTPError error) {
            // Hiding the spinner and resetting the button lets the user tap send again.
            phoneVerifyView.hideProgressCricle();
            phoneVerifyView.resetVerifyBtnImmediately();
            subType.referenceID = mResult.referenceID;
        }
    }

    /**
     * setters
     */
    public void setmExcuteBlockProcess(IExcuteBlockProcess mExcuteBlockProcess) {
        this.mExcuteBlockProcess = mExcuteBlockProcess;
    }

    public void setSubType(RiskSubtypeInfo subType) {
        this.subType = subType;
    }

    /**
     * Like the other setters, this must be called before onCreateView, because initView reads it
     * immediately.
     */
    public void setRiskSubmitRequestInfo(RiskSubmitRequestInfo riskSubmitRequestInfo) {
        this.riskSubmitRequestInfo = riskSubmitRequestInfo;
    }

    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * mExcuteBlockProcess must be non-null here, since backFromRiskCtrl is called without a check
     * after the keyboard is hidden.
     */
    @Override
    public boolean consumeKeyBackEvent() {
        //添加关闭软键盘操作
        CtripInputMethodManager.hideSoftInput(this);
        //添加执行的返回进程
        mExcuteBlockProcess.backFromRiskCtrl();
        return false;
    }
}
