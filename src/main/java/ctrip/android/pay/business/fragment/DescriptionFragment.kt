/*
 * Shows a half-screen panel with a title, an optional rich description, optional warm tips and an
 * optional notice block, with an optional bottom button. `newInstance` and the setters store all
 * content in fields before the view exists. `initContentView` inflates the child layout, binds the
 * two text views and wraps them in a height-capped scroll view. `initView` then fills in the
 * title, the bottom button and both text views from those fields, so it relies on the child layout
 * already being inflated. The description text is rendered through `TextInfoPresenter`, which
 * reaches the description view back through `getTextView`.
 */
package ctrip.android.pay.business.fragment

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StyleRes
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.business.R
import ctrip.android.pay.business.iview.IDescriptionView
import ctrip.android.pay.business.presenter.TextInfoPresenter
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.business.viewholder.PayNoticeViewHolder
import ctrip.android.pay.fastpay.widget.PayMaxHeightScrollView
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.foundation.FoundationContextHolder

class DescriptionFragment : PayBaseHalfScreenFragment(), IDescriptionView {

    private var title: CharSequence? = null
    private var desc: CharSequence? = null
    private var warmTipsDesc: CharSequence? = null
    private var textStyle: Int = R.style.pay_text_15_666666
    private var isHome: Boolean? = null
    var isFastPayDes: Boolean = false
    private var onUsingListener: View.OnClickListener? = null
    private var showBottomButton: Boolean? = null
    private var bottomButtonEnabled: Boolean? = null
    private var payNoticeViewHolder: PayNoticeViewHolder? = null
    private var payNoticeTitle: String? = null
    private var payNoticeContent: String? = null
    private lateinit var mDescription: TextView
    private lateinit var mWarmTips: TextView
    private var childView: View? = null

    private lateinit var mPresenter: TextInfoPresenter

    private lateinit var margin: Rect

    var logTrace: LogTraceViewModel = LogTraceViewModel()

