/*
 * Bundles what one payment-way entry carries: an amount string, routing data, a list of status
 * strings, stage data, coupons, several identifiers and three contract-related strings. It is a
 * plain mutable holder whose twelve public fields are also reachable through getters and setters,
 * and no method checks or converts a value. equals, hashCode and toString each cover all twelve
 * fields, so a field added later must be added to each of them and to the constructor.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.business.http.model.RouterInfo;
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Serializable, so any non-null RouterInfo, StageInfo or coupon model held here must be
 * serializable too, or writing an instance fails at run time.
 */
public class FncExPayWayInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 支付金额
     */
    public String payAmount;
    /**
     * 路由信息
     */
    public RouterInfo routerInfo;
    /**
     * 状态
     */
    public List<String> status;
    /**
     * 透传给支付通道的属性
     */
    public StageInfo stageInfo;
    /**
     * 卡券信息（携程券闪enjoy券）
     */
    public List<FncCouponInfoModel> couponInfoList;
    /**
     * 业务侧userid(携程才传，enjoy不传
     */
    public String cid;
    /**
     * 请求来源
     */
    public String realSource;
    /**
     * pid
     */
    public String pid;
    /**
     * 当前支持筛选能力
     */
    public String extend;
    /**
     * Declared after extend, but the constructor takes these three between cid and realSource;
     * like every other field they count in equals, hashCode and toString.
     */
    public String contractMobile;
    public String contractIdentityCode;
    public String contracUserName;

    /**
     * Parameters follow their own order: cid, then the three contract fields, then realSource, pid
     * and extend, unlike the declarations. Eight of the twelve are Strings, so swapping two of
     * them compiles and quietly misfiles the values. Lists are stored by reference, so a caller's
     * later edits to status or couponInfoList show up here.
     */
    public FncExPayWayInfo(String payAmount, RouterInfo routerInfo, List<String> status, StageInfo stageInfo, List<FncCouponInfoModel> couponInfoList,
                           String cid, String contractMobile, String contractIdentityCode, String contracUserName, String realSource, String pid, String extend) {
        this.payAmount = payAmount;
        this.routerInfo = routerInfo;
        this.status = status;
        this.stageInfo = stageInfo;
        this.couponInfoList = couponInfoList;
        this.cid = cid;
        this.contractMobile = contractMobile;
        this.contractIdentityCode = contractIdentityCode;
        this.contracUserName = contracUserName;
        this.realSource = realSource;
        this.pid = pid;
        this.extend = extend;
    }

    /**
     * Leaves every field null, both lists included, so readers must null-check before iterating
     * status or couponInfoList.
     */
    public FncExPayWayInfo() {

    }

    public String getPayAmount() {
        return payAmount;
    }

    /**
     * The amount is kept as text exactly as given; nothing here parses or checks it, so a badly
     * formed value surfaces only where it is later read.
     */
    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public RouterInfo getRouterInfo() {
        return routerInfo;
    }

    public void setRouterInfo(RouterInfo routerInfo) {
        this.routerInfo = routerInfo;
    }

    /**
     * Returns the stored list itself, so editing it changes this object's equality and hash.
     */
    public List<String> getStatus() {
        return status;
    }

    public void setStatus(List<String> status) {
        this.status = status;
    }

    public StageInfo getStageInfo() {
        return stageInfo;
    }

    public void setStageInfo(StageInfo stageInfo) {
        this.stageInfo = stageInfo;
    }

    public List<FncCouponInfoModel> getCouponInfoList() {
        return couponInfoList;
    }

    public void setCouponInfoList(List<FncCouponInfoModel> couponInfoList) {
        this.couponInfoList = couponInfoList;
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

    public String getRealSource() {
        return realSource;
    }

    public void setRealSource(String realSource) {
        this.realSource = realSource;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    /**
     * Matches only an object of exactly this class whose twelve fields are all equal under
     * Objects.equals; a null argument returns false before its class is read. status and
     * couponInfoList compare element by element in order, so the same statuses in another order
     * are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        FncExPayWayInfo other = (FncExPayWayInfo) obj;
        return Objects.equals(this.payAmount, other.payAmount)
                && Objects.equals(this.routerInfo, other.routerInfo)
                && Objects.equals(this.status, other.status)
                && Objects.equals(this.stageInfo, other.stageInfo)
                && Objects.equals(this.couponInfoList, other.couponInfoList)
                && Objects.equals(this.cid, other.cid)
                && Objects.equals(this.contractMobile, other.contractMobile)
                && Objects.equals(this.contractIdentityCode, other.contractIdentityCode)
                && Objects.equals(this.contracUserName, other.contracUserName)
                && Objects.equals(this.realSource, other.realSource)
                && Objects.equals(this.pid, other.pid)
                && Objects.equals(this.extend, other.extend);
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds the next field's hash, with null adding 0, so equal
        // objects hash alike. With only payAmount set to "1", whose hash is 49, the first step
        // gives 31 plus 49, or 80, and the eleven null steps after it give 80 times 31 to the
        // eleventh power, wrapped to int range. Changing any field while the object sits in a
        // hash-based collection loses it there.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.payAmount == null) ? 0 : this.payAmount.hashCode());
        result = prime * result + ((this.routerInfo == null) ? 0 : this.routerInfo.hashCode());
        result = prime * result + ((this.status == null) ? 0 : this.status.hashCode());
        result = prime * result + ((this.stageInfo == null) ? 0 : this.stageInfo.hashCode());
        result = prime * result + ((this.couponInfoList == null) ? 0 : this.couponInfoList.hashCode());
        result = prime * result + ((this.cid == null) ? 0 : this.cid.hashCode());
        result = prime * result + ((this.contractMobile == null) ? 0 : this.contractMobile.hashCode());
        result = prime * result + ((this.contractIdentityCode == null) ? 0 : this.contractIdentityCode.hashCode());
        result = prime * result + ((this.contracUserName == null) ? 0 : this.contracUserName.hashCode());
        result = prime * result + ((this.realSource == null) ? 0 : this.realSource.hashCode());
        result = prime * result + ((this.pid == null) ? 0 : this.pid.hashCode());
        result = prime * result + ((this.extend == null) ? 0 : this.extend.hashCode());
        return result;
    }

    /**
     * Passes all twelve fields by name to the MoreObjects helper in constructor order and returns
     * its text; nested objects and lists appear through their own toString.
     */
    @Override
    public String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("payAmount", this.payAmount);
        helper.add("routerInfo", this.routerInfo);
        helper.add("status", this.status);
        helper.add("stageInfo", this.stageInfo);
        helper.add("couponInfoList", this.couponInfoList);
        helper.add("cid", this.cid);
        helper.add("contractMobile", this.contractMobile);
        helper.add("contractIdentityCode", this.contractIdentityCode);
        helper.add("contracUserName", this.contracUserName);
        helper.add("realSource", this.realSource);
        helper.add("pid", this.pid);
        helper.add("extend", this.extend);
        return helper.toString();
    }
}
