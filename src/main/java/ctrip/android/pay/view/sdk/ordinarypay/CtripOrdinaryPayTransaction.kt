/*
 * Runs one ordinary payment: it reads the business Bundle into a fresh PaymentCacheBean, checks
 * the parsed order, then opens a pay entry screen and sends its outcome to the caller's pay
 * callback. preCheck calls parsePayBusinessInfo, which builds the cache bean through
 * initPaymentEntryModel and then checks it field by field. The resulting code either logs the
 * input or becomes an exception. doOperate and goToCrnPay both read mCacheBean, so preCheck has to
 * run first. goToCrnPay returns at once without it, and doOperate would pass a null bean to the
 * entry screen. The screen's result handler is kept in PayDataStore, and only its key travels in
 * the Intent.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import ctrip.business.pay.bus.model.InsuranceInfoModel
import ctrip.business.pay.bus.model.PayRemindModel
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.auth.model.AccountInfo
import ctrip.android.pay.business.idtype.IdCardTypeData
import ctrip.android.pay.business.utils.CardInforUtil
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.exception.CtripPayException
import ctrip.android.pay.foundation.exception.CtripPayNeedAlertException
import ctrip.android.pay.foundation.init.PayActivityStack
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.MyAccountInformationModel
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.server.model.PayRestrictEntityModel
import ctrip.android.pay.foundation.server.model.TravelerInfoModel
import ctrip.android.pay.foundation.server.sotp.CtripPaySOTPClient
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.handle.PayEntryManager
import ctrip.android.pay.view.sdk.base.CtripPayTransaction
import ctrip.android.pay.view.utils.PaymentUtil
import ctrip.android.service.clientinfo.ClientID
import ctrip.business.ViewModel
import ctrip.business.handle.PriceType
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.business.pay.bus.initpay.ICtripPayCallBack
import ctrip.business.pay.bus.model.PayCustomTitleModel
import ctrip.business.pay.bus.model.PayOrderAdditionalInfoModel
import ctrip.business.pay.bus.model.PaymentCarTitleModel
import ctrip.business.pay.bus.model.PaymentHotelTitleModel
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.DateUtil
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.StringUtil

import java.util.ArrayList
import java.util.HashMap

/**
 * 普通支付
 */
open class CtripOrdinaryPayTransaction(private val mBundle: Bundle?, onPayCallback: ICtripPayCallBack?) : CtripPayTransaction(onPayCallback) {
    /**
     * Stays null until initPaymentEntryModel runs with a non-null Bundle. Each call replaces it
     * with a new bean, so nothing from an earlier parse is kept.
     */
    protected var mCacheBean: PaymentCacheBean? = null

    @Throws(CtripPayException::class, CtripPayNeedAlertException::class)
    override fun preCheck() {
        // The result is a single code. When several checks fail, the last one to fail decides
        // which branch below runs.
        val checkResult = parsePayBusinessInfo(mBundle)
        when (checkResult) {
            0 -> countOrdinaryPayLogTrace()
            // An account mismatch becomes an alert with a button for the user. Every other nonzero
            // code becomes a generic busy error that carries the code, for example "(Pay-3)" for a
            // bad order id.
            PARAM_CHECK_INVALIDE_MYACCOUNT -> {
                PaymentUtil.logTraceOrdinary("myAccountError", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(), mCacheBean?.busType?.toString())
                throw CtripPayNeedAlertException("证件信息不正确！", "好的")
            }
            else -> throw CtripPayException("系统繁忙,请稍后重试(Pay$checkResult)")
        }
    }

