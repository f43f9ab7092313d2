/*
 * Scrolls the whole section stack and hands vertical motion between itself and the nested city
 * list. While the list is dragged upward, this view scrolls first until it reaches its bottom,
 * which marks the tab bar as stuck to the top. An upward fling records its velocity and start
 * offset, and once the bottom is reached, the distance the fling has not yet covered is turned
 * back into a velocity and passed to the list. A new touch-down clears the recorded fling, and the
 * view registers itself in the shared CsViewModel so other code can reach it.
 */
package ctrip.business.cityselectorv2.business.root.scroll

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import ctrip.business.cityselectorv2.base.business.root.turnCitySelectorContext
import ctrip.business.cityselectorv2.business.root.section.CsSectionRootWidget
import ctrip.business.cityselectorv2.business.section.common.widget.list.CitySelectorFlingHelper
import ctrip.business.cityselectorv2.business.section.common.widget.list.CitySelectorSectionListWidget
import ctrip.business.cityselectorv2.business.service.common.CsViewModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorModel

/**
 * scrollView
 */
class CsSectionNestedScrollView(context: Context) : NestedScrollView(context) {

    /**
     * The view model comes from the selector context, so this view shares its list reference and
     * sticky-tab state with other selector widgets.
     */
    private val csViewModel: CsViewModel =
        context.turnCitySelectorContext().viewModelSupport.getViewModel(CsViewModel::class.java)

    private val sectionRootWidget: CsSectionRootWidget

    init {
        overScrollMode = OVER_SCROLL_NEVER
        csViewModel.nestedScrollView = this
        sectionRootWidget = CsSectionRootWidget(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            this@CsSectionNestedScrollView.addView(this)
        }
    }


    /**
     * 获取子列表view
     */
    private fun getNestedChildView(): CitySelectorSectionListWidget? {
        // May return null, in which case a fling handoff does nothing.
        return csViewModel.tabBottomSectionListWidget
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The child is given this view's own height spec, so the tab area can be sized to the
        // viewport instead of an unbounded height.
        sectionRootWidget.scrollViewHeightMeasureSpec = heightMeasureSpec
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun onBind(selectorModel: CitySelectorModel) {
        sectionRootWidget.onBind(selectorModel)
    }

    /**
     * Nested scrolls are accepted only from the section list widget; any other scrolling child is
     * not coordinated here.
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean =
        target is CitySelectorSectionListWidget

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(target, dx, dy, consumed, type)
        // 滑动列表时执行滑动头部
        // 检测是否是列表控件向上滑动
        if (target is CitySelectorSectionListWidget && dy > 0) {
            // 检测scrollView控件是否可以向上滑动
            if (this.canScrollVertically(1)) {
                // This view scrolls first, and consumed[1] reports only what it actually moved;
                // with 30 px of room left and dy 50, it consumes 30 and the list scrolls the
                // remaining 20.
                val oldScrollY = scrollY
                scrollBy(0, dy)
                consumed[1] = scrollY - oldScrollY
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // Clearing the state on ACTION_DOWN stops a velocity left over from an earlier fling
            // from being handed to the list later.
            MotionEvent.ACTION_DOWN -> {
                // 每次点击执行fling动作，都需要对数据进行重置
                resetFlingState()
            }
            else -> {
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // 已滑到底部即视为tab吸顶
        val isStickyTop = !this.canScrollVertically(1)
        if (isStickyTop) {
            flingChildView()
        }
        // Published on every scroll change, so observers see the sticky state turn both on and
        // off.
        csViewModel.isTabStickyTop.value = isStickyTop
    }

    override fun fling(velocityY: Int) {
        super.fling(velocityY)
        // Only a positive velocity is kept, so a downward fling never triggers the list handoff.
        if (velocityY > 0) { // 向上滑动才需要
            this.flingVelocityY = velocityY
        } else {
            flingVelocityY = 0
        }
        this.flingStartScrollY = this.scrollY
        // If the view is already at its bottom when the fling starts, onScrollChanged may not
        // fire, so the handoff happens right away.
        if (!this.canScrollVertically(1)) {
            flingChildView()
        }
    }


    /**
     * 快滑参数
     */
    private var flingVelocityY = 0

    /**
     * fling 开始滑动的scrollY
     */
    private var flingStartScrollY = 0

    private val flingHelder: CitySelectorFlingHelper = CitySelectorFlingHelper(context)

    /**
     * 当顶部固定吸顶时，需要把滑动事件分发到子列表的快滑动画中
     */
    private fun flingChildView() {
        if (this.flingVelocityY == 0) return
        // 求内嵌列表控件可以滑动的距离
        val childScrollYBlance = flingHelder.getSplineFlingDistance(this.flingVelocityY)
        // 先获取scrollView的滑动像素
        val scrollViewFlingBlance = scrollY - flingStartScrollY
        // Remaining distance is the whole fling's predicted distance minus what this view has
        // already scrolled; a 1000 px fling after 300 px here leaves 700 px for the list.
        val realFlingScrollY = childScrollYBlance - scrollViewFlingBlance
        // Remainders of 6 px or less are dropped, and no fling is passed to the list.
        if (realFlingScrollY > 6) {
            // 通过剩余距离 求速度
            val realFlingVelocity = flingHelder.getVelocityByDistance(realFlingScrollY.toDouble())
            getNestedChildView()?.fling(0, realFlingVelocity)
        }
        // The state is reset even when nothing was handed over, so later scroll changes in the
        // same fling do not repeat the handoff.
        resetFlingState()
    }



    /**
     * 滚动到底部
     */
    fun scrollToBottom() {
        val childView = this.getChildAt(0) ?: return
        // Maximum offset is the child's height minus the viewport height, clamped at 0; a 2000 px
        // child in an 800 px view gives 1200.
        val scrollY = Math.max(0, childView.height - this.height)
        // This method only ever scrolls downward; an offset already at or past the target is left
        // unchanged.
        if (getScrollY() < scrollY) {
            scrollTo(0, scrollY)
        }

    }


    private fun resetFlingState(){
        flingVelocityY = 0
        flingStartScrollY = 0
    }
}
