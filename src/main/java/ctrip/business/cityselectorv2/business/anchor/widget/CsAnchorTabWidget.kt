/*
 * Provides a vertical index strip whose rows are rebuilt whenever the view model publishes a
 * selected horizontal tab. Rows come from the configured top-city sections followed by the first
 * vertical model's sections, and removed rows are reused from a cache. A touch maps its y
 * coordinate to a row. That row turns white, gets a rounded blue background, shows the bubble and
 * has its index published to selectedAnchorTab. Release or cancel traces the bubble text, hides
 * the bubble and publishes -1.
 */
package ctrip.business.cityselectorv2.business.anchor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayoutUtils.dp
import ctrip.base.ui.base.widget.CustomLayoutUtils.dpF
import ctrip.base.ui.base.widget.CustomLayoutUtils.getColor
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextSizeRes
import ctrip.business.cityselectorv2.base.business.root.turnCitySelectorContext
import ctrip.business.cityselectorv2.business.anchor.CsAnchorWidget
import ctrip.business.cityselectorv2.business.service.common.CsViewModel
import ctrip.business.cityselectorv2.business.service.common.bean.CsSelectedHorizontalTabModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorVerticalModel

class CsAnchorTabWidget(context: Context, private val anchorWidget: CsAnchorWidget) :
    LinearLayout(context) {

    /**
     * Each row is 24x19dp. Touch mapping divides y by childHeight, so rows must keep this height
     * and have no spacing for hits to land on the right row.
     */
    private val childWidth = dp(24, context)
    private var childHeight = dp(19, context)
    private val citySelectedContext = context.turnCitySelectorContext()

    init {
        orientation = VERTICAL
        setWillNotDraw(false)
        citySelectedContext.viewModelSupport.getViewModel(CsViewModel::class.java)
            .selectedHorizontalTabModel.observe(Observer<CsSelectedHorizontalTabModel> {
                // 把tab上面的热门城市的数据也加进来，通过设置 config.selectorModel.tabTopCityListModel
                onBindTabBottomSectionList(it.model.verticalModelList[0])
            })
    }

    /**
     * Holds rows removed when the list shrinks; growth takes them back from the end first.
     */
    private val cacheView = mutableListOf<View>()
    private val csViewModel =
        context.turnCitySelectorContext().viewModelSupport.getViewModel(CsViewModel::class.java)

    /**
     * -1 means no row is pressed, and dispatchDraw then draws no highlight.
     */
    private var currentSelectedPosition: Int = -1

    private val bgPaint = Paint().apply {
        style = Paint.Style.FILL
        color = getColor(R.color.city_selector_blue_color)
    }

    /**
     * The highlight is 14dp tall, drawn centered within each 19dp row.
     */
    private val rectHeight = dp(14, context)

    private fun onBindTabBottomSectionList(model: CitySelectorVerticalModel) {
        // Top-city sections come first, so row i matches merged index i; with 2 top-city sections
        // and 20 others, row 2 is the first regular section.
        val sectionModelList = mutableListOf<CitySelectorSectionModel>()
        val tabTopCityListModel =
            context.turnCitySelectorContext().config.selectorModel.tabTopCityListModel
        if (tabTopCityListModel != null) {
            sectionModelList.addAll(tabTopCityListModel.sectionModelList)
        }
        sectionModelList.addAll(model.sectionModelList)
        onBind(sectionModelList)
    }

    private fun onBind(sectionModelList: MutableList<CitySelectorSectionModel>) {
        // An empty list only hides the strip and leaves existing rows in place.
        if (sectionModelList.isEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        var childCount = childCount
        val newCount = sectionModelList.size
        // Surplus rows at the end go to the cache. Missing rows are taken from the cache first, or
        // else created as new centered TextViews.
        if (childCount > newCount) {
            recycleView(newCount, childCount - newCount)
        } else if (childCount < newCount) {
            while (childCount < newCount) {
                if (cacheView.isNotEmpty()) {
                    addView(cacheView.removeAt(cacheView.size - 1))
                    childCount++
                    continue
                }
                TextView(context).apply {
                    gravity = Gravity.CENTER
                    layoutParams = LinearLayout.LayoutParams(childWidth, childHeight).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    addView(this)
                }
                childCount++
            }
        }
        // Re-read because the local counter was only a working copy during the add loop.
        childCount = this.childCount
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            if (childAt is TextView) {
                val sectionModel = sectionModelList[i]
                // Falls back to the section's main title when there is no anchor text, then keeps
                // at most 2 characters: "ABC" becomes "AB" and gets size 9, while "A" gets size
                // 10.
                var anchorText = sectionModel.anchorModel?.anchorText
                if (anchorText.isNullOrEmpty()) {
                    anchorText = sectionModel.titleModel?.mainTitle
                }
                if (anchorText != null && anchorText.length > 2) {
                    anchorText = anchorText.substring(0, 2)
                }
                if (anchorText != null && anchorText.length > 1) {
                    childAt.setTextSizeRes(R.dimen.city_selector_text_size_9)
                } else {
                    childAt.setTextSizeRes(R.dimen.city_selector_text_size_10)
                }

                childAt.text = anchorText
                childAt.setTextColor(childAt.getColor(R.color.city_selector_blue_color))
            }
        }
    }

    /**
     * Views are copied to the cache before removeViews, because child indexes no longer point at
     * them after removal.
     */
    private fun recycleView(startIndex: Int, count: Int) {
        if (count == 0) {
            return
        }
        (startIndex until startIndex + count).forEach {
            cacheView.add(getChildAt(it))
        }
        removeViews(startIndex, count)
    }

    /**
     * Every event is consumed. On down, the parent is told not to intercept, so dragging along the
     * strip moves the selection instead of scrolling the parent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                parent.requestDisallowInterceptTouchEvent(true)
                calCurrentPosisiton(ev)
            }

            MotionEvent.ACTION_MOVE -> {
                calCurrentPosisiton(ev)
            }

            MotionEvent.ACTION_UP -> {
                onTabSelected(-1)
            }

            MotionEvent.ACTION_CANCEL -> {
                onTabSelected(-1)
            }
        }
        return true
    }

    private fun calCurrentPosisiton(ev: MotionEvent) {
        // Avoids dividing by zero.
        if (childHeight == 0) {
            return
        }
        // At density 3 a row is 57px, so y=130 gives 2, the third row; y values above the strip
        // clamp to 0 and values past the end clamp to the last row.
        var position = (ev.y / childHeight.toFloat()).toInt()
        if (position < 0) {
            position = 0
        } else if (position > childCount - 1) {
            position = childCount - 1
        }
        onTabSelected(position)
    }

    private fun onTabSelected(newPosition: Int) {
        // Moves within the same row change nothing, so the bubble is not rebound and nothing is
        // published again.
        if (currentSelectedPosition == newPosition) {
            return
        }
        // Restores the previously pressed row to blue.
        if (currentSelectedPosition != -1) {
            getChildAt(currentSelectedPosition)?.apply {
                if (this is TextView) {
                    setTextColor(getColor(R.color.city_selector_blue_color))
                }
            }
        }
        if (newPosition >= 0) {
            getChildAt(newPosition).apply {
                if (this is TextView) {
                    setTextColor(Color.WHITE)
                    anchorWidget.onBindDescWidget(this)
                }
            }
        } else {
            // The trace must run before the bubble is hidden, since getDescText returns null once
            // it is no longer visible.
            citySelectedContext.traceManager.traceAnchorWidgetClick(anchorWidget.getDescText())
            anchorWidget.onBindDescWidget(null)
        }
        // Redraws so dispatchDraw moves or removes the highlight; the new index, including -1, is
        // then stored and published.
        invalidate()
        currentSelectedPosition = newPosition
        csViewModel.selectedAnchorTab.value = newPosition
    }

    /**
     * The highlight is drawn before super so the row text paints on top of it.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (currentSelectedPosition == -1) {
            super.dispatchDraw(canvas)
            return
        }
        getChildAt(currentSelectedPosition).let {
            val r = dpF(3, context)
            // Centers the rect in the row: a 57px row with a 42px rect gives t = top + 7.5.
            val t = it.top + ((it.height - rectHeight) / 2.0f)
            val b = t + rectHeight
            canvas.drawRoundRect(
                it.left.toFloat(),
                t,
                it.right.toFloat(),
                b,
                r,
                r,
                bgPaint
            )
        }
        super.dispatchDraw(canvas)
    }
}
