/*
 * Half-screen sheet that lists payment types and lets the user pick one. newInstance hands over
 * the cache bean and the priceChanged flag. onCreateView builds the list from them,
 * initContentView inflates a height-capped layout with an optional restriction banner and creates
 * the presenter, and initView marks the current choice and binds the list. A click on the "more"
 * entry (payType 0) goes to the presenter, which can rebind through payTypeList. Other clicks,
 * rule confirmations and discount updates close the sheet (except payType 2 or 6) and are
 * forwarded to the listener set from outside, unless the same credit card is picked again.
 */
package ctrip.android.payv2.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.presenter.PayTypeSelectedPresenter
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.iview.IPayTypeSelectView
import ctrip.android.payv2.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.payv2.view.utils.DataUtil
import ctrip.android.payv2.view.utils.PayCreditCardUtils
import ctrip.android.payv2.view.utils.PayPageEnum
import ctrip.android.payv2.view.viewholder.PayTypeRestrictCardViewHolder
import ctrip.android.payv2.view.viewmodel.PayTypeClickAdapter
import ctrip.android.payv2.view.viewmodel.PayTypeLinearLayout

import java.util.ArrayList

class PayTypeSelectedHalfFragment : PaymentBaseFragment(), IPayTypeSelectView {
    /**
     * Set only by newInstance; it must be non-null by initView and payTypeList, which dereference
     * it with !!.
     */
    private var cacheBean: PaymentCacheBean? = null
    var presenter: PayTypeSelectedPresenter? = null
    private lateinit var mPayTypeLinearLayout: PayTypeLinearLayout//支付方式列表容器
    /**
     * Passed to DataUtil when the list is built, so the entries can reflect a changed price.
     */
    private var priceChanged: Boolean = false
    private var mOnItemClickListener: PayTypeClickAdapter? = null
    /**
     * The model that setSelectState reported as selected when initView bound the list; a later
     * rebind through payTypeList does not update it.
     */
    private var currentSelected: PayTypeModel? = null
    var rootView: View? = null

    companion object {
        fun newInstance(cacheBean: PaymentCacheBean?, priceChanged: Boolean): PayTypeSelectedHalfFragment {
            val fragment = PayTypeSelectedHalfFragment()
            fragment.cacheBean = cacheBean
            fragment.priceChanged = priceChanged
            return fragment
        }
    }

