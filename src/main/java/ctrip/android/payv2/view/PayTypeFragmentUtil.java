/*
 * Static helpers for the payment page that show dialogs, animate a view's height, send installment
 * queries and open native, H5 and CRN pages. CRN pages are opened by path with a URL-encoded JSON
 * "cusparams" value. Several of them read data that this class first writes to CTStorage under one
 * shared location. Each key is built from the order's request id and order id, and the
 * order-summary, discount-floating and friend-pays data add different suffixes so their entries
 * stay apart. The guide-info and friend-pays flows also register CtripEventCenter listeners to get
 * results back from the CRN page. The friend-pays listener and data stay in place until
 * removeFriendPaysdata is called.
 */
package ctrip.android.payv2.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.pay.business.h5.PayJumpUtil;
import ctrip.android.pay.foundation.activity.PayBaseActivity;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel;
import ctrip.android.pay.foundation.server.service.CommonQueryStageRequest;
import ctrip.android.pay.foundation.server.service.UnifiedCardStageInfoQueryRequest;
import ctrip.android.pay.foundation.util.CharsHelper;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.android.payv2.R;
import ctrip.android.payv2.http.model.CardStageInfoQueryResponseType;
import ctrip.android.payv2.http.model.GuideInfo;
import ctrip.android.payv2.http.model.StageInfoQueryServiceResponseType;
import ctrip.android.payv2.http.service.PayCardStageInfoHttp;
import ctrip.android.payv2.http.service.PayRegularHttp;
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean;
import ctrip.android.payv2.view.fragment.CouponBackH5HalfFragment;
import ctrip.android.payv2.view.utils.DiscountUtils;
import ctrip.android.payv2.view.utils.PayHalfScreenUtilKt;
import ctrip.android.payv2.view.utils.PaymentUtil;
import ctrip.android.payv2.view.viewmodel.BankCardItemModel;
import ctrip.android.payv2.view.viewmodel.CRNOrderSummaryModel;
import ctrip.common.view.CtripServiceFragment;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogCallBackContainer;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页工具类
 */
public class PayTypeFragmentUtil {