    /**
     * Reads the Bundle directly rather than the cache bean. Every value is turned into a string,
     * so an absent int key is logged as "0".
     */
    private fun countOrdinaryPayLogTrace() {
        if (mBundle == null) return
        val extend: MutableMap<String, String> = HashMap()
        extend["paytoSubTitle"] = mBundle.getString("order_subtitle", "")
        extend["cashOfReceiveBranch"] = mBundle.getInt("cash_receiver_ranch").toString()
        extend["cashOfReceiveSite"] = mBundle.getInt("cash_receive_site").toString()
        extend["integralGuaranteeAmount"] = mBundle.getLong("integral_guranteeamount").toString()
        val activityKey = mBundle.getString("activity_key", "")
        extend["activityKey"] = activityKey
        extend["maxActivityCount"] = mBundle.getInt("activity_maxcount").toString()
        // Logged as "true" only when the Bundle holds exactly 1. Any other value, including an
        // absent key, gives "false".
        extend["isAutoApplyBill"] = (mBundle.getInt("is_autoapplybill") == 1).toString()
        extend["pageTypeBusiness"] = mBundle.getInt("pay_source_type").toString()
        extend["autoPay"] = mBundle.getInt("autoPay").toString()
        val paymentNotifyUrl = mBundle.getString("paymentNotifyUrl", "")
        extend["paymentNotifyUrl"] = paymentNotifyUrl
        PayLogUtil.logDevTrace("o_pay_102_no_transfer", extend)
    }

    override fun getCacheBean(): CacheBean? {
        return mCacheBean
    }

    /** Whether the pay pages close once the CRN cashier answers (set by goToCrnPay). */
    var isClosePay = false

    /**
     * Hands this order to the CRN cashier (CtripOrdinaryPayTransaction2) and reports its answer to
     * the pay callback: resultStatus 0 is success, -3 a cancel, anything else a failure.
     */
    fun goToCrnPay(activity: Activity, isClosePay: Boolean) {
        // Stored before the null check, so the flag changes even when no cache bean exists and
        // nothing is launched.
        this.isClosePay = isClosePay
        // With no parsed order there is nothing to hand over, and the callback is never called.
        val cacheBean = mCacheBean ?: return
        CtripOrdinaryPayTransaction2(cacheBean, isClosePay, object : IPayCallback {
            override fun onCallback(data: String?) {
                // A null payload, malformed JSON or a missing resultStatus all collapse to -1,
                // which the when below reports as a failure.
                val status = try {
                    org.json.JSONObject(data ?: "").getInt("resultStatus")
                } catch (e: Exception) {
                    -1
                }
                // For example, {"resultStatus":-3} reports a cancel with CANCLE_LEAVE, while
                // {"resultStatus":7} reports a failure with code 7 and an empty message.
                when (status) {
                    0 -> mOnPayCallback?.ctripPaySuccess(activity, buildResultBundle(getOrderSubmitModel()))
                    -3 -> mOnPayCallback?.ctripPayCancel(activity, ICtripPayCallBack.CANCLE_LEAVE)
                    else -> mOnPayCallback?.ctripPayFailed(activity, buildResultBundle(getOrderSubmitModel()), status, "")
                }
            }
        }).doOperate(activity)
    }

    override fun doOperate(activity: Activity) {
        // The handler receives a type from the entry screen. Types 2, 4, 5 and 6 are handled; any
        // other type does nothing.
        startPayEntryActivity(activity, PayEntryManager.PayEntryRequestResultHandler { type, _, errorInfo ->
            when (type) {
                // 进入普通支付页
                4 -> startPayTypeActivity(activity, CtripOrdinaryPayActivity::class.java)
                // 无可用支付方式
                2 -> {
                    // Shows the no-payment-method page and also reports PAY_NO_PAYMENT_WAYS to the
                    // monitor service, using the merchant, request and order ids, with "" when
                    // they are missing.
                    PayHandle.goToNoPayTypeFragment(activity, mCacheBean, mOnPayCallback)
                    PayFoundationSOTPClient.sendMonitorErrorLogService(PayFoundationSOTPClient.buildPayMonitorErrorModel(0, mCacheBean?.orderInfoModel?.payOrderCommModel?.merchantId
                            ?: "", mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId
                            ?: "", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString() + "", PayMonitorError.PAY_NO_PAYMENT_WAYS, "", "", ClientID.getClientID(), "",
                            2))
                }
                // 需要强制升级
                5 -> {
                    // errorInfo from the entry screen becomes the text of the upgrade alert.
                    needForceUpdate(activity, errorInfo)
                }
                // 前置支付不支持
                6 -> PayFrontUtil.showDoubleAlert(PayResourcesUtil.getString(R.string.payV2_front_not_supported), mCacheBean, activity as FragmentActivity)
            }
        })
    }