    /**
     * Caps the scroll view's height so the panel never grows past the half-screen maximum. The cap
     * is computed with `showBottomButton`, so the button's space is taken into account when it is
     * shown. A null value counts as no button.
     */
    override fun initContentView(): View {

        val scrollView = PayMaxHeightScrollView(context!!)

        // Kept in a field so `initView` can later find the scroll view through this child's
        // parent.
        childView = initChildView()
        scrollView.addView(childView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        scrollView.setMaxHeight(
            PayUIUtils.calculateScrollViewHeight(
                PayUIUtils.getHalfScreenContentViewMaxHeight(activity),
                showBottomButton ?: false
            )
        )

        return scrollView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        if (rootView != null) {
            // A content height of 0 is treated as unset, so the panel wraps its content instead.
            // Any other value becomes a fixed height, and `Gravity.BOTTOM` pins the panel to the
            // bottom of its container.
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    if (getContentHeight() == 0) ViewGroup.LayoutParams.WRAP_CONTENT else getContentHeight())
            layoutParams.topMargin = getContentTopMargin()
            layoutParams.gravity = Gravity.BOTTOM
            rootView.layoutParams = layoutParams
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page view is logged only when the caller set `isFastPayDes` before the view was
        // created.
        if (isFastPayDes) PayLogTraceUtil.logPage(logTrace, "pay_fast_pay_description", ViewUtil.findPageviewIdentify(this))
    }

    /**
     * The two text views must be bound here, before `initView` reads them. The notice block is set
     * up only when both the notice title and the notice content are non-blank; otherwise the
     * layout is returned as inflated.
     */
    private fun initChildView(): View {
        val view = View.inflate(context, R.layout.pay_description_halfscreen_layout, null)
        mDescription = view.findViewById(R.id.pay_title_description)
        mWarmTips = view.findViewById(R.id.pay_warm_tips_description)

        if (payNoticeTitle.isNullOrBlank() || payNoticeContent.isNullOrBlank()) {
            return view
        }
        payNoticeViewHolder = PayNoticeViewHolder(view, context!!)
        payNoticeViewHolder?.setNoticeTitle(payNoticeTitle)
        // Doubling each line break spaces out the paragraphs. For example, "a\nb" becomes
        // "a\n\nb".
        val payNoticeContent = payNoticeContent!!.replace("\n", "\n\n")  // 处理换行
        payNoticeViewHolder?.setNoticeContent(payNoticeContent)
        payNoticeViewHolder?.showOrHideView(true)
        payNoticeViewHolder?.setSupportFold(false)
        // With no description above it, the notice takes the full top padding. When a description
        // is present, the description view already carries the `MARGIN_TOP` offset, so the
        // notice's top padding is 0.
        if (desc.isNullOrBlank()) {
            payNoticeViewHolder?.resetBackgroundAndPadding(MARGIN, MARGIN_TOP)
        } else {
            payNoticeViewHolder?.resetBackgroundAndPadding(MARGIN, 0)
        }
        payNoticeViewHolder?.setTitleStyle(15f, R.color.pay_color_333333)
        payNoticeViewHolder?.setContentStyle(15f, R.color.pay_color_666666)
        return view
    }

    /**
     * Copies the button flag into the base class's `mIsHaveBottom`, where `initView` reads it to
     * choose the scroll view's bottom margin.
     */
    override fun initParams() {
        mIsHaveBottom = showBottomButton ?: false
        mBottomLayoutParams = getBottomLayoutParams()
    }

    private fun getBottomLayoutParams(): RelativeLayout.LayoutParams {
        val mBtnLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_48))
        mBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        mBtnLayoutParams.topMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
        mBtnLayoutParams.bottomMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
        mBtnLayoutParams.leftMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
        mBtnLayoutParams.rightMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
        return mBtnLayoutParams
    }


    /**
     * Same size and margins as `getBottomLayoutParams`, but the button is placed below the custom
     * content view instead of being aligned to the parent's bottom.
     */
    private fun getBottomLayoutParamsWithBelow(): RelativeLayout.LayoutParams {
        val mBtnLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_48))
        mBtnLayoutParams.addRule(RelativeLayout.BELOW, R.id.pay_custom_content_view_id)
        mBtnLayoutParams.topMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
        mBtnLayoutParams.bottomMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
        mBtnLayoutParams.leftMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
        mBtnLayoutParams.rightMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
        return mBtnLayoutParams
    }

    /**
     * The presenter keeps this fragment as its view. It reaches the description view through
     * `getTextView`.
     */
    override fun initPresenter() {
        mPresenter = TextInfoPresenter()
        mPresenter.attachView(this)
    }

    override fun initView() {
        mRootView?.let { view ->
            view.titleView?.apply {
                // A missing title is shown as an empty string rather than left unset.
                setTitle(title ?: "")
                setLineVisibility(View.GONE)
            }
        }

        // The parent is checked with `is ScrollView`, which also filters out a null child or
        // parent. When a bottom button follows, the scroll view gets no bottom margin; otherwise
        // it gets DP_20 so the text does not touch the panel edge.
        childView?.parent.let {
            if (it is ScrollView) {
                (it.layoutParams as? RelativeLayout.LayoutParams)?.bottomMargin = if (mIsHaveBottom) 0 else PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
            }
        }

        mRootView?.let { view ->
            view.getBottomView()?.apply {
                // A null enabled flag counts as enabled.
                setEnabled(bottomButtonEnabled ?: true)
                setTextView(getString(R.string.pay_foundation_use_immediately))
                // With no listener, tapping the button just removes this fragment. With a
                // listener, the tap is logged and forwarded, passing the bottom view (the `apply`
                // receiver) as the clicked view.
                if (onUsingListener == null) {
                    setBottomClickListener { CtripFragmentExchangeController.removeFragment(fragmentManager, this@DescriptionFragment) }
                } else {
                    setBottomClickListener {
                        PayUbtLogUtil.payLogAction("c_pay_show_campaign_rule_use")
                        onUsingListener?.onClick(this)
                    }
                }
            }
        }

        // `TextUtils.isEmpty` is used here, so a tip made only of whitespace is still shown. The
        // description check below, by contrast, hides blank text.
        if (!TextUtils.isEmpty(warmTipsDesc)) {
            mWarmTips.visibility = View.VISIBLE
            mWarmTips.text = warmTipsDesc
        } else {
            mWarmTips.visibility = View.GONE
        }

        // Reads the `lateinit` field `margin`, which only `newInstance` assigns. The presenter
        // gets the margin and style before the text so the text is rendered with them.
        if (!desc.isNullOrBlank()) {
            mPresenter.setViewMargin(margin)
            mPresenter.setTextStyle(textStyle)
            mPresenter.setText(desc)
            mDescription.visibility = View.VISIBLE
            PayViewUtil.setTopMargin(mDescription, MARGIN_TOP)
        } else {
            mDescription.visibility = View.GONE
            PayViewUtil.setTopMargin(mDescription, 0)
        }
    }

    fun setHome(isHome: Boolean) {
        this.isHome = isHome
    }

    fun setWarmTipsDesc(desc: String?){
        warmTipsDesc = desc
    }

    override fun getTextView(): TextView {
        return mDescription
    }


    /**
     * A non-zero `mFromHeight` takes priority. For example, `mFromHeight` 600 returns 600 whatever
     * `mContentHeight` is, while 0 falls back to `mContentHeight`.
     */
    override fun getContentHeight(): Int {
        if (mFromHeight != 0) {
            return mFromHeight
        }
        return mContentHeight
    }

    /**
     * Must be called before the view is created, because `initChildView` reads these values only
     * once, when the layout is inflated.
     */
    fun setTitleAndContent(title: String?, content: String?) {
        this.payNoticeTitle = title
        this.payNoticeContent = content
    }

    companion object {
        /**
         * These values are read from the application context's resources when the companion object
         * is first used, and converted from DP values to whole pixels.
         */
        var MARGIN_TOP = FoundationContextHolder.context.resources.getDimension(R.dimen.DP_23).toInt()
        val MARGIN = FoundationContextHolder.context.resources.getDimension(R.dimen.DP_15).toInt()
        /**
         * Default description inset: the horizontal `MARGIN` on the left and right, with no top or
         * bottom inset.
         */
        val RECT = Rect(MARGIN, 0, MARGIN, 0)

        /**
         * Stores every argument straight into the new fragment's fields. Nothing is rendered until
         * the view lifecycle runs `initContentView` and `initView`.
         */
        fun newInstance(
            description: CharSequence,
            onUsingListener: View.OnClickListener? = null,
            showBottomButton: Boolean,
            bottomButtonEnabled: Boolean,
            title: CharSequence = PayResourcesUtil.getString(R.string.pay_copons_rule_title),
            margin: Rect = RECT,
            @StyleRes textStyle: Int = R.style.pay_text_15_666666,
            isHome: Boolean = false
        ): DescriptionFragment {
            val fragment = DescriptionFragment()
            fragment.title = title
            fragment.desc = description
            fragment.margin = margin
            fragment.textStyle = textStyle
            fragment.isHome = isHome
            fragment.showBottomButton = showBottomButton
            fragment.onUsingListener = onUsingListener
            fragment.bottomButtonEnabled = bottomButtonEnabled
            return fragment
        }
    }

}
