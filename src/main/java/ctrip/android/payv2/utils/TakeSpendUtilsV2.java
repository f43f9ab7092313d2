/*
 * Helpers for the instalment ("take spend") UI. They turn server stage and coupon models into view
 * models and pick default or recommended coupons by status. They build styled or clickable text
 * from server strings, using "&" and "**" as separators and a small JSON object that carries a
 * protocol title and link. All methods are static and keep no state. The only side effects are
 * opening a URI, showing an alert and logging an action.
 */
package ctrip.android.payv2.utils;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.utils.CommonUtil;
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
import ctrip.android.payv2.R;
import ctrip.android.payv2.http.model.StageInfo;
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean;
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

    public static final String PAYMENTMEMBER = "PAY";
    public static final String PAYMENTNEMO = "NEMO";
    /**
     * JSON keys read from the introduce string by the protocol helpers.
     */
    public static final String PROTOCALINFO_TITLE = "title";
    public static final String PROTOCALINFO_TLINK = "link";
    /**
     * Coupon status values matched by the default and recommended coupon searches.
     */
    public static final int COUPONINFO_DEFAULT = 1;
    public static final int COUPONINFO_RECOMMEND = 2;
    /**
     * Quote marks added around the protocol title when the description text uses them.
     */
    public static final String PROTOCALINFO_TITLE_GUILLEMET_LEFT = "《";
    public static final String PROTOCALINFO_TITLE_GUILLEMET_RIGHT = "》";

    /** 是否存在带角标的分期 */
    public static boolean isTakeSpendHasBeacon(List<StageInfoWarpModel> stageInfoWarpModels) {
        // A null list gives false. The loop stops at the first stage with a non-empty subscript.
        if (stageInfoWarpModels != null) {
            //如果角标为空就滤掉
            for (StageInfoWarpModel t : stageInfoWarpModels) {
                if (!StringUtil.emptyOrNull(t.termNoSubscript)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static List<StageInfoWarpModel> makeStages(List<StageInformationModel> stagemodels) {

        if (CommonUtil.isListEmpty(stagemodels)) {
            // An empty or null input returns the immutable empty list, so callers must not add to
            // the result in that case.
            return Collections.emptyList();
        }

        List<StageInfoWarpModel> models = new ArrayList<>();

        for (StageInformationModel t : stagemodels) {
            models.add(new StageInfoWarpModel(t));
        }

        return models;
    }

    public static void go2StageAgreementPage(Context context, String url) {
        // Adds the navbar style with "&" when the URL already has a query and with "?" otherwise,
        // so "a?x=1" becomes "a?x=1&navbarstyle=white". An empty or null URL is still passed to
        // openUri unchanged.
        if (!StringUtil.emptyOrNull(url)) {
            if (url.contains("?")) {
                url += "&navbarstyle=white";
            } else {
                url += "?navbarstyle=white";
            }
        }
        CtripPayInit.INSTANCE.getUriManager().openUri(context, url);
    }

    public static List<FreeInterestCouponViewModel> makeCouponViewModel(List<FncCouponInfoModel> couponInfoModels, FncCouponInfoModel chooseCoupon) {
        if (CommonUtil.isListEmpty(couponInfoModels)) {
            // Unlike the search helpers, an empty input gives null here, not an empty list.
            return null;
        }

        List<FreeInterestCouponViewModel> viewModels = new ArrayList<>();
        List<FreeInterestCouponViewModel> disableViewModels = new ArrayList<>();

        // The header row has no coupon model. Its flags are true only when a coupon is chosen.
        FreeInterestCouponViewModel header = new FreeInterestCouponViewModel(null);
        header.setHeader(true);
        header.setUseCoupon(chooseCoupon != null);
        header.setClickToCheck(chooseCoupon != null);

        viewModels.add(header);

        for (FncCouponInfoModel infoModel : couponInfoModels) {
            FreeInterestCouponViewModel viewModel = new FreeInterestCouponViewModel(infoModel);
            boolean used = false;
            // The flag is false only for the coupon whose couponNo equals the chosen one's. With
            // no choice, every item gets true.
            if (chooseCoupon == null || chooseCoupon != null && !TextUtils.equals(chooseCoupon.couponNo, infoModel.couponNo)) {
                used = true;
            }
            viewModel.setUseCoupon(used);
            viewModel.setClickToCheck(used);
            if (!infoModel.isAvailable()) {
                disableViewModels.add(viewModel);
            } else {
                viewModels.add(viewModel);
            }
        }

        // Unavailable coupons go after all available ones, and each group keeps its input order.
        // For coupons A and B with B unavailable and A chosen, the result is header(true),
        // A(false), B(true).
        viewModels.addAll(disableViewModels);

        return viewModels;
    }

    public static List<FncCouponInfoModel> searchSelectedFncCouponInfoModel(List<FncCouponInfoModel> dataList) {
        // Returns a mutable list with at most one element: the first available coupon with the
        // default status.
        List<FncCouponInfoModel> tempList = new ArrayList<>();
        if (CommonUtil.isListEmpty(dataList)) {
            return tempList;
        }
        for (int index = 0; index < dataList.size(); index++) {
            FncCouponInfoModel model = dataList.get(index);
            if (model.status == COUPONINFO_DEFAULT && model.isAvailable()) {
                tempList.add(model);
                break;
            }
        }
        return tempList;
    }

    public static FncCouponInfoModel searchDefaultRecommendFncCouponInfoModel(List<FncCouponInfoModel> couponModels) {
        if (CommonUtil.isListEmpty(couponModels)) {
            return null;
        }
        FncCouponInfoModel dataModel = null;
        // The first available coupon with the recommended status wins. With no match the result is
        // null.
        for (int index = 0; index < couponModels.size(); index++) {
            FncCouponInfoModel model = couponModels.get(index);
            if (model.status == COUPONINFO_RECOMMEND && model.isAvailable()) {
                dataModel = model;
                break;
            }
        }
        return dataModel;
    }

    public static CharSequence getCouponTitle(String repayDesc, int normalTextColor) {
        String couponName = PayResourcesUtil.INSTANCE.getString(R.string.pay_coupon);
        CharsHelper.MultiSpanBuilder builder = new CharsHelper.MultiSpanBuilder();
        builder.appendAppearance(couponName, normalTextColor);
        SpannableStringBuilder title = builder.build();
        // repayDesc replaces the styled coupon name only when SMS verification with take spend is
        // supported and repayDesc is non-empty.
        if (!CtripPayInit.INSTANCE.isSupportSMSVerifyWithTakeSpend() || StringUtil.emptyOrNull(repayDesc)) {
            return title;
        } else {
            return repayDesc;
        }
    }

    public static CharSequence buildAgreementDeclaration(Activity activity, String repayDesc, String introduce) {
        // Uses the default link colour and no click callback.
        return buildAgreementDeclaration(activity, repayDesc, introduce, PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_34b0f2), null);
    }

    /**
     * @param introduce 协议信息 JSON（title、link）
     * @param repayDesc 展示文本
     */
    public static CharSequence buildAgreementDeclaration(final Activity activity, String repayDesc, String introduce, int linkColor,
                                                         CtripDialogHandleEvent callBack) {
        // Each early return gives repayDesc as plain, unclickable text. That happens when there is
        // no introduce JSON, when the title or link is missing, or when the title does not appear
        // in the text.
        if (StringUtil.emptyOrNull(introduce)) {
            CharsHelper.SpanBuilder builder = new CharsHelper.SpanBuilder(repayDesc);
            return builder.build();
        }
        final String protocoInfoTitle = getProtocolTitle(repayDesc, introduce);
        final String finalProtocoInfoLink = getProtocolLink(introduce);
        if (StringUtil.isEmpty(protocoInfoTitle) || StringUtil.isEmpty(finalProtocoInfoLink)) {
            return new CharsHelper.SpanBuilder(repayDesc).build();
        }

        int index = 0;
        index = repayDesc.indexOf(protocoInfoTitle);
        if (index < 0) {
            return new CharsHelper.SpanBuilder(repayDesc).build();
        }
        CharsHelper.SpanBuilder builder = new CharsHelper.SpanBuilder(repayDesc).clickableSpanFrom(index, index + protocoInfoTitle.length(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the agreement page opens, so it sees the click first.
                if (callBack != null) {
                    callBack.callBack();
                }
                go2StageAgreementPage(activity, finalProtocoInfoLink);
            }
        }, linkColor);
        return builder.build();
    }

    public static String getProtocolTitle(String repayDesc, String introduce) {
        String protocoInfoTitle = "";
        try {
            JSONObject introductions = new JSONObject(introduce);
            protocoInfoTitle = PayResourcesUtil.INSTANCE.getStringFromJson(introductions, PROTOCALINFO_TITLE);

            // Wraps the title in guillemets when the description uses them and the title does not,
            // so that indexOf in buildAgreementDeclaration can find the bracketed form. A title
            // already containing 《 is left as is.
            if (repayDesc.contains(PROTOCALINFO_TITLE_GUILLEMET_LEFT) && !protocoInfoTitle.contains(PROTOCALINFO_TITLE_GUILLEMET_LEFT)) {
                protocoInfoTitle = PROTOCALINFO_TITLE_GUILLEMET_LEFT + protocoInfoTitle + PROTOCALINFO_TITLE_GUILLEMET_RIGHT;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return protocoInfoTitle;
    }

    public static String getIntroduceTitleOrContent(String introduce, String key) {
        // Empty introduce, or JSON that cannot be parsed, yields "".
        if (StringUtil.emptyOrNull(introduce)) {
            return "";
        }
        String value = "";
        try {
            JSONObject introductions = new JSONObject(introduce);
            value = PayResourcesUtil.INSTANCE.getStringFromJson(introductions, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 返回是否是简化收银台方向
     */
    public static Boolean isSimpleCashier(FinanceExtendPayWayInfo fncInfo) {
        // Returns a boxed Boolean that this code never makes null. It is true only when the status
        // list contains the exact entry "13".
        return fncInfo != null
                && !CommonUtil.isListEmpty(fncInfo.status)
                && fncInfo.status.contains("13");
    }

    /**
     * There is no emptiness check here. buildAgreementDeclaration calls it only after checking
     * that introduce is not empty, and a parse failure yields "".
     */
    public static String getProtocolLink(String introduce) {
        String introduceName = "";
        try {
            JSONObject introductions = new JSONObject(introduce);
            introduceName = PayResourcesUtil.INSTANCE.getStringFromJson(introductions, PROTOCALINFO_TLINK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return introduceName;
    }

    public static String[] splitRepaymentText(String text) {
        // The result always has three slots. It is filled from the first three pieces
        // CharsSplitter yields for "&", so extra pieces are dropped and missing ones leave null
        // slots.
        String[] result = new String[3];
        CharsSplitter splitter = new CharsSplitter(text, "&");

        Iterator<String> iterator = splitter.iterator();
        for (int i = 0; iterator.hasNext() && i < 3; i++) {
            result[i] = iterator.next();
        }
        return result;
    }

    /**
     * @param key stageKey
     */
    public static StageInformationModel lookForStageInfoModel(String key, ArrayList<StageInformationModel> stageInformationModels) {
        StageInformationModel result = null;
        // An empty key or a null list gives null. Otherwise the first model whose stageKey equals
        // the key is returned, and a null stageKey simply does not match.
        if (TextUtils.isEmpty(key) || stageInformationModels == null) {
            return result;
        }
        for (StageInformationModel model : stageInformationModels) {
            if (key.equals(model.stageKey)) {
                result = model;
                break;
            }
        }
        return result;
    }

    public static ArrayList<StageInformationModel> convertToStageInfoModel(List<StageInfo> stageInfoList) {
        if (CommonUtil.isListEmpty(stageInfoList)) {
            // An empty input returns a new mutable list, unlike makeStages.
            return new ArrayList<>();
        }
        ArrayList<StageInformationModel> result = new ArrayList<>();
        for (int i = 0; i < stageInfoList.size(); i++) {
            StageInfo stageInfo = stageInfoList.get(i);
            StageInformationModel model = new StageInformationModel();
            model.stageKey = stageInfo.key;
            model.subTitle = stageInfo.title;
            model.subContents = stageInfo.contents;
            // Each amount is converted with formatY2F and then wrapped in PriceType.
            model.stageRepaymentAmount = new PriceType(PayAmountUtils.INSTANCE.formatY2F(stageInfo.repaymentAmount));
            model.stageFee = new PriceType(PayAmountUtils.INSTANCE.formatY2F(stageInfo.fee));
            model.repaymentCurrency = stageInfo.repaymentCurrency;
            model.totalAmount = new PriceType(PayAmountUtils.INSTANCE.formatY2F(stageInfo.totalamount));
            model.totalFeeAmount = new PriceType(PayAmountUtils.INSTANCE.formatY2F(stageInfo.totalFeeAmount));
            // A null status from the server becomes 0.
            model.status = stageInfo.status == null ? 0 : stageInfo.status;
            model.repayDesc = stageInfo.repayDesc;
            model.termNoSubscript = stageInfo.termNoSubscript;
            model.discountFeeDesc = stageInfo.discountFeeDesc;
            model.showProDesc = stageInfo.showProDesc;
            model.protocolDesc = stageInfo.protocolDesc;
            model.stageCount = stageInfo.count;
            // rateTip is copied from the tateTip field of StageInfo.
            model.rateTip = stageInfo.tateTip;
            result.add(model);
        }
        return result;
    }

    /**
     * B:代表为直连
     */
    public static boolean isTakeSpendDirectPay(String bizTag) {
        // Exact, case-sensitive match. A null tag gives false.
        return "B".equals(bizTag);
    }

    public static CharSequence buildFastPayTakeSpendDes(String repayment) {
        String[] repaymentText = splitRepaymentText(repayment);
        CharsHelper.MultiSpanBuilder builder = new CharsHelper.MultiSpanBuilder();
        // The first two pieces share one style and the third, if any, gets the other. The pieces
        // come from splitRepaymentText, so a missing piece is passed as null.
        builder.appendAppearance(repaymentText[0], R.style.pay_text_14_333333)
                .appendAppearance(repaymentText[1], R.style.pay_text_14_333333)
                .appendAppearance(repaymentText[2], R.style.pay_text_12_ff6231);
        return builder.build();
    }

    public static CharSequence buildFastPayDeductionTip(String tips) {
        int i = 0;
        CharsSplitter splitter = new CharsSplitter(tips, "**");
        CharsHelper.MultiSpanBuilder multiSpanBuilder = new CharsHelper.MultiSpanBuilder();
        for (String item : splitter) {
            // Pieces alternate by position: even indexes get the plain style and odd ones the bold
            // style. So if "pay **10** now" splits into "pay ", "10" and " now", only "10" is
            // bold.
            if (i % 2 == 0) {
                multiSpanBuilder.appendAppearance(item, R.style.pay_12_999999);
            } else {
                multiSpanBuilder.appendAppearance(item, R.style.pay_text_12_666666_bold);
            }
            i++;
        }
        return multiSpanBuilder.build();
    }

    public static CharSequence buildRecommendText(String leftDesc, String rightDesc) {
        CharsHelper.MultiSpanBuilder builder = new CharsHelper.MultiSpanBuilder();
        // Empty parts are skipped. The right part gets a leading space as a separator, and two
        // empty parts give an empty result.
        if (!StringUtil.emptyOrNull(leftDesc)) {
            builder.appendAppearance(leftDesc, R.style.pay_text_14_333333_bold);
        }

        if (!StringUtil.emptyOrNull(rightDesc)) {
            builder.appendAppearance(" " + rightDesc, R.style.pay_text_14_ff7700_bold);
        }
        return builder.build();
    }

    /**
     * 分期兜底不可用提示弹窗
     */
    public static void showTakeSpendUnUseView(FragmentActivity fragmentActivity, final LogTraceViewModel logModel) {
        // logModel must be non-null when the confirm button is pressed. Pressing it logs
        // c_pay_loanpay_error with the order ID, request ID and business type as text.
        AlertUtils.showErrorInfo(fragmentActivity, PayResourcesUtil.INSTANCE.getString(R.string.pay_take_spend_unuse_dialog),
                PayResourcesUtil.INSTANCE.getString(R.string.pay_take_spend_confirm),
                "TAKE_SPEND_UN_USE", new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        PayLogUtil.logAction("c_pay_loanpay_error",
                                logModel.getMOrderID(),
                                logModel.getMRequestID(),
                                logModel.getMBuzTypeEnum() + "");
                    }
                });
    }

    public static String getTakeSpendName(PaymentCacheBean paymentCacheBean){
        // Text stored under tip key "122" overrides the default name. When it is empty, the
        // resource string is used.
        String takeSpendName = paymentCacheBean.getTextFromTips("122");
        if(!StringUtil.isEmpty(takeSpendName)){
            return takeSpendName;
        }

        return PayResourcesUtil.INSTANCE.getString(ctrip.android.pay.business.R.string.pay_take_spend);
    }
}
