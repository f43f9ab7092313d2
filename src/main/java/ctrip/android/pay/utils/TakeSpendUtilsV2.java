/*
 * Static helpers for the instalment credit payment UI. They convert server stage data into stage
 * models and view models, and pick the selected or recommended coupon from a list. They also build
 * styled text: the coupon title, an agreement sentence with a clickable link, and repayment and
 * deduction lines cut apart on "&" and "**". Both agreement builders call getProtocolTitle and
 * getProtocolLink, which parse the same JSON. Clicking the link then goes through
 * go2StageAgreementPage, which adds a navbar style parameter before opening the URL. The only
 * shared state is the constants, so the helpers can be called in any order.
 */
package ctrip.android.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.R;
import ctrip.android.pay.business.viewmodel.FreeInterestCouponViewModel;
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel;
import ctrip.android.pay.foundation.http.model.FinanceExtendPayWayInfo;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel;
import ctrip.android.pay.foundation.server.model.StageInformationModel;
import ctrip.android.pay.foundation.text.CharsSplitter;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.CharsHelper;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.http.model.StageInfo;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.business.handle.PriceType;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TakeSpendUtilsV2 {
    /**
     * Keys read from the agreement JSON; the guillemet pair wraps a title when the declaration
     * text itself uses guillemets.
     */
    public static final String PROTOCALINFO_TITLE = "title";
    public static final String PROTOCALINFO_TLINK = "link";
    public static final String PROTOCALINFO_TITLE_GUILLEMET_LEFT = "《";
    public static final String PROTOCALINFO_TITLE_GUILLEMET_RIGHT = "》";

    /**
     * Coupon status values that the two search methods compare against.
     */
    public final static int COUPONINFO_DEFAULT = 1; //可用
    public final static int COUPONINFO_RECOMMEND = 2;  //推荐

    public final static String PAYMENTMEMBER = "PAY"; //支付方式 PAY: 会员卡
    public final static String PAYMENTNEMO = "NEMO";  //钱包账户


    /**
     * The span is always built, even when otherTitle is returned in its place.
     */
    public static CharSequence getCouponTitle(String otherTitle, final int couponTitleStyle) {
        String couponTitle = PayResourcesUtil.INSTANCE.getString(R.string.pay_coupon);
        CharsHelper.MultiSpanBuilder spanBuilder = new CharsHelper.MultiSpanBuilder();
        spanBuilder.appendAppearance(couponTitle, couponTitleStyle);
        CharSequence couponTitleSpan = spanBuilder.build();
        // 支持拿去花短信验证且有其他标题时使用其他标题，否则使用默认优惠券标题
        return CtripPayInit.INSTANCE.isSupportSMSVerifyWithTakeSpend()
                && !StringUtil.emptyOrNull(otherTitle) ? otherTitle : couponTitleSpan;
    }

    /**
     * A null or empty list gives false; otherwise it returns true as soon as any stage has a
     * non-empty termNoSubscript.
     */
    public static boolean isTakeSpendHasBeacon(List<StageInfoWarpModel> stageinfos) {
        if (stageinfos != null) {
            for (StageInfoWarpModel stage : stageinfos) {
                if (!StringUtil.emptyOrNull(stage.termNoSubscript)) {
                    return true;
                }
            }
        }
        return false;
    }


    public static List<StageInfoWarpModel> makeStages(List<StageInformationModel> stageModelList) {
        if (CommonUtil.isListEmpty(stageModelList)) {
            // An empty input returns the immutable Collections.emptyList(), so callers must not
            // add to it; a non-empty input gets a new, modifiable ArrayList.
            return Collections.emptyList();
        }
        List<StageInfoWarpModel> stageInfoWarpModels = new ArrayList<>();
        for (StageInformationModel model : stageModelList) {
            stageInfoWarpModels.add(new StageInfoWarpModel(model));
        }
        return stageInfoWarpModels;
    }

    //跳转分期协议页面
    public static void go2StageAgreementPage(Context context, String linkurl) {
        String finalUrl = linkurl;
        if (!StringUtil.emptyOrNull(finalUrl)) {
            // Appends the style parameter with the right separator. For example, "pay/a?b=1"
            // becomes "pay/a?b=1&navbarstyle=white", and "pay/a" becomes
            // "pay/a?navbarstyle=white". An empty or null link is passed to openUri unchanged.
            if (finalUrl.contains("?")) {
                finalUrl = finalUrl + "&navbarstyle=white";
            } else {
                finalUrl = finalUrl + "?navbarstyle=white";
            }
        }

        CtripPayInit.INSTANCE.getUriManager().openUri(context, finalUrl);
    }

    //封装CouPonViewModel
    public static List<FreeInterestCouponViewModel> makeCouponViewModel(
            List<FncCouponInfoModel> fncCouponInfoModels, FncCouponInfoModel selectedCoupon) {
        if (CommonUtil.isListEmpty(fncCouponInfoModels)) {
            // Returns null on empty input, whereas searchSelectedFncCouponInfoModel returns an
            // empty list in the same case.
            return null;
        }
        //可用优惠券
        List<FreeInterestCouponViewModel> models = new ArrayList<>();
        //不可用优惠券
        List<FreeInterestCouponViewModel> tails = new ArrayList<>();

        // The header row wraps a null coupon and is always the first element; its two flags are
        // true only when some coupon is selected.
        FreeInterestCouponViewModel headViewModel = new FreeInterestCouponViewModel(null);
        headViewModel.setHeader(true);
        headViewModel.setUseCoupon(selectedCoupon != null);  //true:粉色;false:绿色
        headViewModel.setClickToCheck(selectedCoupon != null);  //true:可点击，文案为点击使用;false:文案为不使用
        models.add(headViewModel);

        for (FncCouponInfoModel fncCouponInfoModel : fncCouponInfoModels) {
            FreeInterestCouponViewModel vm = new FreeInterestCouponViewModel(fncCouponInfoModel);
            // The flags are inverted for the coupon whose couponNo matches the selection. For
            // example, with A selected and coupons A and B, A gets false/false and B gets
            // true/true.
            vm.setUseCoupon(!(selectedCoupon != null && TextUtils.equals(selectedCoupon.couponNo, fncCouponInfoModel.couponNo)));
            vm.setClickToCheck(!(selectedCoupon != null && TextUtils.equals(selectedCoupon.couponNo, fncCouponInfoModel.couponNo)));
            // Unavailable coupons are held back and appended after the loop. The result reads:
            // header, then available coupons in input order, then unavailable ones in input order.
            if (!fncCouponInfoModel.isAvailable()) {
                tails.add(vm);
            } else {
                models.add(vm);
            }
        }

        models.addAll(tails);

        return models;
    }

    //选中的
    public static List<FncCouponInfoModel> searchSelectedFncCouponInfoModel(List<FncCouponInfoModel> fncCouponInfoModels) {
        if (CommonUtil.isListEmpty(fncCouponInfoModels)) {
            return new ArrayList<>();
        }
        List<FncCouponInfoModel> models = new ArrayList<>();
        for (int index = 0; index < fncCouponInfoModels.size(); index++) {
            FncCouponInfoModel fncCouponInfoModel = fncCouponInfoModels.get(index);
            // Stops at the first coupon that both has status 1 and reports itself available, so
            // the list holds at most one element.
            if (fncCouponInfoModel.status == COUPONINFO_DEFAULT && fncCouponInfoModel.isAvailable()) {  //1代表：优惠券可用状态
                models.add(fncCouponInfoModel);
                break;
            }
        }

        return models;
    }

    //默认
    public static FncCouponInfoModel searchDefaultRecommendFncCouponInfoModel(List<FncCouponInfoModel> fncCouponInfoModels) {
        if (CommonUtil.isListEmpty(fncCouponInfoModels)) {
            return null;
        }
        FncCouponInfoModel fncCouponInfoModel = null;
        for (int index = 0; index < fncCouponInfoModels.size(); index++) {
            FncCouponInfoModel model = fncCouponInfoModels.get(index);
            // Returns the first available coupon with status 2, or null when there is none.
            if (model.status == COUPONINFO_RECOMMEND && model.isAvailable()) { //2代表：推荐优惠券状态
                fncCouponInfoModel = model;
                break;
            }
        }

        return fncCouponInfoModel;
    }

    /**
     * 构建协议
     */
    public static CharSequence buildAgreementDeclaration(final Activity activity, String
            superAgreementInformation, String agreementInfo) {
        // Uses the default link colour and no click callback.
        return buildAgreementDeclaration(activity, superAgreementInformation, agreementInfo, PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_34b0f2), null);
    }

    public static CharSequence buildAgreementDeclaration(final Activity activity, String superAgreementInformation,
            String agreementInfo,
            final int linkColor, final CtripDialogHandleEvent callBack) {
        // Without agreement JSON the sentence is returned as plain text with no link.
        if (StringUtil.emptyOrNull(agreementInfo)) {
            return new CharsHelper.SpanBuilder(superAgreementInformation).build();
        }
        // If the JSON cannot be parsed, both helpers return "", and the sentence falls back to
        // plain text below.
        final String protocoInfoTitle = getProtocolTitle(superAgreementInformation, agreementInfo);
        final String finalProtocoInfoLink = getProtocolLink(agreementInfo);
        if (StringUtil.isEmpty(protocoInfoTitle)
                || StringUtil.isEmpty(finalProtocoInfoLink)) {
            return new CharsHelper.SpanBuilder(superAgreementInformation).build();
        }
        // Only the first occurrence of the title in the sentence becomes clickable; if the title
        // is not found, no link is made.
        int startIndex = superAgreementInformation.indexOf(protocoInfoTitle);
        if (startIndex < 0) {
            return new CharsHelper.SpanBuilder(superAgreementInformation).build();
        }
        return new CharsHelper.SpanBuilder(superAgreementInformation)
                .clickableSpanFrom(startIndex, startIndex + protocoInfoTitle.length(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The optional callback runs before the agreement page opens.
                                if (callBack != null) {
                                    callBack.callBack();
                                }
                                TakeSpendUtilsV2.go2StageAgreementPage(activity, finalProtocoInfoLink);
                            }
                        }, linkColor).build();

    }

    public static String getProtocolTitle(String superAgreementInformation, String protocolInfo) {
        String resultTitle = "";

        try {
            JSONObject object = new JSONObject(protocolInfo);
            resultTitle = PayResourcesUtil.INSTANCE.getStringFromJson(object, PROTOCALINFO_TITLE);
            // Adds 《》 around the title when the sentence uses them but the JSON title lacks them,
            // so that indexOf in the caller can find it. For example, the sentence "同意《X协议》" with
            // the title "X协议" gives "《X协议》".
            if(superAgreementInformation.contains(PROTOCALINFO_TITLE_GUILLEMET_LEFT)
                    && !resultTitle.contains(PROTOCALINFO_TITLE_GUILLEMET_LEFT)) {
                resultTitle = PROTOCALINFO_TITLE_GUILLEMET_LEFT + resultTitle + PROTOCALINFO_TITLE_GUILLEMET_RIGHT;
            }
        } catch (JSONException e) {
            // Only JSONException is caught, and the title then stays "".
            e.printStackTrace();
        }
        return resultTitle;
    }

    public static String getProtocolLink(String protocolInfo) {
        String resultLink = "";
        try {
            JSONObject object = new JSONObject(protocolInfo);
            // Returns "" when the JSON cannot be parsed.
            resultLink = PayResourcesUtil.INSTANCE.getStringFromJson(object, PROTOCALINFO_TLINK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultLink;
    }

    public static String getIntroduceTitleOrContent(String jsonStr, String key) {
        // Empty input and unparseable JSON both give "".
        if (StringUtil.emptyOrNull(jsonStr)) {
            return "";
        }
        String value = "";
        try {
            JSONObject object = new JSONObject(jsonStr);
            value = PayResourcesUtil.INSTANCE.getStringFromJson(object, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Boolean isSimpleCashier(FinanceExtendPayWayInfo financeExtendPayWayInfo) {
        // A null object or an empty status list gives false; otherwise it tests for the code "13".
        if (financeExtendPayWayInfo == null || CommonUtil.isListEmpty(financeExtendPayWayInfo.status)) {
            return false;
        }
        return financeExtendPayWayInfo.status.contains("13");
    }

    public static boolean isTakeSpendDirectPay(String tag) {
        // The constant is on the left, so a null tag gives false instead of throwing.
        if ("B".equals(tag)) {
            return true;
        }
        return false;
    }


    public static CharSequence buildFastPayTakeSpendDes(String takeSpendDescription) {
        // Pieces one and two use the 14 333333 style and piece three uses the 12 ff6231 style; a
        // slot with no piece reaches appendAppearance as null.
        String[] des = splitRepaymentText(takeSpendDescription);
        CharsHelper.MultiSpanBuilder multiSpanBuilder = new CharsHelper.MultiSpanBuilder();
        multiSpanBuilder.appendAppearance(des[0], R.style.pay_text_14_333333);
        multiSpanBuilder.appendAppearance(des[1], R.style.pay_text_14_333333);
        multiSpanBuilder.appendAppearance(des[2], R.style.pay_text_12_ff6231);
        return multiSpanBuilder.build();
    }

    public static String[] splitRepaymentText(String repaymentText) {
        CharsSplitter splitter = new CharsSplitter(repaymentText, "&");
        Iterator<String> splited = splitter.iterator();
        // A fixed three slots: pieces after the third are never read, and slots with no piece stay
        // null.
        String[] substr = new String[3];
        int i = 0;
        while (splited.hasNext() && i < 3) {
            substr[i] = splited.next();
            i++;
        }
        return substr;
    }

    public static CharSequence buildFastPayDeductionTip(String markedText) {
        CharsSplitter splitter = new CharsSplitter(markedText, "**");
        CharsHelper.MultiSpanBuilder multiSpanBuilder = new CharsHelper.MultiSpanBuilder();
        int index = 0;
        for (String piece : splitter) {
            // Pieces alternate by position, so for pieces p0, p1 and p2 only p1, the text between
            // a "**" pair, uses the bold style.
            if (index % 2 == 0) {
                multiSpanBuilder.appendAppearance(piece,
                        R.style.pay_12_999999);
            } else {
                multiSpanBuilder.appendAppearance(piece,
                        R.style.pay_text_12_666666_bold);
            }
            index++;
        }
        return multiSpanBuilder.build();
    }


    public static StageInformationModel lookForStageInfoModel(String key, ArrayList<StageInformationModel> stageInformationModels) {
        //参数判空
        if (TextUtils.isEmpty(key) || stageInformationModels == null) {
            return null;
        }

        for (StageInformationModel stageInformationModel : stageInformationModels) {
            if (key.equals(stageInformationModel.stageKey)) {
                return stageInformationModel;
            }
        }
        return null;
    }


    public static ArrayList<StageInformationModel> convertToStageInfoModel(List<StageInfo> countersOfStages) {
        if (CommonUtil.isListEmpty(countersOfStages)) {
            return new ArrayList<>();
        }
        ArrayList<StageInformationModel> stageModelList = new ArrayList<>();
        for (int i = 0; i < countersOfStages.size(); i++) {
            StageInfo stageInfo = countersOfStages.get(i);
            StageInformationModel stageModel = new StageInformationModel();
            stageModel.stageKey = stageInfo.key;
            stageModel.subTitle = stageInfo.title;
            stageModel.subContents = stageInfo.contents;
            // Each amount is run through formatY2F and wrapped in a PriceType.
            stageModel.stageRepaymentAmount = new PriceType(PayAmountUtils.INSTANCE.formatY2F(stageInfo.repaymentAmount));
            stageModel.stageFee = new PriceType(PayAmountUtils.INSTANCE.formatY2F(stageInfo.fee));
            stageModel.repaymentCurrency = stageInfo.repaymentCurrency;
            stageModel.totalAmount = new PriceType(PayAmountUtils.INSTANCE.formatY2F(stageInfo.totalamount));
            stageModel.totalFeeAmount = new PriceType(PayAmountUtils.INSTANCE.formatY2F(stageInfo.totalFeeAmount));
            // A null boxed status becomes 0; assigning it directly would throw on unboxing.
            stageModel.status = (stageInfo.status == null) ? 0 : stageInfo.status;
            stageModel.repayDesc = stageInfo.repayDesc;
            stageModel.termNoSubscript = stageInfo.termNoSubscript;
            stageModel.discountFeeDesc = stageInfo.discountFeeDesc;
            stageModel.showProDesc = stageInfo.showProDesc;
            stageModel.protocolDesc = stageInfo.protocolDesc;
            stageModel.stageCount = stageInfo.count;
            // rateTip is copied from the source field tateTip.
            stageModel.rateTip = stageInfo.tateTip;
            stageModel.stageFeeDesc = stageInfo.stageFeeDesc;
            stageModelList.add(stageModel);
        }

        return stageModelList;
    }

    public static CharSequence buildRecommendText(String title, String installment) {
        CharsHelper.MultiSpanBuilder multiSpanBuilder = new CharsHelper.MultiSpanBuilder();
        // Empty parts are skipped, and the installment text gets a leading space. If both parts
        // are empty, the builder's empty result is returned.
        if (!StringUtil.emptyOrNull(title)) {
            multiSpanBuilder.appendAppearance(title,
                    R.style.pay_text_14_333333_bold);
        }
        if (!StringUtil.emptyOrNull(installment)) {
            multiSpanBuilder.appendAppearance(" " + installment,
                    R.style.pay_text_14_ff7700_bold);
        }

        return multiSpanBuilder.build();
    }

    /**
     * 白条不可用点击框
     */
    public static void showTakeSpendUnUseView(final FragmentActivity activity, final LogTraceViewModel logModel) {
        AlertUtils.showErrorInfo(activity,
                PayResourcesUtil.INSTANCE.getString(R.string.pay_take_spend_unuse_dialog),
                PayResourcesUtil.INSTANCE.getString(R.string.pay_take_spend_confirm), "TAKE_SPEND_UN_USE",
                new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        // Runs when the dialog button is pressed and logs the order ID, the
                        // request ID and the business type as a string; a null logModel would
                        // throw only at that moment.
                        PayLogUtil.logAction("c_pay_loanpay_error", logModel.getMOrderID(), logModel.getMRequestID(), logModel.getMBuzTypeEnum() + "");
                    }
                });
    }

    public static String getTakeSpendName(PaymentCacheBean cacheBean) {
        // The name is chosen in order: the stage short name when the compliance test is on, then
        // tip "122", then the resource string.
        if (cacheBean != null
                && cacheBean.abTestInfo != null
                && cacheBean.abTestInfo.isTakeSpendCompliance()
                && cacheBean.stageInfoModel != null
                && !TextUtils.isEmpty(cacheBean.stageInfoModel.shortName)) {
            return cacheBean.stageInfoModel.shortName;
        }
        if (cacheBean != null) {
            String takeSpendName = cacheBean.getTextFromTips("122");
            if (!StringUtil.isEmpty(takeSpendName)) {
                return takeSpendName;
            }
        }
        return PayResourcesUtil.INSTANCE.getString(ctrip.android.pay.business.R.string.pay_take_spend);
    }


}
