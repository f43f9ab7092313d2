/*
 * Root view of the selector screen. It stacks a head, a content list that starts hidden, a search
 * result layer and a lazily created loading widget, and sizes and places them by hand. The
 * presenter fills these views once they exist. The widget also pads itself below a transparent
 * status bar and hides the keyboard on a long enough drag.
 */
package ctrip.business.cityselectorv2.business.activity

import android.graphics.Color
import android.view.MotionEvent
import android.view.View

import ctrip.android.basebusiness.utils.CtripStatusBarUtil
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils
import ctrip.business.cityselectorv2.base.business.root.CitySelectorContext
import ctrip.business.cityselectorv2.business.activity.loading.CsLoadingContainerWidget
import ctrip.business.cityselectorv2.business.head.CsHeadWidget
import ctrip.business.cityselectorv2.business.head.search.OnClearSearchContent
import ctrip.business.cityselectorv2.business.head.search.content.CsSearchResultWidget
import ctrip.business.cityselectorv2.business.root.CsContentWidget
import ctrip.business.cityselectorv2.data.bean.CitySelectorModel
import ctrip.business.cityselectorv2.utils.CitySelectorLogUtils

import kotlin.math.abs

class CitySelectorWidget(val context: CitySelectorContext) : CustomLayout(context) {
    /**
     * Constructing the presenter only reads this view's context, so its init is deferred until the
     * child widgets exist.
     */
    private val presenter: CitySelectorPresenter = CitySelectorPresenter(this)
    /**
     * Vertical drag distance in pixels that hides the keyboard; for example, 14dp at density 3 is
     * 42px.
     */
    private val hideKeyboardMinScrollY = CustomLayoutUtils.dp(14, context)
    private var downY: Float = 0f

    val headWidget: CsHeadWidget
    private val contentWidget: CsContentWidget
    private val flSearchResult: CsSearchResultWidget

    private var _loadingWidget: CsLoadingContainerWidget? = null

    init {
        headWidget = CsHeadWidget(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            this@CitySelectorWidget.rootLayout.addView(this)
        }

        contentWidget = CsContentWidget(context).apply {
            visibility = View.GONE
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            this@CitySelectorWidget.rootLayout.addView(this)
        }

        flSearchResult = CsSearchResultWidget(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            this@CitySelectorWidget.rootLayout.addView(this)
            clearSearchContent = (object : OnClearSearchContent {
                override fun clear() {
                    headWidget.clearSearchContent()
                }
            })
        }
        setTransparentForWindow()
        setBackgroundColor(Color.WHITE)
        CsSearchResultWidget.removeSearchResultFragment(context.fragmentActivity)
        // Called last because it binds headWidget.searchHeadWidget and may call showSuccess, which
        // uses the head and content widgets.
        presenter.init(context)
        context.traceManager.traceCitySelectorShow()
    }

    val loadingWidget: CsLoadingContainerWidget
        get() {
            val widget = _loadingWidget
            if (widget != null) {
                return widget
            } else {
                return CsLoadingContainerWidget(context).apply {
                    _loadingWidget = this
                    onAgainClickListener = (object : OnClickListener {
                        override fun onClick(v: View?) {
                            presenter.requestSelectorData()
                        }
                    })
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    // Index 2 places it after the head and content widgets and before the search
                    // result layer, so search results draw above it.
                    this@CitySelectorWidget.rootLayout.addView(this, 2)
                }
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        autoMeasure(headWidget)
        val contentHeightSpec =
            getToExactlyMeasureSpec(measuredHeight - headWidget.measuredHeight - paddingTop)
        _loadingWidget?.let {
            autoMeasure(it, widthMeasureSpec, contentHeightSpec)
        }
        autoMeasure(contentWidget, widthMeasureSpec, contentHeightSpec)
        autoMeasure(
            flSearchResult, widthMeasureSpec, getToExactlyMeasureSpec(
                measuredHeight - headWidget.searchHeadWidget.measuredHeight - paddingTop
            )
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layout(headWidget, 0, rootLayout.paddingTop)
        layoutWhenNotGone(contentWidget, 0, topToBottom(contentWidget, headWidget))
        _loadingWidget?.let { layout(it, 0, topToBottom(it, headWidget)) }
        // Aligned to the root's bottom, so with the height measured above, its top lands just
        // under the search head.
        layoutWhenNotGone(flSearchResult, 0, bottomTobottom(flSearchResult, rootLayout))
    }

    private fun setTransparentForWindow() {
        CtripStatusBarUtil.setTransparentForWindow(
            context.fragmentActivity
        )
        CtripStatusBarUtil.setStatusBarLightMode(
            context.fragmentActivity, true
        )
        // The top padding equals the status bar height, keeping content out from under the
        // transparent bar; onMeasure subtracts it.
        setPadding(
            0,
            CtripStatusBarUtil.getStatusBarHeight(context.fragmentActivity),
            0,
            0
        )
    }

    fun showSuccess(selectorModel: CitySelectorModel) {
        try {
            selectorModel.topCityModel?.let {
                headWidget.topCityWidget.onBind(it)
            }
            contentWidget.onBind(selectorModel)
            _loadingWidget?.let {
                it.showSuccess()
                removeView(it)
                _loadingWidget = null
            }
        } catch (t: Throwable) {
            // On any error while binding, the top-city part and the content are hidden and the
            // fail state is shown, creating the loading widget if needed.
            headWidget.topCityWidget.visibility = View.GONE
            contentWidget.visibility = View.GONE
            loadingWidget.showFail()
            CitySelectorLogUtils.logError(t, "showSuccess")
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                // downY is set only on ACTION_DOWN, so the distance is measured from where the
                // gesture began. The event is always passed on to super.
                if (abs(ev.y - downY) >= hideKeyboardMinScrollY) {
                    headWidget.searchHeadWidget.hideKeyboard()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
