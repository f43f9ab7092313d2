/*
 * Builds a vertical choice card with an optional message on top, one tappable text row per added
 * item, and a bottom text view, separated by dividers. CommonChoiceView inflates its own layout
 * and applies default card styling when it is constructed. Builder records options through
 * chainable setters and applies them in build(); IBuilder holds the background, margin and minimum
 * height that Builder shares. build() creates the view once and caches it, so settings changed
 * after the first build() do not reach the returned instance. Row taps reach OnItemClickListener
 * along with the row's position in the order items were added.
 */
package ctrip.android.pay.view.commonview

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import ctrip.android.pay.R
import kotterknife.bindView
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.view.viewmodel.ChoiceViewModel

/**
 * Inflates payv2_choice_layout into itself with attachToRoot true, so the bound child views exist
 * as soon as init finishes.
 */
class CommonChoiceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        LinearLayout(context, attrs, defStyle) {
    /**
     * kotterknife bindView looks views up lazily on first access, so these fields work only after
     * the inflate in init; build() reads them only after constructing the view.
     */
    private val mMessageView: TextView by bindView(R.id.payv2_tv_choice_message)
    private val mBottomView: TextView by bindView(R.id.payv2_tv_choice_bottom)
    private val mChoiceView: LinearLayout by bindView(R.id.payv2_ll_choice_item_container)
    private val mDividerTop: View by bindView(R.id.payv2_view_choice_message_item_divider)
    private val mDividerBottom: View by bindView(R.id.payv2_view_message_bottom_divider)
    init {
        LayoutInflater.from(context).inflate(R.layout.payv2_choice_layout, this, true)
        initDefaultAttribute()
    }
    /**
     * Sets the card defaults: vertical and centered, with FrameLayout params, so the card expects
     * a FrameLayout parent; build() later casts these params back when a margin is set.
     */
    private fun initDefaultAttribute() {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        background = ContextCompat.getDrawable(context, R.drawable.payv2_centerlist_bg)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The pixel value from dp2px(30f) is copied from leftMargin to the other three sides,
        // giving an even margin unless setMargin replaces it.
        val margin = ViewUtil.dp2px(30f)
        params.leftMargin = margin
        params.topMargin = params.leftMargin
        params.rightMargin = params.leftMargin
        params.bottomMargin = params.leftMargin
        layoutParams = params
    }

    /**
     * position is the zero-based index of the row, in the order addItem was called.
     */
    interface OnItemClickListener{
        fun onItemClick(parent: CommonChoiceView, view: View, position: Int)
    }
    /**
     * Setters only store values and no view is touched until build(); options left null keep
     * whatever the inflated layout declares.
     */
    class Builder constructor(private val context: Context) : IBuilder() {
        /**
         * Holds the built view; once it is non-null, build() returns it unchanged.
         */
        protected var choiceView: CommonChoiceView?=null
        protected var message: CharSequence? = null
        protected var messageSize: Int? = null
        protected var messageColor: Int? = null
        protected var messageBackground: Drawable? = null
        /**
         * Despite their names, messageMargin, bottomMargin and itemMargin are applied as padding
         * on their text views in build().
         */
        protected var messageMargin: Rect? = null


        protected var bottom: CharSequence? = null
        protected var bottomSize: Int? = null
        protected var bottomColor: Int? = null
        protected var bottomBackground: Drawable? = null
        protected var bottomClickListener: View.OnClickListener? = null
        protected var bottomMargin: Rect? = null

        protected var items: MutableList<ChoiceViewModel> = ArrayList(4)
        protected var itemTextSize: Int? = null
        protected var itemTextColor: Int? = null
        protected var itemBackground: Drawable? = null

        protected var dividerColor: Int? = null
        protected var dividerHeight: Int? = null
        /**
         * first is the left margin and second the right margin, both in pixels as passed.
         */
        protected var dividerMargin: Pair<Int, Int>? = null

        protected var itemMargin: Rect? = null
        protected var itemMinHeight: Int? = null

        protected var onItemClickListener: OnItemClickListener? = null

        /**
         * This is the only setter for the divider fields, and it sets color, height and margin
         * together, so build() can use !! on height and color whenever dividerMargin is non-null.
         */
        fun setDivider(color: Int, height: Int, marginLeft: Int, marginRight: Int): Builder {
            this.dividerColor = color
            this.dividerHeight = height
            this.dividerMargin = Pair.create(marginLeft, marginRight)
            return this
        }

        fun setMessage(message: CharSequence): Builder {
            this.message = message
            return this
        }

