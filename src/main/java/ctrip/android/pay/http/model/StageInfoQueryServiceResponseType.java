/*
 * Carries the result of the instalment information query as a plain data holder that extends
 * PayHttpBaseResponse. The response head comes from the base class, and the rest are public fields
 * that callers may set directly, through the all-arguments constructor or through setters. No
 * method here computes or validates anything: every value arrives already formed, and amounts are
 * kept as strings. equals, hashCode and toString all cover the same 35 values (the head plus the
 * 34 fields declared here), so two responses that agree field by field are equal and hash alike.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 分期，分时，分段信息查询
 */
public class StageInfoQueryServiceResponseType extends PayHttpBaseResponse implements Serializable{
    /**
     * Fixed version id for Java serialization. Keeping it at 1 lets previously serialized
     * instances still load after compatible changes such as adding a field; changing it makes
     * those streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 分期错误码
     */
    public String resultCode;
    /**
     * 分期错误信息
     */
    public String resultMessage;
    /**
     * 货币
     */
	public String currency;
    /**
     * 金额
     */
    public String amount;
    /**
     * 对应的分期信息
     */
    public List<String> status;
    /**
     * 分期方式列表
     */
    public List<StageInfo> stageInfoList;
    /**
     * 对应的优惠列表
     */
    public ArrayList<FncCouponInfoModel> couponInfoList;
    /**
     * 手机号
     */
    public String phoneNum;
    /**
     * 姓名
     */
    public String userName;
    /**
     * 实名认证来源
     */
    public String realSource;
    /**
     * 校验流程号
     */
    public String verifySerialNo;
    /**
     * 客户id（taobao，jd）
     */
    public String cid;
    /**
     * 手机号（压缩）
     */
    public String contractMobile;
    /**
     * 证件号码（压缩）
     */
    public String contractIdentityCode;
    /**
     * 姓名（压缩）
     */
    public String contracUserName;
    /**
     * partnerId，taobao 对应旧接口中的 alipayUserId, jd 对应旧接口中的 jdUserId
     */
    public String pid;
    /**
     * 金融产品Tip，面向用户告知组成分期支付签约的金融产品和服务商信息
     */
    public String chageToast;
    /**
     * 身份证号码（保持原样返回）
     */
    public String idNum;
    /**
     * 抵扣文案
     */
    public String deductionPrompt;
    /**
     *     已选择分期数状态。0:有优惠可以计算 1：无优惠可以计算 2：不能计算，需要提示用户，数据不足无法计算优惠
     *     3:无法展示分期价格文案（需要引导，其他方式支付）4:有优惠可以计算，并且选中的期数已经变化（系统需要提示换期）
     */
    public Integer selectedTermStatus;
    /**
     * 已选择分期数tip（服务端输出）
     */
    public String selectedTermTip;
    /**
     * 优惠金额是否不足分期
     */
    public String couponTip;
    /**
     * 可以用于将会透传会withhold串起来
     */
    public KeyValueItem resourceTag;
    /**
     * 分期金额文案
     */
    public String instalmentAmountDesc;
    /**
     * 网商金融产品描述
     */
    public String fundDescInfo;
    /**
     * 服务商logo
     */
    public String logo;
    /**
     * 服务商loading logo
     */
    public String loadingLogo;
    /**
     * "为了让金融产品更加优质，提供支付服务的金融机构每个月可能会有所变化，请放心使用~"
     */
    public String fundChangeToast;
    /**
     * 服务商全名
     */
    public String fullName;
    /**
     * 服务商简称
     */
    public String shortName;
    /**
     * 调起loading toast
     */
    public String payLoadingToast;
    /**
     * 调起页loading小Toast
     */
    public String payLoadingSmallToast;
    /**
     * 服务商还款方式
     */
    public String loanPaymentStyle;
    /**
     * 金融产品title信息
     */
    public String fundTitle;

	/**
	 * Leaves every field, including the inherited head, at null so a deserializer or caller can
	 * fill them afterwards. selectedTermStatus is boxed, so it also starts as null rather than 0.
	 */
	public StageInfoQueryServiceResponseType(){
	}

