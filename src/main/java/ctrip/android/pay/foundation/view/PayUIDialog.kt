/*
 * Builds a payment alert dialog from a PayUIDialogConfigModel and lets the caller display it with
 * show(). All the building happens in the constructor: it inflates the layout, fills the title and
 * content, adds buttons as TextViews to llContainer, and sets the window width. The dialog and
 * view references are stored in fields so that the button-building helpers and click handlers can
 * reach them. Any button click first calls the configured listener and then dismisses the dialog.
 */
package ctrip.android.pay.foundation.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import ctrip.android.basecupui.dialog.IBaseDialogInterface
import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayUIDialogConfigModel
import ctrip.foundation.FoundationContextHolder

class PayUIDialog(val context: Context, private val config: PayUIDialogConfigModel) {
    private var payDialog: Dialog? = null
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var llContainer: LinearLayout? = null

    init {
        create()
    }

    private fun create() {
        payDialog = Dialog(context, R.style.CtripAlertDialogStyle)
        // Returning here leaves payDialog created but with no content, buttons or size applied.
        val dialogContentView = View.inflate(context, R.layout.pay_ui_dialog_layout, null) ?: return

        tvTitle = dialogContentView.findViewById(R.id.pay_tv_title)
        tvContent = dialogContentView.findViewById(R.id.pay_tv_content)
        llContainer = dialogContentView.findViewById(R.id.pay_ll_container)
        payDialog?.addContentView(dialogContentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // The title text is set only when it is shown. A whitespace-only title such as "  " counts
        // as blank, so the title view is hidden.
        tvTitle?.visibility = if(config.dialogTitle.isBlank()) View.GONE else {
            tvTitle?.text = config.dialogTitle
            View.VISIBLE
        }

        tvContent?.visibility = if(config.contentText.isBlank()) View.GONE else {
            // With no title, the content text is enlarged to 16sp.
            if(config.dialogTitle.isBlank()) {
                tvContent?.textSize = 16.0f
            }
            tvContent?.gravity = config.contentGravity
            tvContent?.text = config.contentText
            View.VISIBLE
        }
        // A buttonStyle of 0 builds a vertical list from multipleBtTexts, and any other value
        // builds a horizontal row. Two buttons appear only when both texts are non-empty; " "
        // counts as non-empty here because isNotEmpty is used. Otherwise only the positive button
        // is added, even if its text is empty.
        if(config.buttonStyle == 0) {
            addMultipleButton()
        } else {
            if(config.positiveText.isNotEmpty() && config.negativeText.isNotEmpty()) {
                addTwoButton()
            } else {
                addOneButton()
            }
        }
        if (!config.isCanceledOnBack) {
            // Consume the back key so the dialog cannot be dismissed with it
            payDialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
                keyCode == KeyEvent.KEYCODE_BACK
            })
        }
        payDialog?.setContentView(dialogContentView)
        // Touches outside the dialog never dismiss it, whatever the config says.
        payDialog?.setCanceledOnTouchOutside(false)
        setDialogSize(payDialog)
    }

    private fun addOneButton() {
        llContainer?.orientation = LinearLayout.HORIZONTAL
        llContainer?.addView(createButtonView(btText = config.positiveText, buttonColor = config.positiveColor, onClickListener = config.positiveBtnClickListener))
    }

    private fun addTwoButton() {
        // The negative button goes on the left and the positive button on the right, with a
        // 1px-wide divider between them.
        llContainer?.orientation = LinearLayout.HORIZONTAL
        llContainer?.addView(createButtonView(btText = config.negativeText, buttonColor = config.negativeColor, onClickListener = config.negativeBtnClickListener))

        llContainer?.let {
            View(context).apply {
                setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_eeeeee))
                layoutParams = LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
                it.addView(this)
            }
        }
        llContainer?.addView(createButtonView(btText = config.positiveText, buttonColor = config.positiveColor, onClickListener = config.positiveBtnClickListener))
    }

    private fun addMultipleButton() {
        llContainer?.orientation = LinearLayout.VERTICAL
        // In each pair, first is the label (null becomes "") and second is the color (null falls
        // back to pay_color_416ada). The discount text is taken from the same index; a missing
        // entry gives "", which produces a plain button.
        config.multipleBtTexts?.forEachIndexed { index, pair ->
            val hasDiscount = config.multiplebtDisTexts?.getOrNull(index) ?: ""
            llContainer?.addView(createMulButtonExtendView(btText = pair.first ?: "", disText = hasDiscount, buttonColor = (pair.second
                    ?: PayResourcesUtil.getColor(R.color.pay_color_416ada)), multiStyle = true, position = index))
            // This skips the divider after the last item, acting like a continue. For example,
            // with 3 texts, dividers follow only indices 0 and 1.
            if(index == (config.multipleBtTexts?.size?:0) -1) return@forEachIndexed
            llContainer?.let {
                View(context).apply {
                    setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_eeeeee))
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    it.addView(this)
                }
            }
        }
    }

    /**
     * An empty discount text gives a plain button; otherwise the button is wrapped with a discount
     * badge.
     */
    private fun createMulButtonExtendView(btText: String, disText: String, buttonColor: Int = PayResourcesUtil.getColor(R.color.pay_color_006bff), position: Int = 0, multiStyle: Boolean = false, onClickListener: IBaseDialogInterface.IbuttonOnClickListener? = null): View {
        if(TextUtils.isEmpty(disText)) {
            return createButtonView(btText, buttonColor, position, multiStyle, onClickListener)
        } else {
            return createButtonExtendView(btText, disText, buttonColor, position, multiStyle, onClickListener)
        }
    }

    private fun createButtonExtendView(btText: String, disText: String, buttonColor: Int = PayResourcesUtil.getColor(R.color.pay_color_006bff), position: Int = 0, multiStyle: Boolean = false, onClickListener: IBaseDialogInterface.IbuttonOnClickListener? = null): View {
        // The wrapper fills the width and is 44dp high, the same height as the button it holds.
        val rlContainer = RelativeLayout(context).apply {
            setLayoutParams(LinearLayout.LayoutParams(-1, PayViewUtil.dip2Pixel(44)))
        }
        rlContainer.addView(createButtonView(btText, buttonColor, position, multiStyle, onClickListener))
        val discountView = TextView(rlContainer.context).apply {
            text = disText
            setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff7700))
            background = PayResourcesUtil.getDrawable(R.drawable.pay_discount_orange_bg)
            textSize = 10.0f
            gravity = Gravity.CENTER
        }
        // The badge wraps its content and is aligned to the right edge of the wrapper, drawn over
        // the button.
        rlContainer.addView(discountView, RelativeLayout.LayoutParams(-2, -2).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        })
        return rlContainer
    }

    private fun createButtonView(btText: String, buttonColor: Int = PayResourcesUtil.getColor(R.color.pay_color_006bff), position: Int = 0, multiStyle: Boolean = false, onClickListener: IBaseDialogInterface.IbuttonOnClickListener? = null): View {
        return TextView(context).apply {
            // In multiStyle each button fills the row width. Otherwise width 0 with weight 1 makes
            // the two buttons split the row equally around the divider.
            layoutParams = LinearLayout.LayoutParams(if(multiStyle) ViewGroup.LayoutParams.MATCH_PARENT else 0, PayViewUtil.dip2Pixel(44)).apply {
                if(!multiStyle) weight = 1.0f
            }
            text = btText
            setTextColor(buttonColor)
            textSize = 18.0f
            gravity = Gravity.CENTER
            // Every label is bold except one that exactly equals the pay_cancel string resource.
            if(btText != PayResourcesUtil.getString(R.string.pay_cancel)) typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            // In multiStyle the click reports its position to multipleBtClickListener and ignores
            // onClickListener. In both cases the dialog is dismissed afterwards, even when no
            // listener is set.
            setOnClickListener {
                if(multiStyle) {
                    config.multipleBtClickListener?.onClick(position)
                } else {
                    onClickListener?.onClick()
                }
                payDialog?.dismiss()
            }
        }
    }

    fun show() {
        payDialog?.show()
    }

    private fun setDialogSize(dialog: Dialog?) {
        if (dialog == null) return
        try {
            val window = dialog.window
            if (window != null) {
                val display = FoundationContextHolder.getCurrentActivity().windowManager.defaultDisplay
                val lp = window.attributes
                // The width is 80% of the current activity's display width minus
                // ViewUtil.dp2px(context, 5). For example, a 1000px display gives 800 minus that
                // value. Any exception thrown here is printed, and the window keeps its default
                // width.
                lp.width = ((display.width * 0.8).toInt() - ViewUtil.dp2px(context, 5))
                window.attributes = lp
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
