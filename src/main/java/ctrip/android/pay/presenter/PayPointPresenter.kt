/*
 * Presenter for paying with bank card points, built around a cache bean given at construction and
 * a card model set through setCardModel. It queries the card's point balance and writes the result
 * onto that card model. It computes how much can be paid with points. It opens an H5 bind-card
 * page and, by registering as a new-intent listener, picks up the bound card's id and password
 * flag when that page returns. After binding it runs a second-route request whose success hands
 * the refreshed card to the view.
 */
package ctrip.android.pay.presenter

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.viewmodel.CardSecondRouteModel
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.h5.JumpH5Util
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.callback.ResultCallback
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.listener.NewIntentListener
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.CreditCardUtil
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.http.model.QueryPointResponseType
import ctrip.android.pay.http.service.PayQueryPointHttp
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.iview.IPointView
import ctrip.android.pay.view.iview.IUsedCardView
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.DiscountCacheModel

import kotlin.Pair
import kotlin.jvm.JvmStatic

/**
 * Fields and methods read mCardModel, so setCardModel should run before the query, the calculation
 * or binding; most checks fall back to zero or false while it is null.
 */
class PayPointPresenter(private val mCacheBean: PaymentCacheBean?) : CommonPresenter<IPointView>(), NewIntentListener {

    companion object {

        private const val URL_PREFIX_PRO = "https://secure.pay.example"
        private const val URL_PREFIX_FAT = "https://secure.fat.pay-test.example"
        /**
         * Evaluated once, when the companion object is first used, so a later environment switch
         * does not change the prefix.
         */
        val URL_PREFIX: String =
            if (Env.isProductEnv()) {
                URL_PREFIX_PRO
            } else {
                URL_PREFIX_FAT
            }
        val URL_BIND_CARD = "$URL_PREFIX/webapp/wallet/qrcodebindcard"

        @JvmStatic
        private fun go2BindCardPage(
            context: Context?,
            merchantId: String?,
            params: ArrayList<Pair<String, String>>
        ) {
            // The fixed query pairs come first and the caller's pairs are appended after them; a
            // null merchant id is sent as an empty string.
            JumpH5Util.jump2H5Page(
                    context,
                    URL_BIND_CARD,
                    arrayListOf(
                            "source" to "11",
                            "paymchid" to (merchantId ?: ""),
                            "csource" to "CTRNONGH",
                            "scene" to "1",
                            "from" to "backtolastpage",
                            "isHideNavBar" to "YES"
                    ).apply {
                        // Extra pairs are only appended when the list has entries, so an empty
                        // list leaves just the fixed set.
                        if (!CommonUtil.isListEmpty(params)) {
                            addAll(params)
                        }
                    }
            )
        }

        // 已有的银行卡，跳转到绑定卡h5页面
        fun go2H5BindCardPageForUsedCard(context: Context?, merchantId: String?, cardRecordId: String?) {
            // A card already on record is identified by its record id under "cardid"; a null id
            // becomes an empty value.
            go2BindCardPage(context, merchantId, arrayListOf("cardid" to (cardRecordId ?: "")))
        }

        // 未添加的新卡，跳转绑定卡h5页面
        fun go2H5BindCardPageForNewCard(context: Context?, merchantId: String?, cardRefId: String?) {
            // A card not yet added is identified by its reference id and flagged with "isnew" set
            // to "1".
            go2BindCardPage(context, merchantId, arrayListOf("cardrefid" to (cardRefId ?: ""), "isnew" to  "1"))
        }

        // 发起二次路由请求
        @JvmStatic
        fun requestSecondRoute(
            f: Fragment?,
            cardSecondRouteModel: CardSecondRouteModel?,
            card: BankCardItemModel?,
            callback: ResultCallback<BankCardItemModel, Void>?,
            discountCacheModel: DiscountCacheModel?,
            amount : String = ""
        ) {
            // A fresh UsedCardSecondRoutePresenter is built on every call, including every retry.
            // A null result, a non-zero code or null data is treated as failure and shows a retry
            // dialog. Choosing retry calls this function again with the same arguments, so the
            // caller's callback only ever receives successful results.
            val presenter = UsedCardSecondRoutePresenter(object : ResultCallback<BankCardItemModel, Void>
                {
                override fun onResult(result: Result<BankCardItemModel>?): Void? {
                    if (result == null || result.code != 0 || result.data == null) {
                        AlertUtils.showExcute(
                            f?.activity,
                            "",
                            PayResourcesUtil.getString( R.string.pay_network_not_available),
                            PayResourcesUtil.getString(R.string.pay_foundation_retry),
                            PayResourcesUtil.getString(R.string.pay_cancel),
                            "tag.pay.point.used.route.failure.dialog",
                            false,
                            false,
                            {
                                requestSecondRoute(f, cardSecondRouteModel, card, callback, discountCacheModel, amount)
                            },
                            null
                        )
                        return null
                    }
                    callback?.onResult(result)
                    return null
                }
            })
            // The second-route presenter gets only the fragment's activity as its view; it is null
            // once the fragment is detached.
            presenter.attachView(object : IUsedCardView {
                override fun getFragmentActivity(): FragmentActivity? {
                    return f?.activity
                }

            })
            // Marks the route as a points route; amount defaults to an empty string when the
            // caller passes none.
            presenter.requestSecondRoute(
                UsedCardSecondRoutePresenter.ParamsBuilder()
                    .setCardSecondRouteModel(cardSecondRouteModel)
                    .setCardInfo(card)
                    .setPoint(true)
                    .setDiscountCacheModel(discountCacheModel),
                amount = amount
            )
        }

        @JvmStatic
        fun requestAccountInfoSilently(activity: CtripBaseActivity?, cacheBean: PaymentCacheBean?) {
        }
    }

