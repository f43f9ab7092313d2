/*
 * Static helpers for the instalment payment page. They wrap stage and coupon models into view
 * models and pick selected or recommended coupons. They build styled text from strings split on
 * "&" or "**". They also turn a declaration and a JSON protocol info holding "title" and "link"
 * into a span whose protocol name opens that link with a white navbar. The agreement builders
 * chain getProtocolTitle and getProtocolLink, locate the name in the declaration and attach a
 * clickable span. buildAgreementContent additionally appends a tappable tip icon.
 */
package ctrip.android.pay.business.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.R;
import ctrip.android.pay.business.viewmodel.FreeInterestCouponViewModel;
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWayInformationModel;
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel;
import ctrip.android.pay.foundation.server.model.StageInformationModel;
import ctrip.android.pay.foundation.text.CharsSplitter;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.CharsHelper;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拿去花业务工具类
 */
public final class TakeSpendUtils {

    public static final int COUPONINFO_DEFAULT = 1;
    public static final int COUPONINFO_RECOMMEND = 2;
    public static final String PAYMENTMEMBER = "PAY";
    public static final String PAYMENTNEMO = "NEMO";
    public static final String PROTOCALINFO_TITLE = "title";
    /**
     * Left and right corner brackets (《 and 》) used to wrap protocol names so they match how the
     * declaration quotes them.
     */
    public static final String PROTOCALINFO_TITLE_GUILLEMET_LEFT = "\u300a";
    public static final String PROTOCALINFO_TITLE_GUILLEMET_RIGHT = "\u300b";
    public static final String PROTOCALINFO_TLINK = "link";

