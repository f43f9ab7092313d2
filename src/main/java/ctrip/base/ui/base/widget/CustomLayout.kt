/*
 * Positions and measures children of a custom ViewGroup by hand: subclasses call these helpers
 * from their own measure and layout passes instead of relying on a stock layout algorithm. The
 * defaultXxxMeasureSpec family turns a child's layout_width or layout_height plus an available
 * size into a MeasureSpec. The measureFullDisplay pair fits a row of children into a width, and
 * the getMeasure* sizes count GONE children as zero. The alignment helpers (leftToRight,
 * centerVertical and so on) return a coordinate that is then passed to layout(x, y), so every
 * child must be measured before these are used. Child-first wrappers expose the same helpers to
 * callers that cannot use member extensions.
 */
package ctrip.base.ui.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Every margin helper casts the child's layoutParams to MarginLayoutParams; the layout-params
 * overrides at the end keep that cast valid for children added through this layout.
 */
abstract class CustomLayout : ViewGroup {

    /**
     * Alignment helpers compare a target against this reference. Children are positioned in this
     * layout's own coordinates, so its left and top count as 0 and its right and bottom as width
     * and height, rather than its own left/top/right/bottom.
     */
    protected val rootLayout: CustomLayout = this

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int)
        : super(context, attributeSet, defStyle)

    /**
     * Sizes the child against the parent's current measuredWidth, so the parent must already have
     * called setMeasuredDimension; before that the width is 0 and MATCH_PARENT or WRAP_CONTENT
     * children get EXACTLY 0.
     */
    protected fun View.defaultWidthMeasureSpec(parentView: ViewGroup): Int {
        return defaultWidthMeasureSpec(parentView.measuredWidth)
    }

    protected fun View.defaultHeightMeasureSpec(parentView: ViewGroup): Int {
        return defaultHeightMeasureSpec(parentView.measuredHeight)
    }

    /**
     * A non-positive width yields EXACTLY 0 for both MATCH_PARENT and WRAP_CONTENT, and any fixed
     * size ignores the width argument. For example, with width 300: MATCH_PARENT gives EXACTLY
     * 300, WRAP_CONTENT gives AT_MOST 300, and 48 gives EXACTLY 48.
     */
    protected fun View.defaultWidthMeasureSpec(width: Int): Int {
        return when (layoutParams.width) {
            ViewGroup.LayoutParams.MATCH_PARENT -> {
                if (width > 0) {
                    width.toExactlyMeasureSpec
                } else 0.toExactlyMeasureSpec
            }

            ViewGroup.LayoutParams.WRAP_CONTENT -> {
                if (width > 0) {
                    width.toAtMostMeasureSpec
                } else 0.toExactlyMeasureSpec
            }

            else -> layoutParams.width.toExactlyMeasureSpec //recommend
        }
    }

    /**
     * Unlike the width version, a height of exactly 0 gives a WRAP_CONTENT child UNSPECIFIED so it
     * can take its natural height, while a negative height gives EXACTLY 0. measureFullDisplay
     * relies on this by passing 0.
     */
    protected fun View.defaultHeightMeasureSpec(height: Int): Int {
        return when (layoutParams.height) {
            ViewGroup.LayoutParams.MATCH_PARENT -> {
                if (height > 0) {
                    height.toExactlyMeasureSpec
                } else 0.toExactlyMeasureSpec
            }

            ViewGroup.LayoutParams.WRAP_CONTENT -> {
                if (height == 0) {
                    0.toUnspecifiedMeasureSpec
                } else if (height > 0) {
                    height.toAtMostMeasureSpec
                } else {
                    0.toExactlyMeasureSpec
                }
            }

            else -> layoutParams.height.toExactlyMeasureSpec //recommend
        }
    }

    /**
     * The margins are taken off before the spec is built, and the result is clamped at 0. For
     * example, 300 wide with margins 16 and 16 gives a MATCH_PARENT child EXACTLY 268.
     */
    protected fun View.defaultWidthMeasureSpecWithMargin(atMostWidth: Int = this@CustomLayout.measuredWidth): Int {
        return defaultWidthMeasureSpec(max(0, atMostWidth - marginHorizontal()))
    }

    /**
     * Subtracts the margin-inclusive measured widths of siblings sharing the row, so those
     * siblings must be measured first; GONE siblings subtract 0. For example, 300 minus own
     * margins 10, minus a sibling of 80 with margins 5 and 5, leaves 200. A negative result is not
     * clamped, but defaultWidthMeasureSpec still turns it into EXACTLY 0.
     */
    protected fun View.defaultWidthMeasureSpecWithMargin(
        atMostWidth: Int = this@CustomLayout.measuredWidth,
        vararg otherChildView: View
    ): Int {
        var childViewWidth = atMostWidth - marginHorizontal()
        otherChildView.forEach {
            childViewWidth -= it.getMeasureWidthWithMarginHorizontal()
        }
        return defaultWidthMeasureSpec(childViewWidth)
    }

    /**
     * This variant does not remap 0, so when the margins exactly use up the height, a WRAP_CONTENT
     * child gets UNSPECIFIED rather than a zero height.
     */
    protected fun View.defaultHeightMeasureSpecWidthMargin(atMostHeight: Int = this@CustomLayout.measuredHeight): Int {
        return defaultHeightMeasureSpec(atMostHeight - marginVertical())
    }

    /**
     * Siblings stacked in the same column must be measured before this call, as their
     * margin-inclusive heights are subtracted.
     */
    protected fun View.defaultHeightMeasureSpecWidthMargin(
        atMostHeight: Int = this@CustomLayout.measuredHeight,
        vararg otherChildView: View
    ): Int {
        var childViewHeight = atMostHeight - marginVertical()
        otherChildView.forEach {
            childViewHeight -= it.getMeasureHeightWithMarginVertical()
        }
        childViewHeight = if (childViewHeight == 0) -1 else childViewHeight //avoid zero, which means unspecified for wrap_content
        return defaultHeightMeasureSpec(childViewHeight)
    }

    /**
     * Each child is measured against the full atMostWidth, not against what remains; only the
     * running total decides whether it fits. For example, with 100 and children measuring 30, 50
     * and 40, lessWidth goes 70, then 20, then the third does not fit and is measured to 0×0.
     * Every later visible child is also 0×0, and the result is 100 − 20 = 80. Null and GONE
     * entries are skipped.
     */
    protected fun measureFullDisplay(atMostWidth: Int, vararg views: View?): Int {
        var lessWidth = atMostWidth
        var isFirstChildView = true
        var isPart = false
        val measureSpec = 0.toExactlyMeasureSpec
        views.forEach {
            it?.run {
                if (needLayout()) {
                    // Once isPart is set the row is full, and every remaining visible child is
                    // forced to zero size.
                    if (isPart) {
                        it.measure(measureSpec, measureSpec)
                    } else {
                        // Height spec 0 lets WRAP_CONTENT children take their natural height
                        // (UNSPECIFIED), while MATCH_PARENT children get EXACTLY 0.
                        it.measure(it.defaultWidthMeasureSpec(atMostWidth), it.defaultHeightMeasureSpec(0))
                        if (isFirstChildView) {
                            isFirstChildView = false
                            lessWidth -= it.getMeasureWidthWithMarginHorizontal()
                            // A first child that exactly fills the width falls through to set
                            // isPart, so all following children are zeroed.
                            if (lessWidth != 0) {
                                return@run
                            }
                        } else {
                            val childViewWidth = it.getMeasureWidthWithMarginHorizontal()
                            if (childViewWidth < lessWidth) {
                                lessWidth -= childViewWidth
                                return@run
                            } else if (childViewWidth == lessWidth) {
                                // An exact fit keeps this child at its measured size but closes
                                // the row, so the returned width equals atMostWidth.
                                lessWidth = 0
                            } else {
                                // An overflowing child is remeasured to 0×0 and lessWidth is left
                                // unchanged, so the returned width excludes it.
                                it.autoMeasure(measureSpec, measureSpec)
                            }
                        }
                        isPart = true
                    }
                }
            }
        }
        return atMostWidth - lessWidth
    }

    /**
     * Measures children in order; once the available width is used up,
     * the remaining children are measured to zero size.
     */
    protected fun measureFullDisplay(atMostWidth: Int, startIndex: Int = 0, endIndex: Int = childCount): Int {
        // Same algorithm as the vararg version, applied to this layout's own children by index.
        var lessWidth = atMostWidth
        var isFirstChildView = true
        var isPart = false
        val measureSpec = 0.toExactlyMeasureSpec
        // endIndex is exclusive; an out-of-range index makes getChildAt return null, which the
        // null-safe run skips.
        for (index in startIndex..endIndex - 1) {
            val it = getChildAt(index)
            it?.run {
                if (needLayout()) {
                    if (isPart) {
                        it.measure(measureSpec, measureSpec)
                    } else {
                        it.measure(it.defaultWidthMeasureSpec(atMostWidth), it.defaultHeightMeasureSpec(0))
                        if (isFirstChildView) {
                            isFirstChildView = false
                            lessWidth -= it.getMeasureWidthWithMarginHorizontal()
                            if (lessWidth != 0) {
                                return@run
                            }
                        } else {
                            val childViewWidth = it.getMeasureWidthWithMarginHorizontal()
                            if (childViewWidth < lessWidth) {
                                lessWidth -= childViewWidth
                                return@run
                            } else if (childViewWidth == lessWidth) {
                                lessWidth = 0
                            } else {
                                it.autoMeasure(measureSpec, measureSpec)
                            }
                        }
                        isPart = true
                    }
                }
            }
        }
        return atMostWidth - lessWidth
    }

    /**
     * The default specs size against this layout's measuredWidth and measuredHeight, so they are
     * only meaningful after this layout has set its own measured size. GONE children are left
     * unmeasured.
     */
    protected fun View.autoMeasure(
        widthMeasureSpec: Int = this.defaultWidthMeasureSpec(this@CustomLayout),
        heightMeasureSpec: Int = this.defaultHeightMeasureSpec(this@CustomLayout)
    ) {
        if (visibility == GONE) {
            return
        }
        measure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     *  useful in 'onLayout()'
     *  if child layout_width=wrap_content, this function not worked on when viewWidthMeasureSpec changed
     */
    protected fun View.autoMeasureOnlyOnce(
        widthMeasureSpec: Int = this.defaultWidthMeasureSpec(this@CustomLayout),
        heightMeasureSpec: Int = this.defaultHeightMeasureSpec(this@CustomLayout)
    ) {
        if (visibility == GONE) {
            return
        }
        // A measured width of 0 is treated as "not yet measured", so a child that legitimately
        // measured to zero width is measured again on every call.
        if (measuredWidth != 0) {
            return
        }
        measure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Forces a 0×0 size; measureFullDisplay uses the same spec for children that no longer fit.
     */
    protected fun View.measure0() {
        val measureSpec = 0.toExactlyMeasureSpec
        measure(measureSpec, measureSpec)
    }

    /**
     * Lets the child report its natural size in both directions with no limit.
     */
    protected fun View.measureUnspecified() {
        val measureSpec = 0.toUnspecifiedMeasureSpec
        measure(measureSpec, measureSpec)
    }

    /**
     * The height is left UNSPECIFIED, so only the width is constrained.
     */
    protected fun View.measureWidth(widthMeasureSpec: Int) {
        measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
    }

    /**
     * The getMeasure* helpers report 0 for GONE children, so their stale measured sizes and
     * margins never enter row or column sums.
     */
    protected fun View.getMeasureWidth(): Int {
        if (visibility == GONE) {
            return 0
        }
        return measuredWidth
    }

    protected fun View.getMeasureWidthWithMarginLeft(): Int {
        if (visibility == GONE) {
            return 0
        }
        return measuredWidth + marginLeft()
    }

    protected fun View.getMeasureWidthWithMarginHorizontal(): Int {
        if (visibility == GONE) {
            return 0
        }
        return measuredWidth + marginLeft() + marginRight()
    }

    protected fun View.getMeasureWidthWithMarginRight(): Int {
        if (visibility == GONE) {
            return 0
        }
        return measuredWidth + marginRight()
    }

    protected fun View.getMeasureHeight(): Int {
        if (visibility == GONE) {
            return 0
        }
        return measuredHeight
    }

    protected fun View.getMeasureHeightWithMarginTop(): Int {
        if (visibility == GONE) {
            return 0
        }
        return measuredHeight + marginTop()
    }

    protected fun View.getMeasureHeightWithMarginBottom(): Int {
        if (visibility == GONE) {
            return 0
        }
        return measuredHeight + marginBottom()
    }

    protected fun View.getMeasureHeightWithMarginVertical(): Int {
        if (visibility == GONE) {
            return 0
        }
        return measuredHeight + marginTop() + marginBottom()
    }

    /**
     * Reads the declared layout width, not the measured one, so MATCH_PARENT or WRAP_CONTENT adds
     * its negative constant. The cast requires CustomLayout.LayoutParams specifically, not just
     * MarginLayoutParams.
     */
    protected fun View.getLayoutParamsHorizontal(): Int {
        with (layoutParams as CustomLayout.LayoutParams) {
            return width + leftMargin + rightMargin
        }
    }

    protected fun View.getLayoutParamsVertical(): Int {
        with (layoutParams as CustomLayout.LayoutParams) {
            return height + topMargin + bottomMargin
        }
    }

    /**
     * Keeps the child's measured size and only chooses its top-left corner, so the child must be
     * measured first.
     */
    protected fun View.layout(x: Int, y: Int) {
        layout(x, y, x + measuredWidth, y + measuredHeight)
    }

    protected fun View.layoutWhenNotGone(x: Int, y: Int) {
        if (visibility == GONE) {
            return
        }
        layout(x, y)
    }

    /**
     * Places children left to right, each after the previous one's right margin. For example, from
     * left 0, child a (width 30, margins 5 and 5) spans 5–35, and child b (width 20, left margin
     * 10) spans 50–70. layoutY is used as the top as given; no top margin is added.
     */
    protected fun horizontalLayout(left: Int, layoutY: Int, vararg views: View?) {
        var x = left
        views.forEach {
            it?.run {
                if (it.needLayout()) {
                    it.layout(x + it.marginLeft(), layoutY)
                    x = it.right + it.marginRight()
                }
            }
        }
    }

    /**
     * from start to end[exclude]
     */
    protected fun horizontalLayout(left: Int, layoutY: Int, start: Int = 0, end: Int = childCount) {
        // Same as the vararg form but over child indices; null children from out-of-range indices
        // are skipped.
        var x = left
        for (index in start..end - 1) {
            val it = getChildAt(index)
            it?.run {
                if (it.needLayout()) {
                    it.layout(x + it.marginLeft(), layoutY)
                    x = it.right + it.marginRight()
                }
            }
        }
    }

    /**
     * Returns the offset from the target's top at which a stack of views, separated by gap, is
     * centered inside the target. For example, a target of 100 with gap 10 and views of 20 and 30
     * leaves 40 spare, so the offset is 20. When nothing is spare, 0 is returned, aligning the
     * stack with the top.
     */
    protected fun getCenterVerticalLayoutTop(
        gap: Int,
        targetView: View,
        vararg views: View
    ): Int {
        var availableSpace = targetView.measuredHeight - (views.size - 1) * gap
        views.forEach {
            availableSpace -= it.measuredHeight
        }
        if (availableSpace <= 0) {
            return 0
        }
        return availableSpace / 2
    }

    /**
     * Horizontal counterpart of getCenterVerticalLayoutTop: returns the left offset within the
     * target, or 0 when the views plus gaps already fill it.
     */
    protected fun getCenterHorizontalLayoutLeft(
        gap: Int,
        targetView: View,
        vararg views: View
    ): Int {
        var availableSpace = targetView.measuredWidth - (views.size - 1) * gap
        views.forEach {
            availableSpace -= it.measuredWidth
        }
        if (availableSpace <= 0) {
            return 0
        }
        return availableSpace / 2
    }

    protected fun View.needLayout() = visibility != GONE

    /**
     * The margin getters and setters throw if a child's params are not MarginLayoutParams;
     * checkLayoutParams below enforces that for children this layout adds.
     */
    protected fun View.marginLeft() = (layoutParams as MarginLayoutParams).leftMargin

    protected fun View.marginRight() = (layoutParams as MarginLayoutParams).rightMargin

    protected fun View.marginHorizontal(): Int {
        return with(layoutParams as MarginLayoutParams) {
            leftMargin + rightMargin
        }
    }

    protected fun View.marginTop() = (layoutParams as MarginLayoutParams).topMargin

    protected fun View.marginBottom() = (layoutParams as MarginLayoutParams).bottomMargin

    protected fun View.marginVertical(): Int {
        return with(layoutParams as MarginLayoutParams) {
            topMargin + bottomMargin
        }
    }

    /**
     * Setters only change the params object; the new value takes effect when the parent next
     * measures or lays out, so a requestLayout is still needed.
     */
    protected fun View.setMarginTop(marginTop: Int) {
        (layoutParams as MarginLayoutParams).topMargin = marginTop
    }

    protected fun View.setMarginLeft(marginLeft: Int) {
        (layoutParams as MarginLayoutParams).leftMargin = marginLeft
    }

    protected fun View.setMarginRight(marginRight: Int) {
        (layoutParams as MarginLayoutParams).rightMargin = marginRight
    }

    protected fun View.setMarginBottom(marginBottom: Int) {
        (layoutParams as MarginLayoutParams).bottomMargin = marginBottom
    }

    protected fun View.getPaddingHorizontal() = paddingLeft + paddingRight

    protected fun View.getPaddingVertical() = paddingTop + paddingBottom

    /**
     * Returns a top coordinate. For example, a 50-high view in a 200-high root gets 75, and
     * against a sibling whose top is 40 with height 100 it gets 40 + 25 = 65.
     */
    protected fun View.centerVertical(targetView: View): Int {
        if (targetView == rootLayout) {
            return (targetView.height - measuredHeight) / 2
        }
        return targetView.top + (targetView.height - measuredHeight) / 2
    }

    /**
     * Centers between the bottom of topView and the top of bottomView, where the root counts as 0
     * or its height. For example, between bottom 40 and top 140, a 20-high view gets 40 + 40 = 80.
     */
    protected fun View.centerVertical(topView: View, bottomView: View): Int {
        val top = if (topView == rootLayout) 0 else topView.bottom
        val bottom = if (bottomView == rootLayout) rootLayout.height else bottomView.top
        return top + (bottom - top - measuredHeight) / 2
    }

    /**
     * Returns a left coordinate, using the same rules as centerVertical.
     */
    protected fun View.centerHorizontal(targetView: View): Int {
        return if (targetView == rootLayout) (targetView.width - measuredWidth) / 2
        else targetView.left + (targetView.width - measuredWidth) / 2
    }

    /**
     * Horizontal form of the two-view centering: the space runs from leftView's right edge, or 0
     * for the root, to rightView's left edge, or the root's width.
     */
    protected fun View.centerHorizontal(leftView: View, rightView: View): Int {
        val left = if (leftView == rootLayout) 0 else leftView.right
        val right = if (rightView == rootLayout) rootLayout.width else rightView.left
        return left + (right - left - measuredWidth) / 2
    }

    /**
     * The X helpers whose names begin with left return the view's left edge, and those beginning
     * with right return a left edge computed so the view's right edge lands where named. The
     * WithParams forms also apply the margin on that side.
     */
    protected fun View.leftToLeft(targetView: View): Int {
        return if (targetView == rootLayout) 0 else targetView.left
    }

    protected fun View.leftToLeftWithParams(targetView: View) = leftToLeft(targetView) + marginLeft()

    /**
     * With the root as the target, the view starts at the layout's right edge, just outside its
     * visible area.
     */
    protected fun View.leftToRight(targetView: View): Int {
        return if (targetView == rootLayout) targetView.width else targetView.right
    }

    protected fun View.leftToRightWithParams(targetView: View) = leftToRight(targetView) + marginLeft()

    /**
     * Uses integer half of the target width, so for a target at 10 with width 101 the view starts
     * at 60.
     */
    protected fun View.leftToCenter(targetView: View): Int {
        return leftToLeft(targetView) + targetView.width / 2
    }

    protected fun View.topToTop(targetView: View): Int {
        return if (targetView == rootLayout) 0 else targetView.top
    }

    protected fun View.topToTopWithParams(targetView: View) = topToTop(targetView) + marginTop()

    protected fun View.topToBottom(targetView: View): Int {
        return if (targetView == rootLayout) targetView.height else targetView.bottom
    }

    protected fun View.topToBottomWithParams(targetView: View) = topToBottom(targetView) + marginTop()

    /**
     * Subtracts the view's own measured width so that its right edge, not its left, meets the
     * target's right edge.
     */
    protected fun View.rightToRight(targetView: View): Int {
        return if (targetView == rootLayout) targetView.width - measuredWidth else targetView.right - measuredWidth
    }

    protected fun View.rightToRightWithParams(targetView: View) = rightToRight(targetView) - marginRight()

    /**
     * Against the root this is −measuredWidth, which puts the view entirely left of the layout.
     */
    protected fun View.rightToLeft(targetView: View): Int {
        return if (targetView == rootLayout) -measuredWidth else targetView.left - measuredWidth
    }

    protected fun View.rightToLeftWithParams(targetView: View) = rightToLeft(targetView) - marginRight()

    /**
     * Uses width − width/2, which rounds up for odd widths. For a target at 10 with width 101, a
     * 20-wide view gets 41, so its right edge is 61, one past the 60 that leftToCenter uses.
     */
    protected fun View.rightToCenter(targetView: View): Int {
        return leftToLeft(targetView) + targetView.width - targetView.width / 2 - measuredWidth
    }

    @Deprecated(message = "please use bottomToBottom", level = DeprecationLevel.WARNING)
    protected fun View.bottomTobottom(targetView: View): Int {
        return if (targetView == rootLayout) targetView.height - measuredHeight else targetView.bottom - measuredHeight
    }

    /**
     * Returns a top coordinate that puts the view's bottom edge on the target's bottom; the
     * WithParams form below also lifts it by the bottom margin.
     */
    protected fun View.bottomToBottom(targetView: View): Int {
        return if (targetView == rootLayout) targetView.height - measuredHeight else targetView.bottom - measuredHeight
    }

    protected fun View.bottomToBottomWithParams(targetView: View) =
        bottomToBottom(targetView) - marginBottom()

    protected fun View.bottomToTop(targetView: View): Int {
        return if (targetView == rootLayout) -measuredHeight else targetView.top - measuredHeight
    }

    protected fun View.bottomToTopWithParams(targetView: View) = bottomToTop(targetView) - marginBottom()

    /**
     * Returns a top so that both baselines share the same y. For example, a target at top 100 with
     * baseline 30 and a view with baseline 12 gives 118. View.getBaseline returns −1 when a view
     * has no baseline, which shifts the result.
     */
    protected fun View.alignBaseline(targetView: View): Int {
        return targetView.top + targetView.baseline - baseline
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, at density 2.75,
     * 10.dp is 27.5 + 0.5 = 28.
     */
    protected val Int.dp: Int
        get() {
            val scale: Float = resources.displayMetrics.density
            return (this * scale + 0.5f).toInt()
        }

    /**
     * The F forms keep the fractional pixel value without rounding.
     */
    protected val Int.dpF: Float
        get() {
            val scale: Float = resources.displayMetrics.density
            return this * scale
        }

    protected val Float.dp: Int
        get() {
            val scale: Float = resources.displayMetrics.density
            return (this * scale + 0.5f).toInt()
        }

    protected val Float.dpF: Float
        get() {
            val scale: Float = resources.displayMetrics.density
            return this * scale
        }

    /**
     * These properties pack a size and a mode into a MeasureSpec int for the child measure calls
     * above.
     */
    protected val Int.toExactlyMeasureSpec: Int
        get() {
            return MeasureSpec.makeMeasureSpec(this, MeasureSpec.EXACTLY)
        }

    protected val Int.toAtMostMeasureSpec: Int
        get() {
            return MeasureSpec.makeMeasureSpec(this, MeasureSpec.AT_MOST)
        }

    protected val Int.toUnspecifiedMeasureSpec: Int
        get() {
            return MeasureSpec.makeMeasureSpec(this, MeasureSpec.UNSPECIFIED)
        }

    /**
     * Children inflated from XML get their layout_margin attributes read through
     * MarginLayoutParams.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams {
        return LayoutParams(context, attrs);
    }

    /**
     * Params from another parent type are wrapped so the margin casts succeed. A plain
     * ViewGroup.LayoutParams source carries over only its width and height, leaving the margins at
     * 0.
     */
    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): LayoutParams {
        return LayoutParams(lp)
    }

    /**
     * Accepting any MarginLayoutParams lets them through unconverted, which satisfies the margin
     * helpers but not the CustomLayout.LayoutParams cast in getLayoutParamsHorizontal and
     * getLayoutParamsVertical.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is MarginLayoutParams
    }

    /**
     * A child added without params wraps its content in both directions, with zero margins.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /*
     * The same helpers in the form the city selector widgets call them, with the child first.
     */
    @JvmName("layoutOfChild") protected fun layout(view: View, x: Int, y: Int) = view.layout(x, y)
    /**
     * Each wrapper needs its own JVM name because the member extension it calls compiles to a
     * method with the same name and parameter types, such as layout(View, int, int), which would
     * otherwise clash.
     */
    @JvmName("layoutWhenNotGoneOfChild") protected fun layoutWhenNotGone(view: View, x: Int, y: Int) = view.layoutWhenNotGone(x, y)
    @JvmName("needLayoutOfChild") protected fun needLayout(view: View) = view.needLayout()
    @JvmName("measureWidthOfChild") protected fun measureWidth(view: View, widthMeasureSpec: Int) = view.measureWidth(widthMeasureSpec)
    @JvmName("getMeasureHeightOfChild") protected fun getMeasureHeight(view: View) = view.getMeasureHeight()
    @JvmName("marginLeftOfChild") protected fun marginLeft(view: View) = view.marginLeft()
    @JvmName("marginRightOfChild") protected fun marginRight(view: View) = view.marginRight()
    @JvmName("marginTopOfChild") protected fun marginTop(view: View) = view.marginTop()
    @JvmName("marginBottomOfChild") protected fun marginBottom(view: View) = view.marginBottom()
    @JvmName("marginHorizontalOfChild") protected fun marginHorizontal(view: View) = view.marginHorizontal()
    @JvmName("marginVerticalOfChild") protected fun marginVertical(view: View) = view.marginVertical()
    @JvmName("leftToLeftOfChild") protected fun leftToLeft(view: View, targetView: View) = view.leftToLeft(targetView)
    @JvmName("leftToRightOfChild") protected fun leftToRight(view: View, targetView: View) = view.leftToRight(targetView)
    @JvmName("leftToRightWithParamsOfChild") protected fun leftToRightWithParams(view: View, targetView: View) = view.leftToRightWithParams(targetView)
    @JvmName("topToTopOfChild") protected fun topToTop(view: View, targetView: View) = view.topToTop(targetView)
    @JvmName("topToBottomOfChild") protected fun topToBottom(view: View, targetView: View) = view.topToBottom(targetView)
    @JvmName("rightToRightOfChild") protected fun rightToRight(view: View, targetView: View) = view.rightToRight(targetView)
    @JvmName("rightToLeftOfChild") protected fun rightToLeft(view: View, targetView: View) = view.rightToLeft(targetView)
    @JvmName("bottomTobottomOfChild") protected fun bottomTobottom(view: View, targetView: View) = view.bottomTobottom(targetView)

    /**
     * The default specs are evaluated when the call is made, so they use this layout's measured
     * size at that moment, as autoMeasure does.
     */
    @JvmName("autoMeasureOf") protected fun autoMeasure(
        view: View,
        widthMeasureSpec: Int = view.defaultWidthMeasureSpec(this),
        heightMeasureSpec: Int = view.defaultHeightMeasureSpec(this)
    ) = view.autoMeasure(widthMeasureSpec, heightMeasureSpec)
    @JvmName("autoMeasureOnlyOnceOf") protected fun autoMeasureOnlyOnce(
        view: View,
        widthMeasureSpec: Int = view.defaultWidthMeasureSpec(this),
        heightMeasureSpec: Int = view.defaultHeightMeasureSpec(this)
    ) = view.autoMeasureOnlyOnce(widthMeasureSpec, heightMeasureSpec)
    /**
     * getDp returns the rounded Int form, matching Int.dp.
     */
    @JvmName("dpOfValue") protected fun getDp(value: Int) = value.dp
    @JvmName("exactlyMeasureSpecOf") protected fun getToExactlyMeasureSpec(size: Int) = size.toExactlyMeasureSpec
    @JvmName("atMostMeasureSpecOf") protected fun getToAtMostMeasureSpec(size: Int) = size.toAtMostMeasureSpec
    @JvmName("unspecifiedMeasureSpecOf") protected fun getToUnspecifiedMeasureSpec(size: Int) = size.toUnspecifiedMeasureSpec
    @JvmName("rootLayoutOf") protected fun getRootLayout() = rootLayout

    /** The getMeasure*WithMargin* sizes in the property form the city selector widgets read. */
    @get:JvmName("measureWidthWithMarginLeftOfView") protected val View.measureWidthWithMarginLeft get() = getMeasureWidthWithMarginLeft()
    /**
     * Each getter is renamed because a property getter on View would compile to the same JVM
     * signature as the extension function it forwards to, for example getMeasureWidth(View).
     */
    @get:JvmName("measureWidthWithMarginRightOfView") protected val View.measureWidthWithMarginRight get() = getMeasureWidthWithMarginRight()
    @get:JvmName("measureWidthWithMarginHorizontalOfView") protected val View.measureWidthWithMarginHorizontal get() = getMeasureWidthWithMarginHorizontal()
    @get:JvmName("measureHeightWithMarginVerticalOfView") protected val View.measureHeightWithMarginVertical get() = getMeasureHeightWithMarginVertical()
    @get:JvmName("measureWidthOfView") protected val View.measureWidth get() = getMeasureWidth()
    @get:JvmName("measureHeightOfView") protected val View.measureHeight get() = getMeasureHeight()
    @get:JvmName("paddingHorizontalOfView") protected val View.paddingHorizontal get() = getPaddingHorizontal()
    @get:JvmName("paddingVerticalOfView") protected val View.paddingVertical get() = getPaddingVertical()
    @get:JvmName("marginLeftOfView") protected val View.marginLeft get() = marginLeft()

    /**
     * Adds only constructors over MarginLayoutParams; its fields are the standard width, height
     * and four margins.
     */
    open class LayoutParams : MarginLayoutParams {
        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs) {}
        constructor(width: Int, height: Int) : super(width, height) {}
        constructor(source: MarginLayoutParams) : super(source) {}
        constructor(source: ViewGroup.LayoutParams) : super(source) {}

        // Constants are redeclared here so that the simple name LayoutParams, which inside this
        // class means the nested type, still resolves WRAP_CONTENT and MATCH_PARENT.
        companion object {
            // Kotlin callers write LayoutParams.WRAP_CONTENT through this subclass.
            const val WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT
            const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

}
