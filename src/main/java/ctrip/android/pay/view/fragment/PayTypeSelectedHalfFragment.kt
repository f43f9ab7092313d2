/*
 * Shows a half-screen sheet that lists payment types for the order in cacheBean and passes the
 * user's choice to a listener set by the caller. newInstance stores cacheBean and priceChanged.
 * onCreateView builds payTypeList from them, and initView marks the current selection and hands
 * the list to mPayTypeLinearLayout. Taps go through the adapter built in initListener. A payType 0
 * row asks the presenter to add more rows, and the view callback payTypeList redraws with a new
 * list. Other rows may close the sheet and then reach mOnItemClickListener, unless they repeat the
 * selected card.
 */
package ctrip.android.pay.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.presenter.PayTypeSelectedPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.iview.IPayTypeSelectView
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.DataUtil
import ctrip.android.pay.view.utils.PayCreditCardUtils
import ctrip.android.pay.view.utils.PayPageEnum
import ctrip.android.pay.view.viewholder.PayTypeRestrictCardViewHolder
import ctrip.android.pay.view.viewmodel.PayTypeClickAdapter
import ctrip.android.pay.view.viewmodel.PayTypeLinearLayout

/**
 * 支付方式选择【半屏】
 */
class PayTypeSelectedHalfFragment : PaymentBaseFragment(), IPayTypeSelectView {
    /**
     * Set only through newInstance. The base class saves and restores mPaymentCacheBean, not this
     * field, so it is null in a recreated sheet and is read with safe calls.
     */
    private var cacheBean: PaymentCacheBean? = null
    var rootView: View? = null
    private lateinit var mPayTypeLinearLayout: PayTypeLinearLayout
    /**
     * Set by setSelectState in initView and compared in isSameCard. The payTypeList refresh does
     * not update it.
     */
    private var currentSelected: PayTypeModel? = null
    /**
     * Only passed to DataUtil when the row list is built.
     */
    private var priceChanged: Boolean = false
    /**
     * Outer listener for selections. Until setOnItemClickListener is called, taps only close the
     * sheet.
     */
    private var mOnItemClickListener: PayTypeClickAdapter? = null
    var presenter: PayTypeSelectedPresenter? = null
    /**
     * Built in onCreateView and reused by initView and by every "more" tap.
     */
    private var payTypeList: ArrayList<PayTypeModel>? = null