    /**
     * Built in onCreateView. The same instance is handed to the presenter when "more" is clicked.
     */
    private var payTypeList: ArrayList<PayTypeModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayLogUtil.logPage("pay_change_newedition", getLogModel())
    }

    /**
     * 初始化主页面
     *
     * @return 主页View
     */
    override fun initContentView(): View {
        val root = LayoutInflater.from(context).inflate(ctrip.android.payv2.R.layout.payv2_type_select_layout_v2, null) as PayMaxHeightLinearLayout
        mPayTypeLinearLayout = Views.findViewById(root, ctrip.android.payv2.R.id.payv2_type_linearlayout)
        // The cap is the scroll height derived from the half-screen maximum, minus 20dp.
        root.setMaxHeight(PayUIUtils.calculateScrollViewHeight(PayUIUtils.getHalfScreenContentViewMaxHeight(activity), true) - ViewUtil.dp2px(20f))
        setHeadUI(root)
        presenter = PayTypeSelectedPresenter(this)
        return root
    }

    private fun setHeadUI(root: PayMaxHeightLinearLayout) {
        val llHead: LinearLayout = root.findViewById(ctrip.android.payv2.R.id.payv2_type_linear_head)
        // The head banner appears only when payment is restricted but not blacklisted. A null
        // cacheBean hides it.
        val isRiskLimitedBlack = cacheBean?.isPayRestrict == true && cacheBean?.isPayRestrictBlack != true
        if (isRiskLimitedBlack) {
            llHead.visibility = View.VISIBLE
            val textContent = cacheBean?.bankPaymentTip;
            // For a null tip, textContent?.isNullOrBlank() is null, and null != false is true. A
            // blank tip gives true as well. Both cases fall back to the resource hint, so only a
            // tip with visible text is shown as is.
            val realTextContent = if (textContent?.isNullOrBlank() != false) PayResourcesUtil.getString(ctrip.android.payv2.R.string.payV2_type_limited_hint) else textContent
            llHead.addView(PayTypeRestrictCardViewHolder(realTextContent, true).initView())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = super.onCreateView(inflater, container, savedInstanceState)
        // The width fills the parent and the height wraps the content. The minimum height below
        // keeps a short list from shrinking the sheet under the half-screen height.
        rootView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        rootView?.minimumHeight = PayUIUtils.calculateHalfScreenViewHeight(PayUIUtils.getHalfScreenContentViewMaxHeight(activity))
        payTypeList = DataUtil.getPaySelectTypeModelList(cacheBean, context, priceChanged)
        val takeSpendViewModel = cacheBean?.takeSpendViewModel
        val takeSpendUnUseInfo = takeSpendViewModel?.info
        // The trace is logged when the take-spend info is missing or marked unusable.
        if (takeSpendUnUseInfo == null || !takeSpendUnUseInfo.isCanUse) {
            PayLogUtil.logTrace("c_pay_show_newpayment_naquhua_insufficient", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        }
        return rootView
    }

    /**
     * 初始化页面元素
     */
    override fun initView() {
        val titleView = this.mRootView?.titleView
        if (titleView != null) {
            titleView.setTitle("付款方式")
            titleView.setLineVisibility(View.GONE)
        }
        initListener()

        // setSelectState marks the selected entry in the list and returns it. The result is kept
        // for the same-card check in onItemClick.
        currentSelected = OrdinaryPayUtil.setSelectState(cacheBean, payTypeList)
        mPayTypeLinearLayout.setData(payTypeList, cacheBean!!, getFragmentManager(), PayPageEnum.SELECT_PAY_TYPE)
    }

    /**
     * 初始化listener
     */
    private fun initListener() {
        mPayTypeLinearLayout.setOnItemClickListener(object : PayTypeClickAdapter() {
            /**
             * 点击item方法
             * @param adapterView 被点击的View
             * @param payTypeModel 支付方式数据
             */
            override fun onItemClick(adapterView: View, payTypeModel: PayTypeModel?) {
                // Clicks that arrive after the activity is gone or destroyed are ignored.
                if (activity == null || (activity!!.isDestroyed)) {
                    return
                }
                // payType 0 marks the "more" entry. A null model is never treated as "more".
                val isMoreCard = if (payTypeModel == null) false else {
                    payTypeModel.payType == 0
                }
                if (isMoreCard) {
                    // Expanding the list keeps the sheet open and does not notify the outside
                    // listener.
                    presenter?.addMoreView(payTypeList, cacheBean?.hideDiscountList)
                    return
                } else {
                    // The sheet closes before the same-card check, so picking the current card
                    // again closes it without notifying the listener.
                    finishFragment(if (payTypeModel == null) null else payTypeModel.payType)
                    // The stored selection is passed as the first argument and the clicked model
                    // as the second, which is the order isSameCard reads them in.
                    if (isSameCard(currentSelected, payTypeModel)) {
                        return
                    }
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemClick(adapterView, payTypeModel)
                }
            }

            override fun onRuleCilck(adapterView: View, payTypeModel: PayTypeModel?) {
                super.onRuleCilck(adapterView, payTypeModel)
                var showDescView = false
                // The description page opens when the model has both discount fields, or when its
                // payType is 2, 6 or 5. A null model never opens it.
                if (payTypeModel?.discountInformationModel != null && payTypeModel?.discountInfoList != null) {
                    showDescView = true
                } else if (payTypeModel != null && payTypeModel!!.payType == 2) {
                    showDescView = true
                } else if (payTypeModel != null && payTypeModel!!.payType == 6) {
                    showDescView = true
                } else if (payTypeModel != null && payTypeModel!!.payType == 5) {
                    showDescView = true
                }
                if (showDescView) {
                    // If goToDescriptionFragment runs this callback, it closes every half-screen
                    // fragment and forwards the original click to the listener.
                    OrdinaryPayUtil.goToDescriptionFragment(cacheBean, activity, payTypeModel) {
                        PayHalfFragmentUtil.removeHalfScreenAllFragment(fragmentManager)
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener!!.onItemClick(adapterView, payTypeModel)
                        }
                    }
                }
            }

            override fun onDiscountUpdate(adapterView: View, payTypeModel: PayTypeModel?) {
                // The listener hears about the update before any fragment is removed.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onDiscountUpdate(adapterView, payTypeModel)
                }
                // The condition reduces to "payType is neither 2 nor 6", and a null model counts
                // as neither.
                if ((payTypeModel == null || (payTypeModel!!.payType != 2)) && !(payTypeModel != null && (payTypeModel!!.payType == 6))) {
                    PayHalfFragmentUtil.removeHalfScreenAllFragment(fragmentManager)
                }
                finishFragment(if (payTypeModel == null) null else payTypeModel!!.payType)
            }
        })
    }

    /*关闭半屏页面，支付方式为2或6时除外*/
    private fun finishFragment(payType: Int?) {
        // Example: null or 3 closes all half-screen fragments, while 2 or 6 leaves them open.
        if (payType != 2 && !(payType != null && payType == 6)) {
            PayHalfFragmentUtil.removeHalfScreenAllFragment(fragmentManager)
        }
    }

    /*检验新点击的model与初始选中的model是否是同一张卡片*/
    private fun isSameCard(targetPayTypeModel: PayTypeModel?, payTypeModel: PayTypeModel?): Boolean {
        // A missing selectPayType counts as 0, which the check below treats as not containing type
        // 2.
        val selectOldPayType = payTypeModel?.payInfoModel?.selectPayType ?: 0
        val isOldCreditPayType = PaymentType.containPayType(selectOldPayType, 2)
        if (isOldCreditPayType) {
            val selectNewPayType = targetPayTypeModel?.payInfoModel?.selectPayType ?: 0
            val isNewCreditPayType = PaymentType.containPayType(selectNewPayType, 2)
            if (isNewCreditPayType) {
                val oldCardModel = payTypeModel?.payInfoModel?.selectCardModel
                val newCardModel = targetPayTypeModel?.payInfoModel?.selectCardModel
                // The card models are compared only when both models' selectPayType contain type
                // 2.
                return PayCreditCardUtils.is2CardTheSameCard(oldCardModel, newCardModel)
            }
        }
        // Any other combination counts as a different choice, so onItemClick goes on to notify the
        // listener.
        return false
    }

    override fun initParams() {
        mIsHaveBottom = false
    }

    /**
     * Receives forwarded item clicks, confirmations from the description page and discount
     * updates.
     */
    fun setOnItemClickListener(listener: PayTypeClickAdapter) {
        mOnItemClickListener = listener
    }

    /**
     * 更新View
     *
     * @param payTypeList 支付方式
     */
    override fun payTypeList(payTypeList: MutableList<PayTypeModel>?) {
        // The returned selection is discarded here, so currentSelected keeps the value from
        // initView.
        OrdinaryPayUtil.setSelectState(cacheBean, payTypeList)
        mPayTypeLinearLayout.setData(payTypeList, cacheBean!!, getFragmentManager(), PayPageEnum.SELECT_PAY_TYPE)
    }

    /**
     * 获取LogModel
     *
     * @return logModel
     */
    override fun getLogModel(): Map<String, Any> {
        return PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel)
    }

    override fun getContentHeight(): Int {
        return 0
    }
}
