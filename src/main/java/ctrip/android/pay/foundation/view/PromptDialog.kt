/*
 * Shows a rounded white prompt dialog with an optional title, a message, up to two buttons and a
 * scrollable list of tappable items. Builder records each setting in an AlertParams. create()
 * makes a PromptDialog bound to the FragmentManager and attaches those params to the dialog's
 * PromptController. When the fragment's view exists, onViewCreated looks up the child views and
 * asks the controller to run AlertParams.apply, which fills them in. Params therefore have to be
 * attached before the dialog is shown, since nothing reads them later.
 */
package ctrip.android.pay.foundation.view

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.utils.CtripStatusBarUtil
import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.util.PayResourcesUtil.getColor
import ctrip.android.pay.foundation.util.PayViewUtil.dip2Pixel
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2

class PromptDialog : CtripBaseDialogFragmentV2(), DialogInterface {

    companion object {
        /**
         * The class's canonical name serves as the fragment tag in show().
         */
        val TAG: String? = PromptDialog::class.java.canonicalName

        /**
         * Builder.create() relies on this to store the manager that show() later uses; a dialog
         * built with the plain constructor has no manager, and its show() does nothing.
         */
        fun newInstance(manager: FragmentManager): PromptDialog {
            val dialog: PromptDialog = PromptDialog()
            dialog.mFragmentManager = manager
            return dialog
        }
    }

    private var mViewMessage: TextView? = null
    private var titleTextView: TextView? = null
    private var mItemContainer: LinearLayout? = null
    private var mItemScroll: ScrollView? = null
    private var mLeftButton: TextView? = null
    private var mRightButton: TextView? = null

    /**
     * Holds no params until Builder.create() calls attach, so installContent on a dialog with
     * nothing attached leaves the layout as inflated.
     */
    private var mController: PromptController = PromptController(this)
    private var mFragmentManager: FragmentManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps do not close the dialog, so it closes only through
        // explicit calls such as cancel().
        setCancelable(false)
        if (showsDialog) {
            setStyle(STYLE_NO_FRAME, R.style.ThemeHolo)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.pay_foundation_common_prompt_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after onCreateDialog, so the dialog already exists when the status bar is
        // changed.
        CtripStatusBarUtil.setTranslucentStatusForDialog(dialog)
        this.view?.background = ShapeBuilder()
            .setShape(GradientDrawable.RECTANGLE)
            .setColor(Color.WHITE)
            .setCornerRadius(dip2Pixel(8)).build()
        mViewMessage = this.view?.findViewById(R.id.pay_foundation_prompt_message)
        titleTextView = this.view?.findViewById(R.id.pay_foundation_prompt_title)
        mItemScroll = this.view?.findViewById(R.id.pay_foundation_prompt_item_scroll)
        // The item container is taken as the scroll view's first child; if that child is not a
        // LinearLayout it stays null, and item views are then created but never added.
        mItemContainer = mItemScroll?.getChildAt(0) as? LinearLayout
        mLeftButton = this.view?.findViewById(R.id.pay_foundation_prompt_left_button)
        mRightButton = this.view?.findViewById(R.id.pay_foundation_prompt_right_button)
        // Must come after every findViewById above, because apply writes into these fields.
        mController.installContent()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity.
        return object : Dialog(getActivity()!!, getTheme()) {
            /**
             * Overridden so the content spans the window width minus 46dp on each side, wraps its
             * height and sits centred.
             */
            override fun setContentView(view: View) {
                // If the dialog has no window, the content is silently not set.
                val window: Window = this.window ?: return
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.CENTER
                params.leftMargin = dip2Pixel(46)//left right
                params.rightMargin = params.leftMargin
                window.setContentView(view, params)
            }
        }
    }

    fun show() {
        // Inside apply the receiver is the new transaction, which DialogFragment.show(transaction,
        // tag) adds and commits; with no stored manager nothing is shown.
        mFragmentManager?.beginTransaction()?.apply {
            show(this, TAG)
        }
    }

    /**
     * Cancels the underlying Dialog directly, so it works despite setCancelable(false).
     */
    override fun cancel() {
        dialog?.cancel()
    }

    class Builder(manager: FragmentManager) {
        /**
         * Every setter writes into this one params object, and create() hands that same object to
         * the dialog.
         */
        private val P: AlertParams = AlertParams(manager)

        /**
         * 设置顶部的提示文案
         */
        fun setMessage(msg: CharSequence?): Builder {
            P.mMessage = msg
            return this
        }

        /**
         * 设置提示文案的哪些属性
         */
        fun setGravity(gravity: Int?): Builder {
            P.gravity = gravity
            return this
        }

        /**
         * set title
         */
        fun setTitle(msg: CharSequence?): Builder {
            P.title = msg
            return this
        }

        /**
         * set left button text
         * callback left button click listener
         */
        fun setLeftButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            P.mLeftButtonText = text
            P.mLeftButtonListener = listener
            return this
        }

