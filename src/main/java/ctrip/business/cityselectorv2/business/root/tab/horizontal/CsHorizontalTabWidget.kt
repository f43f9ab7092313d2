/*
 * Draws a row of city-selector tabs that split the available width equally, with a thin grey line
 * beneath them, and routes touches on the row so that drags scroll the section list while taps
 * still select tabs. onBind adds one CsHorizontalTabItemWidget per model, and the row picks the
 * initial selection by writing it into the shared CsViewModel. The observer registered in init
 * reacts to that shared value: it unselects the old tab, highlights the new one, then dispatches.
 * dispatchTouchEvent feeds every gesture to sectionListWidget first. It then decides from the
 * travel distance whether the tab children see a real release or a cancel.
 */
package ctrip.business.cityselectorv2.business.root.tab.horizontal

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.Observer

import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils
import ctrip.business.cityselectorv2.base.business.root.turnCitySelectorContext
import ctrip.business.cityselectorv2.business.root.tab.horizontal.widget.CsHorizontalTabItemWidget
import ctrip.business.cityselectorv2.business.section.common.widget.list.CitySelectorSectionListWidget
import ctrip.business.cityselectorv2.business.service.common.CsViewModel
import ctrip.business.cityselectorv2.business.service.common.bean.CsSelectedHorizontalTabModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorModel

import kotlin.math.abs

