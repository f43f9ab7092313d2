/*
 * Stateless static helpers used around payment submission. They merge lists and copy discount
 * records into the submit-side discount model. They also mark which discounts the chosen bank card
 * or third-party method cannot take, pick display names and logos from brand ids, decide the pay
 * type after a redirect and list the basic pay types an order uses. None of the methods depend on
 * one another or on call order.
 */
package ctrip.android.pay.view.utils;

import android.text.TextUtils;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.R;
import ctrip.android.pay.business.utils.CardIconUtil;
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel;
import ctrip.android.pay.business.viewmodel.PayLogo;
import ctrip.android.pay.business.viewmodel.PaymentType;
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel;
import ctrip.android.pay.foundation.server.model.SDiscountSubInformationModel;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.http.model.ThirdPartyInfo;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.viewmodel.BankCardItemModel;
import ctrip.android.pay.view.viewmodel.PayInfoModel;
import ctrip.android.pay.view.viewmodel.thirdpay.ThirdPayViewModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentUtil {

    /**
     * Mutates and returns originList: items equal to any in resultList are removed, then all of
     * resultList is appended. For example, origin [a,b,c] and result [b,d] give [a,c,b,d]. If
     * either argument is null, the other is returned as the same object.
     */
    public static List unionList(List originList, List resultList) {
        if (resultList == null)
            return originList;
        if (originList == null)
            return resultList;
        originList.removeAll(resultList);
        originList.addAll(resultList);
        return originList;
    }

    /**
     * Only discountKey is copied from this source type; every other field of the new model keeps
     * its default.
     */
    public static SDiscountSubInformationModel evaluateDiscount(PayDiscountInfo discountInfo) {
        if (discountInfo == null) {
            return null;
        }
        SDiscountSubInformationModel sDiscountSubInformationModel = new SDiscountSubInformationModel();
        sDiscountSubInformationModel.discountKey = discountInfo.discountKey;
        return sDiscountSubInformationModel;
    }

    /**
     * Copies eight fields one to one. A field added to either model must be copied here by hand.
     */
    public static SDiscountSubInformationModel evaluateDiscount(PDiscountInformationModel discountInfo) {
        if (discountInfo == null) {
            return null;
        }
        SDiscountSubInformationModel sDiscountSubInformationModel = new SDiscountSubInformationModel();
        sDiscountSubInformationModel.discountKey = discountInfo.discountKey;
        sDiscountSubInformationModel.discountAmount = discountInfo.discountAmount;
        sDiscountSubInformationModel.discountTitle = discountInfo.discountTitle;
        sDiscountSubInformationModel.discountType = discountInfo.discountType;
        sDiscountSubInformationModel.extend = discountInfo.extend;
        sDiscountSubInformationModel.discountStatus = discountInfo.discountStatus;
        sDiscountSubInformationModel.discountLimitAmount = discountInfo.discountLimitAmount;
        sDiscountSubInformationModel.methodId = discountInfo.methodId;
        return sDiscountSubInformationModel;
    }

    /**
     * Returns the first entry whose key matches exactly, or null for an empty list, an empty key
     * or no match. Calling equals on discountKey keeps entries with a null key from throwing.
     */
    public static PDiscountInformationModel findDiscount(ArrayList<PDiscountInformationModel> discountList, String discountKey) {
        if (CommonUtil.isListEmpty(discountList))
            return null;
        if (StringUtil.isEmpty(discountKey)) {
            return null;
        }
        for (PDiscountInformationModel pDiscountInformationModel : discountList) {
            if (discountKey.equals(pDiscountInformationModel.discountKey))
                return pDiscountInformationModel;
        }
        return null;
    }

    /**
     * For a bank card or third-party model, each discount in discountList whose key is missing
     * from the model's own discountStatusInfoList is added to that list as an unavailable entry.
     * For example, model keys [A] and discounts [A,B] append an entry for B with status "000000",
     * flag false and B's promotionId.
     */
    public static void updateSupportDiscountKeys(ArrayList<PDiscountInformationModel> discountList, Object payModel) {

        if (CommonUtil.isListEmpty(discountList))
            return;

        if (payModel == null) {
            return;
        }
        List<String> supportDiscountKeys = new ArrayList<>();
        // For a model of neither type this fresh empty list gets every discount added, but it is
        // never written back, so the call has no effect.
        List<DiscountStatusInfo> discountStatusInfoList = new ArrayList<>();
        boolean isBankCard = (payModel instanceof BankCardItemModel);
        if (isBankCard) {
            // The model's own list is used, so the additions below change it in place. A model
            // with a null list keeps it null, because the loop skips all adds when the list is
            // null.
            discountStatusInfoList = ((BankCardItemModel) payModel).bankCardInfo.discountStatusInfoList;
            if(discountStatusInfoList != null && !CommonUtil.isListEmpty(discountStatusInfoList)) {
                for (DiscountStatusInfo discountStatusInfo : discountStatusInfoList) {
                    supportDiscountKeys.add(discountStatusInfo.key);
                }
            }
        }

        boolean isThird = (payModel instanceof ThirdPartyInfo);
        if (isThird) {
            discountStatusInfoList = ((ThirdPartyInfo) payModel).discountStatusInfoList;
            if(discountStatusInfoList != null && !CommonUtil.isListEmpty(discountStatusInfoList)) {
                for (DiscountStatusInfo discountStatusInfo : discountStatusInfoList) {
                    supportDiscountKeys.add(discountStatusInfo.key);
                }
            }
        }

        for (PDiscountInformationModel pDiscountInformationModel : discountList) {

            // A discount already listed by the model is left as it is; only missing keys are
            // appended, and duplicates in discountList are appended once each.
            if (discountStatusInfoList != null && !supportDiscountKeys.contains(pDiscountInformationModel.discountKey)) { // 不满足
                DiscountStatusInfo discountStatusInfo = new DiscountStatusInfo(pDiscountInformationModel.discountKey,
                        "000000", false, pDiscountInformationModel.promotionId);
                discountStatusInfoList.add(discountStatusInfo);
            }
        }

        // This writes back the same list reference that was read above; it matters only in that it
        // reassigns the field.
        if (isBankCard) {
            ((BankCardItemModel) payModel).bankCardInfo.discountStatusInfoList = discountStatusInfoList;
        }

        if (isThird) {
            ((ThirdPartyInfo) payModel).discountStatusInfoList = discountStatusInfoList;
        }
    }

    /**
     * 获取选择的支付方式名
     */
    public static String getPayTypeNameForCoupon(int selectedPayType, BankCardItemModel bankCard, ThirdPayViewModel thirdPartyInfo, String serviceName) {
        // The name is chosen by precedence: the 512 type returns serviceName, otherwise a
        // third-party type returns the third-party name, otherwise the card name. The card name is
        // set only when type 2 is contained, and is "" if it is not. bankCard must be non-null
        // when type 2 is contained, and thirdPartyInfo must be non-null when isThirdPay is true.
        String cardPayName = "";
        if (PaymentType.containPayType(selectedPayType, 2)) {
            cardPayName = bankCard.bankCardInfo.name;
        }

        String tmpPayName = "";
        if (OrdinaryPayThirdUtils.isThirdPay(selectedPayType)) {
            tmpPayName = thirdPartyInfo.name;
        } else {
            tmpPayName = cardPayName;
        }

        String payName = tmpPayName;
        // For example, a selection that contains both 2 and 512 still returns serviceName.
        if (PaymentType.containPayType(selectedPayType, 512)) {
            payName = serviceName;
        }

        return payName;
    }

    /**
     * 判断是否需要跳转到支付卡
     */
    public static PayInfoModel shouldRedirectToCard(PaymentCacheBean paymentCacheBean, int originSelectPayType, boolean isRisk) {
        // With isRisk false, paymentCacheBean must be non-null. If it has no used bank cards, the
        // model keeps PayInfoModel's own defaults.
        PayInfoModel model = new PayInfoModel();
        if (isRisk) {//风控跳转需要保证支付方式不变
            model.selectPayType = originSelectPayType;
        } else {
            if (paymentCacheBean.bankListOfUsed != null && paymentCacheBean.bankListOfUsed.size() > 0) {
                // The first entry of bankListOfUsed is taken as the card to select.
                model.selectPayType = 2;//支付方式为首卡支付
                model.selectCardModel = paymentCacheBean.bankListOfUsed.get(0);
            }
        }
        return model;
    }

    /**
     * 普通打点
     */
    public static void logTraceOrdinary(String actionType,String orderId, String busType){
        // An empty action type logs nothing. Otherwise the event key is "o_pay_ordinary_" plus the
        // action type, so "submit" becomes "o_pay_ordinary_submit".
        if(TextUtils.isEmpty(actionType)){
            return;
        }
        Map<String,String> map = new HashMap<>();
        // Null or empty ids are stored as "", so both keys are always present in the map.
        map.put("orderId",TextUtils.isEmpty(orderId)?"":orderId);
        map.put("busType",TextUtils.isEmpty(busType)?"":busType);
        PayLogUtil.logDevTrace("o_pay_ordinary_" + actionType,map);
    }

    /**
     * 根据特定支付品牌名称获取对应支付方式名称
     */
    public static String getPayTypeNameByBrandId(String brandId) {
        // Matching ignores case and is null-safe because the literal is the receiver. Alipay and
        // WeChat each accept two ids that map to one name. Unknown or null ids return "".
        if("LoanPay".equalsIgnoreCase(brandId)){
            return PayResourcesUtil.INSTANCE.getString(R.string.pay_take_spend);
        }else if("EB_MobileAlipay".equalsIgnoreCase(brandId) || "OGP_Alipay".equalsIgnoreCase(brandId)){
            return PayResourcesUtil.INSTANCE.getString(R.string.pay_creditcard_ali_pay);
        }else if ("WechatScanCode".equalsIgnoreCase(brandId) || "OGP_WechatScanCode".equalsIgnoreCase(brandId)) {
            return PayResourcesUtil.INSTANCE.getString(R.string.pay_creditcard_wx_pay);
        }else if ("BDPAY".equalsIgnoreCase(brandId)) {
            return PayResourcesUtil.INSTANCE.getString(R.string.pay_creditcard_baidu_wallet);
        }else if ("QQPAY".equalsIgnoreCase(brandId)) {
            return PayResourcesUtil.INSTANCE.getString(R.string.pay_creditcard_qq_wallet);
        }else if ("Cash".equalsIgnoreCase(brandId)) {
            return PayResourcesUtil.INSTANCE.getString(R.string.pay_creditcard_cash_pay);
        }else if ("EB_CCB".equalsIgnoreCase(brandId)) {
            return PayResourcesUtil.INSTANCE.getString(R.string.pay_third_ccb_mobile);
        }else if ("HuaweiPay".equalsIgnoreCase(brandId)) {
            return PayResourcesUtil.INSTANCE.getString(R.string.pay_third_huawei_pay);
        }else if ("SXPAY".equalsIgnoreCase(brandId)) {
            return PayResourcesUtil.INSTANCE.getString(R.string.pay_creditcard_samsung_pay);
        }else if ("MiPay".equalsIgnoreCase(brandId)) {
            return PayResourcesUtil.INSTANCE.getString(R.string.pay_third_mi_pay);
        }else if("QuickPass".equalsIgnoreCase(brandId)){
            return PayResourcesUtil.INSTANCE.getString(R.string.pay_third_quick_pass);
        }
        return "";
    }

    /**
     * A brand id match wins first. Brands drawn as SVG set both svgResId and svgColor, and the
     * others set only pngResId. With no brand match, a non-empty card number wins over payType.
     */
    public static PayLogo fetchPayLogo(int payType, String brandId, String baseCardNo, String picSvrPath) {
        PayLogo logo = new PayLogo();
        if ("EB_MobileAlipay".equalsIgnoreCase(brandId) || "OGP_Alipay".equalsIgnoreCase(brandId)) {
            logo.svgColor = PayResourcesUtil.INSTANCE.getColor(R.color.pay_icon_alipay_color);
            logo.svgResId = R.raw.pay_icon_alipay_64_svg;
        } else if ("WechatScanCode".equalsIgnoreCase(brandId) || "OGP_WechatScanCode".equalsIgnoreCase(brandId)) {
            logo.svgColor = PayResourcesUtil.INSTANCE.getColor(R.color.pay_icon_wechat_green);
            logo.svgResId = R.raw.pay_icon_ico_wechat;
        } else if ("BDPAY".equalsIgnoreCase(brandId)) {
            logo.pngResId = R.drawable.payv2_icon_baidu_pay;
        } else if ("QQPAY".equalsIgnoreCase(brandId)) {
            logo.pngResId = R.drawable.payv2_icon_qq_64;
        } else if ("HuaweiPay".equalsIgnoreCase(brandId)) {
            logo.pngResId = R.drawable.payv2_icon_huawei_pay;
        }else if("MiPay".equalsIgnoreCase(brandId)){
            logo.pngResId = R.drawable.payv2_icon_mi_pay;
        }else if("SXPAY".equalsIgnoreCase(brandId)){
            logo.pngResId = R.drawable.payv2_icon_samsung_80;
        }else if("QuickPass".equalsIgnoreCase(brandId)){
            logo.pngResId = R.drawable.pay_icon_union_pay_logo;
        }else if("EB_CCB".equalsIgnoreCase(brandId)){
            logo.svgColor = PayResourcesUtil.INSTANCE.getColor(R.color.color_pay_ico_bank_ccb);
            logo.svgResId = R.raw.pay_ico_bank_ccb;
        }else if ("Cash".equalsIgnoreCase(brandId)) {
            logo.svgColor = PayResourcesUtil.INSTANCE.getColor(R.color.payV2_icon_cash_yellow);
            logo.svgResId = R.raw.payv2_icon_cash_64_svg;
        }else if("LoanPay".equalsIgnoreCase(brandId)){
            logo.pngResId = R.drawable.pay_business_take_spend_logo;
        } else {
            if (!StringUtil.emptyOrNull(baseCardNo)) {
                // Returns CardIconUtil's logo directly, and the logo built above is discarded.
                return CardIconUtil.getCardPayLogo(baseCardNo, picSvrPath);
            } else {
                if (1 == payType) {
                    logo.svgResId = R.raw.payv2_icon_saving_64_svg;
                    // These two branches read the color through FoundationContextHolder's context,
                    // not PayResourcesUtil as the brand branches do.
                    logo.svgColor = FoundationContextHolder.context.getResources().getColor(R.color.payV2_icon_saving_purple);
                } else if (2 == payType) {
                    logo.svgResId = R.raw.payv2_icon_card_64_svg;
                    logo.svgColor = FoundationContextHolder.context.getResources().getColor(R.color.payV2_icon_card_blue);
                } else if (payType == -199){//积分支付
                    // For pay type -199 the logo is a remote image: url is picSvrPath followed by
                    // "point_zone.png", and no resource id is set.
                    String url = picSvrPath + "point_zone.png";
                    logo.url = url;
                } else {
                    // Any other pay type with no card number falls back to the generic bank card
                    // PNG.
                    logo.pngResId = R.drawable.pay_business_bank_card_icon;
                }
            }
        }
        return logo;
    }

    /**
     * Returns null for a null model, not an empty array. Entries follow the order of the checks
     * below. For example, credit plus a wallet whose priceValue is 0 gives [Credit].
     */
    public static BasicPayTypeEnum[] buildPayETypeWithinOrderPaymentModel(OrderSubmitPaymentModel payModel) {
        if (payModel != null) {
            ArrayList<BasicPayTypeEnum> list = new ArrayList<>();
            if (payModel.isUseCreditCard) {
                list.add(BasicPayTypeEnum.Credit);
            }
            if (payModel.isUseThirdPay) {
                list.add(BasicPayTypeEnum.Third);
            }
            if (payModel.isUseTravelMoney) {
                // Travel money needs both the flag and a positive used amount, and
                // travelMoneyOfUsed must be non-null when the flag is set.
                if (payModel.travelMoneyOfUsed.priceValue > 0) {
                    list.add(BasicPayTypeEnum.Traval);
                }
            }
            if (payModel.isUseCash) {
                list.add(BasicPayTypeEnum.Cash);
            }
            if (payModel.isUseWallet) {
                // Wallet follows the same rule: walletMoneyOfUsed must be non-null when
                // isUseWallet is set, and a zero amount leaves Wallet out.
                if (payModel.walletMoneyOfUsed.priceValue > 0) {
                    list.add(BasicPayTypeEnum.Wallet);
                }
            }
            if (payModel.isUseIntegralGuarantee) {
                list.add(BasicPayTypeEnum.Guarantee);
            }
            if (payModel.isUseTakeSpend) {
                list.add(BasicPayTypeEnum.OtherFncExPayway);
            }
            return list.toArray(new BasicPayTypeEnum[list.size()]);
        } else {
            return null;
        }
    }

    /**
     * True only for the error codes 31 to 34; every other code, 0 included, returns false.
     */
    public static boolean isDiscountResult(int discountErrCode) {
        switch (discountErrCode) {
            case 31:
            case 32:
            case 33:
            case 34:
                return true;
        }
        return false;
    }
}
