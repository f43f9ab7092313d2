/*
 * Static helpers for the pay flow that show custom dialogs, animate a view's height, send
 * stage-query and installment-detail requests, and open RN, H5, native or half-screen pages for
 * instructions, warm tips, coupon-back notes, order summaries, discount guides and friend payment.
 * Pages that need order data get it through CTStorage under the domain "com.trip.pay": a save
 * helper writes a JSON string with lifetime argument 24*60*60 under a key built from the request
 * id and order id. Only that key travels in the URL's cusparams, and a matching remove helper
 * deletes the entry. The guide and friend-pay pages report back through CtripEventCenter
 * listeners: the guide listener unregisters itself on the dismiss event, while the friend-pay
 * listener stays until removeFriendPaysdata runs.
 */
package ctrip.android.pay.view;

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
import ctrip.android.pay.R;
import ctrip.android.pay.business.h5.PayJumpUtil;
import ctrip.android.pay.business.viewmodel.PaymentType;
import ctrip.android.pay.foundation.activity.PayBaseActivity;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.http.model.PayDiscountInfo;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel;
import ctrip.android.pay.foundation.server.service.CommonQueryStageRequest;
import ctrip.android.pay.foundation.util.CharsHelper;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.android.pay.http.model.CardStageInfoQueryResponseType;
import ctrip.android.pay.http.model.GuideInfo;
import ctrip.android.pay.http.model.StageInfoQueryServiceResponseType;
import ctrip.android.pay.http.service.PayCardStageInfoHttp;
import ctrip.android.pay.http.service.PayRegularHttp;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.fragment.CouponBackH5HalfFragment;
import ctrip.android.pay.view.sdk.ordinarypay.OrderInfoDiscountUtil;
import ctrip.android.pay.view.utils.DiscountUtils;
import ctrip.android.pay.view.utils.PayHalfScreenUtilKt;
import ctrip.android.pay.view.viewmodel.BankCardItemModel;
import ctrip.android.pay.view.viewmodel.CRNOrderSummaryModel;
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