    /**
     * Card whose point info and bank card info are read and updated by every instance method
     * below.
     */
    private var mCardModel: BankCardItemModel? = null

    /**
     * Shows loading and then sends the query. Both callbacks return early without touching the
     * view if it has been detached in the meantime.
     */
    fun requestPointInfo() {
        view?.startLoading()
        PayQueryPointHttp.sendRequest(mCacheBean, mCacheBean?.cardViewPageModel, mCacheBean?.orderInfoModel, mCacheBean?.busType, object : PayHttpCallback<QueryPointResponseType> {// 查询积分信息
            override fun onSucceed(response: QueryPointResponseType?) {
                if (!isViewAttached()) {
                    return
                }
                // Point info is only overwritten when the response carries it, and is dropped if
                // no card model has been set yet.
                response?.pointqueryinfo?.let { mCardModel?.pointInfo?.pointQueryInfo = it }
                view?.stopLoading()
                view?.setPointInfo()
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                if (!isViewAttached()) {
                    return
                }
                view?.stopLoading()
                // The fail message template has "{0}" replaced by the point name text looked up
                // with a key built from the card's pointID.
                val errorMsg = mCacheBean?.getStringFromTextList("31000101-Points-GetFail")
                        ?.replace("{0}", mCacheBean?.getStringFromTextList("31000101-Points-Name-" + mCardModel?.pointInfo?.pointID)!!)
                view?.showError(errorMsg)
            }
        })
    }

    /**
     * Must be called before requestPointInfo or calcPointAmount for their results to reflect a
     * card.
     */
    fun setCardModel(cardModel: BankCardItemModel?) {
        this.mCardModel = cardModel
    }

