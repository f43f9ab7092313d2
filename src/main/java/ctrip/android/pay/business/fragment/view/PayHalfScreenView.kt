/*
 * Builds a white half-screen payment panel from a caller's content view, with an optional title
 * bar above it and an optional bottom button. The long constructor picks one of two layouts. The
 * plain layout stacks title, content and button directly in this RelativeLayout. The input layout
 * puts the title and a fixed-height ScrollView (around the content) in a container, followed by a
 * vertical bottom area holding an optional notice, an optional installment description and the
 * button. For input pages, fields keep the notice and description flags, the window height and the
 * notice line mode, so the update methods can recompute the scroll height through
 * calculateContentHeight and the bottom area height through getInputBottomLayoutParams. While the
 * loading flag is set, touches are intercepted before they reach the child views.
 */
package ctrip.android.pay.business.fragment.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import ctrip.android.pay.business.R
import ctrip.android.pay.business.anim.Actable
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil

class PayHalfScreenView : PayMaxHeightRelativeLayout {

    private var mContentVIew: View? = null

    /**
     * Created only for input pages; it holds the title and the scroll view and carries the id
     * pay_fl_custom_view, which the bottom area is placed below.
     */
    private var mRlParentView: RelativeLayout? = null

    private var mTitleView: PayCustomTitleView? = null

    /**
     * Nullable, but every check compares with == true or != true, so null behaves like false;
     * getInputBottomLayoutParams reads it, so it must be current before the bottom params are
     * rebuilt.
     */
    private var mShowPayNotice: Boolean? = false

    /**
     * Whether the notice uses its tall, over-screen-width height; later resizes pass it to
     * calculateContentHeight as isOverScreenWidth. Init sets it only when a notice is added, and
     * updateNoticeTipHeight sets it again.
     */
    private var mIsMaxLine = true

    private var mShowInstallmentDesc = false

    /**
     * 0 means unknown, which makes calculateContentHeight always take its content-height branch.
     */
    private var mWindowHeight = 0

    /**
     * While true, onInterceptTouchEvent keeps touches away from the children.
     */
    private var loading = false

    private var mBottomView: PayBottomView? = null

    private var mBottomLayout: LinearLayout? = null

    private var mNoticeView: View? = null

    /**
     * Dimension resource id for the bottom area's top margin, 0 meaning no margin; kept with
     * mBottomLayoutParams and mNoticeView so updateInnerScrollViewHeight can rebuild the bottom
     * params later.
     */
    private var mBottomTopMarginDPId = 0

    private var mBottomLayoutParams: RelativeLayout.LayoutParams? = null

