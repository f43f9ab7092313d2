/*
 * Mutable, serializable value holder for a request head plus eleven further values, nine strings
 * and two boxed integers. It is filled either through the all-arguments constructor or through the
 * empty constructor followed by setters or direct writes to the public fields. No accessor checks
 * or transforms anything; each one only stores or returns its field. equals and hashCode walk the
 * same twelve fields in the same order, which keeps them consistent for hash-based collections,
 * and toString hands the same twelve to MoreObjects.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.RequestHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class ThirdPaySignRequest implements Serializable {
    /**
     * Fixed at 1 so Java serialization keeps accepting bytes written by an earlier build of this
     * class; changing it makes previously serialized instances fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Held by reference, so equality and hashing of the whole request depend on RequestHead's own
     * equals and hashCode.
     */
    public RequestHead head;

    public String payToken;

    public String brandId;

    public String signExtends;

    public String qrParams;

    /**
     * Boxed so the value can be absent; assigning it to an int while it is null throws
     * NullPointerException on auto-unboxing, and the same holds for flag.
     */
    public Integer subType;

    public Integer flag;

    public String cmdCode;

    public String bizParam;

    public String subOrderType;

    public String extend;

    public String scheme;

    /**
     * Arguments are positional and nine share the type String, so a swapped pair still compiles
     * and silently lands in the wrong fields; nothing is validated or copied, and nulls are stored
     * as given.
     */
    public ThirdPaySignRequest(RequestHead head, String payToken, String brandId,
                               String signExtends, String qrParams, Integer subType,
                               Integer flag, String cmdCode, String bizParam,
                               String subOrderType, String extend, String scheme) {
        this.head = head;

        this.payToken = payToken;

        this.brandId = brandId;

        this.signExtends = signExtends;

        this.qrParams = qrParams;

        this.subType = subType;

        this.flag = flag;

        this.cmdCode = cmdCode;

        this.bizParam = bizParam;

        this.subOrderType = subOrderType;

        this.extend = extend;

        this.scheme = scheme;
    }

    /**
     * Leaves every field null until setters or direct field writes fill it.
     */
    public ThirdPaySignRequest(){

    }

    public RequestHead getHead(){
        return head;
    }

    public void setHead(RequestHead head){
        this.head = head;
    }

    public String getPayToken(){
        return payToken;
    }

    public void setPayToken(String payToken){
        this.payToken = payToken;
    }

    public String getBrandId(){
        return brandId;
    }

    public void setBrandId(String brandId){
        this.brandId = brandId;
    }

    public String getSignExtends(){
        return signExtends;
    }

    public void setSignExtends(String signExtends){
        this.signExtends = signExtends;
    }

    public String getQrParams(){
        return qrParams;
    }

    public void setQrParams(String qrParams){
        this.qrParams = qrParams;
    }

    public Integer getSubType(){
        return subType;
    }

    public void setSubType(Integer subType){
        this.subType = subType;
    }

    public Integer getFlag(){
        return flag;
    }

    public void setFlag(Integer flag){
        this.flag = flag;
    }

    public String getCmdCode(){
        return cmdCode;
    }

    public void setCmdCode(String cmdCode){
        this.cmdCode = cmdCode;
    }

    public String getBizParam(){
        return bizParam;
    }

    public void setBizParam(String bizParam){
        this.bizParam = bizParam;
    }

    public String getSubOrderType(){
        return subOrderType;
    }

    public void setSubOrderType(String subOrderType){
        this.subOrderType = subOrderType;
    }

    public String getExtend(){
        return extend;
    }

    public void setExtend(String extend){
        this.extend = extend;
    }

    public String getScheme(){
        return scheme;
    }

    public void setScheme(String scheme){
        this.scheme = scheme;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument yields false instead of throwing, as the equals contract requires.
        if(obj == null) return false;
        // Exact class match rather than instanceof, so an instance of any subclass never equals
        // one of this class even with identical fields, which keeps the comparison symmetric.
        if(getClass() != obj.getClass()) return false;
        boolean result = false;
        ThirdPaySignRequest item = (ThirdPaySignRequest) obj;
        // Objects.equals counts two nulls as equal and null against non-null as unequal, and the
        // && chain stops at the first mismatch; strings compare by exact text, so "abc" and "abc "
        // differ.
        result = Objects.equals(head, item.head) &&
                Objects.equals(payToken, item.payToken) &&
                Objects.equals(brandId, item.brandId) &&
                Objects.equals(signExtends, item.signExtends) &&
                Objects.equals(qrParams, item.qrParams) &&
                Objects.equals(subType, item.subType) &&
                Objects.equals(flag, item.flag) &&
                Objects.equals(cmdCode, item.cmdCode) &&
                Objects.equals(bizParam, item.bizParam) &&
                Objects.equals(subOrderType, item.subOrderType) &&
                Objects.equals(extend, item.extend) &&
                Objects.equals(scheme, item.scheme);

        return result;
    }

    @Override
    public int hashCode(){
        // Folds each field as hash = hash * 31 + fieldHash with 0 for null, and int overflow
        // simply wraps; with only head set the result is (31 + head.hashCode()) multiplied by 31
        // eleven more times. A field hashed here but not compared in equals would let equal
        // objects hash differently, so keep the two lists in step.
        int hashCode = 1;

        hashCode = hashCode *31 + (head==null ? 0:head.hashCode());
        hashCode = hashCode *31 + (payToken==null ? 0:payToken.hashCode());
        hashCode = hashCode *31 + (brandId==null ? 0:brandId.hashCode());
        hashCode = hashCode *31 + (signExtends==null ? 0:signExtends.hashCode());
        hashCode = hashCode *31 + (qrParams==null ? 0:qrParams.hashCode());
        hashCode = hashCode *31 + (subType==null ? 0:subType.hashCode());
        hashCode = hashCode *31 + (flag==null ? 0:flag.hashCode());
        hashCode = hashCode *31 + (cmdCode==null ? 0:cmdCode.hashCode());
        hashCode = hashCode *31 + (bizParam==null ? 0:bizParam.hashCode());
        hashCode = hashCode *31 + (subOrderType==null ? 0:subOrderType.hashCode());
        hashCode = hashCode *31 + (extend==null ? 0:extend.hashCode());
        hashCode = hashCode *31 + (scheme==null ? 0:scheme.hashCode());

        return hashCode;
    }

    @Override
    public String toString(){
        // Adds every field in declaration order, labelled with its own name; how the pairs are
        // rendered is left to MoreObjects.
        return MoreObjects.toStringHelper(this)
                .add("head", head)
                .add("payToken", payToken)
                .add("brandId", brandId)
                .add("signExtends", signExtends)
                .add("qrParams", qrParams)
                .add("subType", subType)
                .add("flag", flag)
                .add("cmdCode", cmdCode)
                .add("bizParam", bizParam)
                .add("subOrderType", subOrderType)
                .add("extend", extend)
                .add("scheme", scheme)
                .toString();
    }
}
