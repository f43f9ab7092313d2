/*
 * Overlay that switches between three states: a centred loading animation, a failure view with a
 * retry label, and hidden. Callers drive it through showLoading, showFail and showSuccess, and the
 * failure view is built the first time it is needed and reused afterwards.
 */
package ctrip.business.cityselectorv2.business.activity.loading

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils

class CsLoadingContainerWidget(context: Context) : FrameLayout(context) {
    private val rootLayout: CsLoadingContainerWidget

    private val loadingWidget: CsLoadingWidget

    private var _failWidget: CsFailWidget? = null
    var onAgainClickListener: View.OnClickListener? = null
    /**
     * Creates the failure view once, caches it in _failWidget and adds it to this layout. The
     * click handler reads onAgainClickListener at click time, so the listener can be set or
     * replaced after the view exists.
     */
    private fun getFailWidget(): CsFailWidget {
        _failWidget?.run {
            return this
        }

        val failWidget = CsFailWidget(context).also {
            it.setOnClickListener { _ ->
                onAgainClickListener?.onClick(it)
            }
            _failWidget = it
            it.layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { p ->
                p.gravity = Gravity.CENTER_VERTICAL
                p.bottomMargin = CustomLayoutUtils.dp(88, it.context)
            }

            rootLayout.addView(it)
        }
        return failWidget
    }

    init {
        // Because the overlay is clickable, it takes touches while visible so they do not reach
        // views beneath it.
        isClickable = true
        rootLayout = this

        loadingWidget = CsLoadingWidget(context)
        loadingWidget.layoutParams = LayoutParams(CustomLayoutUtils.dp(100, context), CustomLayoutUtils.dp(100, context)).also {
            it.gravity = Gravity.CENTER
            it.bottomMargin = CustomLayoutUtils.dp(80, context)
        }
        addView(loadingWidget)
    }

    fun showLoading() {
        loadingWidget.show()
        _failWidget?.visibility = GONE
        visibility = VISIBLE
    }

    fun showFail() {
        loadingWidget.hide()
        getFailWidget().visibility = VISIBLE
        visibility = VISIBLE
    }

    /**
     * Only the container is hidden here. A failure view that was already created keeps its
     * visibility until the next showLoading sets it to GONE.
     */
    fun showSuccess() {
        loadingWidget.hide()
        visibility = GONE
    }

}