    /**
     * Takes one argument per field plus the head, but not in declaration order: after
     * fundChangeToast come fullName, payLoadingToast, payLoadingSmallToast and only then
     * shortName. Since most parameters are Strings, a call written in field order still compiles
     * and puts values into the wrong fields. Lists and objects are stored as given, not copied, so
     * later changes made through the caller's references show up in this response.
     */
    public StageInfoQueryServiceResponseType(ResponseHead head, String resultCode, String resultMessage, String currency, String amount, List<String> status, List<StageInfo> stageInfoList, ArrayList<FncCouponInfoModel> couponInfoList, String phoneNum, String userName, String realSource, String verifySerialNo, String cid, String contractMobile, String contractIdentityCode, String contracUserName, String pid, String chageToast, String idNum, String deductionPrompt, Integer selectedTermStatus, String selectedTermTip, String couponTip, KeyValueItem resourceTag, String instalmentAmountDesc, String fundDescInfo, String logo, String loadingLogo, String fundChangeToast, String fullName, String payLoadingToast, String payLoadingSmallToast, String shortName, String loanPaymentStyle, String fundTitle) {
        // head has no declaration in this class; it is the field inherited from
        // PayHttpBaseResponse, which getHead and setHead below also read and write.
        this.head = head;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.currency = currency;
        this.amount = amount;
        this.status = status;
        this.stageInfoList = stageInfoList;
        this.couponInfoList = couponInfoList;
        this.phoneNum = phoneNum;
        this.userName = userName;
        this.realSource = realSource;
        this.verifySerialNo = verifySerialNo;
        this.cid = cid;
        this.contractMobile = contractMobile;
        this.contractIdentityCode = contractIdentityCode;
        this.contracUserName = contracUserName;
        this.pid = pid;
        this.chageToast = chageToast;
        this.idNum = idNum;
        this.deductionPrompt = deductionPrompt;
        this.selectedTermStatus = selectedTermStatus;
        this.selectedTermTip = selectedTermTip;
        this.couponTip = couponTip;
        this.resourceTag = resourceTag;
        this.instalmentAmountDesc = instalmentAmountDesc;
        this.fundDescInfo = fundDescInfo;
        this.logo = logo;
        this.loadingLogo = loadingLogo;
        this.fundChangeToast = fundChangeToast;
        this.fullName = fullName;
        // shortName is assigned here in field order, but its value comes from the 33rd argument,
        // which follows payLoadingSmallToast in the parameter list.
        this.shortName = shortName;
        this.payLoadingToast = payLoadingToast;
        this.payLoadingSmallToast = payLoadingSmallToast;
        this.loanPaymentStyle = loanPaymentStyle;
        this.fundTitle = fundTitle;
    }

    /**
     * The accessors from here on only read or replace the public field of the same name, so direct
     * field access and these methods are interchangeable. None of them validate, trim or default
     * their input, and a null argument simply stores null.
     */
    public String getFundTitle() {
        return fundTitle;
    }

    public void setFundTitle(String fundTitle) {
        this.fundTitle = fundTitle;
    }

    public String getPayLoadingSmallToast() {
        return payLoadingSmallToast;
    }

    public void setPayLoadingSmallToast(String payLoadingSmallToast) {
        this.payLoadingSmallToast = payLoadingSmallToast;
    }

    public String getPayLoadingToast() {
        return payLoadingToast;
    }