    /**
     * Only the long constructor calls init, so these constructors leave every view field null and
     * build no title, content or button.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, contentView: View, isHaveTitleView: Boolean = true, isHaveBottomView: Boolean = true, bottomText: String = PayResourcesUtil.getString(R.string.pay_riskctrl_confirm), bottomTopMarginDPId: Int = R.dimen.DP_25, btnType: Int = 0, bottomLayoutParams: RelativeLayout.LayoutParams? = null, contentHeight: Int? = ViewUtil.dp2px(510F), isInputView: Boolean = false, windowHeight: Int? = 0, showPayNotice: Boolean? = false, noticeView: View? = null, isOverScreenWidth: Boolean = false, installmentDescView: View? = null) : this(context) {
        // Set before init because getInputBottomLayoutParams, called from init, reads these
        // fields.
        this.mShowPayNotice = showPayNotice
        this.mShowInstallmentDesc = installmentDescView != null
        // Only input pages size a scroll view; contentHeight and windowHeight are force-unwrapped
        // here, so input callers must pass both non-null, while other pages get 0, which the plain
        // branch of init ignores.
        val contentHeightRefresh = if (isInputView) {
            calculateContentHeight(contentHeight!!, windowHeight!!, mShowPayNotice == true, isOverScreenWidth, mShowInstallmentDesc)
        } else {
            0
        }
        mWindowHeight = windowHeight ?: 0
        init(contentView, isHaveTitleView, isHaveBottomView, bottomText, bottomTopMarginDPId, btnType, bottomLayoutParams, contentHeightRefresh, isInputView, noticeView, isOverScreenWidth, installmentDescView)
    }

    /**
     * Subtracts fixed DP_50, DP_48 and DP_15 offsets from the available height, then DP_60 for an
     * over-width notice or pay_dimen_34dp for a one-line notice when the notice shows, then DP_26
     * when the description shows. The available height is contentHeight, except when windowHeight
     * is known and exceeds contentHeight by less than DP_44; then it is windowHeight minus DP_44.
     */
    fun calculateContentHeight(contentHeight: Int = ViewUtil.dp2px(510F), windowHeight: Int = 0, isShowNotice: Boolean = false, isOverScreenWidth: Boolean = false, isShowInstallmentDesc: Boolean = false): Int {
        val notSelectLayoutHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_44)
        // When the window is too short for the requested content, size from the window height instead
        if (windowHeight - contentHeight < notSelectLayoutHeight && windowHeight > 0){
            // Example: contentHeight 1000 px and windowHeight 1010 px give a gap of 10 px; if
            // DP_44 is more than 10 px, this branch starts from 1010 px and also subtracts DP_44.
            return windowHeight - PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_50) -
                    PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_48) -
                    PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15) -
                    PayResourcesUtil.getDimensionPixelOffset((R.dimen.DP_44)) -
                    (if (isShowNotice && isOverScreenWidth) {
                        PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_60)
                    } else if (isShowNotice && !isOverScreenWidth) {
                        PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_34dp)
                    }else {
                        0
                    }) -
                    (if (isShowInstallmentDesc) {
                        PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_26)
                    } else {
                        0
                    })
        } else {
            // Example: windowHeight 0 with a one-line notice and no description gives
            // contentHeight − DP_50 − DP_48 − DP_15 − pay_dimen_34dp.
            return contentHeight -
                    PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_50) -
                    PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_48) -
                    PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15) -
                    (if (isShowNotice && isOverScreenWidth) {
                        PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_60)
                    } else if (isShowNotice && !isOverScreenWidth) {
                        PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_34dp)
                    }else {
                        0
                    }) -
                    (if (isShowInstallmentDesc) {
                        PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_26)
                    } else {
                        0
                    })
        }
    }

    /**
     * The input branch returns early, so the two layouts never mix; contentHeight is used, and
     * force-unwrapped, only on that branch.
     */
    private fun init(contentView: View, isHaveTitleView: Boolean, isHaveBottomView: Boolean, bottomText: String, bottomTopMarginDPId: Int, btnType: Int = 0, bottomLayoutParams: RelativeLayout.LayoutParams?, contentHeight: Int?, isInputView: Boolean = false, noticeView: View?, isOverScreenWidth: Boolean = false, installmentDescView: View? = null) {
        setBackgroundColor(PayResourcesUtil.getColor(R.color.white))
        if (isInputView) {
            mRlParentView = RelativeLayout(context)
            // LayoutParams here is RelativeLayout's, matching this view's own type.
            val rlParams = LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            // The id is required because getInputBottomLayoutParams places the bottom area BELOW
            // pay_fl_custom_view.
            mRlParentView!!.id = R.id.pay_fl_custom_view
            addView(mRlParentView, rlParams)
            if (isHaveTitleView) {
                mTitleView = PayCustomTitleView(context).apply {
                    id = R.id.pay_custom_title_id
                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    mRlParentView?.addView(this, params)
                }
            }
            val contentParentLayout = RelativeLayout(context)
            val scrollView = ScrollView(context).apply {
                isVerticalScrollBarEnabled = false
            }
            // A fixed height from calculateContentHeight makes long content scroll inside the
            // ScrollView instead of pushing the bottom area down.
            val params = LayoutParams(LayoutParams.MATCH_PARENT, contentHeight!!)
            if (mTitleView != null) {
                (params as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, mTitleView!!.id)
            }
            scrollView.layoutParams = params
            // updateScrollViewHeight finds the scroll view by this id.
            scrollView.id = R.id.pay_input_scrollview
            mRlParentView?.addView(scrollView, params)

            // A RelativeLayout.LayoutParams already on the content view is reused; anything else
            // is replaced with full width and wrap-content height.
            val scrollViewParentParams = contentView.layoutParams as? RelativeLayout.LayoutParams
                    ?: LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            contentView.id = R.id.pay_custom_content_view_id
            mContentVIew = contentView
            // ScrollView takes a single direct child and is a FrameLayout, hence the wrapper
            // RelativeLayout with FrameLayout params.
            contentParentLayout.addView(contentView, scrollViewParentParams)
            contentParentLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

            scrollView.addView(contentParentLayout)

            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            // The bottom area is a sibling of mRlParentView in this view, not part of the scroll
            // view, so it stays in place while the content scrolls.
            addView(layout, getInputBottomLayoutParams(bottomTopMarginDPId, bottomLayoutParams))
            mBottomLayout = layout
            mBottomTopMarginDPId = bottomTopMarginDPId
            mBottomLayoutParams = bottomLayoutParams
            mNoticeView = noticeView

            // The notice is added only when it was both requested and supplied, though mNoticeView
            // was stored either way.
            if(mShowPayNotice==true && noticeView!=null){
                // DP_52 fits two lines for a notice wider than the screen, DP_26 one line; the
                // same choice is recorded in mIsMaxLine.
                val noticeHeight = if (isOverScreenWidth) PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_52) else PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_26)
                val noticeParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, noticeHeight).apply {
                    mIsMaxLine = isOverScreenWidth
                    bottomMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_8)
                }
                noticeView.id = R.id.pay_halfscreen_bottom_notice
                noticeView.layoutParams = noticeParams
                layout.addView(noticeView)
            }

            // The description sits between notice and button, DP_20 high with a DP_6 top margin.
            if(mShowInstallmentDesc && installmentDescView!=null){
                val installmentDescHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
                val installmentDescParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, installmentDescHeight)
                installmentDescView.id = R.id.pay_halfscreen_bottom_installment_desc
                installmentDescView.layoutParams = installmentDescParams
                PayViewUtil.setTopMargin(installmentDescView,
                        PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_6))
                layout.addView(installmentDescView, installmentDescParams)
            }
            if (isHaveBottomView) {
                // Added last, DP_48 high, so the vertical order is notice, description, button.
                mBottomView = createBottomView(bottomText, btnType)
                layout.addView(mBottomView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_48)))
            }

            return
        }


        // Plain layout: all views are direct children of this RelativeLayout, chained by BELOW
        // rules.
        if (isHaveTitleView) {
            mTitleView = PayCustomTitleView(context).apply {
                id = R.id.pay_custom_title_id
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                this@PayHalfScreenView.addView(this, params)
            }
        }
        val params = contentView.layoutParams as? RelativeLayout.LayoutParams
                ?: RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        if (mTitleView != null) {
            params.addRule(RelativeLayout.BELOW, mTitleView!!.id)
        }
        contentView.id = R.id.pay_custom_content_view_id
        mContentVIew = contentView
        addView(contentView, params)
        if (isHaveBottomView) {
            // The button sits below the content, with the given top margin, unless the page hands in its own params.
            mBottomView = createBottomView(bottomText, btnType)
            val bottomParams = bottomLayoutParams ?: LayoutParams(LayoutParams.MATCH_PARENT, PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_48)).apply {
                if (bottomTopMarginDPId != 0) topMargin = PayResourcesUtil.getDimensionPixelOffset(bottomTopMarginDPId)
            }
            // The BELOW rule is also added to a caller-supplied bottomLayoutParams object, which
            // must already carry any top margin it needs.
            bottomParams.addRule(RelativeLayout.BELOW, contentView.id)
            addView(mBottomView, bottomParams)
        }
    }

    /**
     * The background comes from CodeBasedThemeHelper.getButtonBackgroundId(); btnType is passed
     * through unchanged.
     */
    private fun createBottomView(bottomText: String, btnType: Int) =
            PayBottomView(context, CodeBasedThemeHelper.getButtonBackgroundId(), bottomText, btnType)

    /** The bottom button (null when the page has none). */
    fun getBottomView(): PayBottomView? = mBottomView

    /**
     * Renamed on the JVM because this getter would otherwise compile to getBottomView() and clash
     * with the function above; both return mBottomView.
     */
    @get:JvmName("bottomViewValue")
    val bottomView: PayBottomView? get() = mBottomView

    /** A spinner shown on the bottom button (it takes the place of the button's text while it runs). */
    var bottomViewActor: Actable? = null
        set(value) {
            field = value
            // Attaches to the button's text view, or to the button itself when none is returned;
            // setting an actor before a bottom view exists passes null, and assigning null only
            // clears the field without any call on the old actor.
            value?.attach(mBottomView?.getTextView() ?: mBottomView)
        }

    /**
     * JVM names avoid clashing with setLoading(Boolean) below; both paths read and write the same
     * loading flag.
     */
    @get:JvmName("isLoadingValue")
    @set:JvmName("setLoadingValue")
    var isLoading: Boolean
        get() = loading
        set(value) { loading = value }

    /** Resizes the input page's scroll view under [rootView] after the card form changed. */
    fun updateScrollViewHeight(contentHeight: Int, rootView: ViewGroup, isShowNotice: Boolean, isShowInstallmentDesc: Boolean) {
        // Stored first, since getInputBottomLayoutParams reads these flags on later rebuilds.
        mShowPayNotice = isShowNotice
        mShowInstallmentDesc = isShowInstallmentDesc
        // Without a pay_input_scrollview under rootView, as in the plain layout, nothing is
        // resized.
        rootView.findViewById<View>(R.id.pay_input_scrollview)?.let {
            it.layoutParams = it.layoutParams.apply {
                // Uses the window height from construction and mIsMaxLine as the over-screen-width
                // flag.
                height = calculateContentHeight(contentHeight, mWindowHeight, isShowNotice, mIsMaxLine, isShowInstallmentDesc)
            }
        }
    }

    /** Shows or hides the notice above the button and resizes the scroll view and the bottom area. */
    fun updateInnerScrollViewHeight(contentHeight: Int, isShowNotice: Boolean, isShowInstallmentDesc: Boolean) {
        mNoticeView?.visibility = if (isShowNotice) View.VISIBLE else View.GONE
        // Must run before the bottom params are rebuilt, because it updates the flags
        // getInputBottomLayoutParams reads.
        updateScrollViewHeight(contentHeight, this, isShowNotice, isShowInstallmentDesc)
        mBottomLayout?.let { it.layoutParams = getInputBottomLayoutParams(mBottomTopMarginDPId, mBottomLayoutParams) }
    }

    /** The notice takes two lines when it is wider than the screen, one line otherwise. */
    fun updateNoticeTipHeight(isOverScreenWidth: Boolean, contentHeight: Int, isShowNotice: Boolean, isShowInstallmentDesc: Boolean) {
        // Set before the resize so calculateContentHeight subtracts DP_60 or pay_dimen_34dp to
        // match the new notice height.
        mIsMaxLine = isOverScreenWidth
        mNoticeView?.let {
            it.layoutParams = it.layoutParams.apply {
                height = PayResourcesUtil.getDimensionPixelOffset(if (isOverScreenWidth) R.dimen.DP_52 else R.dimen.DP_26)
            }
        }
        updateInnerScrollViewHeight(contentHeight, isShowNotice, isShowInstallmentDesc)
    }

    /**
     * Height by flags: notice and description pay_dimen_134dp, notice only DP_108, description
     * only pay_dimen_74dp, neither DP_48. A caller-supplied params object is returned itself with
     * only its height overwritten (unchanged when neither shows), so it gets no BELOW rule or top
     * margin here; otherwise new params are placed below pay_fl_custom_view.
     */
    private fun getInputBottomLayoutParams(bottomTopMarginDPId: Int, bottomLayoutParams: RelativeLayout.LayoutParams? = null): RelativeLayout.LayoutParams {
        if (bottomLayoutParams != null && mShowPayNotice!=true && !mShowInstallmentDesc) {
            return bottomLayoutParams
        }
        if (bottomLayoutParams != null && mShowPayNotice==true && !mShowInstallmentDesc) {
            bottomLayoutParams.height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_108)
            return bottomLayoutParams
        }
        if (bottomLayoutParams != null && mShowPayNotice==true && mShowInstallmentDesc) {
            bottomLayoutParams.height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_134dp)
            return bottomLayoutParams
        }
        if (bottomLayoutParams != null && mShowPayNotice!=true && mShowInstallmentDesc) {
            bottomLayoutParams.height = PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_74dp)
            return bottomLayoutParams
        }

        // Example: notice shown without description gives a DP_108-high area, plus the top margin
        // when bottomTopMarginDPId is nonzero.
        val paramsHeight: Int = if(mShowPayNotice==true && mShowInstallmentDesc){
            R.dimen.pay_dimen_134dp
        } else if (mShowPayNotice==true && !mShowInstallmentDesc) {
            R.dimen.DP_108
        } else if (mShowPayNotice!=true && mShowInstallmentDesc){
            R.dimen.pay_dimen_74dp
        }else {
            R.dimen.DP_48
        }

        val buttonHeight = PayResourcesUtil.getDimensionPixelOffset(paramsHeight)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight)
        params.addRule(RelativeLayout.BELOW, R.id.pay_fl_custom_view)
        if (bottomTopMarginDPId != 0) {
            params.topMargin = PayResourcesUtil.getDimensionPixelOffset(bottomTopMarginDPId)
        }
        return params
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true makes this view take the gesture, so children such as the button and
        // inputs stop receiving touch events.
        return if (loading) {
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Null when built without a title or through the short constructors.
     */
    val titleView get() = mTitleView
}