    // 是否有分期角标
    public static boolean isTakeSpendHasBeacon(List<StageInfoWarpModel> stageInfoList) {
        if (stageInfoList != null) {
            for (StageInfoWarpModel stageInfoModel : stageInfoList) {
                // A single stage with a non-empty subscript is enough; a null list gives false.
                if (!StringUtil.emptyOrNull(stageInfoModel.termNoSubscript)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<StageInfoWarpModel> makeStages(List<StageInformationModel> stages) {
        // Null or empty input returns the immutable Collections.emptyList(), so callers must not
        // add to the result.
        if (!CommonUtil.isListEmpty(stages)) {
            List<StageInfoWarpModel> stageInfo = new ArrayList<>();
            for (StageInformationModel model : stages) {
                stageInfo.add(new StageInfoWarpModel(model));
            }
            return stageInfo;
        }
        return Collections.emptyList();
    }

    public static void go2StageAgreementPage(Context context, String agreementLink) {
        String protocolLink = agreementLink;
        String whiteStyle = "navbarstyle=white";
        // The flag is joined with "&" when the link already has a query and "?" otherwise; e.g.
        // "a?id=1" becomes "a?id=1&navbarstyle=white". An empty or null link is passed to openUri
        // unchanged.
        if (!(StringUtil.emptyOrNull(protocolLink))) {
            if (protocolLink.contains("?")) {
                protocolLink = protocolLink + "&" + whiteStyle;
            } else {
                protocolLink = protocolLink + "?" + whiteStyle;
            }
        }
        CtripPayInit.INSTANCE.getUriManager().openUri(context, protocolLink);
    }

    //    免息券券组
    public static List<FreeInterestCouponViewModel> makeCouponViewModel(List<FncCouponInfoModel> couponInfos, FncCouponInfoModel selectedModel) {
        // Returns null, not an empty list, when there are no coupons.
        if (CommonUtil.isListEmpty(couponInfos)) {
            return null;
        }

        List<FreeInterestCouponViewModel> couponViewModelList = new ArrayList<>();
        List<FreeInterestCouponViewModel> couponViewModelUsingIllegalList = new ArrayList<>();
        FreeInterestCouponViewModel viewModel;

        // 添加不使用头部
        viewModel = new FreeInterestCouponViewModel(null);
        viewModel.setHeader(true);
        viewModel.setUseCoupon(selectedModel != null);
        viewModel.setClickToCheck(selectedModel != null);
        couponViewModelList.add(viewModel);

        // 转模型数据
        for (FncCouponInfoModel infoModel : couponInfos) {
            viewModel = new FreeInterestCouponViewModel(infoModel);
            // This reduces to: true when nothing is selected, or when this coupon's number differs
            // from the selected one. With selected couponNo "A", coupon "A" gets false and coupon
            // "B" gets true.
            boolean isUse = selectedModel == null || (!(selectedModel == null
                    || TextUtils.equals(selectedModel.couponNo, infoModel.couponNo)));
            viewModel.setUseCoupon(isUse);
            viewModel.setClickToCheck(isUse);

            // Unavailable coupons are held back and appended after the loop. The final order is
            // the header, then available coupons in input order, then unavailable ones in input
            // order.
            if (!infoModel.isAvailable()) {
                couponViewModelUsingIllegalList.add(viewModel);
            } else {
                couponViewModelList.add(viewModel);
            }
        }

        couponViewModelList.addAll(couponViewModelUsingIllegalList);

        return couponViewModelList;
    }

    /**
     * 查找可用并被选中的券
     */
    public static List<FncCouponInfoModel> searchSelectedFncCouponInfoModel(List<FncCouponInfoModel> couponInfoList) {
        // The result holds at most one coupon: the first with status 1 that is also available.
        // Empty input yields a new mutable list rather than null.
        if (CommonUtil.isListEmpty(couponInfoList)) {
            return new ArrayList<>();
        }
        List<FncCouponInfoModel> infoList = new ArrayList<>();
        for (int i = 0; i < couponInfoList.size(); i++) {
            FncCouponInfoModel couponInfo = couponInfoList.get(i);
            if (couponInfo.status == 1
                    && couponInfo.isAvailable()) {
                infoList.add(couponInfo);
                break;
            }
        }
        return infoList;
    }

    /**
     * 获取一个可选的推荐优惠券
     */
    public static FncCouponInfoModel searchDefaultRecommendFncCouponInfoModel(List<FncCouponInfoModel> couponInfoList) {

        // Status 2 marks a recommended coupon; the first available one is returned, and null is
        // returned when none matches.
        if (CommonUtil.isListEmpty(couponInfoList)) {
            return null;
        }

        FncCouponInfoModel couponInfo = null;

        for (int i = 0; i < couponInfoList.size(); i++) {
            couponInfo = couponInfoList.get(i);
            if (couponInfo.status == 2
                    && couponInfo.isAvailable()) {
                return couponInfo;
            }
        }

        return null;
    }

    public static CharSequence getCouponTitle(String defaultLabelText, int couponInfoMode) {

        String labelText;
        CharsHelper.MultiSpanBuilder multiSpanBuilder;
        int mode_Zh = R.string.pay_use_coupon;

        labelText = PayResourcesUtil.INSTANCE.getString(mode_Zh);

        multiSpanBuilder = new CharsHelper.MultiSpanBuilder();
        // couponInfoMode is used as the text appearance style resource applied to the fixed "use
        // coupon" label.
        multiSpanBuilder.appendAppearance(labelText, couponInfoMode);

        return multiSpanBuilder.build();
    }

    /**
     * 拼组Agreement模块的协议声明
     *
     * @param payProtocolInfos Agreement中的协议信息
     */
    public static CharSequence buildAgreementDeclaration(Activity activity, String declaration, String payProtocolInfos, String title) {
        // Delegates with the default link colour resource and no click callback.
        return buildAgreementDeclaration2(activity, declaration, payProtocolInfos, PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_34b0f2), title, null);
    }

    /**
     * 1、获取字符串里的协议名，name。
     * 2、检测协议名在完整串中是否有《》，如果有，但是协议名中没有，则进行添加；查找name所在的index值，如果为-1，则整串原样输出；
     * 3、对name赋予点击事件，并变色
     *
     * @param declaration    完整串
     * @param payProtocolInfos Agreement中的协议信息
     */
    public static CharSequence buildAgreementDeclaration2(final Activity activity, String declaration, String payProtocolInfos, int color,
                                                          String title, final CtripDialogHandleEvent callBack) {
        // Each early return gives the declaration as plain, unstyled text: no protocol info, no
        // title or link in it, or the title not found in the declaration.
        if (StringUtil.emptyOrNull(payProtocolInfos)) {
            return new CharsHelper.SpanBuilder(declaration).build();
        }
        String name = getProtocolTitle(declaration, payProtocolInfos);
        final String finalProtocoInfoLink = getProtocolLink(payProtocolInfos);
        if (StringUtil.isEmpty(name) || StringUtil.isEmpty(finalProtocoInfoLink)) {
            return new CharsHelper.SpanBuilder(declaration).build();
        }
        // Only the first occurrence of the protocol name becomes clickable.
        int start = declaration.indexOf(name);
        if (start < 0) {
            return new CharsHelper.SpanBuilder(declaration).build();
        }

        CharsHelper.SpanBuilder spannableBuilder = new CharsHelper.SpanBuilder(declaration).clickableSpanFrom(start,
                start + name.length(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The optional callback runs before navigation to the agreement page.
                        if (callBack != null) {
                            callBack.callBack();
                        }
                        go2StageAgreementPage(activity, finalProtocoInfoLink);
                    }
                }, color);

        CharsHelper.MultiSpanBuilder multiSpanBuilder = new CharsHelper.MultiSpanBuilder();

        multiSpanBuilder.append(spannableBuilder);

        // title is a JSON object read for "title" and "desc". If either is empty, the question
        // icon is left out, but the clickable agreement text is still returned.
        if (!(StringUtil.isEmpty(title))) {
            int id_icon = R.drawable.pay_question_icon;
            final String titleInfo = getIntroduceTitleOrContent(title, "title");
            final String contentInfo = getIntroduceTitleOrContent(title, "desc");
            if (TextUtils.isEmpty(titleInfo) || TextUtils.isEmpty(contentInfo)) {
                return multiSpanBuilder.build();
            }
            multiSpanBuilder
                    .appendImage(id_icon, (int) (PayResourcesUtil.INSTANCE.getDimension(R.dimen.DP_13)), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is shown on whatever activity is current, cast to
                            // FragmentActivity, not on the activity passed in.
                            AlertUtils.showSingleButtonWithTitle((FragmentActivity) FoundationContextHolder.getCurrentActivity()
                                    , titleInfo, contentInfo,
                                    PayResourcesUtil.INSTANCE.getString(R.string.pay_yes_i_know), null);
                        }
                    });
        }

        return multiSpanBuilder.build();
    }

