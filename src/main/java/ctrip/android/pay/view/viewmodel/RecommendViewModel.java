/*
 * Adapts one payment recommendation into the discount item shape of PayDiscountItemModelAdapter.
 * It builds a title from the recommended category, brand and item name, formats a rule from the
 * recommendation text, and maps the category number for the adapter. recommendStatus is a bit set
 * read by the isRecommendTo checks and by forcedShow(), while recommendCategory is compared
 * against the REC_CATEGORY constants.
 */
package ctrip.android.pay.view.viewmodel;

import android.text.TextUtils;

import ctrip.android.pay.R;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.view.utils.DiscountUtils;
import ctrip.android.pay.view.utils.PaymentUtil;

public class RecommendViewModel extends PayDiscountItemModelAdapter {
    /**
     * 使用TYPE推荐
     */
    public static final int REC_STATUS_PAY_TYPE = 1;
    /**
     * 使用子TYPE推荐
     */
    public static final int REC_STATUS_PAY_SUB_TYPE = 1 << 1;
    /**
     * 推荐已使用的卡
     */
    public static final int REC_STATUS_USED_CARD = 1 << 2;
    /**
     * Category codes compared against recommendCategory. The values are sparse and include a
     * negative one, so no range check covers them.
     */
    public static final int REC_CATEGORY_CREDIT_CARD = 1;
    public static final int REC_CATEGORY_DEBIT_CARD = 2;
    public static final int REC_CATEGORY_ALI = 3;
    public static final int REC_CATEGORY_WECHAT = 4;
    public static final int REC_CATEGORY_CASH = 5;
    public static final int REC_CATEGORY_INTEGRAL_GUARANTEE = 6;
    public static final int REC_CATEGORY_BAIDU_WALLET = 7;
    public static final int REC_CATEGORY_CCB_MOBILE = 10;
    public static final int REC_CATEGORY_TAKE_SPEND = 12;
    public static final int REC_CATEGORY_QQ_WALLET = 13;
    public static final int REC_CATEGORY_SAMSUNG_PAY = 14;
    public static final int REC_CATEGORY_HUAWEI_PAY = 19;
    public static final int REC_CATEGORY_MI_PAY = 22;
    public static final int REC_CATEGORY_QUICK_PASS_PAY = 21;
    public static final int REC_CATEGORY_CMB_MOBILE = 18;
    public static final int REC_CATEGORY_POINT_AREA = -199;

    /**
     * 是否有推荐
     */
    public boolean hasRecommend = false;
    /**
     * 推荐状态
     */
    public int recommendStatus = 0;
    /**
     * 推荐类别
     */
    public int recommendCategory = 0;
    /**
     * 推荐的卡model
     */
    public BankCardItemModel cardViewItemModel = null;
    /**
     * 推荐文案
     */
    public String recommendText = "";

    public String remark = "";
    private int level = 0;
    public String cardInfoID = "";
    private String brandId = "";
    private int category = 0;
    public String itemName = "";

    public RecommendViewModel() {

    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    @Override
    public String getBrandId() {
        return this.brandId;
    }

    @Override
    public void setRule(CharSequence rule) {
    }

    @Override
    public CharSequence getTitle() {
        return getRecommendTitle();
    }

    /**
     * The rule text comes from formatting recommendText, not from anything passed to setRule.
     */
    @Override
    public CharSequence getRule() {
        return DiscountUtils.formatDiscountRule(recommendText);
    }

    /**
     * Credit and debit recommendations use their card-type label, prefixed by itemName and a space
     * once a brandId is set. The point-area category shows itemName alone, and every other
     * category gets a pay type name looked up from brandId. For example, a debit recommendation
     * with brandId set and itemName "X" gives "X " followed by the deposit label.
     */
    private CharSequence getRecommendTitle() {
        if (recommendCategory == RecommendViewModel.REC_CATEGORY_CREDIT_CARD) {
            if (TextUtils.isEmpty(brandId)) {
                return PayResourcesUtil.INSTANCE.getString(R.string.pay_guarantee_creditcard);
            }
            return itemName + " " + PayResourcesUtil.INSTANCE.getString(R.string.pay_guarantee_creditcard);
        } else if (recommendCategory == RecommendViewModel.REC_CATEGORY_DEBIT_CARD) {
            if (TextUtils.isEmpty(brandId)) {
                return PayResourcesUtil.INSTANCE.getString(R.string.payV2_deposit);
            }
            return itemName + " " + PayResourcesUtil.INSTANCE.getString(R.string.payV2_deposit);
        } else {
            if (recommendCategory == RecommendViewModel.REC_CATEGORY_POINT_AREA) {
                return itemName;
            }
            return PaymentUtil.getPayTypeNameByBrandId(brandId);
        }
    }

    /**
     * Credit (1) comes back as 2 and debit (2) comes back as 1. Every other category, such as
     * REC_CATEGORY_ALI (3), is returned unchanged.
     */
    @Override
    public int getCategory() {
        // 推荐类别与适配器类别的卡类型取值互换
        if (recommendCategory == REC_CATEGORY_CREDIT_CARD) {
            return 2;
        } else if (recommendCategory == REC_CATEGORY_DEBIT_CARD) {
            return 1;
        } else {
            return recommendCategory;
        }
    }

    @Override
    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * True only when the pay-type bit is set and both the sub-type and used-card bits are clear.
     * For example, status 1 gives true, while 3 or 5 gives false.
     */
    public boolean isRecommendToType() {
        return ((recommendStatus & REC_STATUS_PAY_TYPE) == REC_STATUS_PAY_TYPE) &&
                ((recommendStatus & REC_STATUS_PAY_SUB_TYPE) != REC_STATUS_PAY_SUB_TYPE) &&
                ((recommendStatus & REC_STATUS_USED_CARD) != REC_STATUS_USED_CARD);
    }

    /**
     * Needs the sub-type bit, a clear used-card bit and a credit or debit category. Status 3 with
     * category 1 passes, because the pay-type bit is not examined.
     */
    public boolean isRecommendToSubType() {
        return ((recommendStatus & REC_STATUS_PAY_SUB_TYPE) == REC_STATUS_PAY_SUB_TYPE) &&
                ((recommendStatus & REC_STATUS_USED_CARD) != REC_STATUS_USED_CARD) && isRecommendCardCategory();
    }

    /**
     * The used-card bit takes priority over the other two bits, but only for credit or debit
     * categories.
     */
    public boolean isRecommendToUsedCard() {
        return ((recommendStatus & REC_STATUS_USED_CARD) == REC_STATUS_USED_CARD) && isRecommendCardCategory();
    }

    public boolean isRecommendCardCategory() {
        return recommendCategory == REC_CATEGORY_CREDIT_CARD || recommendCategory == REC_CATEGORY_DEBIT_CARD;
    }

    /**
     * Reads the fourth bit (0x8), which none of the REC_STATUS constants covers, so the result is
     * independent of the three recommendation checks.
     */
    @Override
    public boolean forcedShow() {
        return (recommendStatus & 0x8) == 0x8;
    }

}