    companion object {
        fun newInstance(cacheBean: PaymentCacheBean?, priceChanged: Boolean) =
            PayTypeSelectedHalfFragment().apply {
                this.cacheBean = cacheBean
                this.priceChanged = priceChanged
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The trace extension comes from getLogModel, so it is null when cacheBean is null.
        PayLogUtil.logPage("pay_change_newedition", getLogModel(), ViewUtil.findPageviewIdentify(this))
    }

    override fun initContentView(): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.payv2_type_select_layout_v2, null)
        // The cast throws if the layout root is not a PayMaxHeightLinearLayout.
        val rootView = view as PayMaxHeightLinearLayout
        mPayTypeLinearLayout =
            Views.findViewById(rootView, R.id.payv2_type_linearlayout) as PayTypeLinearLayout
        val maxHeight = PayUIUtils.getHalfScreenContentViewMaxHeight(activity)
        // Caps the sheet at the scroll height derived from the half-screen maximum, less 20dp.
        rootView.setMaxHeight(PayUIUtils.calculateScrollViewHeight(maxHeight, true) - ViewUtil.dp2px(20f))
        setHeadUI(rootView)
        // Created here so the click handler's presenter?.addMoreView has a target.
        presenter = PayTypeSelectedPresenter(this)
        return rootView
    }

    /**
     * 设置半屏头部ui
     */
    private fun setHeadUI(rootView: PayMaxHeightLinearLayout) {
        val payTypeRestrictHeadContainer =
            rootView.findViewById<View>(R.id.payv2_type_linear_head) as LinearLayout
        // The header shows only when payment is restricted and isPayRestrictBlack is not true.
        // A null cacheBean hides it.
        if (cacheBean?.isPayRestrict == true && cacheBean?.isPayRestrictBlack != true) {
            payTypeRestrictHeadContainer.visibility = View.VISIBLE
            // A blank tip falls back to the generic limited-payment hint below.
            val bankPaymentTip = cacheBean?.bankPaymentTip ?: ""
            var payTypeLimitString = bankPaymentTip
            if (bankPaymentTip.isNullOrBlank()) {
                payTypeLimitString = PayResourcesUtil.getString(R.string.payV2_type_limited_hint)
            }
            val payTypeRestrictCardViewHolder = PayTypeRestrictCardViewHolder(payTypeLimitString, true)
            payTypeRestrictHeadContainer.addView(payTypeRestrictCardViewHolder.initView())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        rootView = view
        // Width fills the parent and height wraps the rows, but minimumHeight keeps at least the
        // computed half-screen height.
        rootView?.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        rootView?.minimumHeight =
            PayUIUtils.calculateHalfScreenViewHeight(PayUIUtils.getHalfScreenContentViewMaxHeight(activity))
        payTypeList = DataUtil.getPaySelectTypeModelList(cacheBean, context, priceChanged)
        // A null anywhere in the chain counts as unusable, so the trace is also logged when the
        // data is missing.
        val canUseBarcode = cacheBean?.takeSpendViewModel?.info?.isCanUse == true
        if (!canUseBarcode) {
            PayLogUtil.logTrace(
                "c_pay_show_newpayment_naquhua_insufficient",
                PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel)
            )
        }
        return rootView
    }

    override fun initView() {
        mRootView?.titleView?.apply {
            setTitle("付款方式")
            setLineVisibility(View.GONE)
        }
        initListener()
        // setSelectState marks the list and returns the selected model, which is kept for
        // isSameCard.
        currentSelected = OrdinaryPayUtil.setSelectState(cacheBean, payTypeList)
        mPayTypeLinearLayout.setData(
            payTypeList,
            cacheBean,
            fragmentManager,
            PayPageEnum.SELECT_PAY_TYPE
        )
    }

    /**
     * 设置listener
     */
    private fun initListener() {
        mPayTypeLinearLayout.setOnItemClickListener(object : PayTypeClickAdapter() {
            override fun onItemClick(view: View, payTypeModel: PayTypeModel?) {
                // Drops taps once the activity is gone, before any fragmentManager call.
                if (activity == null || activity?.isDestroyed == true) {
                    return
                }
                //选卡切换
                val isShowMore =
                    payTypeModel != null && payTypeModel.payType == 0
                // A payType 0 row only expands the list and keeps the sheet open.
                if (isShowMore) {
                    presenter?.addMoreView(payTypeList, cacheBean?.hideDiscountList)
                    return
                }

                // Closing runs before the same-card check, so re-tapping the current card still
                // dismisses the sheet, except for payType 2 or 6.
                finishFragment(payTypeModel?.payType)

                // Selecting the card that is already chosen does not notify the outer listener.
                if (isSameCard(currentSelected, payTypeModel)) {
                    return
                }

                mOnItemClickListener?.onItemClick(view, payTypeModel)
            }

            override fun onRuleCilck(view: View, payTypeModel: PayTypeModel?) {
                super.onRuleCilck(view, payTypeModel)
                // && binds tighter than ||. The test passes when both discount fields are
                // non-null, or when payType is 2, 6 or 5.
                if (payTypeModel?.discountInformationModel != null && payTypeModel?.discountInfoList != null
                    || payTypeModel?.payType == 2
                    || payTypeModel?.payType == 6
                    || payTypeModel?.payType == 5
                ) {
                    // The callback closes every half-screen fragment and then reports the row as a
                    // selection, without the isSameCard check.
                    OrdinaryPayUtil.goToDescriptionFragment(cacheBean, activity, payTypeModel, {
                        PayHalfFragmentUtil.removeHalfScreenAllFragment(fragmentManager)
                        mOnItemClickListener?.onItemClick(view, payTypeModel)
                    })
                }
            }

            override fun onDiscountUpdate(view: View, payTypeModel: PayTypeModel?) {
                // The outer listener hears the update first. For payType 2 or 6, finishFragment
                // removes nothing, so the sheet stays. For other types the fragments are removed.
                mOnItemClickListener?.onDiscountUpdate(view, payTypeModel)
                if (payTypeModel?.payType == 2 ||
                    payTypeModel?.payType == 6)
                    finishFragment(payTypeModel?.payType)
                else {
                    PayHalfFragmentUtil.removeHalfScreenAllFragment(fragmentManager)
                    finishFragment(payTypeModel?.payType)
                }
            }
        })
    }

    // 切卡时关闭弹窗操作
    private fun finishFragment(type: Int?) {
        // A null type is neither 2 nor 6, so it also removes the half-screen fragments.
        if (type != 2 &&
            type != 6
        )
            PayHalfFragmentUtil.removeHalfScreenAllFragment(fragmentManager)
    }

    /**
     * 两个卡是否是同一张卡
     */
    private fun isSameCard(targetPayTypeModel: PayTypeModel?, payTypeModel: PayTypeModel?): Boolean {
        // Both models must contain payType 2 per containPayType, and their selected cards must
        // match per is2CardTheSameCard. A null model contributes 0 as its selectPayType.
        if (PaymentType.containPayType(payTypeModel?.payInfoModel?.selectPayType ?: 0, 2)
            && PaymentType.containPayType(targetPayTypeModel?.payInfoModel?.selectPayType ?: 0, 2)
            && PayCreditCardUtils.is2CardTheSameCard(payTypeModel?.payInfoModel?.selectCardModel, targetPayTypeModel?.payInfoModel?.selectCardModel)
        ) {
            return true
        }
        return false
    }

    override fun initParams() {
        // This sheet has no bottom area.
        mIsHaveBottom = false
    }

    override fun getContentHeight(): Int {
        return 0
    }

    /***
     * 设置卡的点击事件
     */
    fun setOnItemClickListener(listener: PayTypeClickAdapter) {
        mOnItemClickListener = listener
    }

    override fun payTypeList(listPayType: List<PayTypeModel>?) {
        // The returned selection is ignored, so currentSelected keeps the value from initView.
        OrdinaryPayUtil.setSelectState(cacheBean, listPayType)
        mPayTypeLinearLayout.setData(
            listPayType,
            cacheBean,
            fragmentManager,
            PayPageEnum.SELECT_PAY_TYPE
        )
    }


    override fun getLogModel(): MutableMap<String, Any>? {
        // With a null cacheBean, the order model passed is null.
        return PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel)
    }
}