    /**
     * 1、获取字符串里的协议名，name。
     * 2、检测协议名在完整串中是否有《》，如果有，但是协议名中没有，则进行添加；查找name所在的index值，如果为-1，则整串原样输出；
     * 3、对name赋予点击事件，并变色
     *
     * @param declaration    完整串
     * @param payProtocolInfos Agreement中的协议信息
     */
    public static SpannableString buildAgreementDeclaration(final Activity activity, String declaration, String payProtocolInfos,
                                                            int color, final CtripDialogHandleEvent callBack) {
        // Same steps as buildAgreementDeclaration2 without the help icon; it returns a
        // SpannableString so callers can add further spans.
        if (StringUtil.emptyOrNull(payProtocolInfos)) {
            return new CharsHelper.SpanBuilder(declaration).build();
        }
        String name = getProtocolTitle(declaration, payProtocolInfos);
        final String finalProtocoInfoLink = getProtocolLink(payProtocolInfos);
        if (StringUtil.isEmpty(name) || StringUtil.isEmpty(finalProtocoInfoLink)) {
            return new CharsHelper.SpanBuilder(declaration).build();
        }
        int start = declaration.indexOf(name);
        if (start < 0) {
            return new CharsHelper.SpanBuilder(declaration).build();
        }

        return new CharsHelper.SpanBuilder(declaration).clickableSpanFrom(start,
                start + name.length(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callBack != null) {
                            callBack.callBack();
                        }
                        go2StageAgreementPage(activity, finalProtocoInfoLink);
                    }
                }, color).build();
    }

    public static SpannableString buildAgreementContent(Activity activity,
                                                        ClickableSpan naquhuaSpan, String declaration, String payProtocolInfos,
                                                        int color, final CtripDialogHandleEvent callBack) {
        //下面是特殊场景加了"拿去花"的协议，需要加tip和tip点击事件
        SpannableString agreementSpannable;

        // When a tip span is supplied, a trailing space is appended so that the last character can
        // carry the tip icon.
        agreementSpannable = buildAgreementDeclaration(activity,
                (naquhuaSpan != null) ? declaration + " " : declaration, payProtocolInfos, color, callBack);

        ClickableSpan protocolSpan;
        if (naquhuaSpan != null) {
            int length = agreementSpannable.length();
            protocolSpan = naquhuaSpan;
            Drawable protocolDrawable = ContextCompat.getDrawable(activity, R.drawable.pay_business_naquhua_tip_icon);
            // Insets the icon by 1dp on every side of its intrinsic size.
            protocolDrawable.setBounds(ViewUtil.INSTANCE.dp2px(1),
                    ViewUtil.INSTANCE.dp2px(1), protocolDrawable.getIntrinsicWidth() - ViewUtil.INSTANCE.dp2px(1)
                    , protocolDrawable.getIntrinsicHeight() - ViewUtil.INSTANCE.dp2px(1));
            ImageSpan naquhuaImageSpan = new ImageSpan(protocolDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
            // Both the image and the click span cover only the last character, the space added
            // above, so tapping the icon fires naquhuaSpan.
            agreementSpannable.setSpan(naquhuaImageSpan, length - 1, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            agreementSpannable.setSpan(protocolSpan, length - 1, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return agreementSpannable;
    }

    public static String getProtocolTitle(String declaration, String payProtocolInfos) {
        String name = "";
        try {
            JSONObject jsonObject = new JSONObject(payProtocolInfos);
            name = PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, PROTOCALINFO_TITLE);
            // The name is wrapped in 《 》 when the declaration uses them but the name lacks them,
            // so indexOf can match the quoted form; e.g. title "X" becomes "《X》". On a JSON parse
            // error the name stays empty.
            if (declaration.contains(PROTOCALINFO_TITLE_GUILLEMET_LEFT) && !name.contains(PROTOCALINFO_TITLE_GUILLEMET_LEFT)) {
                name = PROTOCALINFO_TITLE_GUILLEMET_LEFT + name + PROTOCALINFO_TITLE_GUILLEMET_RIGHT;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String getIntroduceTitleOrContent(String payIntroduceInfos, String key) {
        // Empty or null input returns "" without parsing; invalid JSON is logged and also yields
        // "".
        if (StringUtil.emptyOrNull(payIntroduceInfos)) {
            return "";
        }
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(payIntroduceInfos);
            value = PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Boolean isSimpleCashier(FinanceExtendPayWayInformationModel payWayModel) {
        // A null model gives false; otherwise the 0x100 (256) bit decides.
        return payWayModel != null && (payWayModel.status & 0x100) == 256;
    }

    public static String getProtocolLink(String payProtocolInfos) {
        String finalProtocoInfoLink = "";
        try {
            // Invalid JSON is caught and logged, and "" is returned, which makes the agreement
            // builders fall back to plain text.
            JSONObject jsonObject = new JSONObject(payProtocolInfos);
            finalProtocoInfoLink = PayResourcesUtil.INSTANCE.getStringFromJson(jsonObject, PROTOCALINFO_TLINK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalProtocoInfoLink;
    }

    public static String[] splitRepaymentText(String mRepaymentText) {
        Iterator<String> iterator = new CharsSplitter(mRepaymentText, "&").iterator();
        // Keeps at most the first three "&"-separated parts and drops any extras; missing slots
        // stay null, e.g. "a&b" gives ["a", "b", null].
        String[] strings = new String[3];
        for (int i = 0; iterator.hasNext() && i < 3; i++) {
            strings[i] = iterator.next();
        }
        return strings;
    }

    public static StageInformationModel lookForStageInfoModel(String stageKey, ArrayList<StageInformationModel> stageInfoList) {
        if (!TextUtils.isEmpty(stageKey) && stageInfoList != null) {
            for (StageInformationModel stageInfoModel : stageInfoList) {
                // Returns the first stage whose key matches; an empty key or a null list gives
                // null.
                if (stageKey.equals(stageInfoModel.stageKey)) {
                    return stageInfoModel;
                }
            }
        }
        return null;
    }

    public static boolean isTakeSpendDirectPay(String routeSignType) {
        // Only the exact value "B" counts as direct pay.
        return "B".equals(routeSignType);
    }

    public static CharSequence buildFastPayTakeSpendDes(String repaymentText) {
        CharsHelper.MultiSpanBuilder multiSpanBuilder = new CharsHelper.MultiSpanBuilder();
        String[] repaymentStrings = splitRepaymentText(repaymentText);
        // The first two parts get the normal 14sp style and the third gets the 12sp highlight
        // style.
        multiSpanBuilder
                .appendAppearance(repaymentStrings[0], R.style.pay_text_14_333333)
                .appendAppearance(repaymentStrings[1], R.style.pay_text_14_333333)
                .appendAppearance(repaymentStrings[2], R.style.pay_text_12_ff6231);
        return multiSpanBuilder.build();
    }

    public static CharSequence buildFastPayDeductionTip(String deductionText) {
        CharsSplitter split = new CharsSplitter(deductionText, "**");
        CharsHelper.MultiSpanBuilder multiSpanBuilder = new CharsHelper.MultiSpanBuilder();
        int i = 0;
        for (String text : split) {
            // Pieces alternate between regular and bold, so text enclosed by a pair of "**"
            // markers (odd indexes) is bold and the rest is regular.
            if (i % 2 == 0) {
                multiSpanBuilder.appendAppearance(text, R.style.pay_12_999999);
            } else {
                multiSpanBuilder.appendAppearance(text, R.style.pay_text_12_666666_bold);
            }
            i++;
        }
        return multiSpanBuilder.build();
    }

    public static CharSequence buildRecommendText(String recommendText, String tipText) {
        CharsHelper.MultiSpanBuilder multiSpanBuilder = new CharsHelper.MultiSpanBuilder();
        if (!StringUtil.emptyOrNull(recommendText)) {
            multiSpanBuilder.appendAppearance(recommendText, R.style.pay_text_14_333333_bold);
        }
        if (!StringUtil.emptyOrNull(tipText)) {
            // The leading space separates the tip from the recommend text; either part is skipped
            // when empty.
            multiSpanBuilder.appendAppearance(" " + tipText, R.style.pay_text_14_ff7700_bold);
        }
        return multiSpanBuilder.build();
    }

    /**
     * 拿去花不可用时的提示弹窗
     */
    public static void showTakeSpendUnUseView(FragmentActivity context, final LogTraceViewModel logTraceViewModel, String unUseToast) {
        // unUseToast is inserted into the dialog message through the format placeholder of the
        // string resource.
        String takeSpendTip = String.format(PayResourcesUtil.INSTANCE.getString(R.string.pay_take_spend_unuse_dialog), unUseToast);
        AlertUtils.showSingleButtonExcute(context, takeSpendTip, PayResourcesUtil.INSTANCE.getString(R.string.pay_take_spend_confirm), new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                // Tapping the confirm button logs an action with the order id, request id and
                // business type from the trace model.
                PayLogUtil.logAction("c_pay_loanpay_error", logTraceViewModel.getMOrderID(), logTraceViewModel.getMRequestID(), "" + logTraceViewModel.getMBuzTypeEnum());
            }
        });
    }
}