    // 计算使用积分金额和消耗积分
    fun calcPointAmount(cardAmount : Long) : Pair<Long, Long> {
        // Returns a pair of amount paid with points and points consumed. Example: suppose
        // formatY2F gives 5000 for the balance and 3000 for the single-use cap, and the percent
        // cap gives 2500. Then usePoint is 2500. With a step amount of 1000, multiple is 2 and the
        // amount is 2000; with pointCountStep 100, the count is 200.
        val pointInfo = mCardModel?.pointInfo?.pointQueryInfo
        // If any of the four required fields is null or blank, no points are used and the pair (0,
        // 0) is returned.
        if (pointInfo?.pointsAmount.isNullOrBlank() || pointInfo?.atMostAmount.isNullOrBlank()
                || pointInfo?.atMostPercent.isNullOrBlank() || pointInfo?.pointCountAmount.isNullOrBlank()) {
            return Pair<Long, Long>(0L, 0L)
        }
        // step1 取最小值(用户积分、单次使用积分额度限制、用户使用积分比例限制)
        val usePoint = Math.min(
            PayAmountUtils.formatY2F(pointInfo?.pointsAmount), // 用户积分
            Math.min(
                PayAmountUtils.formatY2F(pointInfo?.atMostAmount), // 单次使用积分额度限制
                PayAmountUtils.multiplyDeep(cardAmount.toString(), pointInfo?.atMostPercent).toLong() // 用户使用积分比例限制
            )
        )
        // step2 转移到倍率上
        val pointMultil = PayAmountUtils.formatY2F(pointInfo?.pointCountAmount)
        // usePoint and pointMultil are both Long, so the division already truncates before
        // Math.floor; the amount is rounded down to a whole number of steps.
        val multiple = Math.floor((usePoint / pointMultil).toDouble()).toLong()
        val usePointAmount = pointMultil * multiple
        // Points consumed scale with the same step count, using pointCountStep parsed by
        // CharsHelper.
        val usePointCount = multiple * CharsHelper.toLong(pointInfo?.pointCountStep)
        return Pair<Long, Long>(usePointAmount, usePointCount)
    }

    /**
     * Picks the used-card or new-card page depending on whether the card is new, then listens for
     * the page's return through onNewIntentHandle.
     */
    fun go2BindCardPage() {
        // 有已支付卡，则跳转到替换银行卡绑定积分页面
        if (mCardModel?.isNewCard != true) {
            // Both branches read the same merchant number text entry.
            val merchantId = mCacheBean?.getStringFromTextList("31000101-Point-GotoWallet-MerchantNo")
            go2H5BindCardPageForUsedCard(view?.getFragmentActivity(), merchantId, mCardModel?.bankCardInfo?.cardRecordId)
        } else {
            val merchantId = mCacheBean?.getStringFromTextList("31000101-Point-GotoWallet-MerchantNo")
            // New cards pass the card number reference id converted to a string.
            go2H5BindCardPageForNewCard(view?.getFragmentActivity(), merchantId, mCardModel?.bankCardInfo?.cardNoRefId?.toString())
        }
        // The listener is only registered when the host activity is a CtripOrdinaryPayActivity;
        // otherwise the bind result is not picked up here.
        val act = view?.getFragmentActivity()
        if(act is CtripOrdinaryPayActivity) {
            act.addOnNewIntentListener(this)
        }
    }

