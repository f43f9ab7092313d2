/*
 * Builds display text and availability answers for a quick-pay authorization screen from a
 * FastPayCacheBean. Text helpers use a value already on the bean first, then a server text-list
 * entry, then a hard-coded or resource fallback. They also fill placeholders such as {0} with the
 * selected brand, bank or card. The text-list key joins a fixed prefix, a position code and
 * usually the bean's busType. Availability helpers test bit flags on wallet, bill, payEType and
 * third-party status fields. isThirdPayWayCanUse writes the weChatCanUse, aliPayCanUse and
 * takeSpendCanUse flags that isSupportPayMoreThanOne later counts, so that count depends on the
 * earlier call.
 */
package ctrip.android.pay.fastpay.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.utils.PayTakeSendUtil;
import ctrip.android.pay.fastpay.R;
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean;
import ctrip.android.pay.foundation.server.model.BindCardInformationModel;
import ctrip.android.pay.fastpay.sender.service.BindPayWalletInformationModel;
import ctrip.android.pay.foundation.server.model.ThirdPayInformationModel;
import ctrip.android.pay.foundation.server.model.TouchPayInfoModel;
import ctrip.android.pay.foundation.server.model.WalletDetailInformationModel;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PackageUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.ThirdPayUtils;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.business.handle.PriceType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

/**
 * Every member is static and the class keeps no mutable state; whatever it reads or writes lives
 * on the FastPayCacheBean passed in.
 */
public class FastPayOperateUtil {

    /* 副标题的位置编码 */
    public static final String POSITION_SUBTITLE = "D-50";
    /* 钱包组合支付时，权限文本的位置编码 */
    public static final String POSITION_CONTEXT_MIX = "M-51";
    /* 银行卡支付时，权限文本的位置编码 */
    public static final String POSITION_CONTEXT_CARD = "B-52";
    /* 第三方支付时，权限文本的位置编码 */
    public static final String POSITION_CONTEXT_THIRD = "T-53";
    /* 弹窗标题 */
    public static final String POSITION_DIALOG_TITLE = "H-54";
    /* 弹窗副标题 */
    public static final String POSITION_DIALOG_SUBTITLE = "S-55";
    private static final String CARD_TYPE_KEY = "{1}";
    /**
     * Placeholder that getFormatedBankInfoSourceFromDataBase replaces with the brand name, or with
     * the bank name, card kind and card tail.
     */
    private static final String BANK_NAME_KEY = "{0}";
    private static final String CARD_TAIL_KEY = "{2}";
    public static final int SERVER_ALI_PAY_TITLE_INDEX = 31;
    public static final int SERVER_WE_CHAT_TITLE_INDEX = 25;
    public static final int SERVER_TAKE_SPEND_TITLE_INDEX = 41;
    public static final int SERVER_TAKE_SPEND_ACTIVE_TITLE_INDEX = 43;
    public static final int SERVER_TAKE_SPEND_ACTIVE_CONTENT_INDEX = 44;
    private static final int SERVER_CARD_TEXT_INDEX = 6;

