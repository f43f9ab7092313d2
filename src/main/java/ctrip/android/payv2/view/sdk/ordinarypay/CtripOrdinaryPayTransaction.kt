/*
 * Turns a caller-supplied Bundle of order parameters into a PaymentCacheBean, checks it, and
 * starts the payment entry flow. preCheck calls parsePayBusinessInfo, which runs
 * initPaymentEntryModel to fill mCacheBean and then returns 0 or a negative check code. preCheck
 * turns any non-zero code into an exception. doOperate reads mCacheBean, so it only carries order
 * data once preCheck has run. It opens PayEntryActivity, passing the cache bean inside the Intent
 * and the result handler through PayDataStore under a time-stamped key, and the handler's result
 * code picks the next screen.
 */
package ctrip.android.payv2.view.sdk.ordinarypay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel
import ctrip.android.basebusiness.utils.CommonUtil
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
import ctrip.android.pay.foundation.server.model.MyAccountInformationModel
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
import ctrip.android.payv2.R
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.handle.PayEntryManager
import ctrip.android.payv2.view.sdk.base.CtripPayTransaction
import ctrip.android.payv2.view.utils.PaymentUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.ViewModel
import ctrip.business.handle.PriceType
import ctrip.business.payv2.bus.initpay.ICtripPayCallBack
import ctrip.business.payv2.bus.model.PayCustomTitleModel
import ctrip.business.payv2.bus.model.PayOrderAdditionalInfoModel
import ctrip.business.payv2.bus.model.PaymentCarTitleModel
import ctrip.business.payv2.bus.model.PaymentHotelTitleModel
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.DateUtil
import ctrip.foundation.util.JsonUtils
import ctrip.foundation.util.StringUtil

/**
 * Open so subclasses can replace initPaymentEntryModel and reuse the protected launch helpers and
 * needForceUpdate with their own result handlers.
 */
