/*
 * Describes one discount from the pay services: amounts, limit and percent texts, title and
 * content, bank and brand data, status, level and type codes, a promotion id and a token. It can
 * nest another PDiscountInformationModel in discount and a CouponBackExtendModel; both start null.
 * toString prints every field, nested models included.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * PDiscountInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PDiscountInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /**
     * availableMinAmount and discountAmount are primitive longs that start at 0, while
     * discountLimitAmount and discountPercent are kept as strings.
     */
    public long availableMinAmount = 0;
    public String bankCode = "";
    public String bankName = "";
    public Integer brandCatalogCode = 0;
    public String brandId = "";
    /**
     * couponBackExtend holds text and couponBackExtendModel holds a model. Nothing in this class
     * keeps the two in step.
     */
    public String couponBackExtend = "";
    public CouponBackExtendModel couponBackExtendModel;
    /**
     * The nested discount is printed through its own toString. discount must never lead back to
     * this object or to one that holds it; otherwise toString would call itself until the stack
     * overflows.
     */
    public PDiscountInformationModel discount;
    public long discountAmount = 0;
    public String discountContent = "";
    public String discountKey = "";
    public Integer discountLevel = 0;
    public String discountLimitAmount = "";
    public String discountPercent = "";
    public Integer discountStatus = 0;
    public String discountTitle = "";
    public Integer discountType = 0;
    public String extend = "";
    public Integer methodId = 0;
    public String notice = "";
    public String promotionId = "";
    public String supportBrands = "";
    public Integer supportCatalogs = 0;
    public String thirdRetainTips = "";
    public String token = "";
    public String withIndex = "";

    @Override
    public String toString() {
        // Fields are added in declaration order. token and every other field are printed unmasked.
        return MoreObjects.toStringHelper(this)
                .add("availableMinAmount", availableMinAmount)
                .add("bankCode", bankCode)
                .add("bankName", bankName)
                .add("brandCatalogCode", brandCatalogCode)
                .add("brandId", brandId)
                .add("couponBackExtend", couponBackExtend)
                .add("couponBackExtendModel", couponBackExtendModel)
                .add("discount", discount)
                .add("discountAmount", discountAmount)
                .add("discountContent", discountContent)
                .add("discountKey", discountKey)
                .add("discountLevel", discountLevel)
                .add("discountLimitAmount", discountLimitAmount)
                .add("discountPercent", discountPercent)
                .add("discountStatus", discountStatus)
                .add("discountTitle", discountTitle)
                .add("discountType", discountType)
                .add("extend", extend)
                .add("methodId", methodId)
                .add("notice", notice)
                .add("promotionId", promotionId)
                .add("supportBrands", supportBrands)
                .add("supportCatalogs", supportCatalogs)
                .add("thirdRetainTips", thirdRetainTips)
                .add("token", token)
                .add("withIndex", withIndex)
                .toString();
    }
}