        /**
         * set right button text
         * callback right button click listener
         */
        fun setRightButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            P.mRightButtonText = text
            P.mRightButtonListener = listener
            return this
        }

        /**
         * set single button text
         * callback button click listener
         */
        fun setSingleButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            // Uses the left slot, so a single button gets the outlined white style and reports
            // BUTTON_POSITIVE.
            setLeftButton(text, listener)
            return this
        }

        /**
         * set the text of item list
         * and set Item start bg color
         * then set Ite clickCallback
         */
        fun setItems(items: Array<CharSequence>, backgroundColors: Array<out Int?>? = null, itemListener: DialogInterface.OnClickListener?): Builder {
            P.mItems = items
            P.backgroundColors = backgroundColors
            P.mOnItemClickListener = itemListener
            return this
        }

        /**
         * Every call makes a new dialog, but they all share the same params object.
         */
        fun create(): PromptDialog {
            val dialog: PromptDialog = newInstance(P.mFragmentManager)
            dialog.mController.attach(P)
            return dialog
        }

        fun show() {
            create().show()
        }
    }

    class PromptController(private var mDialog: PromptDialog? = null) {

        private var P: AlertParams? = null

        /**
         * Does nothing if the dialog or the params are null.
         */
        fun installContent() {
            mDialog?.apply {
                // This calls AlertParams' own apply(dialog) member, not Kotlin's scope function,
                // because the argument is a dialog and not a lambda.
                P?.apply(mDialog!!)
            }
        }

        fun attach(p: AlertParams) {
            P = p
        }
    }

    class AlertParams(val mFragmentManager: FragmentManager) {
        var mMessage: CharSequence? = null
        var title: CharSequence? = null
        var mLeftButtonText: CharSequence? = null
        var mRightButtonText: CharSequence? = null
        var gravity: Int? = null

        var mLeftButtonListener: DialogInterface.OnClickListener? = null
        var mRightButtonListener: DialogInterface.OnClickListener? = null

        var mItems: Array<CharSequence>? = null
        var backgroundColors: Array<out Int?>? = null
        var mOnItemClickListener: DialogInterface.OnClickListener? = null

        fun apply(dialog: PromptDialog) {
            // Assigned even when null, which clears any text from the layout.
            dialog.mViewMessage?.text = mMessage
            if (gravity != null) {
                dialog.mViewMessage?.gravity = gravity!!
            }
            // Only reveals the title; an empty title leaves the layout's visibility unchanged. A
            // blank but non-empty title such as " " is still shown, unlike the buttons, which use
            // isNullOrBlank.
            if (!TextUtils.isEmpty(title)) {
                dialog.titleTextView?.visibility = View.VISIBLE
                dialog.titleTextView?.text = title
            }
            if (!mLeftButtonText.isNullOrBlank()) {
                dialog.mLeftButton?.background = ShapeBuilder()
                    .setCornerRadius(dip2Pixel(4))
                    .setStroke(1, getColor(R.color.pay_color_0086f6))
                    .setColor(Color.WHITE)
                    .build()
                dialog.mLeftButton?.visibility = View.VISIBLE
                dialog.mLeftButton?.text = mLeftButtonText
                dialog.mLeftButton?.setOnClickListener {
                    // The left button reports BUTTON_POSITIVE and does not dismiss the dialog;
                    // closing is up to the listener.
                    mLeftButtonListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
            } else {
                dialog.mLeftButton?.visibility = View.GONE
            }
            if (!mRightButtonText.isNullOrBlank()) {
                dialog.mRightButton?.background = ShapeBuilder()
                    .setCornerRadius(dip2Pixel(4))
                    .setColor(getColor(R.color.pay_color_0086f6))
                    .build()
                dialog.mRightButton?.visibility = View.VISIBLE
                dialog.mRightButton?.text = mRightButtonText
                dialog.mRightButton?.setOnClickListener {
                    // The right button reports BUTTON_NEGATIVE and, like the left one, leaves
                    // dismissal to the listener.
                    mRightButtonListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                }
            } else {
                // With the right button gone, the item scroll gets a 24dp bottom margin, which
                // ConstraintLayout uses when the view its bottom is constrained to is gone.
                dialog.mRightButton?.visibility = View.GONE
                (dialog.mItemScroll?.layoutParams as? ConstraintLayout.LayoutParams)?.goneBottomMargin = dip2Pixel(24)
            }
            // A null or zero-length items array hides the list completely.
            if (mItems == null || mItems!!.isEmpty()) {
                dialog.mItemScroll?.visibility = View.GONE
            } else {
                dialog.mItemScroll?.visibility = View.VISIBLE
                // Colours pair with items by index, and items past the end of the colour array get
                // null (white). For example, 2 colours and 3 items give the third item white.
                val backgroundItemSize: Int = backgroundColors?.size ?: 0
                mItems?.forEachIndexed { index, item ->
                    val itemPosition: Int = index + 1
                    setupItem(dialog, TextView(dialog.requireContext()), item, itemPosition, if (backgroundItemSize == 0 || backgroundItemSize - 1 < index || backgroundColors == null) null else backgroundColors!![index])
                }
            }
        }

        /**
         * index is one-based. With 3 items, positions 1 and 2 get a 14dp bottom margin and
         * position 3 gets none.
         */
        private fun setupItem(dialog: PromptDialog, item: TextView, text: CharSequence, index: Int, backgroundColor: Int?) {
            item.background = ShapeBuilder()
                .setColor(backgroundColor ?: Color.WHITE)
                .setCornerRadius(dip2Pixel(6))
                .setStroke(1, getColor(R.color.pay_color_0086f6))
                .build()
            item.text = text
            item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            item.setTextColor(getColor(R.color.pay_color_0086f6))
            // Each item is a single 44dp row, so long text is cut off with an ellipsis rather than
            // wrapping.
            item.ellipsize = TextUtils.TruncateAt.END
            item.setSingleLine()
            val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dip2Pixel(44)
            )
            if (index != (mItems?.size ?: 0)) {
                layoutParams.bottomMargin = dip2Pixel(14)
            }
            item.layoutParams = layoutParams
            item.gravity = Gravity.CENTER
            item.setOnClickListener {
                // Reports the zero-based array index, e.g. the first item reports 0. The dialog is
                // not dismissed here either.
                mOnItemClickListener?.onClick(dialog, index - 1)
            }
            // Items are appended, so running apply twice on one dialog would add the list a second
            // time.
            dialog.mItemContainer?.addView(item)
        }
    }
}