open class CtripOrdinaryPayTransaction(
    private val mBundle: Bundle?,
    onPayCallback: ICtripPayCallBack?
) : CtripPayTransaction(onPayCallback) {

    /**
     * Null until initPaymentEntryModel runs with a non-null bundle, which replaces it with a fresh
     * instance on every call; getCacheBean, getOrderSubmitModel, doOperate and the logging paths
     * all read this field.
     */
    protected var mCacheBean: PaymentCacheBean? = null

    /**
     * Negative results of parsePayBusinessInfo, where 0 means every check passed; preCheck appends
     * the code to its generic error text, so a missing order id surfaces as "(Pay-3)".
     */
    companion object {
        private const val PARAM_CHECK_FORMAT_ERROR = -1
        private const val PARAM_CHECK_INVALIDE_TITLE = -2
        private const val PARAM_CHECK_INVALIDE_ORDERID = -3
        private const val PARAM_CHECK_INVALIDE_BUSINESSTYPE = -5
        private const val PARAM_CHECK_INVALIDE_REQUESTID = -8
        private const val PARAM_CHECK_INVALIDE_MYACCOUNT = -9
    }

    @Throws(CtripPayException::class, CtripPayNeedAlertException::class)
    override fun preCheck() {
        val parseBusiness = parsePayBusinessInfo(mBundle)
        when (parseBusiness) {
            0 -> {
                countOrdinaryPayLogTrace()
            }
            PARAM_CHECK_INVALIDE_MYACCOUNT -> {
                // On a nullable Long, toString yields the text "null" when any link of the chain
                // is null, so the trace still gets a string.
                val orderID = mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString()
                val busType = mCacheBean?.busType?.toString()
                PaymentUtil.logTraceOrdinary("myAccountError", orderID, busType)
                throw CtripPayNeedAlertException("证件信息不正确！", "好的")
            }
            else -> {
                throw CtripPayException("系统繁忙,请稍后重试(Pay$parseBusiness)")
            }
        }
    }

    /**
     * Reads the raw bundle rather than mCacheBean, so the trace shows what the caller passed;
     * missing int and long keys are logged as "0", missing strings as "", and is_autoapplybill as
     * "true" only when it equals 1.
     */
    private fun countOrdinaryPayLogTrace() {
        if (mBundle == null) {
            return
        }
        val ext: MutableMap<String, String> = HashMap()
        ext["paytoSubTitle"] = mBundle.getString("order_subtitle", "")
        ext["cashOfReceiveBranch"] = mBundle.getInt("cash_receiver_ranch").toString()
        ext["cashOfReceiveSite"] = mBundle.getInt("cash_receive_site").toString()
        ext["integralGuaranteeAmount"] = mBundle.getLong("integral_guranteeamount").toString()
        ext["activityKey"] = mBundle.getString("activity_key", "")
        ext["maxActivityCount"] = mBundle.getInt("activity_maxcount").toString()
        ext["isAutoApplyBill"] = (mBundle.getInt("is_autoapplybill") == 1).toString()
        ext["pageTypeBusiness"] = mBundle.getInt("pay_source_type").toString()
        ext["autoPay"] = mBundle.getInt("autoPay").toString()
        ext["paymentNotifyUrl"] = mBundle.getString("paymentNotifyUrl", "")
        PayLogUtil.logDevTrace("o_pay_102_no_transfer", ext)
    }

    override fun getCacheBean(): CacheBean? {
        return mCacheBean
    }

    override fun getOrderSubmitModel(): OrderSubmitPaymentModel? {
        return mCacheBean?.orderSubmitPaymentModel
    }

    /**
     * Result codes not handled below, such as 1 or 3, leave the flow without any further action
     * from this handler.
     */
    override fun doOperate(activity: Activity) {
        startPayEntryActivity(activity, PayEntryManager.PayEntryRequestResultHandler { resultCode, _, errorInfo ->
            // 2:无可用支付方式 4:进入支付页 5:需强制更新 6:不支持的支付方式
            when (resultCode) {
                2 -> {
                    PayHandle.goToNoPayTypeFragment(activity, mCacheBean, mOnPayCallback)
                }
                4 -> {
                    startPayTypeActivity(activity, CtripOrdinaryPayActivity::class.java)
                }
                5 -> {
                    needForceUpdate(activity, errorInfo)
                }
                6 -> {
                    // The activity is cast to FragmentActivity here, so this branch needs one.
                    PayFrontUtil.showDoubleAlert(PayResourcesUtil.getString(R.string.payV2_front_not_supported), mCacheBean, activity as FragmentActivity)
                }
            }
        })
    }

    /**
     * Shows a one-button alert with the server's error text; pressing it reports a cancel with
     * code 0 to the pay callback, and nothing is reported when that callback is null.
     */
    protected fun needForceUpdate(activity: Activity, errorInfo: String) {
        AlertUtils.showSingleButtonExcute(
            activity as FragmentActivity?, errorInfo, "知道了", object : CtripDialogHandleEvent() {
                override fun callBack() {
                    mOnPayCallback?.ctripPayCancel(activity, 0)
                }
            }
        )
    }

    protected fun startPayEntryActivity(
        activity: Activity,
        payEntryRequestResultHandler: PayEntryManager.PayEntryRequestResultHandler,
        isNewOrdinaryPay: Boolean = false
    ) {
        PayLogUtil.logDevTrace(
            "o_pay_startPayEntryActivity",
            PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel)
        )
        // The cache bean travels inside a CtripPageExchangeModel under "CtripBaseExchangeModel";
        // the Parcelable cast requires that model to implement Parcelable.
        val baseExchangeModel = CtripPageExchangeModel().apply { viewData = mCacheBean }
        val bundle = Bundle().apply { putParcelable("CtripBaseExchangeModel", baseExchangeModel as Parcelable) }
        val intent: Intent = Intent(activity, PayEntryActivity::class.java).apply { putExtras(bundle) }
        // A handler object cannot go into an Intent, so it is stored in PayDataStore and only its
        // key is passed; the key is the fixed prefix followed by the current time in milliseconds,
        // which separates launches made at different times.
        val key = "PAY_REQUEST_RESULT_HANDLER" + System.currentTimeMillis()
        intent.putExtra("PAY_REQUEST_RESULT_HANDLER", key)
        PayDataStore.putValue(key, payEntryRequestResultHandler)
        activity.startActivity(intent)
    }

    /**
     * Does nothing when either argument is null; the activity stack is initialised with the
     * application before the launch is handed to startPayActivity.
     */
    protected fun startPayTypeActivity(activity: Activity?, cls: Class<*>?) {
        if (activity == null || cls == null) {
            return
        }
        PayActivityStack.init(FoundationContextHolder.getApplication())
        val intent: Intent = Intent(activity, cls)
        startPayActivity(intent, activity)
    }

    /**
     * 解析下单参数存入cachebean，并校验参数有效性，返回校验结果
     */
    private fun parsePayBusinessInfo(businessInfo: Bundle?): Int {
        // Starts as -1 so that an exception thrown before any assignment, or a null bundle,
        // returns the format error.
        var checkFormatResult: Int = PARAM_CHECK_FORMAT_ERROR
        try {
            // apply returns the bundle itself, so the run block after ?: executes only when the
            // bundle is null.
            businessInfo?.apply {
                initPaymentEntryModel()
                val cacheBean = mCacheBean
                // If initPaymentEntryModel leaves mCacheBean null, as an override may, every check
                // is skipped and 0 is returned.
                if (cacheBean == null) {
                    checkFormatResult = 0
                } else {
                    // create 创建参数有效性校验，后面的校验结果覆盖前面的
                    var paramCheckResult = 0
                    // The checks below run in the order title (-2), order id (-3), request id
                    // (-8), business type (-5), so for example a blank title plus a missing
                    // request id yields -8.
                    if (cacheBean.orderInfoModel.orderDesc.isBlank()) {
                        paramCheckResult = PARAM_CHECK_INVALIDE_TITLE
                        val orderID = mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString()
                        val busType = mCacheBean?.busType?.toString()
                        PaymentUtil.logTraceOrdinary("titleNull", orderID, busType)
                    }
                    // order_id defaults to 0 when absent, so a missing id fails here.
                    if (cacheBean.orderInfoModel.payOrderCommModel.orderId <= 0L) {
                        paramCheckResult = PARAM_CHECK_INVALIDE_ORDERID
                        // Logs the request id in place of the order id, because the order id is
                        // the value that failed.
                        val requestID = mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId.toString()
                        val busType = mCacheBean?.busType?.toString()
                        PaymentUtil.logTraceOrdinary("orderIdNull", requestID, busType)
                    }
                    if (mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId.isNullOrEmpty()) {
                        paramCheckResult = PARAM_CHECK_INVALIDE_REQUESTID
                        val orderID = mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString()
                        val busType = mCacheBean?.busType?.toString()
                        PaymentUtil.logTraceOrdinary("requestIdNull", orderID, busType)
                    }
                    // order_businesstype defaults to -1 when absent, so a missing business type
                    // always fails here.
                    if (cacheBean.busType <= 0) {
                        paramCheckResult = PARAM_CHECK_INVALIDE_BUSINESSTYPE
                        val orderID = mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString()
                        val busType = mCacheBean?.busType?.toString()
                        PaymentUtil.logTraceOrdinary("buzTypeNull", orderID, busType)
                    }
                    // The account check overrides every field check: an invalid account returns -9
                    // even when other fields also failed, and a valid one lets the last field
                    // failure, or 0, through.
                    if (!checkMyAccountInfoValid(cacheBean.myAccountInfo, cacheBean)) {
                        checkFormatResult = PARAM_CHECK_INVALIDE_MYACCOUNT
                        val orderID = mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString()
                        val busType = mCacheBean?.busType?.toString()
                        PaymentUtil.logTraceOrdinary("myAccountError", orderID, busType)
                    } else {
                        checkFormatResult = paramCheckResult
                    }
                }
            } ?: run {
                checkFormatResult = PARAM_CHECK_FORMAT_ERROR
                val orderID = mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString()
                val busType = mCacheBean?.busType?.toString()
                PaymentUtil.logTraceOrdinary("checkFormatError", orderID, busType)
            }
        } catch (e: Exception) {
            // The detailed file log is written only outside the production environment; the
            // exception log and trace below are written in every environment.
            if (!Env.isProductEnv()) {
                PayFileLogUtil.payFileWritePaymentLog(PayCommonUtil.getErrorInfoFromThrowable(e))
            }
            // Falls back to order id 0 when the cache bean or its order model was never built.
            PayLogUtil.logException(e, mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0L, "", "", "")
            PaymentUtil.logTraceOrdinary("parseError", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(), e.message)
        }
        return checkFormatResult
    }

    /**
     * Rebuilds mCacheBean from the bundle's keys; with a null bundle it returns early and leaves
     * any earlier mCacheBean in place. Missing ints and longs read as 0 unless a default is given,
     * as for usetype, order_businesstype and qunar_stage_count.
     */
    open fun initPaymentEntryModel() {
        mBundle ?: return
        mCacheBean = PaymentCacheBean()
        mCacheBean?.apply {
            orderInfoModel = PayOrderInfoViewModel()
            orderInfoModel.orderDesc = mBundle.getString("order_title", "")
            orderSummary = mBundle.getString("order_summary_info", "")
            // 未传入orderId时默认为0
            val orderID = mBundle.getLong("order_id", 0L)
            orderInfoModel.mainOrderAmount = PriceType(mBundle.getLong("order_main_amount"))
            orderInfoModel.slaveOrderAmount = PriceType(mBundle.getLong("order_slave_amount"))
            orderInfoModel.slaveCurrency = mBundle.getString("order_slave_currency", "")
            orderInfoModel.recallTypeForPay = mBundle.getString("recall_type", "")
            orderInfoModel.isAutoApplyBill = mBundle.getInt("is_autoapplybill") == 1
            paytoSubTitle = mBundle.getString("order_subtitle", "")
            isNeedCardRisk = mBundle.getInt("is_cardrisk") == 1

            payOrderAdditionalInfoModel =
                mBundle.getSerializable("order_summary") as? PayOrderAdditionalInfoModel
            activityKey = mBundle.getString("activity_key", "")
            maxActivityCount = mBundle.getInt("activity_maxcount")
            payRestrictModel = PayRestrictEntityModel()
            payRestrictModel.payTypeList = mBundle.getInt("restrict_paytype")
            payRestrictModel.subTypeList = mBundle.getInt("restrict_subpaytype")
            // 当为2时，为担保支付
            isGurantee = mBundle.getInt("usetype", 1) == 2
            //白名单
            //黑名单
            //限制使用银行卡段
            buildPayRestrictModel(
                mCacheBean,
                mBundle.getString("restric_payway_whiteList", ""),
                mBundle.getString("restric_payway_blacklist", ""),
                mBundle.getString("restric_cardnumsegmentlist", "")
            )
            // Set after the list parsing above and then possibly widened below.
            payRestrictModel.restrictBit = mBundle.getInt("restrict_bit")

            // Bit 2 is forced on when an activity key is set or card segments were parsed; for
            // example a restrict_bit of 1 with an activity key becomes 3.
            if (activityKey.isNotBlank() || !payRestrictModel.cardNumSegmentList.isNullOrEmpty()) {
                payRestrictModel.restrictBit = payRestrictModel.restrictBit or 2
            }
            payRestrictModel.discountIDList = mBundle.getString("discount_id_list")
            subPayType = mBundle.getInt("subpaytype")
            // OR keeps any bits already in subUseEType and adds is_preauth; with is_preauth absent
            // the value is unchanged.
            subUseEType = subUseEType or mBundle.getInt("is_preauth")
            val lastGuaranteeday = mBundle.getString("lastguranteeday", "")
            // serverModel字段赋值
            createPayOrderTemp?.lastGuranteeDay = lastGuaranteeday
            // 担保日期转换
            lastGuranteeDay = DateUtil.getCalendarByDateStr(lastGuaranteeday)
            busType = mBundle.getInt("order_businesstype", -1)
            requestID = mBundle.getString("order_requestid", "")
            orderInfoModel.externalNOForGroup = mBundle.getString("order_external_no", "")
            cashOfReceiveBranch = mBundle.getInt("cash_receiver_ranch")
            cashOfReceiveSite = mBundle.getInt("cash_receive_site")
            isIntegralGuarantee = mBundle.getInt("is_integralgurantee") == 1
            integralGuaranteeAmount = mBundle.getLong("integral_guranteeamount")
            includeInTotalPrice = mBundle.getInt("invoice_include_in_totalprice") == 1   //是否已含在总价中 0否1是
            isNeedInvoice = mBundle.getInt("invoice_isneed") == 1   //申请发票 0否1是
            invoiceDeliveryFee = PriceType(mBundle.getLong("invoice_deliveryfee"))
            instruction = mBundle.getString("instruction_creditcard")
            isAboardBooking = mBundle.getInt("is_aboard_booking") == 1
            pageTypeBusiness = mBundle.getInt("pay_source_type")
            val mainCurrency = mBundle.getString("order_main_currency", "")
            orderInfoModel.mainCurrency = PayCommonUtil.getCurrency(
                mainCurrency, LogTraceViewModel(
                    orderInfoModel.payOrderCommModel.orderId,
                    orderInfoModel.payOrderCommModel.requestId,
                    busType,
                    orderInfoModel.payOrderCommModel.merchantId,
                    orderInfoModel.payOrderCommModel.payToken
                )
            )
            // The order id and request id read from the bundle are put on a new model, which
            // replaces the one orderInfoModel started with and is also handed to
            // CtripPaySOTPClient.
            val payOrderCommModel = PayOrderCommModel()
            payOrderCommModel.orderId = orderID
            payOrderCommModel.requestId = requestID
            orderInfoModel.payOrderCommModel = payOrderCommModel
            CtripPaySOTPClient.setPayOrderCommModel(payOrderCommModel)
            // Every traveler is copied into travelerList with name and id type whatever its
            // validity; only travelers passing PayUtil.isValidTravelerInfo are also added to
            // travelerInfoModelList, and the raw list is kept on createPayOrderTemp.
            val travelerList = mBundle.getSerializable("traveler_info") as? ArrayList<AccountInfo>
            if (!travelerList.isNullOrEmpty()) {
                createPayOrderTemp.travelerList = travelerList
                travelerList?.forEach {
                    if (PayUtil.isValidTravelerInfo(it)) {
                        travelerInfoModelList.add(it)
                    }
                    val model = TravelerInfoModel()
                    model.idName = it.name
                    model.idCardType = it.idCardType  //证件类型
                    this.travelerList.add(model)
                }
            }
            qunarExtendInfo = mBundle.getString("qunar_bus_type")
            stageCount = mBundle.getInt("qunar_stage_count", -1)
            paySort = mBundle.getString("paySort", "")
            lastPayForTime = mBundle.getString("paydeadline", "")
            availableTime = mBundle.getString("orderAvailableTime", "")
            val autoPayTag = mBundle.getInt("autoPay")
            // Any autoPay value other than 1 leaves isAutoPay and autoPay at their defaults.
            if (autoPayTag == 1) {
                isAutoPay = true
                autoPay = autoPayTag
            }
            paymentNotifyUrl = mBundle.getString("paymentNotifyUrl")
            setNotFinishPayPage(mBundle.getBoolean("IS_NOT_FINISH_PAY_PAGE", false))

            // The bean stores the caller exactly as passed, 0 when absent, but the source trace
            // maps 0 to 1; a missing caller is stored as 0 and logged as 1.
            var caller = mBundle.getInt("caller", 0)
            this.caller = caller
            if (caller == 0) {
                caller = 1
            }
            PayUbtLogUtil.payLogTraceSource(caller, orderInfoModel.payOrderCommModel.orderId.toString(), orderInfoModel.payOrderCommModel.requestId, busType.toString())

            payCustomTitleModels = mBundle.getSerializable("custom_title") as? ArrayList<ViewModel>
            //需要解析成新的json数据
            if (payOrderAdditionalInfoModel != null || !TextUtils.isEmpty(orderSummary)) {
                orderInfoModel.orderTitle = mBundle.getString("order_title", "")
                parseDisplayTitle(this, payCustomTitleModels, orderInfoModel.orderDesc, paytoSubTitle)
            }

            payRemindModels = mBundle.getSerializable("pay_remind") as? ArrayList<ViewModel>
            backTip = mBundle.getString("backTip", "")
            insuranceInfos = mBundle.getSerializable("insurance_infos") as? ArrayList<ViewModel>

            timeout = mBundle.getInt("timeout")

            PayUtil.logTraceInsurances(insuranceInfos, mainCurrency)
            attach = mBundle.getString("attach")
            rBack = mBundle.getString("r_back")

            // Yields null when no account info was passed, and checkMyAccountInfoValid accepts
            // null as valid.
            myAccountInfo = transMyAccountInfo(
                mBundle.getSerializable("accountinfo") as? AccountInfo
            )
            onlineHelpURL = mBundle.getString("onlineHelpURL")
            goodstag = mBundle.getString("goodstag")
            couponID = mBundle.getString("couponID")
            participateDiscAmount = mBundle.getLong("participateDiscAmount")
        }
    }

    /**
     * Works on a throwaway bean when given null, which discards the results; the only caller
     * passes mCacheBean after it has been created.
     */
    private fun buildPayRestrictModel(
        cacheBean: PaymentCacheBean?,
        payWayWhiteList: String, payWayBlackList: String, cardNumSegmentList: String,
    ) {
        (cacheBean ?: PaymentCacheBean()).apply {
            OrdinaryPayUtil.whiteAndBlackParser(
                this,
                payWayWhiteList,
                payWayBlackList
            )
            // The segment list is reset and parsed only for a non-empty string; otherwise it keeps
            // whatever value it had before.
            if (!StringUtil.emptyOrNull(cardNumSegmentList)) {
                this.payRestrictModel.cardNumSegmentList = ArrayList()
                // Trailing empty pieces are dropped but inner ones are kept: "622,623," gives two
                // entries, "622,,623" gives three.
                val cardNumList = cardNumSegmentList.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                OrdinaryPayUtil.cardNumSegmentParser(this, cardNumList)
            }
            // Also copies the raw restriction strings onto createPayOrderTemp for the
            // order-creation request.
            createPayRestrict(this, payWayWhiteList, payWayBlackList, cardNumSegmentList)
        }
    }

    private fun createPayRestrict(
        cacheBean: PaymentCacheBean?,
        payWayWhiteList: String, payWayBlackList: String, cardNumSegmentList: String,
    ) {
        // 【去OrderCreate】赋值
        cacheBean?.createPayOrderTemp?.blackPayWays = payWayBlackList
        cacheBean?.createPayOrderTemp?.whitePayWays = payWayWhiteList
        // An empty string splits to a single empty piece, which dropLastWhile removes, so no
        // segments gives an empty list.
        cacheBean?.createPayOrderTemp?.cardNumSegments =
            cardNumSegmentList.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toList()
    }

    /**
     * Copies only the name, id type and id number; every other field of the new model keeps its
     * default.
     */
    private fun transMyAccountInfo(info: AccountInfo?): MyAccountInformationModel? {
        if (info == null) {
            return null
        }
        return MyAccountInformationModel().apply {
            name = info.name
            idType = info.idCardType
            idNum = info.idCardNumber
        }
    }

    /**
     * Checks run in order, name, then id number, then id type, and the first failure returns
     * false. A name fails when its check returns an errorInfoResId other than -1, and the id
     * number is checked only for idType 1, failing when isValidIDCard returns 0.
     */
    private fun checkMyAccountInfoValid(
        myAccountInfo: MyAccountInformationModel?,
        cacheBean: PaymentCacheBean?
    ): Boolean {
        if (myAccountInfo == null) return true
        if (CardInforUtil.checkHolderName(myAccountInfo.name, false).errorInfoResId != -1) {
            PayLogUtil.payLogDevTrace("o_pay_account_name_error")
            return false
        }
        if (myAccountInfo.idType == 1) {
            if (CardInforUtil.isValidIDCard(myAccountInfo.idNum) == 0) {
                PayLogUtil.payLogDevTrace("o_pay_account_idnumber_error")
                return false
            }
        }
        if (!checkIdType(cacheBean, myAccountInfo.idType)) return false
        return true
    }

    /**
     * The five listed types pass without a lookup, and null or 0 always fails. Any other type
     * passes only when IdCardTypeData's map has an entry for it; otherwise it is logged and
     * rejected.
     */
    private fun checkIdType(cacheBean: PaymentCacheBean?, idType: Int?): Boolean {
        PayLogUtil.payLogDevTrace("o_pay_account_idType", "idType: $idType")
        when (idType) {
            1, 2, 10, 22, 25 -> {
            }
            null, 0 -> {
                return false
            }
            else -> {
                val map = IdCardTypeData.getInstance().idCardTypeMap
                if (map.get(idType) != null) {
                    return true
                }
                val logTraceViewModel = LogTraceUtil.getLogTraceViewModel(cacheBean)
                PayLogTraceUtil.logTrace(logTraceViewModel, "o_pay_account_idcardtype_error")
                return false
            }
        }
        return true
    }

    /**
     * Stores a JSON object with keys titleType and customTitle in displayTitle; any exception is
     * printed and leaves displayTitle unchanged.
     */
    private fun parseDisplayTitle(
        cacheBean: PaymentCacheBean?,
        payCustomTitleModels: java.util.ArrayList<ViewModel>?,
        title: String?, content: String?
    ) {
        try {
            val map = HashMap<String, Any?>()
            // 动态主标题,0为默认订单信息,1,2,3,为各业务自定义，其中1为酒店,3为租车
            var titleType: Int? = null
            // With no custom models, one entry is built from the title and subtitle, giving JSON
            // like {"customTitle":[{"title":"T","content":"S"}],"titleType":0}.
            if (CommonUtil.isListEmpty(payCustomTitleModels)) {
                // 默认
                titleType = 0
                val customTitle = HashMap<String, String>().apply {
                    put("title", title ?: "")
                    put("content", content ?: "")
                }
                map["customTitle"] = mutableListOf(customTitle)
            } else {
                // Only the first element decides the type; a first element of another class leaves
                // titleType null, which is written as 0, while the whole list is still stored
                // under customTitle.
                val first = payCustomTitleModels?.firstOrNull()
                first?.let {
                    if (first is PaymentHotelTitleModel) {
                        titleType = 1
                    } else if (first is PayCustomTitleModel) {
                        titleType = 2
                    } else if (first is PaymentCarTitleModel) {
                        titleType = 3
                    }
                    map["customTitle"] = payCustomTitleModels
                }
            }
            map["titleType"] = titleType ?: 0
            cacheBean?.displayTitle = JsonUtils.toJson(map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