        /**
         * Sizes are applied with COMPLEX_UNIT_PX, so a messageSize of 42 renders at 42 pixels on
         * any screen density.
         */
        fun setMessage(message: CharSequence, messageSize: Int, messageColor: Int): Builder {
            this.message = message
            this.messageSize = messageSize
            this.messageColor = messageColor
            return this
        }


        fun setMessageBackground(background: Drawable): Builder {
            this.messageBackground = background
            return this
        }

        fun setMessageMargin(l: Int, t: Int, r: Int, b: Int): Builder {
            this.messageMargin = Rect(l, t, r, b)
            return this
        }

        /**
         * This overload and setBottomClickListener both write bottomClickListener, and whichever
         * runs last wins.
         */
        fun setBottom(bottom: CharSequence, listener: View.OnClickListener): Builder {
            this.bottom = bottom
            this.bottomClickListener = listener
            return this
        }

        /**
         * bottomSize is in pixels, applied the same way as messageSize.
         */
        fun setBottom(bottom: CharSequence, bottomSize: Int, bottomColor: Int): Builder {
            this.bottom = bottom
            this.bottomSize = bottomSize
            this.bottomColor = bottomColor
            return this
        }

        fun setBottomMargin(l: Int, t: Int, r: Int, b: Int): Builder {
            this.bottomMargin = Rect(l, t, r, b)
            return this
        }

        fun setBottomBackground(background: Drawable): Builder {
            this.bottomBackground = background
            return this
        }

        fun setBottomClickListener(bottomClickListener: View.OnClickListener): Builder {
            this.bottomClickListener = bottomClickListener
            return this
        }

        fun setItemBackground(itemBackground: Drawable): Builder {
            this.itemBackground = itemBackground
            return this
        }

        fun setOnItemClickListener(onItemClickListener: OnItemClickListener): Builder {
            this.onItemClickListener = onItemClickListener
            return this
        }

        /**
         * Each call appends one row and duplicates are allowed: adding A, B, A yields positions 0,
         * 1 and 2.
         */
        fun addItem(content: CharSequence): Builder {
            val choiceViewModel: ChoiceViewModel = ChoiceViewModel(content)
            items.add(choiceViewModel)
            return this
        }

        fun setItemStyle(itemTextColor: Int, itemTextSize: Int): Builder {
            this.itemTextColor = itemTextColor
            this.itemTextSize = itemTextSize
            return this
        }

        /**
         * Accepts null to clear; in build() the value also sets the bottom view's minimum height,
         * not only the rows'.
         */
        fun setItemMinHeight(itemMinHeight: Int?): Builder {
            this.itemMinHeight = itemMinHeight
            return this
        }

        fun setItemMargin(itemMargin: Rect): Builder {
            this.itemMargin = itemMargin
            return this
        }

        /**
         * Applies options in a fixed order: container, message, bottom view, the two fixed
         * dividers, rows, then the outer margin.
         */
        override fun build(): CommonChoiceView {
            // Returning the cached view means a second call neither adds the rows again nor
            // applies changed settings.
            if (choiceView!=null){
                return choiceView!!
            }
            choiceView = CommonChoiceView(context)
            background?.run { choiceView?.background = background }
            minHeight?.run { choiceView?.minimumHeight = this }

            message?.run { choiceView?.mMessageView?.text = message }
            messageSize?.run { choiceView?.mMessageView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.toFloat()) }
            messageColor?.run { choiceView?.mMessageView?.setTextColor(this) }
            messageBackground?.run { choiceView?.mMessageView?.background = this }
            // Inside run the Rect is the receiver, so bottom here is Rect.bottom, not the
            // builder's bottom text.
            messageMargin?.run { choiceView?.mMessageView?.setPadding(left, top, right, bottom) }

            bottom?.run { choiceView?.mBottomView?.text = bottom }
            bottomSize?.run { choiceView?.mBottomView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.toFloat()) }
            bottomColor?.run { choiceView?.mBottomView?.setTextColor(this) }
            bottomBackground?.run { choiceView?.mBottomView?.background = this }
            bottomMargin?.run { choiceView?.mBottomView?.setPadding(left, top, right, bottom) }
            itemMinHeight?.run { choiceView?.mBottomView?.minHeight = this }
            // Runs even when no listener was set, in which case null is passed.
            choiceView?.mBottomView?.setOnClickListener(bottomClickListener)


