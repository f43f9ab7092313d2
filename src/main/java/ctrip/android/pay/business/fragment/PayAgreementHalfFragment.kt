/*
 * Shows a list of agreements in a half-screen sheet and opens the URL of the tapped entry.
 * newInstance copies the model's list and title into fields. initContentView must run before
 * initView, because it assigns the lateinit mListView that initView binds. The list and the click
 * handler read the same mAgreementList, so a tap at position n opens entry n of the list that is
 * shown.
 */
package ctrip.android.pay.business.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ctrip.android.pay.business.R
import ctrip.android.pay.business.fragment.view.IPayUIInit
import ctrip.android.pay.business.fragment.view.PayHalfScreenInit
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.business.view.PayAgreementRecyclerView
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.business.viewmodel.AgreementModel
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.foundation.FoundationContextHolder

class PayAgreementHalfFragment : PayBaseHalfScreenFragment() {

    companion object {
        fun newInstance(
                agreement: AgreementModel,
                isFrontCashier: Boolean = false,
        ): PayAgreementHalfFragment {
            val payAgreementHalfFragment = PayAgreementHalfFragment()
            payAgreementHalfFragment.agreement = agreement
            payAgreementHalfFragment.mAgreementList = agreement.data
            // Keeps the default title when the model has none, so a null title never replaces it.
            payAgreementHalfFragment.title = agreement.title ?: payAgreementHalfFragment.title
            payAgreementHalfFragment.isFrontCashier = isFrontCashier
            return payAgreementHalfFragment
        }
    }

    private var agreement: AgreementModel? = null
    var title = "用户服务协议"
    var rootView: View? = null

    private var isFrontCashier = false

    /**
     * Assigned only in initContentView. Reading it before that, for example from initView, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mListView: PayAgreementRecyclerView
    /**
     * newInstance replaces this with agreement.data, which may be null. Both setData and the click
     * handler read this same reference.
     */
    private var mAgreementList: MutableList<AgreementModel.AgreementDTO>? = mutableListOf()


    override fun initContentView(): View {
        val inflate = LayoutInflater.from(context)
                .inflate(R.layout.pay_agreement_list_layout, null)
        val rootView = inflate as PayMaxHeightLinearLayout
        mListView = Views.findViewById(rootView, R.id.rv_pay_agreement_list_view) as PayAgreementRecyclerView
        val height = PayUIUtils.getHalfScreenContentViewMaxHeight(activity)
        val scrollHeight = PayUIUtils.calculateScrollViewHeight(height, true)
        // Caps the list container at the computed scroll height less 20dp, so a long agreement
        // list cannot grow taller than that.
        rootView.setMaxHeight(scrollHeight - ViewUtil.dp2px(20f))
        return rootView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps the view built by the base class. This is not the list layout from
        // initContentView, which is held in a separate local.
        rootView = super.onCreateView(inflater, container, savedInstanceState)
        return rootView
    }

    override fun initView() {
        initTitleView()
        mListView.setData(mAgreementList)
        initClickListener()
    }

    private fun initClickListener() {
        mListView.setOnItemClickListener(object : PayAgreementRecyclerView.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // A null list or a null entry gives a null url, and that null is still passed on.
                // A position outside the list throws from get.
                val url = mAgreementList?.get(position)?.url
                PayJumpUtil.openUrl(FoundationContextHolder.getCurrentActivity(), url, "")
            }
        })
    }

    private fun initTitleView() {
        val rootView = mRootView
        if (rootView != null) {
            val titleView = rootView.titleView
            if (titleView != null) {
                titleView.setTitle(title)
                titleView.setLineVisibility(View.GONE)
            }
        }
    }

    override fun initParams() {
        mIsHaveBottom = false
    }

    override fun getPayUIInit(): IPayUIInit? {
        // Front-cashier sheets use PayHalfScreenInit, and all others keep the base class's choice.
        return if (isFrontCashier) {
            PayHalfScreenInit()
        } else {
            super.getPayUIInit()
        }
    }

    override fun getContentHeight(): Int {
        val halfScreenContentViewMaxHeight = PayUIUtils.getHalfScreenContentViewMaxHeight(activity)
        return PayUIUtils.calculateHalfScreenViewHeight(halfScreenContentViewMaxHeight)
    }
}