    /**
     * Returns true as soon as any wallet detail has walletSubPayType 1, 2 or 3 together with
     * walletSubStatus 1. A null bean, selectedPayInfo or wallet model, or an empty detail list,
     * gives false. getContentFromDataBase uses the answer to choose between appending the "S"
     * sub-position text and a closing full stop.
     */
    private static boolean isGiftCardAvailable(FastPayCacheBean fastPayCacheBean) {
        if (fastPayCacheBean == null || fastPayCacheBean.selectedPayInfo == null
                || fastPayCacheBean.walletInformationModel == null) {
            return false;
        }
        BindPayWalletInformationModel walletInformationModel = fastPayCacheBean.walletInformationModel;
        if (CommonUtil.isListEmpty(walletInformationModel.walletDetailsList)) {
            return false;
        }
        for (WalletDetailInformationModel model :
                walletInformationModel.walletDetailsList) {
            if (model != null &&
                    (model.walletSubPayType == 1
                            || model.walletSubPayType == 2
                            || model.walletSubPayType == 3)) {
                if (model.walletSubStatus == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces every {0} in source with the name of the selected pay way. It tests selectPayType
     * bits in the order 256, 128, 1024, so the first set bit wins, and any other value uses the
     * selected card. A null or empty source returns "" before the bean is touched; otherwise the
     * bean and its selectedPayInfo must be non-null.
     */
    public static String getFormatedBankInfoSourceFromDataBase(String source, FastPayCacheBean fastPayCacheBean, Context context) {
        if (StringUtil.emptyOrNull(source)) {
            return "";
        }
        String firstSource = source;
        if ((fastPayCacheBean.selectedPayInfo.selectPayType & 256)
                == 256) {
            firstSource = firstSource.replace(BANK_NAME_KEY, "微信");
        } else if ((fastPayCacheBean.selectedPayInfo.selectPayType & 128)
                == 128) {
            firstSource = firstSource.replace(BANK_NAME_KEY, "支付宝");
        } else if ((fastPayCacheBean.selectedPayInfo.selectPayType & 1024)
                == 1024) {
            firstSource = firstSource.replace(BANK_NAME_KEY, FastPayUtils.INSTANCE.getTakeSpendName(fastPayCacheBean));
        } else {
            String card = "";
            String bankCard = "";
            // cardType 1 appends the credit-card resource and 2 the debit-card resource; any other
            // value adds no card kind.
            if (fastPayCacheBean.selectedPayInfo.getSelectedCard().cardType
                    == 1) {
                card += context.getString(R.string.pay_credit_card);
            } else if (fastPayCacheBean.selectedPayInfo.getSelectedCard().cardType
                    == 2) {
                card += context.getString(R.string.pay_debit_card);
            }

            // An empty last4Code leaves bankCard empty, so no bracketed tail is shown.
            if (!fastPayCacheBean.selectedPayInfo.getSelectedCard().last4Code.equals("")) {
                bankCard = " (" + fastPayCacheBean.selectedPayInfo.getSelectedCard().last4Code + ") ";
            }
            // Example: cardBankName "ABC", cardType 1 and last4Code "1234" give "ABC" plus the
            // credit-card word, then " " and " (1234) ". The result therefore has two spaces
            // before the bracket and one trailing space.
            firstSource = firstSource.replace(BANK_NAME_KEY, fastPayCacheBean.selectedPayInfo
                    .getSelectedCard().cardBankName + card + " " + bankCard);
        }
        return firstSource;
    }

    /**
     * A non-empty paySubTitle on the bean is used as is. Otherwise the template for the pay type
     * is fetched and its {0} filled in. The returned SpannableString carries no spans.
     */
    public static SpannableString getPaymentContentString(FastPayCacheBean fastPayCacheBean, Context context) {
        String content = StringUtil.emptyOrNull(fastPayCacheBean.paySubTitle)
                ? getFormatedBankInfoSourceFromDataBase(getContentFromDataBase(fastPayCacheBean), fastPayCacheBean, context) : fastPayCacheBean.paySubTitle;
        return new SpannableString(content);
    }

    /**
     * Reads frontData.paySubTitle rather than the bean's own paySubTitle, so frontData must be
     * non-null. It falls back to a fixed sentence when that value is empty.
     */
    public static SpannableString getSubTitleString(FastPayCacheBean fastPayCacheBean) {
        String paySubTitle = fastPayCacheBean.frontData.paySubTitle;
        String content = StringUtil.isEmpty(paySubTitle)
                ? "消费后，自动从您选择的授权支付方式中扣除款项" : paySubTitle;
        return new SpannableString(content);
    }

    /**
     * Same precedence as getDialogTitle: the bean's paySubTitle first, else the text item at
     * POSITION_SUBTITLE for this busType.
     */
    private static String getSubTitle(FastPayCacheBean fastPayCacheBean) {
        if (StringUtil.emptyOrNull(fastPayCacheBean.paySubTitle)) {
            return getTextItemsString(fastPayCacheBean, POSITION_SUBTITLE);
        } else {
            return fastPayCacheBean.paySubTitle;
        }
    }

    /**
     * Chooses the template by the exact selectPayType value, while the formatter above tests bits.
     * 2 reads the card position; 256, 128 or 1024 read the third-party position; any other value
     * reads the mix position. Example: 258 (256 | 2) takes the mix branch here, yet its 256 bit
     * makes the formatter insert "微信".
     */
    public static String getContentFromDataBase(FastPayCacheBean fastPayCacheBean) {
        String origenContent;
        if (fastPayCacheBean.selectedPayInfo.selectPayType == 2) {
            origenContent = getTextItemsString(fastPayCacheBean, POSITION_CONTEXT_CARD);
            if (StringUtil.emptyOrNull(origenContent)) {
                // Each branch has its own fallback sentence for when the server text item is null
                // or empty.
                origenContent = "授权消费后，自动从您的银行卡中扣除款项";
            }
        } else if (fastPayCacheBean.selectedPayInfo.selectPayType == 256
                || fastPayCacheBean.selectedPayInfo.selectPayType == 128
                || fastPayCacheBean.selectedPayInfo.selectPayType == 1024) {
            origenContent = getTextItemsString(fastPayCacheBean, POSITION_CONTEXT_THIRD);
            if (StringUtil.emptyOrNull(origenContent)) {
                origenContent = "授权消费后，自动从您的{0}中扣除款项";
            }
        } else {
            origenContent = getTextItemsString(fastPayCacheBean, POSITION_CONTEXT_MIX);
            if (StringUtil.emptyOrNull(origenContent)) {
                origenContent = "授权消费后，自动从携程钱包中扣除款项，不足部分从{0}中扣除";
            }
            // Only the mix branch gets a tail. It is the "S" sub-position item when a matching
            // wallet entry is usable, otherwise a full stop.
            if (isGiftCardAvailable(fastPayCacheBean)) {
                origenContent += getTextItemsString(fastPayCacheBean, POSITION_CONTEXT_MIX, "S");
            } else {
                origenContent += "。";
            }
        }
        return origenContent;
    }

    /**
     * Callbacks for a quick-pay screen; no method in this class invokes them.
     */
    public interface OnFastPayOperateListener {
        void handlePreSelectPayWayException();

        void fastPayExceptionOperate();

        void fastPayOpenThirdPayWithHold(FastPayCacheBean fastPayCacheBean, String brandID);

        void fastPayBindCardOperate(FastPayCacheBean fastPayCacheBean);

        void cancelFastPayOperate(FastPayCacheBean fastPayCacheBean);

        void submitFastPayment(FastPayCacheBean fastPayCacheBean);
    }

    /**
     * 指纹支付提示文本
     *
     * @return String
     */
    public static String getFingerPayHint(FastPayCacheBean cacheBean, Context context) {
        // Concatenating with "" turns the SpannableString into its plain text.
        return getPaymentContentString(cacheBean, context) + "";
    }

    /**
     * 获取银行卡文本
     *
     * @return 银行卡文本
     */
    public static String getCardText(BindCardInformationModel cardModel) {
        // Returns "" for a null card. Bit 0x100 of cardBitmap suppresses the card-kind word;
        // otherwise cardType 1 or 2 picks it. Example: name "ABC", type 2, bitmap 0 and tail
        // "5678" give "ABC 储蓄卡 (5678)". With bit 0x100 set the result is "ABC  (5678)", with two
        // spaces.
        String cardText = "";
        if (cardModel != null) {
            String payKind = "";
            String cardName = cardModel.cardBankName;
            long cardBitmap = cardModel.cardBitmap;
            if ((cardBitmap & 0x100)
                    != 0x100) {
                if (cardModel.cardType == 1) {
                    payKind = "信用卡";
                } else if (cardModel.cardType == 2) {
                    payKind = "储蓄卡";
                }
            }
            cardText = cardName + " " + payKind + " (" + cardModel.last4Code + ")";
        }
        return cardText;
    }

    /**
     * 拼接限额文本，超出指定金额标题文本
     * @param needRetryWithOtherWays 是否需要切换其它支付方式继续完成支付
     */
    public static String jointLimitAmountText(FastPayCacheBean cacheBean, boolean needRetryWithOtherWays) {
        // A null bean gives "". Otherwise it picks text item -Quick-Pay-006 when the user must
        // switch pay way, or -005 for plain wording. Each falls back to a local string resource
        // when the server text is null or empty, and no amount is substituted.
        String specifiedAmountTitle = "";
        if (cacheBean == null) {
            return specifiedAmountTitle;
        }
        if (needRetryWithOtherWays) {//需要通知切换其它支付方式的
            specifiedAmountTitle = cacheBean.getStringFromTextList("31002001" + "-Quick-Pay-006");
            if(StringUtil.emptyOrNull(specifiedAmountTitle)) {
                specifiedAmountTitle = PayResourcesUtil.INSTANCE.getString(R.string.pay_fast_limit_amount_change_pay_type_remind_take_spend);
            }
        } else {//普通文案
            specifiedAmountTitle = cacheBean.getStringFromTextList("31002001" + "-Quick-Pay-005");
            if(StringUtil.emptyOrNull(specifiedAmountTitle)) {
                specifiedAmountTitle = PayResourcesUtil.INSTANCE.getString(R.string.pay_fast_limit_amount_remind_take_spend);
            }
        }
        return specifiedAmountTitle;
    }

    /**
     * 拼接限额文本，超出指定金额标题文本
     * @param needRetryWithOtherWays 是否需要切换其它支付方式继续完成支付
     */
    public static String jointCommonLimitAmountText(FastPayCacheBean cacheBean, boolean needRetryWithOtherWays, long limitAmount) {
        // Same choice, over items -004 and -003, with their own resource fallbacks. Afterwards
        // every {0} is replaced by limitAmount formatted for display.
        String specifiedAmountTitle = "";
        if (cacheBean == null) {
            return specifiedAmountTitle;
        }
        if (needRetryWithOtherWays) {//需要通知切换其它支付方式的
            specifiedAmountTitle = cacheBean.getStringFromTextList("31002001" + "-Quick-Pay-004");
            if(StringUtil.emptyOrNull(specifiedAmountTitle)) {
                specifiedAmountTitle = PayResourcesUtil.INSTANCE.getString(R.string.pay_fast_limit_amount_change_pay_type_remind);
            }
        } else {//普通文案
            specifiedAmountTitle = cacheBean.getStringFromTextList("31002001" + "-Quick-Pay-003");
            if(StringUtil.emptyOrNull(specifiedAmountTitle)) {
                specifiedAmountTitle = PayResourcesUtil.INSTANCE.getString(R.string.pay_fast_limit_amount_remind);
            }
        }
        // limitAmount goes to PriceType unchanged, and PriceType's display string decides how the
        // amount appears in the text.
        PriceType priceType = new PriceType(limitAmount);
        specifiedAmountTitle = specifiedAmountTitle.replace("{0}",
                priceType.getPriceValueForDisplay());
        return specifiedAmountTitle;
    }

    public static SpannableString getDialogTitle(FastPayCacheBean fastPayCacheBean, Context context) {
        String title = getDialogTitle(fastPayCacheBean);
        // Uses a fixed title when both payTitle and the POSITION_DIALOG_TITLE item are null or
        // empty.
        String dialogTitle = StringUtil.emptyOrNull(title) ? "授权消费后自动付款" : title;
        SpannableString ss = new SpannableString(dialogTitle);
        TextAppearanceSpan tas = new TextAppearanceSpan(context, R.style.pay_text_12_777777);
        ss.setSpan(tas, 0, 0, Spanned.SPAN_INTERMEDIATE);
        return ss;
    }

    /**
     * Returns the bean's payTitle when set, else the text item at POSITION_DIALOG_TITLE for this
     * busType. The Context overload above checks the result for emptiness.
     */
    public static String getDialogTitle(FastPayCacheBean fastPayCacheBean) {
        if (StringUtil.emptyOrNull(fastPayCacheBean.payTitle)) {
            return getTextItemsString(fastPayCacheBean, POSITION_DIALOG_TITLE);
        } else {
            return fastPayCacheBean.payTitle;
        }
    }

    /**
     * Takes its default from the application context in FoundationContextHolder, so it needs no
     * Context argument but relies on that holder being set. frontData must be non-null.
     */
    public static String getFastPayDialogSubTitle(FastPayCacheBean fastPayCacheBean) {
        String paySubTitle = fastPayCacheBean.frontData.paySubTitle;
        String paySubTitleNoufo = StringUtil.isEmpty(paySubTitle)
                ? FoundationContextHolder.context.getResources().getString(R.string.pay_fast_pay_subtitle_default) : paySubTitle;
        return paySubTitleNoufo;
    }

    /**
     * Tests bit 1 of walletStatus. Unlike isGiftCardAvailable, it does not check
     * walletInformationModel for null.
     */
    public static boolean isWalletCanUse(FastPayCacheBean fastPayCacheBean) {
        return (fastPayCacheBean.walletInformationModel.walletStatus
                & 1)
                == 1;
    }

    /**
     * Needs both bit 1 and bit 8 of walletStatus. Example: walletStatus 9 gives true; 8 gives
     * false because bit 1 is clear.
     */
    public static boolean isWalletShowColumn(FastPayCacheBean fastPayCacheBean) {
        return isWalletCanUse(fastPayCacheBean)
                && (fastPayCacheBean.walletInformationModel.walletStatus
                & 8)
                == 8;
    }

    public static boolean isSupportWeChat(FastPayCacheBean fastPayCacheBean) {
        // All three must hold: the app is installed, bit 4 of payEType is set, and
        // thirdPayInfoList contains brand "WechatQuick". isSupportAliPay applies the same bit 4
        // test with "AlipayQuick".
        return ThirdPayUtils.INSTANCE.isWXpayInstalled()
                && (fastPayCacheBean.basicLisResInfo.payEType & 4)
                == 4
                && isContainThirdBrandID(fastPayCacheBean, "WechatQuick");
    }

    public static boolean isSupportAliPay(FastPayCacheBean fastPayCacheBean) {
        return PackageUtils.isAlipayLocalInstalled()
                && (fastPayCacheBean.basicLisResInfo.payEType & 4)
                == 4
                && isContainThirdBrandID(fastPayCacheBean, "AlipayQuick");
    }

    /**
     * Unlike isSupportWeChat and isSupportAliPay, this ignores payEType. Instead each brand must
     * have an entry, an installed app and an order mainOrderAmount that FastPayUtils.isAmountLimit
     * does not reject against the brand's limitAmount. The bean and orderInfoModel must be
     * non-null.
     */
    public static void thirdPayAvailable(FastPayCacheBean fastPayCacheBean) {
        boolean aliCanUse = false;
        boolean weChatCanUse = false;
        ThirdPayInformationModel aliModel = FastPayOperateUtil.getThirdPayModel(
                fastPayCacheBean, "AlipayQuick");
        if (aliModel != null && PackageUtils.isAlipayLocalInstalled()
                && !FastPayUtils.INSTANCE.isAmountLimit(fastPayCacheBean.orderInfoModel.mainOrderAmount.priceValue,
                aliModel.limitAmount.priceValue)
                && isContainThirdBrandID(fastPayCacheBean, "AlipayQuick")) {
            aliCanUse = true;
        }
        ThirdPayInformationModel wcModel = FastPayOperateUtil.getThirdPayModel(
                fastPayCacheBean, "WechatQuick");
        if (wcModel != null && ThirdPayUtils.INSTANCE.isWXpayInstalled()
                && !FastPayUtils.INSTANCE.isAmountLimit(fastPayCacheBean.orderInfoModel.mainOrderAmount.priceValue,
                wcModel.limitAmount.priceValue)
                && isContainThirdBrandID(fastPayCacheBean, "WechatQuick")) {
            weChatCanUse = true;
        }
        // thirdAutState is only set to 1 when a brand qualifies and is never cleared here, so an
        // earlier value survives when neither brand qualifies.
        if (weChatCanUse || aliCanUse) {
            fastPayCacheBean.thirdAutState = 1;
        }
    }

    /**
     * 是否支持 takeSpend 支付方式
     */
    public static boolean isSupportTakeSpend(FastPayCacheBean fastPayCacheBean) {
        // Needs status bit 1 on the finance model, or PayTakeSendUtil reporting that the pay way
        // can be activated, plus bit 128 of payEType. Example: status 0 but activatable with
        // payEType 132 gives true, since 132 & 128 == 128.
        return ((fastPayCacheBean.financeExtendPayWayInformationModel.status
                        & 1)
                        == 1
                        || PayTakeSendUtil.isCanActiveTakeSpend(fastPayCacheBean.financeExtendPayWayInformationModel))
                        && (fastPayCacheBean.basicLisResInfo.payEType & 128)
                        == 128;
    }

    public static boolean isSupportBindBankCard(FastPayCacheBean fastPayCacheBean) {
        // Tests bit 1 of billStatus.
        return (fastPayCacheBean.billStatus & 1)
                == 1;
    }

    /**
     * Counts four options: three flags already stored on the bean plus a live wallet-column test.
     * It returns true only for two or more. Example: weChatCanUse plus the wallet column gives 2,
     * so true; the wallet alone gives 1, so false.
     */
    public static boolean isSupportPayMoreThanOne(FastPayCacheBean fastPayCacheBean) {
        int count = 0;
        if (fastPayCacheBean.weChatCanUse) {
            count+=1;
        }
        if (fastPayCacheBean.takeSpendCanUse) {
            count+=1;
        }
        if (fastPayCacheBean.aliPayCanUse) {
            count+=1;
        }
        if (isWalletShowColumn(fastPayCacheBean)) {
            count+=1;
        }

        return count > 1;
    }

    /**
     * These flags are only ever set to true and never reset here. A pay way found usable by an
     * earlier call stays flagged even if it no longer qualifies. The wallet column counts toward
     * the result but is not stored.
     */
    public static boolean isThirdPayWayCanUse(FastPayCacheBean fastPayCacheBean) {
        if (isSupportWeChat(fastPayCacheBean)) {
            fastPayCacheBean.weChatCanUse = true;
        }

        if (isSupportAliPay(fastPayCacheBean)) {
            fastPayCacheBean.aliPayCanUse = true;
        }

        if (isSupportTakeSpend(fastPayCacheBean)) {
            fastPayCacheBean.takeSpendCanUse = true;
        }

        return fastPayCacheBean.weChatCanUse
                || fastPayCacheBean.aliPayCanUse
                || fastPayCacheBean.takeSpendCanUse
                || isWalletShowColumn(fastPayCacheBean);
    }

    public static boolean isContainThirdBrandID(FastPayCacheBean fastPayCacheBean, String thirdBrandIDString) {
        boolean canUse = false;
        // thirdPayInfoList and its entries must be non-null. Matching ignores case, so
        // "wechatquick" matches "WechatQuick".
        if (fastPayCacheBean.thirdPayInfoList.size() > 0) {
            for (int index = 0; index < fastPayCacheBean.thirdPayInfoList.size(); index++) {
                ThirdPayInformationModel thirdPayInfo = fastPayCacheBean.thirdPayInfoList.get(index);
                if (thirdBrandIDString.equalsIgnoreCase(thirdPayInfo.brandId)) {
                    canUse = true;
                    break;
                }
            }
        }
        return canUse;
    }

    /**
     * 是否选择的是第三方支付方式
     *
     * @param fastPayCacheBean
     */
    public static boolean selectPayWayIsThird(FastPayCacheBean fastPayCacheBean) {
        // Tests bits 128 and 256 only; bit 1024, which getContentFromDataBase groups with them,
        // does not count as third-party here.
        return FastPayOperateUtil.isSelectPayWay(fastPayCacheBean, 128)
                || FastPayOperateUtil.isSelectPayWay(fastPayCacheBean, 256);
    }

    /**
     * 是否选中了某种支付方式
     *
     * @param paytype 支付方式
     */
    public static boolean isSelectPayWay(FastPayCacheBean fastPayCacheBean, int paytype) {
        // True only when every bit of paytype is set. A combined mask such as 384 needs both 128
        // and 256, and paytype 0 always gives true.
        return (fastPayCacheBean.selectedPayInfo.selectPayType & paytype) == paytype;
    }

    /**
     * 根据位置编码从文本列表获取文本
     *
     * @param positionId 位置编码
     * @return 对应的文本
     */
    private static String getTextItemsString(FastPayCacheBean fastPayCacheBean, String positionId) {
        // The key joins the fixed prefix, "-H-", the position code, "-" and busType. Example:
        // POSITION_CONTEXT_CARD with busType 7 gives "31002001-H-B-52-7".
        return fastPayCacheBean.getStringFromTextList("31002001" +
                "-H-" + positionId + "-" + fastPayCacheBean.busType);
    }

    private static String getTextItemsString(FastPayCacheBean fastPayCacheBean, String positionId,
                                             String subPositionId) {
        // Same key shape but with subPositionId in place of busType, so the text does not vary by
        // business type.
        return fastPayCacheBean.getStringFromTextList("31002001" +
                "-H-" + positionId + "-" + subPositionId);
    }

    /**
     * 依据第三方支付方式的 BrandID 得到第三方支付方式的信息
     *
     * @param brandID 第三方支付方式的 BrandID
     * @return ThirdPayInformationModel
     */
    public static ThirdPayInformationModel getThirdPayModel(FastPayCacheBean fastPayCacheBean, String brandID) {
        // Returns the first entry whose brandId matches ignoring case. A null bean, an empty
        // brandID or no match gives null. The list and its entries must be non-null here.
        if (fastPayCacheBean == null) {
            return null;
        }
        if (StringUtil.emptyOrNull(brandID)) {
            return null;
        }
        ThirdPayInformationModel thirdPayModel = null;
        int modelCount = fastPayCacheBean.thirdPayInfoList.size();
        for (int index = 0; index < modelCount; index++) {
            ThirdPayInformationModel tempModel = fastPayCacheBean.thirdPayInfoList.get(index);
            if (brandID.equalsIgnoreCase(tempModel.brandId)) {
                thirdPayModel = tempModel;
                break;
            }
        }
        return thirdPayModel;
    }

    /**
     * 是否需要使用微信确认模式
     *
     * @return true -> 需要使用确认模式
     * false -> 不需要使用确认模式
     */
    public static Boolean wechatNeedConfirmMode(FastPayCacheBean fastPayCacheBean) {
        // True only when the "WechatQuick" entry exists and bit 0x10 of its status is set.
        // Example: status 0x11 gives true; 0x01 gives false. The boxed result is never null.
        Boolean need = false;
        ThirdPayInformationModel thirdPayModel = FastPayOperateUtil.getThirdPayModel(fastPayCacheBean, "WechatQuick");
        if (thirdPayModel != null && (thirdPayModel.status & 0x10)
                == 0x10) {
            need = true;
        }

        return need;
    }

    /**
     * 微信或支付宝授权异常后，是否需要展示 其它方案继续付款
     *
     * @param brandID          BrandID
     * @param fastPayCacheBean
     * @return true => 被后台控制展示本条消息
     * false => 不展示本条消息
     */
    public static boolean needShowChangePayItem(String brandID, FastPayCacheBean fastPayCacheBean) {
        // A missing brand entry gives false; otherwise the entry's hasOtherSupportPayWay flag
        // decides.
        ThirdPayInformationModel thirdPayModel = getThirdPayModel(fastPayCacheBean, brandID);
        if (thirdPayModel == null) {
            return false;
        }
        return thirdPayModel.hasOtherSupportPayWay;
    }

    /**
     * 微信或支付宝免密支付失败后，是否支持普通支付
     *
     * @param brandId          BrandID
     * @param fastPayCacheBean
     * @return true => 支持普通支付
     * false => 不支持普通支付
     */
    public static boolean supportNormalPay(String brandId, FastPayCacheBean fastPayCacheBean) {
        // A missing brand entry gives false; otherwise the entry's supportNormalPay flag decides.
        ThirdPayInformationModel thirdPayModel = getThirdPayModel(fastPayCacheBean, brandId);
        if (thirdPayModel == null) {
            return false;
        }
        return thirdPayModel.supportNormalPay;
    }

    /**
     * 第三方支付方式授权失败，显示给用户的文本
     *
     * @param brandID BrandID
     * @return 文本
     */
    public static String authFailMsg(String brandID, FastPayCacheBean fastPayCacheBean) {
        // A missing brand entry gives ""; otherwise the stored authFailMsg is returned as is.
        ThirdPayInformationModel thirdPayModel = FastPayOperateUtil.getThirdPayModel(fastPayCacheBean, brandID);
        if (thirdPayModel == null) {
            return "";
        }
        return thirdPayModel.authFailMsg;
    }

    public static void cleanFingerPayInfo(FastPayCacheBean fastPayCacheBean) {
        // Swaps in a fresh model rather than clearing fields, so code still holding the old
        // TouchPayInfoModel keeps its data.
        fastPayCacheBean.touchPayInfo = new TouchPayInfoModel();
    }

    /**
     * 根据BrandID获取collectionid
     */
    public static String getThirdPayCollectionIdByBrandId(FastPayCacheBean fastPayCacheBean, String brandID) {
        // Returns the collectionId of the first case-insensitive brandId match, skipping null
        // entries. An empty brandID, a null bean, a null or empty list, or no match gives "".
        String collectionId = "";
        if (TextUtils.isEmpty(brandID)) {
            return collectionId;
        }

        if (fastPayCacheBean != null && fastPayCacheBean.thirdPayInfoList != null
                && fastPayCacheBean.thirdPayInfoList.size() > 0) {
            for (int i = 0; i < fastPayCacheBean.thirdPayInfoList.size(); i++) {
                ThirdPayInformationModel temModel = fastPayCacheBean.thirdPayInfoList.get(i);
                if (temModel != null && brandID.equalsIgnoreCase(temModel.brandId)) {
                    collectionId = temModel.collectionId;
                    return collectionId;
                }
            }
        }
        return collectionId;
    }


    /**
     * 重复支付文案弹窗 打点统一处理
     * @param activity
     * @param pageInfoModel
     * @param dialogContent 弹窗信息
     * @param event 弹窗回调事件
     */
    public static void showSubmittedAlert(FragmentActivity activity, LogTraceViewModel pageInfoModel, String dialogContent, CtripDialogHandleEvent event) {
        // The log action is recorded before the dialog opens. The dialog has a fixed tag and a
        // single acknowledge button, and its events go to event.
        PayLogUtil.payLogAction("c_pay_quickpay_repeatpayment", pageInfoModel);
        AlertUtils.showErrorInfo(activity, dialogContent,
                PayResourcesUtil.INSTANCE.getString(R.string.pay_yes_i_know),
                "DIALOG_PAYMENT_SUBMITTED", event);
    }

    /**
     * 根据BrandID获取thirdPayModel的status
     */
    public static int getThirdPayStatusByBrandId(FastPayCacheBean fastPayCacheBean, String brandID) {
        // Same lookup as getThirdPayCollectionIdByBrandId but returns status. Every not-found case
        // gives 0, so a real status of 0 and a missing brand look the same to callers.
        int status = 0;
        if (TextUtils.isEmpty(brandID)) {
            return status;
        }

        if (fastPayCacheBean != null && fastPayCacheBean.thirdPayInfoList != null
                && fastPayCacheBean.thirdPayInfoList.size() > 0) {
            for (int i = 0; i < fastPayCacheBean.thirdPayInfoList.size(); i++) {
                ThirdPayInformationModel temModel = fastPayCacheBean.thirdPayInfoList.get(i);
                if (temModel != null && brandID.equalsIgnoreCase(temModel.brandId)) {
                    status = temModel.status;
                    return status;
                }
            }
        }
        return status;
    }
}