class CsHorizontalTabWidget(
    context: Context,
    private val sectionListWidget: CitySelectorSectionListWidget
) : CustomLayout(context) {

    private val tabBottomLine: View
    private val leftRightPadding: Int
    /**
     * Set once a gesture has moved past mClickLimitValue, and reset on each ACTION_DOWN.
     */
    private var isMove = false // 是否要拦截事件
    private var downX = 0f // 按下的x坐标
    private var downY = 0f // 按下的y坐标
    /**
     * A quarter of 18 dp, rounded down by integer division; at 3x density that is 54 / 4 = 13 px
     * of travel before a touch counts as a drag.
     */
    private val mClickLimitValue: Int // 限定值


    init {
        tabBottomLine = View(context)
        tabBottomLine.setBackgroundColor(Color.parseColor("#E5E5E5"))
        tabBottomLine.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 1)
        rootLayout.addView(tabBottomLine)

        leftRightPadding = getDp(20)

        // 注册横向模块tab的状态监听
        val selectedHorizontalTabEvent =
            context.turnCitySelectorContext().viewModelSupport
                .getViewModel(CsViewModel::class.java).selectedHorizontalTabModel

        selectedHorizontalTabEvent.setServiceImpl(object : Observer<CsSelectedHorizontalTabModel> {
            override fun onChanged(value: CsSelectedHorizontalTabModel) {
                // The event still holds the previous selection at this point, because
                // dispatchValue runs only at the end; reselecting the same index returns without
                // dispatching again.
                val lastSelectedTabValue = selectedHorizontalTabEvent.value
                if (lastSelectedTabValue != null && lastSelectedTabValue.index == value.index) {
                    return
                }

                // 重置上次选中
                if (lastSelectedTabValue != null) {
                    // Tab views start at child index 1, so setItemTabSelected offsets the index by
                    // one.
                    setItemTabSelected(false, lastSelectedTabValue.index)
                }

                setItemTabSelected(true, value.index)

                // 分发
                selectedHorizontalTabEvent.dispatchValue(value)
            }

        })
        val ts = CustomLayoutUtils.dp(18, context)
        mClickLimitValue = ts / 4

        setBackgroundColor(Color.WHITE)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        autoMeasure(tabBottomLine)

        val childCount = childCount
        // With no tab children there is nothing to share out, and the default measured size
        // stands.
        if (childCount <= 1) return

        val itemTabWidget = getChildAt(1)

        // 计算宽度，根据比例 均匀分配剩余的宽度
        val leftRightW =
            measuredWidth - leftRightPadding // 左右边距
        // Each tab gets an equal exact share of the width left after one padding; e.g. 400 px
        // width, 20 px padding and 3 tabs gives (400 - 20) / 3 = 126 px.
        val itemTabWidgetWidthM = getToExactlyMeasureSpec(leftRightW / (childCount - 1))

        // Only the first tab is measured with free height, and its height then becomes the exact
        // height of every tab.
        itemTabWidget.measure(
            itemTabWidgetWidthM,
            getToUnspecifiedMeasureSpec(0)
        )// 宽度使用计算出来的值，高度不用管

        // 所有高度都使用同一个
        val itemTabWidgetHeightM = getToExactlyMeasureSpec(itemTabWidget.measuredHeight)

        for (index in 1 until childCount) {
            val view = getChildAt(index)
            view.measure(itemTabWidgetWidthM, itemTabWidgetHeightM)
        }

        // Row height is the tab height plus the bottom line, so the line sits below the tabs
        // rather than over them.
        setMeasuredDimension(
            measuredWidth,
            itemTabWidget.measuredHeight + tabBottomLine.measuredHeight
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The bottom line is placed on the bottom edge, and tabs from child 1 onward are laid out
        // left to right starting at leftRightPadding.
        layout(tabBottomLine, 0, tabBottomLine.bottomTobottom(rootLayout))

        horizontalLayout(leftRightPadding, 0, 1, childCount)
    }


    fun setItemTabSelected(isSelected: Boolean, tabIndex: Int) {
        getChildAt(tabIndex + 1).apply {
            if (this is CsHorizontalTabItemWidget) {
                setTabSelected(isSelected)
            }
        }
    }


    fun onBind(selectorModel: CitySelectorModel) {

        val horizontalModelList = selectorModel.horizontalModelList

        // 选中的角标
        var selectedIndex = -1

        for (index in horizontalModelList.indices) {
            val itemTabWidget = CsHorizontalTabItemWidget(context)
            itemTabWidget.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
            )


            val horizontalModel = horizontalModelList[index]
            // The first model flagged isSelected wins, and later flags are ignored; when none is
            // flagged the first tab is used.
            if (selectedIndex == -1 && horizontalModel.isSelected) {
                selectedIndex = index
            }

            itemTabWidget.onBind(horizontalModel, index)

            addView(itemTabWidget)
        }


        if (selectedIndex == -1) {
            selectedIndex = 0
        }

        // 初始化选中的tab
        val selectedHorizontalTabModel =
            context.turnCitySelectorContext().viewModelSupport
                .getViewModel(CsViewModel::class.java).selectedHorizontalTabModel

        // Setting this value follows the same path as a tab click in CsHorizontalTabItemWidget.
        selectedHorizontalTabModel.value =
            CsSelectedHorizontalTabModel(horizontalModelList[selectedIndex], selectedIndex)

    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // 在down事件中将x,y坐标分别赋值为 downX和downY
                downX = ev.x
                downY = ev.y
                isMove = false // 事件开始的时候有可能拦截还是有可能不拦截

                // Interception on the section list stays on for the whole gesture and is switched
                // off again on release or cancel.
                sectionListWidget.setOnInterceptTouchEvent(true)

                // 让sectionList先拿到事件
                sectionListWidget.dispatchTouchEvent(ev)

            }
            MotionEvent.ACTION_MOVE -> {
                if (!isMove) {
                    // 将事件起点坐标与当前坐标的偏移量与限定值比较，如果超过限定值就表明要拦截
                    if (abs(ev.x - downX) > mClickLimitValue || abs(ev.y - downY) > mClickLimitValue) {
                        isMove = true
                    }
                }

                // Every move reaches the section list, so it can scroll even while the tabs still
                // treat the touch as a possible tap.
                sectionListWidget.dispatchTouchEvent(ev)

                // Once the gesture counts as a drag, the tab children stop receiving moves.
                return if (isMove) true else super.dispatchTouchEvent(ev)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // up cancel事件，根据是否滑动过决定如何分发事件
                if (isMove) {
                    sectionListWidget.dispatchTouchEvent(ev)
                    sectionListWidget.setOnInterceptTouchEvent(false)

                    // 已滑动，给自己发cancel事件，避免触发点击/longClick事件
                    val obtain = MotionEvent.obtain(ev)
                    obtain.action = MotionEvent.ACTION_CANCEL
                    val handled = super.dispatchTouchEvent(obtain)
                    obtain.recycle()
                    return handled
                } else {
                    // For a tap, the section list gets a cancel so it does not act on it, and the
                    // real up falls through to super so the tab's click listener fires.
                    val obtain = MotionEvent.obtain(ev)
                    obtain.action = MotionEvent.ACTION_CANCEL
                    sectionListWidget.dispatchTouchEvent(obtain)
                    obtain.recycle()
                    sectionListWidget.setOnInterceptTouchEvent(false)
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }
}