    /**
     * 展示自定义弹窗
     *
     * @param tag FragmentTag
     */
    public static CtripBaseDialogFragmentV2 showCustomerDialogWithDiffTag(String tag,
            FragmentManager fragmentManager,
            Fragment targetFragment,
            FragmentActivity activity) {
        // Builds a CUSTOMER-type dialog model keyed by the given tag with back and space handling
        // enabled. The tag is what tells one dialog from another in the fragment manager.
        CtripDialogExchangeModel model = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                CtripDialogType.CUSTOMER,
                tag).setBackable(true).setSpaceable(true).creat();
        // Returns the dialog fragment so the caller can keep a handle on it or dismiss it later.
        return CtripDialogManager.showDialogFragment(fragmentManager, model, targetFragment, activity);
    }

    /**
     * Same dialog model as above, but the content is the caller's own view, and cancelling runs
     * onCancelCallBack. No target fragment is set, and the activity's support fragment manager
     * hosts the dialog.
     */
    public static void showCustomDialog(String tag, FragmentActivity activity, CtripDialogHandleEvent onCancelCallBack, View customView) {
        CtripDialogExchangeModel model = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                CtripDialogType.CUSTOMER,
                tag).setBackable(true).setSpaceable(true).creat();
        // The container carries the cancel callback and the custom view to the dialog manager.
        // Without it the dialog would have no content and no cancel hook.
        CtripDialogCallBackContainer container = new CtripDialogCallBackContainer();
        container.onCancelCallBack = onCancelCallBack;
        container.customView = customView;
        CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), model, container, null, activity);
    }

    /**
     * Returns an unstarted animator, so the caller must start it and choose duration or
     * interpolation. The view must already have layout params, because the listener changes their
     * height in place. For example, start 0 and end 120 grows the view from 0 to 120 pixels tall.
     */
    public static ValueAnimator createNoticeDropAnim(final View view, int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt makes the animated value an Integer, so this cast holds.
                int curValue = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = curValue;
                // Setting the params again is what makes the view lay out with the new height.
                // Changing the field alone would not trigger a new layout.
                view.setLayoutParams(layoutParams);
            }
        });
        return valueAnimator;
    }

    /**
     * Sends the stage (installment) query. The request comes from createGetStageRequest, and the
     * response goes to payHttpCallback. The cache bean's stageInfoModel and the finance pay-way
     * status are passed along for the HTTP layer to use.
     */
    public static void sendQueryQunarStageInfo(boolean isCalcWithCouponAmount,
            PaymentCacheBean paymentCacheBean,
            boolean isHalf,
            boolean isNormalCalc,
            FncCouponInfoModel fncCouponInfoModel, PayHttpCallback<StageInfoQueryServiceResponseType> payHttpCallback) {
        // A single coupon is wrapped in a one-item list because the request takes a list. A null
        // coupon leaves the list null. This list is only used on the COUPON path in
        // createGetStageRequest.
        ArrayList<FncCouponInfoModel> couponInfoList = null;
        if (null != fncCouponInfoModel) {
            couponInfoList = new ArrayList<>();
            couponInfoList.add(fncCouponInfoModel);
        }
        CommonQueryStageRequest commonQueryStageRequest = createGetStageRequest(paymentCacheBean, isCalcWithCouponAmount, isNormalCalc, couponInfoList);
        // Reads takeSpendViewModel.financeExtendPayWayInformationModel.status straight through, so
        // those objects must be non-null when this is called.
        PayRegularHttp.INSTANCE.sendQueryStageInfo(commonQueryStageRequest, paymentCacheBean.stageInfoModel, isHalf, paymentCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel.status, payHttpCallback);
    }

    /**
     * The request itself depends only on the cache bean, amount, discount and bank card. Activity,
     * fragment and isHalf do not change what is sent.
     */
    public static void sendQueryInstallmentDetailInfo(FragmentActivity activity,
            CtripServiceFragment fragment,
            PayHttpCallback<CardStageInfoQueryResponseType> payHttpCallback,
            PaymentCacheBean paymentCacheBean,
            boolean isHalf,
            long payAmount,
            PayDiscountInfo payDiscountInfoModel, BankCardItemModel bankCardItemModel) {
        if (isHalf) {
            PayResourcesUtil.INSTANCE.getString(R.string.pay_loading_default_text);
            if (activity != null) {
                activity.getSupportFragmentManager();
            } else if (fragment != null) {
                fragment.getFragmentManager();
            }
        }
        // The response arrives through payHttpCallback. This method returns nothing.
        PayCardStageInfoHttp.INSTANCE.sendRequest(paymentCacheBean, payAmount, payDiscountInfoModel, bankCardItemModel, payHttpCallback);
    }

    private static UnifiedCardStageInfoQueryRequest createGetInstallmentRequest(
            PaymentCacheBean paymentCacheBean,
            long payAmount,
            PayDiscountInfo payDiscountInfoModel,
            CreditCardViewItemModel cardViewItemModel) {
        UnifiedCardStageInfoQueryRequest request = new UnifiedCardStageInfoQueryRequest();
        request.requestId = paymentCacheBean.orderInfoModel.payOrderCommModel.getRequestId();
        request.payToken = paymentCacheBean.orderInfoModel.payOrderCommModel.getPayToken();
        request.cardAmount.priceValue = payAmount;
        request.brandId = cardViewItemModel.brandId;
        if ((cardViewItemModel.cardStatusBitMap & 1) == 1) {
            request.sCardInfoId = cardViewItemModel.cardInfoId;
        } else {
            request.cardNum = cardViewItemModel.getCardNum();
        }
        request.optType = paymentCacheBean.isFirstQueryInstallment;
        request.selectedInsNum = paymentCacheBean.selectedInsNum + "";
        request.sDiscountInfoModel = PaymentUtil.evaluateDiscount(payDiscountInfoModel);
        return request;
    }

    /**
     * Copies order identity, currency, pay type, stage count and token from the cache bean into a
     * new stage query request. The two flags choose the balance and the calculation type.
     */
    private static CommonQueryStageRequest createGetStageRequest(PaymentCacheBean paymentCacheBean,
            boolean isCalcWithCouponAmount,
            boolean isNormalCalc,
            ArrayList<FncCouponInfoModel> couponInfoList) {
        CommonQueryStageRequest request = new CommonQueryStageRequest();
        request.businessEType = paymentCacheBean.busType;
        request.requestID = paymentCacheBean.orderInfoModel.payOrderCommModel.getRequestId();
        request.orderID = paymentCacheBean.orderInfoModel.payOrderCommModel.getOrderId();
        request.orderDesc = paymentCacheBean.orderInfoModel.orderDesc;
        request.payCurrency = paymentCacheBean.orderInfoModel.mainCurrency;
        // Without coupon amount, the balance is the gift-card page's getStillNeedToPay value. With
        // coupon amount, the full main order amount is used instead.
        if (!isCalcWithCouponAmount) {
            request.payBalance = paymentCacheBean.giftCardViewPageModel.getStillNeedToPay();
        } else {
            request.payBalance = paymentCacheBean.orderInfoModel.mainOrderAmount;
        }
        request.payType = paymentCacheBean.useEType;
        request.qunarExtendInfo = paymentCacheBean.qunarExtendInfo;
        request.stageCount = paymentCacheBean.takeSpendViewModel.takeSpendStageCount;
        request.payToken = paymentCacheBean.orderInfoModel.payOrderCommModel.getPayToken();
        // NORMAL always sends no coupons and leaves changeTerm unset. COUPON sends changeTerm and
        // the given list, which can still be null when no coupon was passed in.
        if (isNormalCalc) {
            request.calType = "NORMAL";
            request.couponInfoList = null;
        } else {
            request.calType = "COUPON";
            request.changeTerm = paymentCacheBean.changeTerm;
            request.couponInfoList = couponInfoList;
        }
        return request;
    }

    /**
     * Chooses the CRN page or the native fragment to show the instruction text. Both targets take
     * the same isGurantee flag to pick the title.
     */
    public static void go2CreditCardPayIntruction(FragmentActivity activity, boolean isGurantee, String instruction, boolean isCRN) {
        if (isCRN) {
            go2CRNGuranteeInstructionPage(activity, isGurantee, instruction);
        } else {
            go2NativeGuranteeInstructionPage(activity, isGurantee, instruction);
        }
    }

    private static void go2CRNGuranteeInstructionPage(FragmentActivity activity, boolean isGurantee, String description) {
        // A null or destroyed activity cannot host a new page, so the call quietly does nothing.
        if (activity != null && !activity.isDestroyed()) {
            String title;
            // isGurantee picks the guarantee-instruction title, otherwise the card-pay explanation
            // title.
            if (isGurantee) {
                title = PayResourcesUtil.INSTANCE.getString(R.string.pay_creditcard_guarantee_instruction);
            } else {
                title = PayResourcesUtil.INSTANCE.getString(R.string.pay_card_pay_explain);
            }
            // {"title": "", "description": "" }
            JSONObject jsonObject = new JSONObject();
            // The jump sits inside the try, so if building the JSON throws, the page is not opened
            // and the error is only printed.
            try {
                jsonObject.put("title", title);
                jsonObject.put("description", description);
                // The title and description reach the CRN page as a JSON string argument rather
                // than through storage.
                PayJumpUtil.jumpToRNPage(activity, "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&initialPage=PayInfomationPage", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void go2NativeGuranteeInstructionPage(FragmentActivity activity, boolean isGurantee, String description) {
        if (activity != null && !activity.isDestroyed()) {
            FragmentManager manager = activity.getSupportFragmentManager();
            // No manager means nowhere to add the fragment, so the method returns early.
            if (manager == null) {
                return;
            }
            Bundle bundle = new Bundle();
            // These two keys are the bundle contract the instruction fragment reads its text and
            // mode from.
            bundle.putString("KEY_INSTRUCTION", description);
            bundle.putBoolean("KEY_IS_GURANTEE", isGurantee);
            PayGuranteeInstructionFragment instructionFragment = PayGuranteeInstructionFragment.newInstance(bundle);
            // The fragment is added under its own tag name, so the tag identifies it later in the
            // back stack.
            CtripFragmentExchangeController.addFragment(activity.getSupportFragmentManager(), instructionFragment, instructionFragment.getTagName());
        }
    }

    private static void go2CRNWarmTipPage(FragmentActivity activity) {
        if (activity != null && !activity.isDestroyed()) {
            PayJumpUtil.jumpToRNPage(activity, "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&initialPage=PayWarmTipPage");
        }
    }

    private static void go2H5WarmTipPage(FragmentActivity activity, String url) {
        if (activity != null && !activity.isDestroyed()) {
            String warmTipUrl;
            if (StringUtil.emptyOrNull(url)) {
                if (Env.isProductEnv()) {
                    warmTipUrl = "https://secure.payment.example/webapp/payment2/warmtips?from=index&source=11";
                } else if (Env.isBaolei()) {
                    warmTipUrl = "https://203.0.113.11/webapp/payment2/warmtips?from=index&source=11";
                } else {
                    warmTipUrl = "https://secure.test.payment.example/webapp/payment2/warmtips?from=index&source=11";
                }
            } else {
                warmTipUrl = url + "?from=index&source=11";
            }
            PayJumpUtil.openUrl(activity, warmTipUrl + "&navbarstyle=white", "", true, false);
        }
    }

    /**
     * Returns true only when the discount has a coupon-back model with a non-blank description URL
     * and the half-screen page was opened. A null discount, a null model or a blank URL all return
     * false.
     */
    public static boolean go2CouponBackH5HalfFragment(FragmentManager fragmentManager, PayDiscountInfo discountInfo, Map<String, Object> trace) {
        if (discountInfo != null && discountInfo.couponBackExtendModel != null) {
            String titile = discountInfo.couponBackExtendModel.getDescriptionUrl();
            if (StringUtil.isBlank(titile)) {
                return false;
            }
            // The discount's title becomes the page title, and the description URL is loaded in
            // the page.
            PayTypeFragmentUtil.go2CouponBackH5HalfFragment(fragmentManager, discountInfo.discountTitle, titile, trace);
            return true;
        }
        return false;
    }

    public static void go2CouponBackH5HalfFragment(FragmentManager fragmentManager, String title, String url, Map<String, Object> trace) {
        // Uses payType 0 when the caller has none to pass.
        go2CouponBackH5HalfFragment(fragmentManager, title, url, 0, trace);
    }


    public static void go2CouponBackH5HalfFragment(FragmentManager fragmentManager, String title, String url, int payType, Map<String, Object> trace) {
        // All overloads end here, so this blank-URL check is the one guard before a half-screen
        // fragment is created.
        if (StringUtil.isBlank(url)) {
            return;
        }
        PayHalfScreenUtilKt.go2HalfFragment(fragmentManager, CouponBackH5HalfFragment.Companion.newInstance(title, url, payType, trace));
    }

    /**
     * Opens the CRN order-summary page in a transparent container. marginTop carries the caller's
     * top offset.
     */
    public static void go2CRNOrderDetailPage(FragmentActivity fragmentActivity, int top, PayOrderCommModel model) {
        if (fragmentActivity == null || fragmentActivity.isDestroyed()) {
            return;
        }
        HashMap<String, Object> cusparams = new HashMap<>();
        // This requestId has the same requestId_orderId format as the key saveOrderSummaryInfo
        // writes under, which links the page to its stored summary. A null model gives an empty
        // string.
        cusparams.put("requestId", getCRNOrderSummaryRequestId(model));
        cusparams.put("marginTop", top);
        String cusStr = JSON.toJSONString(cusparams);

        String url = "";
        // The host app decides which CRN module serves the order-summary page. Both paths open the
        // same initial page.
        if (CtripPayInit.INSTANCE.isCtripAPP()) {
            url = "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&isTransparentBg=YES&initialPage=OrderSummaryPage";
        } else {
            url = "/rn_fin_app_refunds/index.android.bundle?CRNModuleName=rn_fin_app_refunds&CRNType=1&isTransparentBg=YES&initialPage=OrderSummaryPage";
        }
        // The JSON is URL-encoded so its braces and quotes survive as one query value appended
        // after the base query.
        PayJumpUtil.jumpToRNPage(fragmentActivity, String.format("%s&cusparams=%s", url, URLEncoder.encode(cusStr)));
    }


    /**
     * One storage location holds all three kinds of data this class saves. Only the key suffixes
     * keep order summary, discount floating and friend-pays entries apart.
     */
    private static final String KEY_ORDERSUMMARY_INFO_STORGE_LOCATION = "com.trip.pay";

    /**
     * Serializes order amounts, summary text, title and an optional discount into one JSON string
     * for the CRN order-summary page. The nested orderInfo and discountInfo maps are turned into
     * JSON strings first, and then the whole model is serialized.
     */
    private static String buildCRNOrderSummaryString(PaymentCacheBean paymentCacheBean) {
        CRNOrderSummaryModel summaryModel = new CRNOrderSummaryModel();
        Map<String, Object> orderInfo = new HashMap<>();
        orderInfo.put("OrderSumMainCurrency", paymentCacheBean.orderInfoModel.mainCurrency);
        orderInfo.put("OrderSumMainOrderAmount", paymentCacheBean.orderInfoModel.mainOrderAmount.getPriceValueForDisplay());
        // Slave currency, amount and tip are added only when the slave amount is positive. With a
        // slave amount of zero, only main-currency fields are written.
        if (paymentCacheBean.orderInfoModel.slaveOrderAmount.priceValue > 0) {
            orderInfo.put("OrderSumSlaveCurrency", paymentCacheBean.orderInfoModel.slaveCurrency);
            orderInfo.put("OrderSumSlaveOrderAmount", paymentCacheBean.orderInfoModel.slaveOrderAmount.getPriceValueForDisplay());
            orderInfo.put("OrderSumSlaveOrderTip", paymentCacheBean.getStringFromTextList("31000101-13"));
        }
        summaryModel.setOrderInfo(JSON.toJSONString(orderInfo));
        summaryModel.setOrderSummary(paymentCacheBean.orderSummary);
        summaryModel.setDisplayTitle(paymentCacheBean.displayTitle);

        // Discount info is written only when the order asks for it to be shown.
        if (paymentCacheBean.orderInfoModel.showDiscountDesc) {
            PayDiscountInfo discountInfo = null;
            Pair<Boolean, PayDiscountInfo> isNew = DiscountUtils.INSTANCE.isNewCard(paymentCacheBean);
            // A discount found by isNewCard is used as the first choice.
            if (isNew.getFirst()) {
                discountInfo = isNew.getSecond();
            }
            // The current discount model, when present, replaces the new-card discount. The
            // cache's selected discount therefore takes precedence.
            if (paymentCacheBean.discountCacheModel != null && paymentCacheBean.discountCacheModel.currentDiscountModel != null) {
                discountInfo = paymentCacheBean.discountCacheModel.currentDiscountModel;
            }
            if (discountInfo != null) {
                Map<String, Object> discountsInfo = new HashMap<>();
                discountsInfo.put("amountChangeText", discountInfo.amountChangeText);
                // The discount amount goes through formatY2F before serialization, so the page
                // receives that formatted value rather than the raw field.
                discountsInfo.put("discountAmount", PayAmountUtils.INSTANCE.formatY2F(discountInfo.discountAmount));
                discountsInfo.put("discountType", discountInfo.discountType);
                summaryModel.setDiscountInfo(JSON.toJSONString(discountsInfo));
            }
        }
        return JSON.toJSONString(summaryModel);
    }

    private static String getCRNOrderSummaryRequestId(PayOrderCommModel model) {
        if (model == null) {
            return "";
        }
        // The key joins the two ids with an underscore. For example, request id R1 and order id 42
        // give "R1_42".
        return model.getRequestId() + "_" + model.getOrderId();
    }

    /**
     * Must be called before go2CRNOrderDetailPage for the page to find its data. A null cache bean
     * stores nothing.
     */
    public static void saveOrderSummaryInfo(PaymentCacheBean paymentCacheBean) {
        if (paymentCacheBean == null) {
            return;
        }
        // The key comes from the same helper go2CRNOrderDetailPage uses for its requestId, so both
        // sides match. The last argument is the expiry passed to CTStorage.
        CTStorage.getInstance().set(KEY_ORDERSUMMARY_INFO_STORGE_LOCATION, getCRNOrderSummaryRequestId(paymentCacheBean.orderInfoModel.payOrderCommModel), buildCRNOrderSummaryString(paymentCacheBean), 86400L);
    }

    public static void removeOrderSummaryInfo(PayOrderCommModel model) {
        // Uses the same key as the save, so passing the same order model removes exactly that
        // entry. A null model targets the empty key.
        CTStorage.getInstance().remove(KEY_ORDERSUMMARY_INFO_STORGE_LOCATION, getCRNOrderSummaryRequestId(model));
    }


    /**
     * The caller's cusparams is URL-encoded first, and then the order identity fields are appended
     * as plain query parameters.
     */
    public static void go2CRNPage(Activity activity, String cusparams, PaymentCacheBean paymentCacheBean) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        String url = "/rn_payment_server_param/_crn_config?CRNModuleName=rn_payment_server_param&CRNType=1&initialPage=payment";
        url = String.format("%s&cusparams=%s", url, URLEncoder.encode(cusparams));
        // appendUrl reads the cache bean's order model, so paymentCacheBean must not be null here.
        url = appendUrl(url, paymentCacheBean);
        PayJumpUtil.jumpToRNPage(activity, url);
        // Logged after the jump, with trace data taken from the same order model.
        PayLogUtil.logDevTrace("o_pay_jump2crnpay", PayLogUtil.getTraceExt(paymentCacheBean.orderInfoModel.payOrderCommModel));
    }

    private static String appendUrl(String url, PaymentCacheBean paymentCacheBean) {
        StringBuilder urlBuilder = new StringBuilder(url);
        PayOrderCommModel model = paymentCacheBean.orderInfoModel.payOrderCommModel;
        // Adds token, order id, request id and merchant id, with paySource fixed at 2. For
        // example, token T and order 42 add "&payToken=T&orderId=42…".
        urlBuilder.append("&payToken=").append(model.getPayToken())
                .append("&orderId=").append(model.getOrderId())
                .append("&requestId=").append(model.getRequestId())
                .append("&merchantId=").append(model.getMerchantId())
                .append("&paySource=2");
        return urlBuilder.toString();
    }

    /**
     * Stores guideInfo.extend, opens the CRN page with the storage key, and waits for that page's
     * dismiss event before calling function0. A null or destroyed activity, or a missing
     * guideInfo, means nothing is stored or opened.
     */
    public static void go2CRNGuideInfoPage(FragmentActivity activity, PayOrderCommModel model, GuideInfo guideInfo, Function0 function0) {
        if (activity == null || activity.isDestroyed() || guideInfo == null) {
            return;
        }

        // Data is stored before the jump so it is already there when the CRN page reads it through
        // saveKey.
        saveDiscountFloatingInfo(model, guideInfo);
        String crn = guideInfo.discountCrnUrl;
        Map<String, Object> cusparams = new HashMap<>();
        cusparams.put("saveKey", generateDiscountFloatingKey(model));
        // cusparams is joined with '&', so discountCrnUrl is expected to already carry a query
        // string.
        String url = String.format("%s&cusparams=%s", crn, URLEncoder.encode(JSON.toJSONString(cusparams)));
        PayJumpUtil.jumpToRNPage(activity, url);
        // The listener unregisters itself on the first dismiss, so one opening gives at most one
        // callback. The stored data is then removed.
        CtripEventCenter.getInstance().register("GUIDE_INFO_EVENT_ID", "DiscountFloatingPageDismiss", (eventid, event) -> {
            PayLogUtil.payLogDevTrace("o_pay_crn_guide_event");
            CtripEventCenter.getInstance().unregister("GUIDE_INFO_EVENT_ID", "DiscountFloatingPageDismiss");
            removeDiscountFloatingInfo(model);
            // 延迟200ms，若支付页仍未回到前台则再延迟一次
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CtripPayInit.INSTANCE.getCurrentFragmentActivity() instanceof PayBaseActivity) {
                        function0.invoke();
                    } else {
                        // If the payment page is still not in front after the first 200 ms, a
                        // second delay of 200 ms follows, and function0 then runs with no further
                        // check.
                        ThreadUtils.postDelayed(function0::invoke, 200);
                    }
                }
            }, 200);
        });
    }

    private static void saveDiscountFloatingInfo(PayOrderCommModel model, GuideInfo guideInfo) {
        // Uses the same location and expiry as the order summary, but the key gets a
        // "_discountFloating" suffix.
        CTStorage.getInstance().set(KEY_ORDERSUMMARY_INFO_STORGE_LOCATION, generateDiscountFloatingKey(model), guideInfo.extend, 86400L);
    }

    private static String generateDiscountFloatingKey(PayOrderCommModel model) {
        if (model == null) {
            return "";
        }
        // For example, request R1 and order 42 give "R1_42_discountFloating". A null model gives
        // an empty key.
        return model.getRequestId() + "_" + model.getOrderId() + "_discountFloating";
    }

    private static void removeDiscountFloatingInfo(PayOrderCommModel model) {
        CTStorage.getInstance().remove(KEY_ORDERSUMMARY_INFO_STORGE_LOCATION, generateDiscountFloatingKey(model));
    }


    /**
     * Stores the friend-pays display data, opens the CRN help page with its storage key, and
     * forwards each operation event's type to function1. The checks stop the flow for a finishing
     * or destroyed activity as well as a null cache bean.
     */
    public static void go2FriendPaysPage(FragmentActivity activity, PaymentCacheBean paymentCacheBean, Function1 function1) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || paymentCacheBean == null) {
            return;
        }
        saveFriendPaysdata(paymentCacheBean);
        String crn = "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&initialPage=WeChatHelpPage";
        Map<String, Object> cusparams = new HashMap<>();
        cusparams.put("saveKey", generateFriendPaysKey(paymentCacheBean));
        String url = String.format("%s&cusparams=%s", crn, URLEncoder.encode(JSON.toJSONString(cusparams)));
        PayJumpUtil.jumpToRNPage(activity, url);
        // Unlike the guide-info listener, this one does not unregister itself. It stays active
        // until removeFriendPaysdata is called, so function1 can receive several events.
        CtripEventCenter.getInstance().register("FRIENDPAYS_EVENT_ID", "doWeChatHelpPaymentOperation", (eventId, event) -> {
            // Only the operation event is handled. Other event ids on this listener are ignored.
            if (eventId.equals("doWeChatHelpPaymentOperation")) {
                // optInt gives 0 when the event has no "type", so function1 then receives 0.
                int type = event.optInt("type");
                // The callback is posted through ThreadUtils instead of being run directly inside
                // the event listener.
                ThreadUtils.post(() -> function1.invoke(type));
            }
        });
    }

    private static String generateFriendPaysKey(PaymentCacheBean paymentCacheBean) {
        if (paymentCacheBean == null) {
            return "";
        }
        // For example, request R1 and order 42 give "R1_42_weChatHelp".
        return paymentCacheBean.orderInfoModel.payOrderCommModel.getRequestId() + "_" + paymentCacheBean.orderInfoModel.payOrderCommModel.getOrderId() + "_weChatHelp";
    }

    /**
     * Builds the JSON the CRN help page reads. Remaining time, amount, currency and several
     * text-list strings go at the top level. Order details and instructions go in nested objects.
     */
    private static void saveFriendPaysdata(PaymentCacheBean paymentCacheBean) {
        Map<String, Object> friendPaysInfo = new HashMap<>();
        // An effectiveTime of 0 is sent as an empty string. Any other value is boxed as an
        // Integer, so the JSON field is either "" or a number.
        Object time = paymentCacheBean.effectiveTime == 0 ? "" : Integer.valueOf(paymentCacheBean.effectiveTime);
        friendPaysInfo.put("remainPaymentTime", time);
        friendPaysInfo.put("orderAmount", PayAmountUtils.INSTANCE.toDecimalString(paymentCacheBean.orderInfoModel.mainOrderAmount.priceValue));
        friendPaysInfo.put("orderCurrency", CharsHelper.getFormatCurrency(paymentCacheBean.orderInfoModel.mainCurrency));
        friendPaysInfo.put("title", paymentCacheBean.getStringFromTextList("31000101-daifu-start"));
        friendPaysInfo.put("buttonText", paymentCacheBean.getStringFromTextList("31000101-daifu-wechat-send"));
        friendPaysInfo.put("middleInstruction", paymentCacheBean.getStringFromTextList("31000308-3"));

        Map<String, Object> orderDeatail = new HashMap<>();
        orderDeatail.put("title", paymentCacheBean.getStringFromTextList("31000101-daifu-order-info-title"));
        orderDeatail.put("content", paymentCacheBean.orderInfoModel.orderTitle);
        friendPaysInfo.put("orderDetail", orderDeatail);
        Map<String, Object> instruction = new HashMap<>();
        instruction.put("title", paymentCacheBean.getStringFromTextList("31000101-daifu-explain-word"));
        String caption = paymentCacheBean.getStringFromTextList("31000308-4");
        // The caption is split on a literal pipe into an array. For example, "a|b|c" becomes
        // ["a","b","c"] in the JSON.
        instruction.put("caption", caption.split("\\|"));
        friendPaysInfo.put("instruction", instruction);
        String message = JSON.toJSONString(friendPaysInfo);
        CTStorage.getInstance().set(KEY_ORDERSUMMARY_INFO_STORGE_LOCATION, generateFriendPaysKey(paymentCacheBean), message, 86400L);
    }

    public static void removeFriendPaysdata(PaymentCacheBean bean) {
        // Undoes both side effects of go2FriendPaysPage: it removes the event listener and the
        // stored data. Without this call the listener keeps calling function1.
        CtripEventCenter.getInstance().unregister("FRIENDPAYS_EVENT_ID", "doWeChatHelpPaymentOperation");
        CTStorage.getInstance().remove(KEY_ORDERSUMMARY_INFO_STORGE_LOCATION, PayTypeFragmentUtil.generateFriendPaysKey(bean));
    }

    public static void friendPaysSendMessage2CRN(JSONObject object) {
        // Sends to the "doWeChatHelpOperation" event, which is different from the
        // "doWeChatHelpPaymentOperation" event this class listens for.
        CtripEventCenter.getInstance().sendMessage("doWeChatHelpOperation", object);
    }

}