            if (dividerMargin != null) {
                // The top and bottom dividers get the same height, color and side margins, and
                // setDivider makes both visible.
                choiceView?.setDivider(choiceView?.mDividerBottom!!, dividerHeight!!, dividerColor!!, dividerMargin!!.first, dividerMargin!!.second)
                choiceView?.setDivider(choiceView?.mDividerTop!!, dividerHeight!!, dividerColor!!, dividerMargin!!.first, dividerMargin!!.second)
            }

            // withIndex supplies the position later passed to the click listener; with no items,
            // no rows are added and the container stays empty.
            items.withIndex().forEach { item ->
                val inflate = LayoutInflater.from(choiceView?.context)
                var params: LinearLayout.LayoutParams? = null
                // Inflated without a parent, so the root's own layout attributes are not applied;
                // the divider's params come from its parent inside the item layout.
                val view = inflate.inflate(R.layout.payv2_choice_layout_item, null)
                val holder = ChoiceViewHolder(view)
                itemMargin?.run { holder.textView?.setPadding(left, top, right, bottom) }

                itemMinHeight?.run { holder.textView?.minHeight = this }
                itemTextColor?.run { holder.textView?.setTextColor(this) }
                itemTextSize?.run { holder.textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.toFloat()) }
                itemBackground?.run { holder.textView?.background = this }
                // onItemClickListener is read when the tap happens, not when the row is built,
                // while item.index is fixed for each row.
                holder.itemView?.setOnClickListener {
                    onItemClickListener?.onItemClick(choiceView!!, holder.itemView!!, item.index)
                }
                dividerMargin ?. run {
                    // as? yields null when the divider's parent is not a LinearLayout, and the
                    // side margins are then skipped without error.
                    val marginParams = holder.divider?.layoutParams as? LinearLayout.LayoutParams
                    marginParams?.run {
                        leftMargin = dividerMargin?.first!!
                        rightMargin = dividerMargin?.second!!
                    }
                    holder.divider?.layoutParams=marginParams

                }
                // Because setDivider sets dividerHeight together with dividerMargin, this block
                // runs exactly when the one above does.
                dividerHeight?.run {
                    params = holder.divider?.layoutParams as? LinearLayout.LayoutParams
                    params?.height = dividerHeight!!
                    holder.divider?.layoutParams=params
                }
                holder.textView?.text = item.value.text
                dividerColor?.run { holder.divider?.setBackgroundColor(this) }
                // the last item has no divider below it
                if (item.index==items.size-1){
                    // With three items, rows 0 and 1 keep their dividers and row 2 hides its own.
                    holder.divider?.visibility=GONE
                }
                choiceView?.mChoiceView?.addView(holder.itemView)
            }
            // The cast depends on initDefaultAttribute having installed FrameLayout.LayoutParams;
            // these values replace the default margins on all four sides.
            margin?.run {
                val params: FrameLayout.LayoutParams = choiceView?.layoutParams as FrameLayout.LayoutParams
                params.leftMargin = left
                params.topMargin = top
                params.rightMargin = right
                params.bottomMargin = bottom
                choiceView?.layoutParams = params
            }

            return choiceView!!
        }

        inner class ChoiceViewHolder(itemView: View) {
            var itemView: View? = itemView
            var textView: TextView? = Views.findViewById(itemView, R.id.payv2_tv_choice_item_text)
            var divider: View? = Views.findViewById(itemView, R.id.payv2_view_choice_item_divider)
        }
    }

    /**
     * Its setters return IBuilder, so a chain that continues after one of them can reach only
     * IBuilder members and build().
     */
    abstract class IBuilder {
        protected var background: Drawable? = null
        protected var margin: Rect? = null
        protected var minHeight: Int? = null
        fun setBackground(background: Drawable): IBuilder {
            this.background = background
            return this
        }

        fun setMargin(margin: Rect): IBuilder {
            this.margin = margin
            return this
        }

        fun setMinHeight(minHeight: Int): IBuilder {
            this.minHeight = minHeight
            return this
        }

        abstract fun build(): CommonChoiceView
    }

    /**
     * The divider's parent must be a LinearLayout or the cast throws; visibility is set to VISIBLE
     * whatever the layout declared.
     */
    private fun setDivider(divider: View, height: Int, color: Int, leftMargin: Int?, rightMargin: Int?) {
        val layoutParams: LinearLayout.LayoutParams = divider.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = height
        layoutParams.leftMargin = leftMargin!!
        layoutParams.rightMargin = rightMargin!!
        divider.setBackgroundColor(color)
        divider.visibility = VISIBLE
    }
}
