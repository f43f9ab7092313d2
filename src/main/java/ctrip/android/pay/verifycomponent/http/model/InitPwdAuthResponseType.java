/*
 * Response model for the password-authentication initialisation call: public fields filled from
 * the reply, each with a getter and setter. Most getters return the field as it is, so boxed
 * Integer and Boolean fields can come back null and throw when unboxed. getPwdModuleStatus is the
 * one getter that substitutes a value for null. The head accessors work on the field inherited
 * from PayHttpBaseResponse.
 */
package ctrip.android.pay.verifycomponent.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;

import java.util.ArrayList;

/**
 * 初始化密码鉴权响应
 */
public class InitPwdAuthResponseType extends PayHttpBaseResponse {
    /**
     * Same rule as the request: keep it at 1L so serialised instances remain readable.
     */
    private static final long serialVersionUID = 1L;
    public String requestId;
    /**
     * May be null when the reply carries no guide list. getGuideInfos returns this same list
     * object, so changes made through it show in this response.
     */
    public ArrayList<ModuleGuideInfo> guideInfos;
    /**
     * A primitive, so a reply without it leaves 0 rather than null.
     */
    public int payMethod;//0普通账号，1海外+ESB钱包
    /**
     * Boxed so that an absent value stays null in the field.
     */
    public Integer pwdModuleStatus;
    public Integer authType;//认证类型，短期验证方式返回0，闪付卡校验密码返回1，默认为0

    public String source;

    public String sourceToken;//来源侧的凭证，比如sourceAppId=1015,这里就放A凭证.
    public String phoneCountryCode;
    public String phoneNo;
    public String nonce;
    /**
     * openTouchPay and hideTouchPanel are boxed Integers with plain getters. A test such as
     * getOpenTouchPay() == 1 unboxes and throws NullPointerException when the reply omitted the
     * field.
     */
    public Integer openTouchPay;//(0.没有开通指纹支付；1.开通指纹支付)
    public Integer hideTouchPanel;//是否隐藏指纹面板 1隐藏，0展示
    public String intUid;//international uid
    public String uidToken;//UidToken
    public String keyboardTitle;//免密支付键盘输入界面的文描
    public String merchantId;

    public String subTitle;
    public String title;
    public String showPhoneNo;
    public String forgotPasswordUrl;
    public String extdJson1st;
    public String showSelectionBox;
    public String protocolUrl;//入口文案跳转URL
    public String protocolTitle;//入口文案标题
    public TouchPayInformation touchPayInfo;//指纹密码模块UI信息
    /**
     * A nullable Boolean read by both isSupportDegradeVerify and getSupportDegradeVerify, which
     * return the same reference. Using either one directly as an if condition throws
     * NullPointerException when it is null.
     */
    public Boolean supportDegradeVerify;//是否支持降级验证
    public String degradeVerifyData;//降级验证数据
    public String backgroundColor;//决定支付密码是否需要安全键盘或者需要映射键盘,验密输入密码区域的背景颜色值
    public String abTestInfo;//abtest参数

    public String getSourceToken() {
        return sourceToken;
    }

    public void setSourceToken(String sourceToken) {
        this.sourceToken = sourceToken;
    }

    public String getAbTestInfo() {
        return abTestInfo;
    }

    public void setAbTestInfo(String abTestInfo) {
        this.abTestInfo = abTestInfo;
    }

    public Integer getOpenTouchPay() {
        return openTouchPay;
    }

    public void setOpenTouchPay(Integer openTouchPay) {
        this.openTouchPay = openTouchPay;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getKeyboardTitle() {
        return keyboardTitle;
    }

    /**
     * Unboxes the Integer field, returning 0, the int default, when pwdModuleStatus is null.
     */
    public int getPwdModuleStatus() {
        return pwdModuleStatus == null ? 0 : pwdModuleStatus;
    }

    public void setPwdModuleStatus(Integer pwdModuleStatus) {
        this.pwdModuleStatus = pwdModuleStatus;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKeyboardTitle(String keyboardTitle) {
        this.keyboardTitle = keyboardTitle;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Reads and writes the head field inherited from PayHttpBaseResponse.
     */
    @Override
    public ResponseHead getHead() {
        return head;
    }

    @Override
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    public Integer getHideTouchPanel() {
        return hideTouchPanel;
    }

    public void setHideTouchPanel(Integer hideTouchPanel) {
        this.hideTouchPanel = hideTouchPanel;
    }

    public String getIntUid() {
        return intUid;
    }

    public void setIntUid(String intUid) {
        this.intUid = intUid;
    }

    /**
     * Returns null, not 0, when the reply has no authType, unlike getPwdModuleStatus.
     */
    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    /**
     * Returns the primitive field, so it never throws.
     */
    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public ArrayList<ModuleGuideInfo> getGuideInfos() {
        return guideInfos;
    }

    public void setGuideInfos(ArrayList<ModuleGuideInfo> guideInfos) {
        this.guideInfos = guideInfos;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getShowPhoneNo() {
        return showPhoneNo;
    }

    public void setShowPhoneNo(String showPhoneNo) {
        this.showPhoneNo = showPhoneNo;
    }

    public String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }

    public void setForgotPasswordUrl(String forgotPasswordUrl) {
        this.forgotPasswordUrl = forgotPasswordUrl;
    }

    public String getExtdJson1st() {
        return extdJson1st;
    }

    public void setExtdJson1st(String extdJson1st) {
        this.extdJson1st = extdJson1st;
    }

    public String getShowSelectionBox() {
        return showSelectionBox;
    }

    public void setShowSelectionBox(String showSelectionBox) {
        this.showSelectionBox = showSelectionBox;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public String getProtocolTitle() {
        return protocolTitle;
    }

    public void setProtocolTitle(String protocolTitle) {
        this.protocolTitle = protocolTitle;
    }

    public TouchPayInformation getTouchPayInfo() {
        return touchPayInfo;
    }

    public void setTouchPayInfo(TouchPayInformation touchPayInfo) {
        this.touchPayInfo = touchPayInfo;
    }

    public String getUidToken() {
        return uidToken;
    }

    public void setUidToken(String uidToken) {
        this.uidToken = uidToken;
    }

    public Boolean isSupportDegradeVerify() {
        return supportDegradeVerify;
    }

    public Boolean getSupportDegradeVerify() {
        return supportDegradeVerify;
    }

    public void setSupportDegradeVerify(Boolean supportDegradeVerify) {
        this.supportDegradeVerify = supportDegradeVerify;
    }

    public String getDegradeVerifyData() {
        return degradeVerifyData;
    }

    public void setDegradeVerifyData(String degradeVerifyData) {
        this.degradeVerifyData = degradeVerifyData;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