public class PayTypeFragmentUtil {
    /**
     * Builds a CUSTOMER dialog model keyed by diffTag that can be closed with back or by tapping
     * outside, shows contentFragment in it, and returns the dialog fragment so the caller can
     * dismiss it later.
     */
    public static CtripBaseDialogFragmentV2 showCustomerDialogWithDiffTag(String diffTag, FragmentManager fragmentManager, Fragment contentFragment, FragmentActivity activity) {
        CtripDialogExchangeModel ctripDialogExchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.CUSTOMER, diffTag).setBackable(true).setSpaceable(true).creat();
        return CtripDialogManager.showDialogFragment(fragmentManager,ctripDialogExchangeModel, contentFragment, activity);
    }

    /**
     * Same dialog settings as the previous helper, but the content is a ready-made view plus a
     * cancel handler, and nothing is returned; activity must be non-null because its fragment
     * manager is read directly.
     */
    public static void showCustomDialog(String diffTag,FragmentActivity activity, CtripDialogHandleEvent onCancelCallBack, View customedView) {
        CtripDialogExchangeModel dialogExchangeModel = new CtripDialogExchangeModel.
                CtripDialogExchangeModelBuilder(CtripDialogType.CUSTOMER, diffTag)
                .setBackable(true)
                .setSpaceable(true)
                .creat();
        // The container carries the cancel handler and the custom view to the dialog manager; the
        // content-fragment argument below is null, so the custom view is what gets shown.
        CtripDialogCallBackContainer mCtripDialogCallBackContainer = new CtripDialogCallBackContainer();
        mCtripDialogCallBackContainer.onCancelCallBack = onCancelCallBack;
        mCtripDialogCallBackContainer.customView =customedView;
        CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), dialogExchangeModel, mCtripDialogCallBackContainer, null, activity);
    }

    //设置提示视图的高度变化动画
    public static ValueAnimator createNoticeDropAnim(final View view, int start, int end) {
        // ofInt interpolates whole pixel heights between start and end, so 0 to 120 grows a
        // collapsed notice to 120 px and 120 to 0 hides it; the caller must set a duration and
        // call start.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // The view must already have layout params, or getLayoutParams returns null;
                // setting them again each frame is what makes the view relayout at the new height.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
    /**
     * 获取qunar接口数据
     */
    public static void sendQueryQunarStageInfo(boolean isFull, PaymentCacheBean cacheBean, boolean needTip, boolean isNormalCalc, FncCouponInfoModel allinPayModel, PayHttpCallback<StageInfoQueryServiceResponseType> callback) {
        // A single coupon model is wrapped in a one-item list; with no model the list stays null,
        // and the request then carries no coupons even in COUPON mode.
        ArrayList<FncCouponInfoModel> allinCouponList = null;
        if(allinPayModel != null){
            allinCouponList = new ArrayList<>();
            allinCouponList.add(allinPayModel);
        }
        CommonQueryStageRequest request = createGetStageRequest(cacheBean,isFull,isNormalCalc,allinCouponList);
        // Besides the built request, the cached stage model, the needTip flag and the finance
        // extend pay-way status go to PayRegularHttp, so cacheBean.takeSpendViewModel and its
        // financeExtendPayWayInformationModel must be non-null here; the result arrives through
        // callback.
        PayRegularHttp.INSTANCE.sendQueryStageInfo(request,cacheBean.stageInfoModel,needTip,cacheBean.takeSpendViewModel.financeExtendPayWayInformationModel.status,callback);

    }

    /**
     * 发送获取分期明细数据
     * @param cacheBean
     * @param forceRefresh
     * @param offlineAmount
     * @param discountInfo
     * @param installmentWayDiscountInfo
     */

    public static void sendQueryInstallmentDetailInfo(FragmentActivity activity,
                                                      CtripServiceFragment ctripServiceFragment,
                                                      PayHttpCallback<CardStageInfoQueryResponseType> callback,
                                                      PaymentCacheBean cacheBean,
                                                      boolean forceRefresh,
                                                      long offlineAmount,
                                                      PayDiscountInfo discountInfo,
                                                      BankCardItemModel installmentWayDiscountInfo){
        //只取文案与FragmentManager，不展示等待窗
        if (forceRefresh) {
            String text = PayResourcesUtil.INSTANCE.getString(R.string.pay_loading_default_text);
            if(activity != null){
                FragmentManager manager = activity.getSupportFragmentManager();
            }else if (ctripServiceFragment != null){
                FragmentManager manager = ctripServiceFragment.getFragmentManager();
            }
        }
        // The detail request is sent whatever forceRefresh is, using the offline amount and both
        // discount inputs, and its response goes to callback.
        PayCardStageInfoHttp.INSTANCE.sendRequest(cacheBean,offlineAmount,discountInfo,installmentWayDiscountInfo,callback);

    }

    /**
     * Copies order identity, description, currency, pay token, pay type, stage count and extend
     * info from cacheBean into a new request, then fills balance and calculation mode from the two
     * flags; orderInfoModel and its payOrderCommModel must be non-null.
     */
    private static CommonQueryStageRequest createGetStageRequest(PaymentCacheBean cacheBean,boolean isFull,boolean isNormalCalc, ArrayList<FncCouponInfoModel> allinCouponList){
        CommonQueryStageRequest request = new CommonQueryStageRequest();
        request.businessEType = cacheBean.busType;
        request.requestID = cacheBean.orderInfoModel.payOrderCommModel.getRequestId();
        request.orderID = cacheBean.orderInfoModel.payOrderCommModel.getOrderId();
        request.orderDesc = cacheBean.orderInfoModel.orderDesc;
        request.payCurrency = cacheBean.orderInfoModel.mainCurrency;
        // With isFull false the balance is what is still owed after gift cards, otherwise the full
        // main order amount; for an order of 100 with 30 paid by gift card the balance is 70 or
        // 100.
        if(!isFull){
            request.payBalance = cacheBean.giftCardViewPageModel.getStillNeedToPay();
        }else{
            request.payBalance = cacheBean.orderInfoModel.mainOrderAmount;
        }

        request.payType = cacheBean.useEType;
        request.qunarExtendInfo = cacheBean.qunarExtendInfo;
        request.stageCount = cacheBean.takeSpendViewModel.takeSpendStageCount;

        request.payToken = cacheBean.orderInfoModel.payOrderCommModel.getPayToken();

        // NORMAL asks for plain stage plans without coupons; COUPON also sends changeTerm and the
        // coupon list, which is null when sendQueryQunarStageInfo got no coupon model.
        if(isNormalCalc){
            request.calType = "NORMAL";
            request.couponInfoList = null;
        }else{
            request.calType = "COUPON";
            request.changeTerm = cacheBean.changeTerm;
            request.couponInfoList = allinCouponList;
        }

        return request;
    }

    /**
     * 跳转到担保说明文案页
     * @param isGuarantee
     * @param data
     */
    public static void go2CreditCardPayIntruction(FragmentActivity activity,boolean isGuarantee,String data, boolean useCRN){
        // useCRN chooses between the RN information page, which gets the text as JSON, and the
        // native instruction fragment, which gets it in a Bundle.
        if (useCRN){
            go2CRNGuranteeInstructionPage(activity,isGuarantee,data);
        } else {
            go2NativeGuranteeInstructionPage(activity,isGuarantee,data);
        }

    }

    /**
     * CRN 页面展示担保说明
     * @param activity
     * @param data
     */
    private static void go2CRNGuranteeInstructionPage(FragmentActivity activity,boolean isGuranteeInstruction,String data) {
        // Navigating from a destroyed activity would fail, so the call returns quietly; the same
        // guard opens most page helpers below.
        if(activity == null || activity.isDestroyed())
            return;
        // The flag picks only the page title: guarantee instruction text or card-pay explanation
        // text.
        String title = isGuranteeInstruction ? PayResourcesUtil.INSTANCE.getString(R.string.pay_creditcard_guarantee_instruction)
                : PayResourcesUtil.INSTANCE.getString(R.string.pay_card_pay_explain);
        try {
            JSONObject infoObject = new JSONObject();
            infoObject.put("title", title);
            infoObject.put("description", data);

            // Fixed RN bundle path whose initialPage selects the information page; the JSON with
            // title and description is passed to jumpToRNPage as extra data, not in the URL.
            String url = "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&initialPage=PayInfomationPage";
            PayJumpUtil.jumpToRNPage(activity,url,infoObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Native页面展示担保说明
     * @param activity
     * @param data
     */
    private static void go2NativeGuranteeInstructionPage(FragmentActivity activity,boolean isGuaranteeInstruction,String data){
        if(activity == null || activity.isDestroyed())
            return;
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null)
            return;
        // The instruction text and the guarantee flag reach the fragment only through this Bundle,
        // under the keys KEY_INSTRUCTION and KEY_IS_GURANTEE.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_INSTRUCTION",data);
        bundle.putBoolean("KEY_IS_GURANTEE",isGuaranteeInstruction);
        PayGuranteeInstructionFragment fragment = PayGuranteeInstructionFragment.newInstance(bundle);
        // The fragment is added through the exchange controller under its own tag name.
        CtripFragmentExchangeController.addFragment(manager, fragment, fragment.getTagName());
    }

    /**
     * CRN 特殊温馨提示
     */
    private static void go2CRNWarmTipPage(FragmentActivity activity) {
        if(activity == null || activity.isDestroyed())
            return;
        // The warm-tip RN page is opened with no cusparams, so it gets no order data from this
        // class.
        String url = "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&initialPage=PayWarmTipPage";
        PayJumpUtil.jumpToRNPage(activity,url);
    }

    /**
     * H5 正常温馨提示
     */
    private static void go2H5WarmTipPage(FragmentActivity activity,String url) {
        if(activity == null || activity.isDestroyed())
            return;
        // An empty or null url falls back to a built-in default chosen by environment, which
        // already carries the from and source parameters; otherwise those parameters are added, so
        // "X" becomes "X?from=index&source=11" before the navbar style below.
        if(StringUtil.emptyOrNull(url)){
            if(Env.isProductEnv()){
                url = "https://secure.shop.example/webapp/payment2/warmtips?from=index&source=11";
            }else if(Env.isBaolei()){
                url = "https://203.0.113.11/webapp/payment2/warmtips?from=index&source=11";
            }else{
                url = "https://secure.test.shop.example/webapp/payment2/warmtips?from=index&source=11";
            }
        }else{
            url = url+"?from=index&source=11";
        }
        // The navbar style is appended with "&" in every case, so the final URL ends in
        // "&navbarstyle=white".
        url = url +"&navbarstyle=white";
        // Opens the URL in the app's web container with an empty title and the two fixed flags.
        PayJumpUtil.openUrl(activity,url,"",true,false);
    }

    /**
     * 跳转到返现说明页
     *
     */
    public static boolean go2CouponBackH5HalfFragment(FragmentManager fragmentManager, PayDiscountInfo discountInfo, Map<String,Object> payTrace) {
        // Returns true only when a non-blank description URL was found and the half-screen page
        // was requested; a null discountInfo, a null couponBackExtendModel or a blank URL returns
        // false so the caller can fall back.
        if(discountInfo != null && discountInfo.couponBackExtendModel != null){
            String descriptionUrl = discountInfo.couponBackExtendModel.getDescriptionUrl();
            if(StringUtil.isBlank(descriptionUrl)){
                return false;
            }
            String title = discountInfo.discountTitle;
            go2CouponBackH5HalfFragment(fragmentManager,title, descriptionUrl,payTrace);
            return true;
        }
            return false;
    }

    /**
     * 跳转到H5半屏页
     *
     */
    public static void go2CouponBackH5HalfFragment(FragmentManager fragmentManager, String title,String url,Map<String,Object> payTrace) {
        // Forwards with heightStyle 0 as the default height style of the half-screen page.
        go2CouponBackH5HalfFragment(fragmentManager, title, url,0, payTrace);
    }

    public static void go2CouponBackH5HalfFragment(FragmentManager fragmentManager, String title,String url,int heightStyle,Map<String,Object> payTrace) {
        // A blank URL shows nothing; this overload is where both public entry points end up.
        if(StringUtil.isBlank(url)){
            return;
        }
        // The coupon-back fragment is built from title, URL, height style and trace map, then
        // shown as a half-screen fragment on the given manager.
        PayHalfScreenUtilKt.go2HalfFragment(fragmentManager,CouponBackH5HalfFragment.Companion.newInstance(title, url,heightStyle,payTrace));
    }

    /**
     * 跳转到CRN页面查看订单明细
     */
    public static void go2CRNOrderDetailPage(FragmentActivity activity,int statuViewHeight, PayOrderCommModel payOrderCommModel){
        if(activity == null || activity.isDestroyed())
            return;
        Map<String,Object> map = new HashMap<>();
        // The requestId sent to RN is the same key that saveOrderSummaryInfo uses, for example
        // "R1_O9" for request R1 and order O9, so the page reads the summary stored earlier; a
        // null model sends "".
        map.put("requestId",getCRNOrderSummaryRequestId(payOrderCommModel));
        // marginTop passes the status view height so the transparent RN page can place its content
        // below it.
        map.put("marginTop",statuViewHeight);
        String jsonString = JSON.toJSONString(map);
        String url ="%s&cusparams=%s";

        // The bundle and module depend on isCtripAPP; both paths ask for OrderSummaryPage with a
        // transparent background.
        String baseCrnUrl = CtripPayInit.INSTANCE.isCtripAPP() ? "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&isTransparentBg=YES&initialPage=OrderSummaryPage&disableAnimation=YES" :
                "/rn_fin_app_refunds/index.android.bundle?CRNModuleName=rn_fin_app_refunds&CRNType=1&isTransparentBg=YES&initialPage=OrderSummaryPage";
        // The JSON parameters are URL-encoded and placed after the base URL as cusparams.
        url = String.format(url,baseCrnUrl, URLEncoder.encode(jsonString));
        PayJumpUtil.jumpToRNPage(activity,url);
    }

    /**
     *  组装CRN 账单收银台CRN OrderSummaryPage 需要的订单金额和减免信息
     * */
    private static String buildCRNOrderSummaryString(PaymentCacheBean cacheBean){
        // Builds the JSON that the RN order summary page reads from storage; orderInfo and
        // discountInfo are set as already-serialized JSON strings, so they end up nested as
        // strings inside the outer JSON.
        CRNOrderSummaryModel crnModel = new CRNOrderSummaryModel();

        HashMap<String,Object> orderInfoMap = new HashMap<>();
        orderInfoMap.put("OrderSumMainCurrency",cacheBean.orderInfoModel.mainCurrency);
        orderInfoMap.put("OrderSumMainOrderAmount",cacheBean.orderInfoModel.mainOrderAmount.getPriceValueForDisplay());
        // Slave currency, amount and its tip text are added only when the slave amount is
        // positive; otherwise the page sees just the main currency and amount.
        if(cacheBean.orderInfoModel.slaveOrderAmount.priceValue > 0){
            orderInfoMap.put("OrderSumSlaveCurrency",cacheBean.orderInfoModel.slaveCurrency);
            orderInfoMap.put("OrderSumSlaveOrderAmount",cacheBean.orderInfoModel.slaveOrderAmount.getPriceValueForDisplay());
            orderInfoMap.put("OrderSumSlaveOrderTip",cacheBean.getStringFromTextList("31000101-13"));
        }
        crnModel.setOrderInfo(JSON.toJSONString(orderInfoMap));

        //拼订单摘要组
        crnModel.setOrderSummary(cacheBean.orderSummary);
        crnModel.setDisplayTitle(cacheBean.displayTitle);
        //拼付款方式减免摘要
        if(cacheBean.orderInfoModel.showDiscountDesc){
            // Two candidate discounts are checked in order: the new-card discount when isNewCard
            // reports one, then the current discount model, which wins whenever both exist.
            PayDiscountInfo displayDiscountInfo = null;
            Pair<Boolean, PayDiscountInfo> isNewCardPair = DiscountUtils.INSTANCE.isNewCard(cacheBean);
            if(isNewCardPair.getFirst()){
                displayDiscountInfo = isNewCardPair.getSecond();
            }
            if(cacheBean.discountCacheModel != null && cacheBean.discountCacheModel.currentDiscountModel != null){
                displayDiscountInfo = cacheBean.discountCacheModel.currentDiscountModel;
            }
            if(displayDiscountInfo != null){
                HashMap<String,Object> discountInfoMap = new HashMap<>();
                discountInfoMap.put("amountChangeText",displayDiscountInfo.amountChangeText);
                // The shown discount amount is computed by DiscountUtils from the amount still
                // owed after gift cards and the chosen discount.
                discountInfoMap.put("discountAmount",DiscountUtils.INSTANCE.getDiscountAmount(Long.valueOf(cacheBean.giftCardViewPageModel.getStillNeedToPay().priceValue),displayDiscountInfo));
                discountInfoMap.put("discountType",displayDiscountInfo.discountType);
                crnModel.setDiscountInfo(JSON.toJSONString(discountInfoMap));
            }
        }
        //拼分期付款方式减免摘要
        if(PaymentType.containPayType(cacheBean.selectPayInfo.selectPayType,512)){
            OrderInfoDiscountUtil orderInfoDiscount = new OrderInfoDiscountUtil(cacheBean);
            Pair<Boolean, Long> takeSpendDiscountInfo = orderInfoDiscount.takeSpendHasCoupon();
            if(takeSpendDiscountInfo.getFirst() && takeSpendDiscountInfo.getSecond()>0){
                HashMap<String,Object> takeSpendMap = new HashMap<>();
                takeSpendMap.put("amountChangeText",orderInfoDiscount.getReduceDesc());
                takeSpendMap.put("discountAmount",takeSpendDiscountInfo.getSecond());
                takeSpendMap.put("discountType",1);
                crnModel.setDiscountInfo(JSON.toJSONString(takeSpendMap));
            }
        }
        return JSON.toJSONString(crnModel);
    }

    /**
     *  获取 CRNOrderSummary 专用requestId
     * */
    private static String getCRNOrderSummaryRequestId(PayOrderCommModel commModel){
        // A null model yields "" as the key, so save and remove then act on the empty key.
        if(commModel == null)
            return "";
        return commModel.getRequestId()+ "_"+commModel.getOrderId();
    }

    /**
     *  存储CRN 账单收银台所需订单简要信息，格式为 requestId_orderId
     * */
    public static void saveOrderSummaryInfo(PaymentCacheBean cacheBean){
        if(cacheBean == null)
            return;
        // Writes the summary under requestId_orderId with lifetime argument 86400 (24*60*60);
        // cacheBean.orderInfoModel must be non-null here.
        CTStorage.getInstance().set(
                "com.trip.pay",
                getCRNOrderSummaryRequestId(cacheBean.orderInfoModel.payOrderCommModel),
                buildCRNOrderSummaryString(cacheBean),24*60*60L);
    }

    /**
     * 移除CRN 账单收银台所需订单简要信息
     * */
    public static void removeOrderSummaryInfo(PayOrderCommModel payOrderCommModel) {
        // Uses the same key builder as the save, so the model passed must be for the same order,
        // or a different entry is removed.
        CTStorage.getInstance().remove("com.trip.pay",getCRNOrderSummaryRequestId(payOrderCommModel));
    }


    /*
    * go2CRNPage 跳转方法
    * */
    public static boolean go2CRNPage(Activity activity, String paySrc, PaymentCacheBean cacheBean){
        // Returns false for a destroyed activity, else whether the RN jump succeeded.
        if(activity == null || activity.isDestroyed()){
            return false;
        }
        String url ="%s&cusparams=%s";
        String currentPage = "/rn_payment_server_param/_crn_config?CRNModuleName=rn_payment_server_param&CRNType=1&initialPage=payment";
        // paySrc is URL-encoded as cusparams after the fixed payment page, for example
        // "…initialPage=payment&cusparams=<encoded paySrc>", and appendUrl then adds order
        // identity.
        url = String.format(url, currentPage, URLEncoder.encode(paySrc));
        url = appendUrl(url,cacheBean);
        boolean isSuccess = PayJumpUtil.jumpToRNPage(activity,url);

        //埋点
        Map<String, Object> traceExt = PayLogUtil.getTraceExt(cacheBean.orderInfoModel.payOrderCommModel);
        PayLogUtil.logDevTrace("o_pay_jump2crnpay",traceExt);

        return isSuccess;
    }

    /**
     * Appends pay token, order id, request id and merchant id as they are, not URL-encoded,
     * followed by the fixed paySource=2 and fromNative=1.
     */
    private static String appendUrl(String url,PaymentCacheBean cacheBean){
        StringBuilder urlBuilder = new StringBuilder(url);
        PayOrderCommModel commModel = cacheBean.orderInfoModel.payOrderCommModel;
        urlBuilder.append("&payToken=").append(commModel.getPayToken())
                .append("&orderId=").append(commModel.getOrderId())
                .append("&requestId=").append(commModel.getRequestId())
                .append("&merchantId=").append(commModel.getMerchantId())
                .append("&paySource=2")
                .append("&fromNative=1");
        return urlBuilder.toString();
    }

    //跳转CRN优惠引导页，页面关闭后回调
    public static void go2CRNGuideInfoPage(FragmentActivity activity,PayOrderCommModel payOrderCommModel,GuideInfo guideInfo,Function0 callBack){
        if(activity == null || activity.isDestroyed())
            return;
        // Without guide info there is no URL to open, so nothing is saved or registered.
        if(guideInfo == null)
            return;
        // Guide data is stored before the jump so the RN page can read it with saveKey as soon as
        // it loads.
        saveDiscountFloatingInfo(payOrderCommModel,guideInfo);
        String url = guideInfo.discountCrnUrl;

        Map<String,Object> map = new HashMap<>();
        map.put("saveKey",generateDiscountFloatingKey(payOrderCommModel));
        // cusparams is appended with "&" directly after discountCrnUrl and carries only the
        // storage key, for example {"saveKey":"R1_O9_discountFloating"} encoded.
        url = String.format("%s&cusparams=%s",url,URLEncoder.encode(JSON.toJSONString(map)));
        PayJumpUtil.jumpToRNPage(activity,url);

        // Handles the page's dismiss event once: the handler logs, unregisters itself and deletes
        // the stored guide data before anything else.
        CtripEventCenter.getInstance().register("GUIDE_INFO_EVENT_ID", "DiscountFloatingPageDismiss",
                (eventName, params) -> {
                    PayLogUtil.payLogDevTrace("o_pay_crn_guide_event");
                    CtripEventCenter.getInstance().unregister("GUIDE_INFO_EVENT_ID","DiscountFloatingPageDismiss");
                    removeDiscountFloatingInfo(payOrderCommModel);
                    // The callback runs after 200 ms if the current activity is a PayBaseActivity;
                    // otherwise it waits 200 ms more and then runs anyway, so it fires 200 or 400
                    // ms after dismissal.
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (CtripPayInit.INSTANCE.getCurrentFragmentActivity() instanceof PayBaseActivity){
                                callBack.invoke();
                            } else {
                                ThreadUtils.postDelayed(callBack::invoke,200L);
                            }
                        }
                    }, 200L);
                });
    }

    /**
     * Stores the guide's extend payload under the discount-floating key with the same lifetime
     * argument as the other entries.
     */
    private static void saveDiscountFloatingInfo(PayOrderCommModel payOrderCommModel,GuideInfo guideInfo){
        CTStorage.getInstance().set(
                "com.trip.pay",
                generateDiscountFloatingKey(payOrderCommModel),
                guideInfo.extend,24*60*60L);
    }

    private static String generateDiscountFloatingKey(PayOrderCommModel payOrderCommModel){
        if(payOrderCommModel == null)
            return "";
        // The "_discountFloating" suffix keeps this key apart from the order summary key of the
        // same order, for example "R1_O9_discountFloating".
        return payOrderCommModel.getRequestId()+ "_"+payOrderCommModel.getOrderId()+"_discountFloating";
    }

    private static void removeDiscountFloatingInfo( PayOrderCommModel payOrderCommModel){
        CTStorage.getInstance().remove("com.trip.pay",generateDiscountFloatingKey(payOrderCommModel));
    }

    //好友代付
    public static void go2FriendPaysPage(FragmentActivity activity,PaymentCacheBean cacheBean,Function1 function1){
        // Unlike the other page helpers this one also skips an activity that is finishing.
        if(activity == null || activity.isDestroyed() || activity.isFinishing())
            return;
        if(cacheBean == null)
            return;
        // The page data is stored before the jump so WeChatHelpPage finds it under saveKey.
        saveFriendPaysdata(cacheBean);
        Map<String,Object> map = new HashMap<>();
        map.put("saveKey",generateFriendPaysKey(cacheBean));
        String url ="%s&cusparams=%s";
        String currentPage = "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&initialPage=WeChatHelpPage";
        url = String.format(url, currentPage, URLEncoder.encode(JSON.toJSONString(map)));
        PayJumpUtil.jumpToRNPage(activity,url);
        // The listener stays registered after the page closes; each event carries a type read with
        // optInt, which gives 0 when the key is missing, and posts function1 with it.
        CtripEventCenter.getInstance().register("FRIENDPAYS_EVENT_ID", "doWeChatHelpPaymentOperation",
                ((s, payload) -> {
                    if (s.equals("doWeChatHelpPaymentOperation")){
                        int type = payload.optInt("type");
                        ThreadUtils.post(()-> {
                            function1.invoke(type);
                        });
                    }
                }));
    }


    private static String generateFriendPaysKey(PaymentCacheBean cacheBean){
        if(cacheBean == null)
            return "";
        // Key "requestId_orderId_weChatHelp", for example "R1_O9_weChatHelp"; a null cacheBean
        // gives "".
        return cacheBean.orderInfoModel.payOrderCommModel.getRequestId()+ "_"+cacheBean.orderInfoModel.payOrderCommModel.getOrderId()+"_weChatHelp";
    }

    private static void saveFriendPaysdata(PaymentCacheBean cacheBean){
        Map<String, Object> map = new HashMap<>();
        // An effective time of 0 is sent as an empty string, any other value as a number, so the
        // page must accept both types.
        map.put("remainPaymentTime",cacheBean.effectiveTime == 0 ?"":cacheBean.effectiveTime);

        // The main order amount's price value is turned into a decimal string by PayAmountUtils
        // before being sent.
        String amount = PayAmountUtils.INSTANCE.toDecimalString(cacheBean.orderInfoModel.mainOrderAmount.priceValue);
        map.put("orderAmount",amount);

        String currency = CharsHelper.getFormatCurrency(cacheBean.orderInfoModel.mainCurrency);
        map.put("orderCurrency",currency);

        String title = cacheBean.getStringFromTextList("31000101-daifu-start");
        map.put("title",title);

        //微信好友支付文案
        String btnText = cacheBean.getStringFromTextList("31000101-daifu-wechat-send");
        map.put("buttonText",btnText);

        String middleInstruction = cacheBean.getStringFromTextList("31000308-3");
        map.put("middleInstruction",middleInstruction);

        //订单信息
        Map<String, Object> orderDetailMap = new HashMap<>();
        //订单信息
        String orderInfoTitle = cacheBean.getStringFromTextList("31000101-daifu-order-info-title");
        orderDetailMap.put("title",orderInfoTitle);
        //订单标题
        String orderTitle = cacheBean.orderInfoModel.orderTitle;
        orderDetailMap.put("content",orderTitle);
        map.put("orderDetail",orderDetailMap);

        //其他说明
        Map<String, Object> instructionMap = new HashMap<>();
        //说明
        String explainWord = cacheBean.getStringFromTextList("31000101-daifu-explain-word");
        instructionMap.put("title",explainWord);
        // 文案 31000308-4 里面的数据是通过“|”符号分割的
        String explainTitle = cacheBean.getStringFromTextList("31000308-4");
        // split takes a regular expression, so the bar is escaped; text "a|b|c" becomes
        // ["a","b","c"], which the JSON serializer writes as an array.
        String[] explainArray = explainTitle.split("\\|");
        instructionMap.put("caption",explainArray);

        map.put("instruction",instructionMap);
        String jsonString = JSON.toJSONString(map);
        // The whole page model is stored as one JSON string under the friend-pay key.
        CTStorage.getInstance().set(
                "com.trip.pay",
                generateFriendPaysKey(cacheBean),
                jsonString,24*60*60L);
    }

    /**
     * The only place that unregisters the friend-pay listener; it also deletes the stored page
     * data for this order.
     */
    public static void removeFriendPaysdata(PaymentCacheBean cacheBean){
        CtripEventCenter.getInstance().unregister("FRIENDPAYS_EVENT_ID","doWeChatHelpPaymentOperation");
        CTStorage.getInstance().remove("com.trip.pay",generateFriendPaysKey(cacheBean));
    }

    public static void friendPaysSendMessage2CRN(JSONObject jsonObject){
        // Sends the given JSON to CtripEventCenter listeners under the event name
        // doWeChatHelpOperation.
        CtripEventCenter.getInstance().sendMessage("doWeChatHelpOperation",jsonObject);
    }
}
