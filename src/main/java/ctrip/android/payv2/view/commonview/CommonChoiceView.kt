/*
 * Builds a vertical card that shows an optional message, a list of tappable choice rows and an
 * optional bottom text, styled from settings gathered by a nested builder. The view inflates its
 * own layout and applies fixed defaults when constructed. The Builder and its IBuilder base store
 * every setting as nullable, and build() applies only the ones that were set, leaving layout
 * defaults otherwise. build() inflates one row per added item in insertion order, and reports row
 * taps with the row's index. The first built view is cached, so each builder yields a single
 * instance.
 */
package ctrip.android.payv2.view.commonview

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
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.payv2.R
import ctrip.android.payv2.view.viewmodel.ChoiceViewModel

class CommonChoiceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    LinearLayout(context, attrs, defStyle) {
    /**
     * The delegated views look up their ids inside this view, so they can only be read once init
     * has inflated the layout into it.
     */
    private val mMessageView: TextView by PayButterKnife.bindView(
        this,
        R.id.payv2_tv_choice_message
    )
    private val mBottomView: TextView by PayButterKnife.bindView(
        this,
        R.id.payv2_tv_choice_bottom
    )
    private val mChoiceView: LinearLayout by PayButterKnife.bindView(
        this,
        R.id.payv2_ll_choice_item_container
    )
    private val mDividerTop: View by PayButterKnife.bindView(
        this,
        R.id.payv2_view_choice_message_item_divider
    )
    private val mDividerBottom: View by PayButterKnife.bindView(
        this,
        R.id.payv2_view_message_bottom_divider
    )

    init {
        // Passing this with attachToRoot true adds the layout's children straight into this
        // LinearLayout, which is where the bound ids are then found.
        LayoutInflater.from(context).inflate(
            R.layout.payv2_choice_layout,
            this,
            true
        )
        initDefaultAttribute()
    }