    public void setPayLoadingToast(String payLoadingToast) {
        this.payLoadingToast = payLoadingToast;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLoadingLogo() {
        return loadingLogo;
    }

    public void setLoadingLogo(String loadingLogo) {
        this.loadingLogo = loadingLogo;
    }

    public String getFundChangeToast() {
        return fundChangeToast;
    }

    public void setFundChangeToast(String fundChangeToast) {
        this.fundChangeToast = fundChangeToast;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLoanPaymentStyle() {
        return loanPaymentStyle;
    }

    public void setLoanPaymentStyle(String loanPaymentStyle) {
        this.loanPaymentStyle = loanPaymentStyle;
    }

    /**
     * Overrides the base-class accessor while still reading the same inherited head field, so it
     * behaves exactly like reading head directly.
     */
    @Override
    public ResponseHead getHead() {
        return head;
    }

    @Override
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returns the stored list itself. Adding or removing elements through it changes this response
     * and its hashCode, so a response used as a HashMap key or HashSet element must not be mutated
     * that way while stored.
     */
    public List<String> getStatus() {
        return status;
    }

    public void setStatus(List<String> status) {
        this.status = status;
    }

    /**
     * Same reference behaviour as getStatus: the list returned is the one stored. A list that was
     * never set is returned as null rather than empty, so callers iterating it must check for null
     * first.
     */
    public List<StageInfo> getStageInfoList() {
        return stageInfoList;
    }

    public void setStageInfoList(List<StageInfo> stageInfoList) {
        this.stageInfoList = stageInfoList;
    }

    /**
     * The coupon list is declared as ArrayList rather than List, so callers must pass an ArrayList
     * to the constructor or setter and receive one back here; a List of another kind will not
     * compile.
     */
    public ArrayList<FncCouponInfoModel> getCouponInfoList() {
        return couponInfoList;
    }

    public void setCouponInfoList(ArrayList<FncCouponInfoModel> couponInfoList) {
        this.couponInfoList = couponInfoList;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealSource() {
        return realSource;
    }

    public void setRealSource(String realSource) {
        this.realSource = realSource;
    }

    public String getVerifySerialNo() {
        return verifySerialNo;
    }

    public void setVerifySerialNo(String verifySerialNo) {
        this.verifySerialNo = verifySerialNo;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getContractMobile() {
        return contractMobile;
    }

    public void setContractMobile(String contractMobile) {
        this.contractMobile = contractMobile;
    }

    public String getContractIdentityCode() {
        return contractIdentityCode;
    }

    public void setContractIdentityCode(String contractIdentityCode) {
        this.contractIdentityCode = contractIdentityCode;
    }

    public String getContracUserName() {
        return contracUserName;
    }

    public void setContracUserName(String contracUserName) {
        this.contracUserName = contracUserName;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getChageToast() {
        return chageToast;
    }

    public void setChageToast(String chageToast) {
        this.chageToast = chageToast;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getDeductionPrompt() {
        return deductionPrompt;
    }

    public void setDeductionPrompt(String deductionPrompt) {
        this.deductionPrompt = deductionPrompt;
    }

    /**
     * Boxed Integer, so null means no status was set. Unboxing it into an int without a null check
     * throws NullPointerException.
     */
    public Integer getSelectedTermStatus() {
        return selectedTermStatus;
    }

    public void setSelectedTermStatus(Integer selectedTermStatus) {
        this.selectedTermStatus = selectedTermStatus;
    }

    public String getSelectedTermTip() {
        return selectedTermTip;
    }

    public void setSelectedTermTip(String selectedTermTip) {
        this.selectedTermTip = selectedTermTip;
    }

    public String getCouponTip() {
        return couponTip;
    }

    public void setCouponTip(String couponTip) {
        this.couponTip = couponTip;
    }

    public KeyValueItem getResourceTag() {
        return resourceTag;
    }

    public void setResourceTag(KeyValueItem resourceTag) {
        this.resourceTag = resourceTag;
    }

    public String getInstalmentAmountDesc() {
        return instalmentAmountDesc;
    }

    public void setInstalmentAmountDesc(String instalmentAmountDesc) {
        this.instalmentAmountDesc = instalmentAmountDesc;
    }

    public String getFundDescInfo() {
        return fundDescInfo;
    }

    public void setFundDescInfo(String fundDescInfo) {
        this.fundDescInfo = fundDescInfo;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument is never equal, so the field comparisons below never see a null other.
        if (obj == null) {
            return false;
        }
        // Compares runtime classes rather than using instanceof, so a subclass instance is never
        // equal to a plain instance even when every field matches. This keeps equals symmetric in
        // both directions.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The cast cannot fail because the class check above has already passed.
        StageInfoQueryServiceResponseType other = (StageInfoQueryServiceResponseType)obj;
        // Objects.equals treats two nulls as equal and otherwise defers to each field's equals.
        // Lists compare element by element in order, so the same stages in a different order make
        // two responses unequal. The && chain stops at the first mismatch, so the order of terms
        // affects only speed, not the result. It covers exactly the fields hashCode uses, which
        // keeps equal objects hashing alike; a field added later has to go into both to keep that.
        return Objects.equals(head, other.head) && Objects.equals(resultCode, other.resultCode) && Objects.equals(resultMessage, other.resultMessage) && Objects.equals(currency, other.currency) && Objects.equals(amount, other.amount) && Objects.equals(status, other.status) && Objects.equals(stageInfoList, other.stageInfoList) && Objects.equals(couponInfoList, other.couponInfoList) && Objects.equals(phoneNum, other.phoneNum) && Objects.equals(userName, other.userName) && Objects.equals(realSource, other.realSource) && Objects.equals(verifySerialNo, other.verifySerialNo) && Objects.equals(cid, other.cid) && Objects.equals(contractMobile, other.contractMobile) && Objects.equals(contractIdentityCode, other.contractIdentityCode) && Objects.equals(contracUserName, other.contracUserName) && Objects.equals(pid, other.pid) && Objects.equals(chageToast, other.chageToast) && Objects.equals(idNum, other.idNum) && Objects.equals(deductionPrompt, other.deductionPrompt) && Objects.equals(selectedTermStatus, other.selectedTermStatus) && Objects.equals(selectedTermTip, other.selectedTermTip) && Objects.equals(resourceTag, other.resourceTag) && Objects.equals(couponTip, other.couponTip) && Objects.equals(fundDescInfo, other.fundDescInfo) && Objects.equals(logo, other.logo) && Objects.equals(loadingLogo, other.loadingLogo) && Objects.equals(fundChangeToast, other.fundChangeToast) && Objects.equals(fullName, other.fullName) && Objects.equals(shortName, other.shortName) && Objects.equals(payLoadingToast, other.payLoadingToast) && Objects.equals(payLoadingSmallToast, other.payLoadingSmallToast) && Objects.equals(loanPaymentStyle, other.loanPaymentStyle) && Objects.equals(fundTitle, other.fundTitle) && Objects.equals(instalmentAmountDesc, other.instalmentAmountDesc);
    }

    /**
     * Folds the head and each field into one int using the multiply-by-31 scheme, where a null
     * field contributes 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // Example: starting from 1, a null head gives 31*1+0 = 31, then a null resultCode gives
        // 31*31+0 = 961. Each further field multiplies the running value by 31 before adding its
        // own hash.
        int result = 1;
        result = prime * result + ((head == null) ? 0 : head.hashCode());
        result = prime * result + ((resultCode == null) ? 0 : resultCode.hashCode());
        result = prime * result + ((resultMessage == null) ? 0 : resultMessage.hashCode());
        result = prime * result + ((currency == null) ? 0 : currency.hashCode());
        result = prime * result + ((amount == null) ? 0 : amount.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((stageInfoList == null) ? 0 : stageInfoList.hashCode());
        result = prime * result + ((couponInfoList == null) ? 0 : couponInfoList.hashCode());
        result = prime * result + ((phoneNum == null) ? 0 : phoneNum.hashCode());
        result = prime * result + ((userName == null) ? 0 : userName.hashCode());
        result = prime * result + ((realSource == null) ? 0 : realSource.hashCode());
        result = prime * result + ((verifySerialNo == null) ? 0 : verifySerialNo.hashCode());
        result = prime * result + ((cid == null) ? 0 : cid.hashCode());
        result = prime * result + ((contractMobile == null) ? 0 : contractMobile.hashCode());
        result = prime * result + ((contractIdentityCode == null) ? 0 : contractIdentityCode.hashCode());
        result = prime * result + ((contracUserName == null) ? 0 : contracUserName.hashCode());
        result = prime * result + ((pid == null) ? 0 : pid.hashCode());
        result = prime * result + ((chageToast == null) ? 0 : chageToast.hashCode());
        result = prime * result + ((idNum == null) ? 0 : idNum.hashCode());
        result = prime * result + ((deductionPrompt == null) ? 0 : deductionPrompt.hashCode());
        result = prime * result + ((selectedTermStatus == null) ? 0 : selectedTermStatus.hashCode());
        result = prime * result + ((selectedTermTip == null) ? 0 : selectedTermTip.hashCode());
        result = prime * result + ((couponTip == null) ? 0 : couponTip.hashCode());
        result = prime * result + ((resourceTag == null) ? 0 : resourceTag.hashCode());
        result = prime * result + ((instalmentAmountDesc == null) ? 0 : instalmentAmountDesc.hashCode());
        result = prime * result + ((fundDescInfo == null) ? 0 : fundDescInfo.hashCode());
        result = prime * result + ((logo == null) ? 0 : logo.hashCode());
        result = prime * result + ((loadingLogo == null) ? 0 : loadingLogo.hashCode());
        result = prime * result + ((fundChangeToast == null) ? 0 : fundChangeToast.hashCode());
        result = prime * result + ((fullName == null) ? 0 : fullName.hashCode());
        result = prime * result + ((shortName == null) ? 0 : shortName.hashCode());
        result = prime * result + ((payLoadingToast == null) ? 0 : payLoadingToast.hashCode());
        result = prime * result + ((payLoadingSmallToast == null) ? 0 : payLoadingSmallToast.hashCode());
        result = prime * result + ((loanPaymentStyle == null) ? 0 : loanPaymentStyle.hashCode());
        // Int arithmetic wraps on overflow without error, which happens quickly over 35 terms. The
        // value stays deterministic, so equal field values still yield the same hash.
        result = prime * result + ((fundTitle == null) ? 0 : fundTitle.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Adds every field under its own name in the order listed, head first, so the output lines
        // up with the fields compared in equals. The exact text format comes from
        // MoreObjects.toStringHelper.
        return MoreObjects.toStringHelper(this)
        .add("head", this.head)
        .add("resultCode", this.resultCode)
        .add("resultMessage", this.resultMessage)
        .add("currency", this.currency)
        .add("amount", this.amount)
        .add("status", this.status)
        .add("stageInfoList", this.stageInfoList)
        .add("couponInfoList", this.couponInfoList)
        .add("phoneNum", this.phoneNum)
        .add("userName", this.userName)
        .add("realSource", this.realSource)
        .add("verifySerialNo", this.verifySerialNo)
        .add("cid", this.cid)
        .add("contractMobile", this.contractMobile)
        .add("contractIdentityCode", this.contractIdentityCode)
        .add("contracUserName", this.contracUserName)
        .add("pid", this.pid)
        .add("chageToast", this.chageToast)
        .add("idNum", this.idNum)
        .add("deductionPrompt", this.deductionPrompt)
        .add("selectedTermStatus", this.selectedTermStatus)
        .add("selectedTermTip", this.selectedTermTip)
        .add("couponTip", this.couponTip)
        .add("resourceTag", this.resourceTag)
        .add("instalmentAmountDesc", this.instalmentAmountDesc)
        .add("fundDescInfo", this.fundDescInfo)
        .add("logo", this.logo)
        .add("loadingLogo", this.loadingLogo)
        .add("fundChangeToast", this.fundChangeToast)
        .add("fullName", this.fullName)
        .add("shortName", this.shortName)
        .add("payLoadingToast", this.payLoadingToast)
        .add("payLoadingSmallToast", this.payLoadingSmallToast)
        .add("loanPaymentStyle", this.loanPaymentStyle)
        .add("fundTitle", this.fundTitle)
        .toString();
    }

}
