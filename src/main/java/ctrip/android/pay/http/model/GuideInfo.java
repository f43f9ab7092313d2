/*
 * Groups the guide prompts for a payment as a serializable bean: a numeric guide type, four nested
 * guide objects, a URL string and an extend string. The nested objects are held by reference.
 * equals and hashCode hand them to their own equals and hashCode through Objects.equals and
 * hashCode calls, so comparing two GuideInfo values goes only as deep as those types define. Any
 * field may be null, and the no-arg constructor leaves all seven null.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 *
 * @field saveUsedCardGuide 保存使用过的卡信息
 * @field passportGuide 绑定护照
 * @field realNameGuide 身份验证
 * @field payDiscountGuide 支付优惠引导
 * @field discountCrnUrl 支付优惠弹窗CRN
 */
public class GuideInfo implements Serializable {

    /**
     * Serializing an instance also writes the nested guide objects, so writing succeeds only if
     * their runtime types are serializable; otherwise Java throws NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A boxed Integer, so it may be null, and callers must check for null before unboxing it.
     */
    public Integer guideType;

    public PayDiscountGuide payDiscountGuide;

    public SaveUsedCardGuide saveUsedCardGuide;

    public PassportGuide passportGuide;

    public RealNameGuide realNameGuide;

    /**
     * Compared and hashed as exact text, so two URLs that differ only in spelling or case are
     * unequal.
     */
    public String discountCrnUrl;

    /**
     * A free-form string that is compared as whole text; no structure inside it is interpreted
     * here.
     */
    public String extend;

    public GuideInfo() {
    }

    /**
     * Stores each argument exactly as given, with no null checks and no copies, so a nested object
     * the caller changes later changes this instance too.
     */
    public GuideInfo(Integer guideType, PayDiscountGuide payDiscountGuide,
             SaveUsedCardGuide saveUsedCardGuide, PassportGuide passportGuide,
             RealNameGuide realNameGuide, String discountCrnUrl, String extend) {
        this.guideType = guideType;
        this.payDiscountGuide = payDiscountGuide;
        this.saveUsedCardGuide = saveUsedCardGuide;
        this.passportGuide = passportGuide;
        this.realNameGuide = realNameGuide;
        this.discountCrnUrl = discountCrnUrl;
        this.extend = extend;
    }

    public Integer getGuideType() {
        return guideType;
    }

    public void setGuideType(Integer guideType) {
        this.guideType = guideType;
    }

    public PayDiscountGuide getPayDiscountGuide() {
        return payDiscountGuide;
    }

    public void setPayDiscountGuide(PayDiscountGuide payDiscountGuide) {
        this.payDiscountGuide = payDiscountGuide;
    }

    public SaveUsedCardGuide getSaveUsedCardGuide() {
        return saveUsedCardGuide;
    }

    public void setSaveUsedCardGuide(SaveUsedCardGuide saveUsedCardGuide) {
        this.saveUsedCardGuide = saveUsedCardGuide;
    }

    public PassportGuide getPassportGuide() {
        return passportGuide;
    }

    public void setPassportGuide(PassportGuide passportGuide) {
        this.passportGuide = passportGuide;
    }

    public RealNameGuide getRealNameGuide() {
        return realNameGuide;
    }

    public void setRealNameGuide(RealNameGuide realNameGuide) {
        this.realNameGuide = realNameGuide;
    }

    public String getDiscountCrnUrl() {
        return discountCrnUrl;
    }

    public void setDiscountCrnUrl(String discountCrnUrl) {
        this.discountCrnUrl = discountCrnUrl;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    /**
     * Accepts only the exact same class, then stops at the first differing field, checking
     * guideType before the nested objects.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        GuideInfo copy = (GuideInfo) o;

        return Objects.equals(this.guideType, copy.guideType) &&
                Objects.equals(this.payDiscountGuide, copy.payDiscountGuide) &&
               Objects.equals(this.saveUsedCardGuide, copy.saveUsedCardGuide) &&
               Objects.equals(this.passportGuide, copy.passportGuide) &&
               Objects.equals(this.realNameGuide, copy.realNameGuide) &&
               Objects.equals(this.discountCrnUrl, copy.discountCrnUrl) &&
               Objects.equals(this.extend, copy.extend);
    }

    /**
     * Seven fields push the product past the int range. With all fields null it would be 31^7 =
     * 27512614111, which wraps to 1742810335; the wrap does no harm, because only consistency with
     * equals matters.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.guideType == null ? 0 : this.guideType.hashCode());
        result = prime * result + (this.payDiscountGuide == null ? 0 : this.payDiscountGuide.hashCode());
        result = prime * result + (this.saveUsedCardGuide == null ? 0 : this.saveUsedCardGuide.hashCode());
        result = prime * result + (this.passportGuide == null ? 0 : this.passportGuide.hashCode());
        result = prime * result + (this.realNameGuide == null ? 0 : this.realNameGuide.hashCode());
        result = prime * result + (this.discountCrnUrl == null ? 0 : this.discountCrnUrl.hashCode());
        return prime * result + (this.extend == null ? 0 : this.extend.hashCode());
    }

    /**
     * Each nested guide is printed through its own toString, so the output is only as detailed as
     * those types make it.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("guideType", guideType)
                          .add("payDiscountGuide", payDiscountGuide)
                          .add("saveUsedCardGuide", saveUsedCardGuide)
                          .add("passportGuide", passportGuide)
                          .add("realNameGuide", realNameGuide)
                          .add("discountCrnUrl", discountCrnUrl)
                          .add("extend", extend)
                          .toString();
    }
}