    /**
     * Sets card defaults: vertical centered content, a drawable background and FrameLayout params
     * with equal margins on all sides. build() casts the params back to FrameLayout.LayoutParams
     * when a margin is set, so they must still be of that type at that point.
     */
    private fun initDefaultAttribute() {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        background = ContextCompat.getDrawable(context, R.drawable.payv2_centerlist_bg)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        )
        val margin = ViewUtil.dp2px(30f)
        params.topMargin = margin
        params.leftMargin = margin
        params.rightMargin = margin
        params.bottomMargin = margin
        layoutParams = params
    }

    /**
     * Casts the divider's params to LinearLayout.LayoutParams and edits height and horizontal
     * margins in place, then makes it VISIBLE, so these dividers show only when build() calls
     * this.
     */
    private fun setDivider(divider: View, height: Int, color: Int, left: Int, right: Int) {
        val layoutParams = divider.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = height
        layoutParams.leftMargin = left
        layoutParams.rightMargin = right
        divider.setBackgroundColor(color)
        divider.visibility = VISIBLE
    }

    /**
     * A null field means "not set", and build() skips it. Setters return the builder for chaining,
     * but build() runs once, so any setter called after the first build() has no effect on the
     * cached view, except the item click listener.
     */
    class Builder(private val context: Context) : IBuilder() {
        protected var choiceView: CommonChoiceView? = null
        protected var message: CharSequence? = null
        protected var messageColor: Int? = null
        protected var messageSize: Int? = null
        /**
         * Order of this list is the order of rows on screen and the position passed to the item
         * click listener.
         */
        protected var items: MutableList<ChoiceViewModel> =
            ArrayList<ChoiceViewModel>(4)
        protected var bottom: CharSequence? = null
        protected var bottomSize: Int? = null
        protected var bottomColor: Int? = null
        protected var itemMargin: Rect? = null
        protected var messageMargin: Rect? = null
        protected var bottomMargin: Rect? = null
        protected var dividerHeight: Int? = null
        protected var dividerColor: Int? = null
        protected var dividerMargin: Pair<Int, Int>? = null
        protected var messageBackground: Drawable? = null
        protected var itemBackground: Drawable? = null
        protected var itemTextSize: Int? = null
        protected var itemTextColor: Int? = null
        protected var bottomBackground: Drawable? = null
        protected var itemMinHeight: Int? = null

        //点击事件相关
        protected var bottomClickListener: View.OnClickListener? = null

        /**
         * Read inside each row's click lambda at tap time, not copied during build(), so replacing
         * it after build() still changes which listener is called.
         */
        protected var onItemClickListener: OnItemClickListener? = null
        /**
         * Color, height and margins are always stored together here, which is what lets build()
         * use dividerHeight!! and dividerColor!! whenever dividerMargin is non-null.
         */
        fun setDivider(color: Int, height: Int, left: Int, right: Int): Builder {
            dividerColor = color
            dividerHeight = height
            dividerMargin = Pair.create(left, right)
            return this
        }

        fun setMessage(message: CharSequence): Builder {
            this.message = message
            return this
        }

        /**
         * size is later applied with COMPLEX_UNIT_PX, so it is taken as pixels, not sp.
         */
        fun setMessage(message: CharSequence, size: Int, color: Int): Builder {
            this.message = message
            messageSize = size
            messageColor = color
            return this
        }

        fun setMessageBackground(drawable: Drawable): Builder {
            messageBackground = drawable
            return this
        }

        /**
         * Despite the name, build() applies this Rect as padding of the message view, not as
         * layout margins.
         */
        fun setMessageMargin(left: Int, top: Int, right: Int, bottom: Int): Builder {
            messageMargin = Rect(left, top, right, bottom)
            return this
        }

        /**
         * Sets the bottom text and its listener together; the size and color overload below leaves
         * any stored listener untouched.
         */
        fun setBottom(
            bottom: CharSequence,
            listener: View.OnClickListener
        ): Builder {
            this.bottom = bottom
            bottomClickListener = listener
            return this
        }

        fun setBottom(bottom: CharSequence, size: Int, color: Int): Builder {
            this.bottom = bottom
            bottomSize = size
            bottomColor = color
            return this
        }

        /**
         * Applied as padding of the bottom view in build(), like setMessageMargin.
         */
        fun setBottomMargin(left: Int, top: Int, right: Int, bottom: Int): Builder {
            bottomMargin = Rect(left, top, right, bottom)
            return this
        }

        fun setBottomBackground(background: Drawable): Builder {
            bottomBackground = background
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
         * Each call appends a new row, duplicates included; for example the third call creates the
         * row reported as position 2.
         */
        fun addItem(itemContent: CharSequence): Builder {
            val itemViewModel = ChoiceViewModel(itemContent)
            items.add(itemViewModel)
            return this
        }

        /**
         * @param color
         * @param size text size in px
         */
        fun setItemStyle(color: Int, size: Int): Builder? {
            itemTextColor = color
            itemTextSize = size
            return this
        }

        /**
         * Passing null clears the value. build() applies it both to each row's text and to the
         * bottom view.
         */
        fun setItemMinHeight(minHeight: Int?): Builder {
            itemMinHeight = minHeight
            return this
        }

        /**
         * Applied as padding of each row's text view.
         */
        fun setItemMargin(itemMargin: Rect): Builder {
            this.itemMargin = itemMargin
            return this
        }

        override fun build(): CommonChoiceView {
            // Returns the view made by an earlier call without applying any settings changed
            // since.
            if (choiceView != null) {
                return choiceView!!
            }
            choiceView = CommonChoiceView(context)
            val choiceView = choiceView!!
            // background, minHeight and margin come from IBuilder.
            if (background != null) {
                choiceView.setBackground(background)
            }
            // Copied to a local so the nullable property can be smart cast before use.
            val minHeight = minHeight
            if (minHeight != null) {
                choiceView.setMinimumHeight(minHeight)
            }
            if (message != null) {
                choiceView.mMessageView.setText(message)
            }
            if (messageSize != null) {
                choiceView.mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageSize!!.toFloat())
            }
            if (messageColor != null) {
                choiceView.mMessageView.setTextColor(messageColor!!)
            }
            if (messageBackground != null) {
                choiceView.mMessageView.setBackground(messageBackground)
            }
            if (messageMargin != null) {
                val margin = messageMargin!!
                choiceView.mMessageView
                    .setPadding(margin.left, margin.top, margin.right, margin.bottom)
            }
            if (bottom != null) {
                choiceView.mBottomView.text = bottom
            }
            if (bottomSize != null) {
                choiceView.mBottomView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomSize!!.toFloat())
            }
            if (bottomColor != null) {
                choiceView.mBottomView.setTextColor(bottomColor!!)
            }
            if (bottomBackground != null) {
                choiceView.mBottomView.setBackground(bottomBackground)
            }
            if (bottomMargin != null) {
                val margin = bottomMargin!!
                choiceView.mBottomView
                    .setPadding(margin.left, margin.top, margin.right, margin.bottom)
            }
            // The item minimum height is also given to the bottom view, so it matches the rows.
            if (itemMinHeight != null) {
                choiceView.mBottomView.minHeight = itemMinHeight!!
            }
            // Called even when no listener was set, in which case null is passed.
            choiceView.mBottomView.setOnClickListener(bottomClickListener)
            // Both fixed dividers are styled and shown only when setDivider was called; otherwise
            // they keep their layout state.
            if (dividerMargin != null) {
                choiceView
                    .setDivider(
                        choiceView.mDividerBottom,
                        dividerHeight!!,
                        dividerColor!!,
                        dividerMargin!!.first,
                        dividerMargin!!.second
                    )
                choiceView
                    .setDivider(
                        choiceView.mDividerTop,
                        dividerHeight!!,
                        dividerColor!!,
                        dividerMargin!!.first,
                        dividerMargin!!.second
                    )
            }
            // Example with three items: rows for indices 0, 1 and 2 are inflated and added in that
            // order, and only row 2 has its divider hidden.
            for (i in items.indices) {
                val item = items[i]
                val itemView =
                    LayoutInflater.from(choiceView.context).inflate(R.layout.payv2_choice_layout_item, null)
                val holder = ChoiceViewHolder(itemView)
                // Each style is guarded by a null check because the holder's lookups may not find
                // the text view.
                if (itemMargin != null && holder.textView != null) {
                    val margin = itemMargin!!
                    holder.textView!!
                        .setPadding(margin.left, margin.top, margin.right, margin.bottom)
                }
                if (itemMinHeight != null && holder.textView != null) {
                    holder.textView!!.minHeight = itemMinHeight!!
                }
                if (itemTextColor != null && holder.textView != null) {
                    holder.textView!!.setTextColor(itemTextColor!!)
                }
                if (itemTextSize != null && holder.textView != null) {
                    holder.textView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize!!.toFloat())
                }
                if (itemBackground != null && holder.textView != null) {
                    holder.textView!!.setBackground(itemBackground)
                }
                if (holder.itemView != null) {
                    // The index is captured per iteration, so each row reports its own position.
                    val position = i
                    holder.itemView!!.setOnClickListener {
                        if (onItemClickListener != null) {
                            onItemClickListener!!.onItemClick(
                                choiceView,
                                holder.itemView!!,
                                position
                            )
                        }
                    }
                }
                // Margins and height are applied separately through a safe cast; if the divider's
                // params are not LinearLayout's, the cast gives null and the edits are skipped.
                if (dividerMargin != null) {
                    val layoutParams =
                        holder.divider?.layoutParams as? LinearLayout.LayoutParams
                    layoutParams?.leftMargin = dividerMargin!!.first
                    layoutParams?.rightMargin = dividerMargin!!.second
                    holder.divider?.layoutParams = layoutParams
                }
                if (dividerHeight != null) {
                    val layoutParams = holder.divider?.layoutParams as? LinearLayout.LayoutParams
                    layoutParams?.height = dividerHeight!!
                    holder.divider?.layoutParams = layoutParams
                }
                holder.textView?.text = item.text
                if (dividerColor != null) {
                    holder.divider?.setBackgroundColor(dividerColor!!)
                }
                // Hides the last row's divider, so lines appear only between rows; with a single
                // item no row divider is shown.
                if (i == items.size - 1) {
                    holder.divider?.visibility = View.GONE
                }
                // Rows are appended to the container, so their order follows the items list.
                choiceView.mChoiceView.addView(holder.itemView)
            }
            // A margin set through IBuilder replaces the default margins from
            // initDefaultAttribute; the cast relies on those FrameLayout params still being in
            // place.
            if (margin != null) {
                val layoutParams =
                    choiceView.layoutParams as FrameLayout.LayoutParams
                val margin = margin!!
                layoutParams.leftMargin = margin.left
                layoutParams.topMargin = margin.top
                layoutParams.rightMargin = margin.right
                layoutParams.bottomMargin = margin.bottom
                choiceView.layoutParams = layoutParams
            }
            return choiceView
        }

        /**
         * Looks up the row's text and divider once per inflated row; either may be null, which is
         * why build() checks them before use.
         */
        inner class ChoiceViewHolder(var itemView: View) {
            var textView: TextView?
            var divider: View?

            init {
                textView = Views.findViewById(
                    itemView,
                    R.id.payv2_tv_choice_item_text
                )
                divider = Views.findViewById(
                    itemView,
                    R.id.payv2_view_choice_item_divider
                )
            }
        }
    }

    /**
     * A fun interface, so a Kotlin lambda can be passed. parent is the built view, view is the
     * tapped row and position is the row's index in the items list.
     */
    fun interface OnItemClickListener {
        fun onItemClick(parent: CommonChoiceView?, view: View?, position: Int)
    }

    /**
     * Holds the settings shared with any builder. Its setters return IBuilder, so after calling
     * one, Builder-only setters cannot be chained without a cast.
     */
    abstract class IBuilder {
        protected var margin: Rect? = null
        protected var background: Drawable? = null
        protected var minHeight: Int? = null
        fun setBackground(drawable: Drawable): IBuilder {
            background = drawable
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

        /**
         * Declared nullable here; Builder narrows it to a non-null CommonChoiceView.
         */
        abstract fun build(): CommonChoiceView?
    }
}