    /**
     * Missing extras are read as empty strings.
     */
    override fun onNewIntentHandle(intent: Intent?): Boolean {
        // 解析绑卡h5返回的数据
        val pwd = intent?.getStringExtra("point_params_pwd") ?: ""
        val cardId = intent?.getStringExtra("point_params_info_id") ?: ""
       // The card info id is replaced only when the returned id passes the legality check; the
       // previous id is kept in origCardInfoId.
       val isIllegalsCardinfoId = CreditCardUtil.isIllegalsCardinfoId(cardId)
        if(!isIllegalsCardinfoId){
            mCardModel?.origCardInfoId = mCardModel?.bankCardInfo?.cardInfoId
            mCardModel?.bankCardInfo?.cardInfoId = cardId
        }
        // Logged before the second route runs, so it records the page's return rather than the
        // route's outcome.
        PayLogUtil.logDevTrace("o_pay_point_bindCard_success",PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
        // 绑卡成功后，使用积分需要调用二次路由，成功后才会显示使用积分界面
        requestSecondRoute(pwd)
        PayLogTraceUtil.logTrace("o_pay_points_bind_card", android.util.Pair.create("oid",mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString()),android.util.Pair.create("requestId",mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId.toString()),android.util.Pair.create("businessType",mCacheBean?.busType.toString()))
        // Reports the intent as handled whatever the extras contained.
        return true
    }


    /**
     * Uses the same failure rule and retry dialog as the companion version, retrying with the same
     * password value. On success the bound card goes to the view, but only if a view is still
     * attached.
     */
    private fun requestSecondRoute(pwd : String) {
        val presenter = UsedCardSecondRoutePresenter(object :
            ResultCallback<BankCardItemModel, Void> {
            override fun onResult(result: Result<BankCardItemModel>?): Void? {
                if (result == null || result.code != 0 || result.data == null) {
                    AlertUtils.showExcute(
                        view?.getFragmentActivity(),
                        "",
                        PayResourcesUtil.getString(R.string.pay_network_not_available),
                        PayResourcesUtil.getString(R.string.pay_foundation_retry),
                        PayResourcesUtil.getString(R.string.pay_cancel),
                        "tag.pay.point.used.route.failure.dialog",
                        false,
                        false,
                        {
                            requestSecondRoute(pwd)
                        },
                        null
                    )
                    return null
                }
                view?.let { view ->
                    view.onBindCardSuccess(result.data)
                    if(pwd.isNotBlank()) { // 带有密码时，静默请求账户信息
                        requestAccountInfoSilently(view.getFragmentActivity() as? CtripBaseActivity, mCacheBean)
                    }
                }
                return null
            }
        })
        // Resolves the activity through the current view each time, so it yields null after this
        // presenter's view is detached.
        presenter.attachView(object : IUsedCardView {
            override fun getFragmentActivity(): FragmentActivity? {
                return view?.getFragmentActivity()
            }

        })
        // Stays empty when there is no cache bean; otherwise the difference is formatted with
        // PayAmountUtils.toDecimalString.
        var amount = ""
        if(mCacheBean != null){ // 积分可用金额为订单金额减去已使用的旅游基金
            amount = PayAmountUtils.toDecimalString(mCacheBean.orderInfoModel.mainOrderAmount.priceValue - mCacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee)
        }
         // Unlike the companion version, the route model is derived from the cache bean, and the
         // card is this presenter's mCardModel.
         presenter.requestSecondRoute(
            UsedCardSecondRoutePresenter.ParamsBuilder()
                .setCardSecondRouteModel(UsedCardSecondRoutePresenter.getCardSecondRouteModel(mCacheBean))
                .setCardInfo(mCardModel)
                .setPoint(true),
                amount = amount
        )
    }

    // 积分是否足够
    fun isPointEnough() : Boolean{
       // Compares the balance with the minimum usable amount as floats parsed by CharsHelper, then
       // logs the outcome before returning it.
       val isE =  CharsHelper.toFloat(mCardModel?.pointInfo?.pointQueryInfo?.pointsAmount) >= CharsHelper.toFloat(mCardModel?.pointInfo?.pointQueryInfo?.atLeastAmount)
        PayLogTraceUtil.logTrace("o_pay_points_enough_status", android.util.Pair.create("enough",isE.toString()),android.util.Pair.create("oid",mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString()),android.util.Pair.create("requestId",mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId.toString()),android.util.Pair.create("businessType",mCacheBean?.busType.toString()))
      return isE
    }

    // 需要绑定卡
    fun needBindCard() : Boolean{
        // True only when the card has no bind id (null or blank) and its point info explicitly
        // requires one; a missing card model gives false.
        val isBind = mCardModel?.bankCardInfo?.bindId.isNullOrBlank() && mCardModel?.pointInfo?.bindIdRequired == true
        PayLogTraceUtil.logTrace("o_pay_points_need_bind_or_not", android.util.Pair.create("need",isBind.toString()),android.util.Pair.create("oid",mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString()),android.util.Pair.create("requestId",mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId.toString()),android.util.Pair.create("businessType",mCacheBean?.busType.toString()))
        return isBind
    }

    override fun detachView() {
        super.detachView()
        val act = view?.getFragmentActivity()
        if (act is CtripOrdinaryPayActivity){
            act.removeOnNewIntentListener(this)
        }
    }
}