    /**
     * 升级弹窗提示框，强制升级
     */
    protected fun needForceUpdate(activity: Activity, errorInfo: String) {

        // Needs a FragmentActivity, or the cast throws. Tapping the only button reports a cancel
        // with code 0, so the payment cannot continue past this alert.
        AlertUtils.showSingleButtonExcute(activity as FragmentActivity, errorInfo, "知道了") { mOnPayCallback?.ctripPayCancel(activity, 0) }
    }

    protected fun startPayEntryActivity(activity: Activity, payEntryRequestResultHandler: PayEntryManager.PayEntryRequestResultHandler, isNewOrdinaryPay: Boolean = false) {
        // The trace is written before launching, and it reads from mCacheBean, which may still be
        // null.
        PayLogUtil.logDevTrace("o_pay_startPayEntryActivity", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
        val viewData = CtripPageExchangeModel()
        // The cache bean reaches the entry screen as a Parcelable under "CtripBaseExchangeModel".
        viewData.setViewData(mCacheBean)
        val bundle = Bundle()
        bundle.putParcelable("CtripBaseExchangeModel", viewData)
        val intent = Intent(activity, PayEntryActivity::class.java)
        intent.putExtras(bundle)
        // The handler is an object and cannot go into the Intent extras. Instead it is stored
        // under a key made unique by the current millisecond, and only that key is passed in the
        // extra "PAY_REQUEST_RESULT_HANDLER".
        val processTimeKey = "PAY_REQUEST_RESULT_HANDLER" + System.currentTimeMillis()
        intent.putExtra("PAY_REQUEST_RESULT_HANDLER", processTimeKey)
        PayDataStore.putValue(processTimeKey, payEntryRequestResultHandler)
        activity.startActivity(intent)
        // Plays the loading enter animation. The 0 means the current screen gets no exit
        // animation.
        activity.overridePendingTransition(R.anim.pay_loading_enter, 0)
    }

    protected fun startPayTypeActivity(activity: Activity?, cls: Class<*>?) {
        // If either argument is missing, nothing is launched and no error is reported.
        if (activity == null || cls == null) return

        val application = FoundationContextHolder.getApplication()
        // Sets up the activity stack with the application context before the pay activity is
        // started by the inherited startPayActivity.
        PayActivityStack.init(application)
        val intent = Intent(activity, cls)
        startPayActivity(intent, activity)
    }

    /**
     * 获取下单数据
     */
    override fun getOrderSubmitModel(): OrderSubmitPaymentModel? {
        return mCacheBean?.orderSubmitPaymentModel
    }

    /**
     * 解析支付信息的参数，并判断完整性
     *
     * @param businessInfo 业务侧的支付数据
     * @return 0:成功 -1:格式错误 -2:标题错误 -3:未提供有效订单id -5:未提供有效的业务类型 -8:未提供有效的requestId -9:证件信息错误
     */
    private fun parsePayBusinessInfo(businessInfo: Bundle?): Int {
        // Starts as the format error. Each failing check below overwrites it, so the order of the
        // checks decides which code wins.
        var code = PARAM_CHECK_FORMAT_ERROR
        try {
            // Logs a null Bundle as a format error and returns before any cache bean is built.
            if (businessInfo == null) {
                PaymentUtil.logTraceOrdinary("checkFormatError", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(), mCacheBean?.busType?.toString())
                return code
            }

            //初始化数据
            initPaymentEntryModel()
            // Returns 0 without running any checks if initialisation left no cache bean.
            val cacheBean = mCacheBean ?: return 0
            // A blank order_title gives -2.
            if (cacheBean.orderInfoModel.orderDesc.isBlank()) {
                PaymentUtil.logTraceOrdinary("titleNull", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(), mCacheBean?.busType?.toString())
                code = PARAM_CHECK_INVALIDE_TITLE
            }
            // order_id defaults to 0 when absent, so a missing id lands here and gives -3.
            if (cacheBean.orderInfoModel.payOrderCommModel.orderId <= 0) {
                PaymentUtil.logTraceOrdinary("orderIdNull", mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId.toString(), mCacheBean?.busType?.toString())
                code = PARAM_CHECK_INVALIDE_ORDERID
            }
            // order_requestid defaults to "", so a missing request id gives -8.
            if (mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId.isNullOrEmpty()) {
                PaymentUtil.logTraceOrdinary("requestIdNull", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(), mCacheBean?.busType?.toString())
                code = PARAM_CHECK_INVALIDE_REQUESTID
            }
            // order_businesstype defaults to -1, so a missing business type gives -5. For example,
            // a blank title together with a missing business type returns -5, not -2.
            if (cacheBean.busType <= 0) {
                PaymentUtil.logTraceOrdinary("buzTypeNull", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(), mCacheBean?.busType?.toString())
                code = PARAM_CHECK_INVALIDE_BUSINESSTYPE
            }
            // Runs last, so an account problem (-9) hides every earlier failure and preCheck shows
            // the account alert.
            if (!checkMyAccountInfoValid(cacheBean.myAccountInfo, mCacheBean)) {
                code = PARAM_CHECK_INVALIDE_MYACCOUNT
                PaymentUtil.logTraceOrdinary("myAccountError", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(), mCacheBean?.busType?.toString())
            }
        } catch (e: Exception) {
            // Any exception during parsing or checking replaces the code with -1, whatever earlier
            // checks had set.
            code = PARAM_CHECK_FORMAT_ERROR
            //非生产环境写入文件日志
            if (!Env.isProductEnv()) {
                val errorInfo = PayCommonUtil.getErrorInfoFromThrowable(e)
                PayFileLogUtil.payFileWritePaymentLog(errorInfo)
            }
            PayLogUtil.logException(e, mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0, "", "", "")
            PaymentUtil.logTraceOrdinary("parseError", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(), e.message)
        }

        return code
    }

    /**
     * Copies the Bundle into a new PaymentCacheBean, one key per field, with defaults for absent
     * keys: "" for most strings, 0 for ints and longs, and false for flags built as "== 1".
     */
    fun initPaymentEntryModel() {
        if (mBundle == null) return
        //构造数据
        // 1.基础数据初始化
        mCacheBean = PaymentCacheBean()

        // 2.订单信息初始化
        mCacheBean!!.orderInfoModel = PayOrderInfoViewModel()
        mCacheBean!!.orderInfoModel.orderDesc = mBundle.getString("order_title", "")
        mCacheBean!!.orderSummary = mBundle.getString("order_summary_info", "")
        // Read here but only stored at the end, in the PayOrderCommModel that replaces the default
        // one below.
        val orderId = mBundle.getLong("order_id", 0)
        mCacheBean!!.orderInfoModel.mainOrderAmount = PriceType(mBundle.getLong("order_main_amount"))
        mCacheBean!!.orderInfoModel.slaveOrderAmount = PriceType(mBundle.getLong("order_slave_amount"))
        mCacheBean!!.orderInfoModel.slaveCurrency = mBundle.getString("order_slave_currency", "")
        mCacheBean!!.orderInfoModel.recallTypeForPay = mBundle.getString("recall_type", "")
        mCacheBean!!.orderInfoModel.isAutoApplyBill = mBundle.getInt("is_autoapplybill") == 1
        mCacheBean!!.paytoSubTitle = mBundle.getString("order_subtitle", "")
        mCacheBean!!.isNeedCardRisk = mBundle.getInt("is_cardrisk") == 1
        mCacheBean!!.payOrderAdditionalInfoModel = mBundle.getSerializable("order_summary") as? PayOrderAdditionalInfoModel
        mCacheBean!!.activityKey = mBundle.getString("activity_key", "")
        mCacheBean!!.maxActivityCount = mBundle.getInt("activity_maxcount")

        //限制类型信息
        mCacheBean!!.payRestrictModel = PayRestrictEntityModel()
        mCacheBean!!.payRestrictModel.payTypeList = mBundle.getInt("restrict_paytype")
        mCacheBean!!.payRestrictModel.subTypeList = mBundle.getInt("restrict_subpaytype")
        // usetype defaults to 1, so the guarantee flag is set only when the Bundle holds exactly
        // 2.
        mCacheBean!!.isGurantee = mBundle.getInt("usetype", 1) == 2

        val payWayWhiteList = mBundle.getString("restric_payway_whiteList", "")
        val payWayBlackList = mBundle.getString("restric_payway_blacklist", "")
        val cardNumSegmentList = mBundle.getString("restric_cardnumsegmentlist", "")

        buildPayRestrictModel(mCacheBean, payWayWhiteList, payWayBlackList, cardNumSegmentList)

        // This is a plain assignment, so it replaces any restrictBit the restriction parsers above
        // may have written.
        mCacheBean!!.payRestrictModel.restrictBit = mBundle.getInt("restrict_bit")

        // Adds bit 2 when an activity key or a card-number segment list is present. For example,
        // restrict_bit 1 with activity_key "A" gives 3.
        if (mCacheBean!!.activityKey.isNotBlank() || !CommonUtil.isListEmpty(mCacheBean!!.payRestrictModel.cardNumSegmentList)) {
            mCacheBean!!.payRestrictModel.restrictBit = mCacheBean!!.payRestrictModel.restrictBit or 2
        }

        // 3.已有paytype
        mCacheBean!!.payRestrictModel.discountIDList = mBundle.getString("discount_id_list")
        mCacheBean!!.subPayType = mBundle.getInt("subpaytype")
        // Uses OR so that any bits already set on the new bean's subUseEType are kept alongside
        // the is_preauth value.
        mCacheBean!!.subUseEType = mCacheBean!!.subUseEType or mBundle.getInt("is_preauth")
        // 4.PayCreatePayOrderTemp信息初始化
        val guranteeDay = mBundle.getString("lastguranteeday", "")
        // The safe call skips the raw date string when createPayOrderTemp is null. The parsed
        // Calendar is still stored on the bean.
        mCacheBean!!.createPayOrderTemp?.lastGuranteeDay = guranteeDay
        mCacheBean!!.lastGuranteeDay = DateUtil.getCalendarByDateStr(guranteeDay)

        // Defaults to -1, which parsePayBusinessInfo rejects as an invalid business type.
        mCacheBean!!.busType = mBundle.getInt("order_businesstype", -1)
        val requestID = mBundle.getString("order_requestid", "")
        mCacheBean!!.requestID = requestID

        mCacheBean!!.orderInfoModel.externalNOForGroup = mBundle.getString("order_external_no", "")
        mCacheBean!!.cashOfReceiveBranch = mBundle.getInt("cash_receiver_ranch")
        mCacheBean!!.cashOfReceiveSite = mBundle.getInt("cash_receive_site")
        mCacheBean!!.isIntegralGuarantee = mBundle.getInt("is_integralgurantee") == 1
        mCacheBean!!.integralGuaranteeAmount = mBundle.getLong("integral_guranteeamount")
        mCacheBean!!.includeInTotalPrice = mBundle.getInt("invoice_include_in_totalprice") == 1
        mCacheBean!!.isNeedInvoice = mBundle.getInt("invoice_isneed") == 1
        mCacheBean!!.invoiceDeliveryFee = PriceType(mBundle.getLong("invoice_deliveryfee"))
        mCacheBean!!.instruction = mBundle.getString("instruction_creditcard")
        mCacheBean!!.isAboardBooking = mBundle.getInt("is_aboard_booking") == 1

        mCacheBean!!.pageTypeBusiness = mBundle.getInt("pay_source_type")
        val currencyString = mBundle.getString("order_main_currency", "")
        var log = LogTraceViewModel(mCacheBean!!.orderInfoModel.payOrderCommModel.orderId, mCacheBean!!.orderInfoModel.payOrderCommModel.requestId,
                mCacheBean!!.busType, mCacheBean!!.orderInfoModel.payOrderCommModel.merchantId, mCacheBean!!.orderInfoModel.payOrderCommModel.payToken)
        mCacheBean!!.orderInfoModel.mainCurrency = PayCommonUtil.getCurrency(currencyString, log)

        // Holds only the order id and request id. It replaces the order model's default
        // PayOrderCommModel and is also handed to CtripPaySOTPClient.
        val orderCommModel = PayOrderCommModel()
        orderCommModel.orderId = orderId
        orderCommModel.requestId = requestID
        mCacheBean!!.orderInfoModel.payOrderCommModel = orderCommModel
        CtripPaySOTPClient.setPayOrderCommModel(orderCommModel)

        val persons = mBundle.getSerializable("traveler_info")

        // traveler_info is used only when it is an ArrayList. Its elements are cast to AccountInfo
        // without checking.
        if (persons is ArrayList<*>) {
            val personList = persons as ArrayList<AccountInfo>?
            if (!personList.isNullOrEmpty()) {
                mCacheBean!!.createPayOrderTemp.travelerList = personList
                personList.forEach {
                    if (PayUtil.isValidTravelerInfo(it)) {
                        mCacheBean!!.travelerInfoModelList.add(it)
                    }

                    // Every traveler, valid or not, gets a name and id-type entry in travelerList.
                    // Only travelers that pass isValidTravelerInfo also go into
                    // travelerInfoModelList.
                    val person = TravelerInfoModel()
                    person.idName = it.name
                    person.idCardType = it.idCardType.toString()
                    mCacheBean!!.travelerList.add(person)
                }
            }
        }

        mCacheBean!!.qunarExtendInfo = mBundle.getString("qunar_bus_type")
        mCacheBean!!.stageCount = mBundle.getInt("qunar_stage_count", -1)
        mCacheBean!!.paySort = mBundle.getString("paySort", "")
        mCacheBean!!.lastPayForTime = mBundle.getString("paydeadline", "")
        mCacheBean!!.availableTime = mBundle.getString("orderAvailableTime", "")
        val autoPay = mBundle.getInt("autoPay")
        // Only the value 1 turns auto pay on. Any other value leaves the bean's default isAutoPay
        // and autoPay untouched.
        if (autoPay == 1) {
            mCacheBean!!.isAutoPay = true
            mCacheBean!!.autoPay = autoPay
        }
        mCacheBean!!.paymentNotifyUrl = mBundle.getString("paymentNotifyUrl")
        // The inherited flag defaults to false when the key is absent.
        isNotFinishPayPage = mBundle.getBoolean("IS_NOT_FINISH_PAY_PAGE", false)
        mCacheBean!!.caller = mBundle.getInt("caller", 0)
        // A caller of 0, which is also the default, is logged as source 1.
        PayUbtLogUtil.payLogTraceSource(if (0 != mCacheBean!!.caller) mCacheBean!!.caller else 1, mCacheBean!!.orderInfoModel.payOrderCommModel.orderId.toString(), mCacheBean!!.orderInfoModel.payOrderCommModel.requestId, mCacheBean!!.busType.toString())

        var payCustomTitleModels = mBundle.getSerializable("custom_title") as? ArrayList<ViewModel>
        mCacheBean!!.payCustomTitleModels = payCustomTitleModels
        // The display title is built only when the order carries an additional-info model or a
        // non-empty summary. Otherwise orderTitle and displayTitle are left as they are.
        if (mCacheBean!!.payOrderAdditionalInfoModel != null || !TextUtils.isEmpty(mCacheBean!!.orderSummary)) {
            mCacheBean!!.orderInfoModel.orderTitle = mBundle.getString("order_title", "")
            parseDisplayTitle(mCacheBean, payCustomTitleModels, mCacheBean!!.orderInfoModel.orderDesc, mCacheBean!!.paytoSubTitle)
        }

        mCacheBean!!.payRemindModels = (mBundle.getSerializable("pay_remind") as? ArrayList<PayRemindModel>)
        mCacheBean!!.backTip = mBundle.getString("backTip", "")
        // An absent or wrongly typed insurance list becomes an empty list, so later code never
        // sees null here.
        mCacheBean!!.insuranceInfos = (mBundle.getSerializable("insurance_infos") as? ArrayList<InsuranceInfoModel>) ?: ArrayList()
        mCacheBean!!.timeout = mBundle.getInt("timeout")
        PayUtil.logTraceInsurances(mCacheBean!!.insuranceInfos, currencyString)
        mCacheBean!!.attach = mBundle.getString("attach")
        mCacheBean!!.rBack = mBundle.getString("r_back")
        // No accountinfo entry gives null, which checkMyAccountInfoValid accepts.
        mCacheBean!!.myAccountInfo = transMyAccountInfo(mBundle.getSerializable("accountinfo") as? AccountInfo)
        mCacheBean!!.onlineHelpURL = mBundle.getString("onlineHelpURL")
        mCacheBean!!.goodstag = mBundle.getString("goodstag")
        mCacheBean!!.couponID = mBundle.getString("couponID")
        mCacheBean!!.participateDiscAmount = mBundle.getLong("participateDiscAmount")
    }

    private fun buildPayRestrictModel(cacheBean: PaymentCacheBean?, payWayWhiteList: String, payWayBlackList: String, cardNumSegmentList: String) {
        // With a null bean the parsers write into a throwaway bean, and their results are lost.
        val paymentCacheBean = cacheBean ?: PaymentCacheBean()
        //白黑名单解析
        OrdinaryPayUtil.whiteAndBlackParser(paymentCacheBean, payWayWhiteList, payWayBlackList)

        //卡段解析
        if (!StringUtil.emptyOrNull(cardNumSegmentList)) {
            // The old list is emptied first, so the segment parser fills a fresh list.
            paymentCacheBean.payRestrictModel.cardNumSegmentList = arrayListOf()
            val regex = Regex(",")
            // Splits on commas and drops trailing empty pieces. For example, "622,623," becomes
            // ["622","623"].
            val list = regex.split(cardNumSegmentList, 0).dropLastWhile { it.isEmpty() }
            OrdinaryPayUtil.cardNumSegmentParser(paymentCacheBean, list)
        }

        createPayRestrict(paymentCacheBean, payWayWhiteList, payWayBlackList, cardNumSegmentList)
    }

    private fun createPayRestrict(cacheBean: PaymentCacheBean?, payWayWhiteList: String, payWayBlackList: String, cardNumSegmentList: String) {
        // The raw white and black list strings are kept unparsed on createPayOrderTemp.
        cacheBean?.createPayOrderTemp?.blackPayWays = payWayBlackList

        cacheBean?.createPayOrderTemp?.whitePayWays = payWayWhiteList

        //卡段解析
        val regex = Regex(",")
        // Runs even for an empty string: "" splits to [""], the trailing empty piece is dropped,
        // and the result is an empty list.
        cacheBean?.createPayOrderTemp?.cardNumSegments = regex.split(cardNumSegmentList, 0).dropLastWhile { it.isEmpty() }.toList()
    }

    private fun transMyAccountInfo(accountInfo: AccountInfo?): MyAccountInformationModel? {
        // Copies only the name, id type and id number. A null input gives null, meaning there is
        // no account to check.
        if (accountInfo == null) return null
        val myAccountInfo = MyAccountInformationModel()
        myAccountInfo.name = accountInfo.name
        myAccountInfo.idType = accountInfo.idCardType
        myAccountInfo.idNum = accountInfo.idCardNumber
        return myAccountInfo
    }

    /**
     * 证件信息校验
     */
    private fun checkMyAccountInfoValid(myAccountInfo: MyAccountInformationModel?, cacheBean: PaymentCacheBean?): Boolean {
        // Having no account info is not an error. Only account info that is present gets checked.
        if (myAccountInfo == null) {
            return true
        }
        //姓名校验
        val checkNameResult = CardInforUtil.checkHolderName(myAccountInfo.name, false)
        // An errorInfoResId other than -1 means the name check found a problem.
        if (checkNameResult.errorInfoResId != -1) {
            PayLogUtil.payLogDevTrace("o_pay_account_name_error")
            return false
        }

        //身份证校验check
        if (myAccountInfo.idType == 1 && CardInforUtil.isValidIDCard(myAccountInfo.idNum) == 0) {
            // Type 1 numbers are checked here. A result of 0 from isValidIDCard marks the number
            // invalid.
            PayLogUtil.payLogDevTrace("o_pay_account_idnumber_error")
            return false
        }
        // The name, and for type 1 the number, passed, so the id type itself decides the result.
        return checkIdType(cacheBean, myAccountInfo.idType)
    }

    private fun checkIdType(cacheBean: PaymentCacheBean?, idType: Int?): Boolean {
        // A null or 0 type is rejected, and five listed types are accepted outright. For any other
        // type, for example 7, it must be a key in IdCardTypeData's map, or it is logged and
        // rejected.
        PayLogUtil.payLogDevTrace("o_pay_account_idType", "idType: $idType")
        when (idType) {
            null, 0 -> return false

        //身份证，验证方法在上一个方法
            1, 2, 10, 22, 25 -> return true

            else -> {
                val typeMap = IdCardTypeData.getInstance().idCardTypeMap
                if (typeMap[idType] == null) {
                    PayLogTraceUtil.logTrace(LogTraceUtil.getLogTraceViewModel(cacheBean), "o_pay_account_idcardtype_error")
                    return false
                }
            }
        }

        return true
    }


    /**
     * 差旅 定制 title
     *
     * @param cacheBean
     * @param payCustomTitleModels
     */
    private fun parseDisplayTitle(cacheBean: PaymentCacheBean?, payCustomTitleModels: ArrayList<ViewModel>?, title: String?, content: String?) {
        try {
            val titleMap: MutableMap<String, Any?> = HashMap()
            // Type 0 is kept when the first custom title is none of the three known models, and
            // when no custom list is given.
            var titleType = 0
            // A null or empty list falls through to the plain title/content entry built from the
            // order title and subtitle.
            if (!CommonUtil.isListEmpty(payCustomTitleModels)) {
                if (payCustomTitleModels?.first() != null) {
                    when {
                        payCustomTitleModels.first() is PaymentHotelTitleModel -> {
                            titleType = 1
                        }
                        payCustomTitleModels.first() is PayCustomTitleModel -> {
                            titleType = 2
                        }
                        payCustomTitleModels.first() is PaymentCarTitleModel -> {
                            titleType = 3
                        }
                    }
                    // The whole list is stored, not just its first element. Only the first
                    // element's class sets titleType.
                    titleMap["customTitle"] = payCustomTitleModels

                }
            } else {
                // Wraps the title and content in a one-element list, so the JSON always has a list
                // under "customTitle". Null parts become "".
                val customTitleMap = HashMap<String, String>()
                customTitleMap["title"] = title ?: ""
                customTitleMap["content"] = content ?: ""
                titleMap["customTitle"] = mutableListOf(customTitleMap)
            }
            // For example, a hotel title model first in the list gives
            // {"customTitle":[...],"titleType":1} as the stored JSON.
            titleMap["titleType"] = titleType
            cacheBean?.displayTitle = JsonUtils.toJson(titleMap)
        } catch (e: Exception) {
            // Any failure only prints the trace, which leaves displayTitle as it was.
            e.printStackTrace()
        }
    }

    companion object {
        //bundle结构解析
        private const val PARAM_CHECK_FORMAT_ERROR = -1
        /**
         * Result codes of parsePayBusinessInfo. preCheck treats -9 specially, and every other
         * nonzero code becomes a generic error.
         */
        private const val PARAM_CHECK_INVALIDE_TITLE = -2
        private const val PARAM_CHECK_INVALIDE_ORDERID = -3
        private const val PARAM_CHECK_INVALIDE_BUSINESSTYPE = -5
        private const val PARAM_CHECK_INVALIDE_REQUESTID = -8
        private const val PARAM_CHECK_INVALIDE_MYACCOUNT = -9
    }

}
