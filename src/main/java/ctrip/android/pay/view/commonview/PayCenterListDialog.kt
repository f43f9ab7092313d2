/*
 * Gives a vertical card with a title text at the top and a list of option rows below it.
 * Construction runs initView, which adds the title view and then the empty row container, so the
 * title always sits above the rows. Subclasses or callers fill the dialog by passing
 * ContainerModel objects to initContainerItems, which turns each model into an inflated row view
 * with its texts, background, tag and click listener. setTitleText only changes the title text and
 * can be called at any time.
 */
package ctrip.android.pay.view.commonview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.ViewUtil

/**
 * 居中弹框   标题+选项列表
 */
open class PayCenterListDialog : LinearLayout {

    /**
     * Holds the option rows; created in initView and emptied and refilled by initContainerItems.
     */
    var mContainer: LinearLayout? = null

    var mTopView: TextView? = null

    constructor(
        context: Context
    ) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        initView()
    }

    /**
     * Sets the card background, then builds the title with a 36-size font and 25dp top and bottom
     * and 20dp side margins, then adds a vertical container for the rows.
     */
    private fun initView() {
        background = ContextCompat.getDrawable(context, R.drawable.payv2_centerlist_bg)
        mTopView = TextView(context)
        mTopView?.let {
            it.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.pay_font_size_36).toFloat()
            )
            it.setTextColor(ContextCompat.getColor(context, R.color.pay_color_222222))
            val containerParams =
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            containerParams.topMargin = ViewUtil.dp2px(25F)
            containerParams.bottomMargin = ViewUtil.dp2px(25F)
            containerParams.leftMargin = ViewUtil.dp2px(20F)
            containerParams.rightMargin = ViewUtil.dp2px(20F)
            it.layoutParams = containerParams
            addView(it)
        }
        mContainer = LinearLayout(context)
        mContainer?.let {
            it.orientation = VERTICAL
            addView(it)
        }
    }

    /**
     * Removes all existing rows first, so each call replaces the list rather than adding to it; a
     * null list leaves the dialog with no rows.
     */
    fun initContainerItems(containerItems: List<ContainerModel>?) {
        mContainer?.removeAllViews()
        if (containerItems != null) {
            for (item in containerItems) {
                mContainer?.addView(buildItemView(item))
            }
        }
    }

    /**
     * Inflated with no parent, so the row's root layout params from the XML are not applied; the
     * container gives it default params when the view is added.
     */
    private fun buildItemView(item: ContainerModel): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.pay_layout_centerlist_item_v2, null)
        val mainTextView = view.findViewById<TextView>(R.id.payv2_centerlist_item_main)
        val secondTextView = view.findViewById<TextView>(R.id.payv2_centerlist_item_secondary)
        // Non-bottom rows get bold main text and the normal selector; the bottom row gets the
        // bottom selector and plain text.
        if (!item.isBottom) {
            mainTextView.paint.isFakeBoldText=true;
            view.setBackgroundResource(R.drawable.payv2_centerlist_item_selector)
        } else {
            view.setBackgroundResource(R.drawable.payv2_centerlist_item_bottom_selector)
        }
        // The model's tag is stored on the view so a listener shared by all rows can read which
        // row was clicked.
        view.tag = item.tag
        // A null or empty text hides its TextView instead of showing a blank line.
        if (item.mainText.isNullOrEmpty()) {
            mainTextView.visibility = GONE
        } else {
            mainTextView.text = item.mainText
        }
        if (item.secondaryText.isNullOrEmpty()) {
            secondTextView.visibility = GONE
        } else {
            secondTextView.text = item.secondaryText
        }
        view.setOnClickListener(item.clickListener)
        return view
    }

    fun setTitleText(title: String) {
        mTopView?.setText(title)
    }

    companion object {
        fun noop() {
        }
    }

    /**
     * Plain data for one row; every field may stay at its default, giving a row with no texts, no
     * tag and no click listener.
     */
    class ContainerModel() {
        var tag: Int? = null
        var mainText: String? = null
        var secondaryText: String? = null
        var clickListener: OnClickListener? = null
        var isBottom: Boolean = false
    }

}
