/*
 * Builds a vertical, centred card with a title text above a list container, then fills the
 * container from ContainerModel rows. The constructors set orientation and gravity before calling
 * initView, which creates mTopView and mContainer. setTitleText and initContainerItems only act
 * through those two views, so they do nothing while either is null. Each initContainerItems call
 * rebuilds the whole list, and every row takes its texts, tag and click listener from its model.
 */
package ctrip.android.payv2.view.commonview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.payv2.R

open class PayCenterListDialog : LinearLayout {

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        initView()
    }

    var mTopView: TextView? = null

    var mContainer: LinearLayout? = null

    private fun initView() {
        background = ContextCompat.getDrawable(context, R.drawable.payv2_centerlist_bg)

        mTopView = TextView(context)
        // The dimension resource is already in pixels, so the size is passed as raw pixels and is
        // not scaled a second time.
        mTopView?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.pay_font_size_36).toFloat()
        )
        mTopView?.setTextColor(ContextCompat.getColor(context, R.color.pay_color_222222))

        // The title keeps its wrapped size, with 25 dp above and below and 20 dp at each side,
        // converted to pixels by dp2px.
        val layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = ViewUtil.dp2px(25f)
        layoutParams.bottomMargin = ViewUtil.dp2px(25f)
        layoutParams.leftMargin = ViewUtil.dp2px(20f)
        layoutParams.rightMargin = ViewUtil.dp2px(20f)

        mTopView?.let { addView(it, layoutParams) }

        mContainer = LinearLayout(context)
        mContainer?.orientation = VERTICAL

        mContainer?.let { addView(it) }
    }

    fun initContainerItems(items: List<ContainerModel>?) {
        // Clearing first means each call replaces the rows instead of appending to them; a null or
        // empty list leaves the container empty.
        mContainer?.removeAllViews()
        items?.forEach {
            mContainer?.addView(buildItemView(it))
        }
    }

    private fun buildItemView(item: ContainerModel): View {
        var itemView = LayoutInflater.from(context).inflate(R.layout.pay_layout_centerlist_item_v2, null)
        val mainTV = itemView.findViewById<View>(R.id.payv2_centerlist_item_main) as TextView
        val subTV = itemView.findViewById<View>(R.id.payv2_centerlist_item_secondary) as TextView

        // Ordinary rows get bold main text and one selector, while rows flagged isBottom keep
        // normal weight and use the bottom selector.
        if (!item.isBottom) {
            mainTV.paint.isFakeBoldText = true
            itemView.setBackgroundResource(R.drawable.payv2_centerlist_item_selector)
        } else {
            itemView.setBackgroundResource(R.drawable.payv2_centerlist_item_bottom_selector)

        }

        // A listener shared across rows receives the clicked view, so it can read this tag to tell
        // which row was tapped.
        itemView.tag = item.tag

        // A null or empty text hides its TextView, so a row with only secondary text shows a
        // single line.
        if (item.mainText.isNullOrEmpty()) {
            mainTV.visibility = View.GONE
        } else {
            mainTV.text = item.mainText
        }

        if (item.secondaryText.isNullOrEmpty()) {
            subTV.visibility = View.GONE
        } else {
            subTV.text = item.secondaryText
        }

        itemView.setOnClickListener(item.clickListener)

        return itemView
    }

    class ContainerModel {
        var mainText: String? = null
        var secondaryText: String? = null
        var tag: Int? = null
        var clickListener: OnClickListener? = null
        var isBottom: Boolean = false
    }

    fun setTitleText(title: String) {
        mTopView?.text = title
    }

    companion object
}
