/*
 * Builds a payment alert dialog from a PayCtripUIDialogConfig as soon as the object is
 * constructed. init calls create, which inflates the layout, fills the title, message, optional
 * custom view and highlight, applies spacing and background overrides, wires the two buttons, and
 * sizes the window. The views found during create are kept in fields so that setHighlightText and
 * the button setup can reach them. show and dismiss then act on the stored payDialog, and both
 * buttons dismiss that same dialog after running their listener.
 */
package ctrip.android.pay.foundation.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.basecupui.dialog.IBaseDialogInterface
import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.FoundationContextHolder

/**
 * If tag is "pay_front", failure logs use the lightweight cashier labels; any other tag uses the
 * standard cashier labels.
 */
class PayCtripUIDialog(val context : Context, val config : PayCtripUIDialogConfig?, val tag:String = "pay") {
    private var titleView: TextView? = null
    private var messageTextView: TextView? = null
    private var contentView: LinearLayout? = null
    private var btn2HorizontalRootView: LinearLayout? = null
    /**
     * Stays null if no LayoutInflater is available, in which case show and dismiss do nothing.
     */
    internal var payDialog: Dialog? = null
    companion object {
        /**
         * These values only choose which config text and listener initButtonClick reads for a
         * button.
         */
        const val TYPE_PRIMARY: Int = 0
        const val TYPE_MINOR: Int = 1
    }

    init {
        create()
    }

    /**
     * 显示dialog
     */
        fun show() {
            // Showing is skipped for a non-Activity context or a finishing Activity, and a failure
            // while showing is logged instead of propagating to the caller.
            if (context is Activity && !(context as Activity).isFinishing) {
                try {
                    payDialog?.show()
                } catch (e: Exception) {
                    val hashMapExceptionTag = hashMapOf<String, Any>(
                        "type" to "1",
                        "business" to if(tag == "pay_front") "native轻量收银台" else "native支付收银台",
                        "desc" to "${(if(tag == "pay_front") "轻量" else "支付")}收银台展示弹窗发生异常，未能正常显示弹窗",
                        "exceptionData" to PayLogUtil.getStackTraceString(e.stackTrace),
                        "level" to "P3"
                    )
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_show_dialog_fail", hashMapExceptionTag)
                }
            }

        }

    /**
     * 关闭dialog
     */
    fun dismiss() {
        payDialog?.dismiss()
    }

    /**
     * 创建弹窗
     */
    private fun create() {
        // If the inflater cannot be obtained, the whole build is skipped and no dialog exists.
        var layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        layoutInflater?.let {
            val curPayDialogConfig = config
            payDialog = Dialog(context, R.style.CtripAlertDialogStyle)
            val view = it.inflate(R.layout.pay_custom_dialog_layout, null);
            payDialog!!.addContentView(view, ViewGroup.LayoutParams(-1, -2))
            titleView = view.findViewById<View>(R.id.pay_alert_dialog_title) as? TextView
            messageTextView = view.findViewById<View>(R.id.pay_alert_dialog_message) as? TextView
            contentView = view.findViewById<View>(R.id.pay_alert_dialog_content) as? LinearLayout
            btn2HorizontalRootView = view.findViewById<View>(R.id.pay_alert_dialog_2btn_root) as? LinearLayout
            // A null topPadding keeps the layout defaults, and 0 explicitly clears the top
            // spacing. dialogBackgroundRes is only read inside this branch, so a background is
            // applied only when topPadding is set and ll_container exists.
            curPayDialogConfig?.topPadding?.let {
                if (it >= 0) {
                    contentView?.apply {
                        val params = layoutParams as? LinearLayout.LayoutParams
                        params?.topMargin = curPayDialogConfig.topPadding?:0
                        if (params != null) {
                            layoutParams = params
                        }
                    }
                    view.findViewById<LinearLayout>(R.id.ll_container)?.let { llContainer ->
                        llContainer.setPadding(
                            /* left = */ llContainer.paddingLeft,
                            /* top = */ curPayDialogConfig.topPadding?:0,
                            /* right = */ llContainer.paddingRight,
                            /* bottom = */ llContainer.paddingBottom
                        )
                        curPayDialogConfig.dialogBackgroundRes?.let {
                            // Only positive resource ids are applied, so 0 or a negative value
                            // keeps the layout's own background.
                            if (it > 0) {
                                llContainer.setBackgroundResource(curPayDialogConfig.dialogBackgroundRes?:R.drawable.basecupui_dialog_shape_corner_white_bg)
                            }
                        }
                    }
                }
            }

            // A null or empty title hides the title row entirely rather than leaving a blank gap.
            if(curPayDialogConfig?.title.isNullOrEmpty()){
                titleView?.visibility = View.GONE
            }else {
                titleView?.text = curPayDialogConfig?.title
                titleView?.visibility = View.VISIBLE
            }
            if (TextUtils.isEmpty(curPayDialogConfig?.message)) {
                messageTextView?.visibility = View.GONE
            } else {
                messageTextView?.visibility = View.VISIBLE
                messageTextView?.text = curPayDialogConfig?.message
            }
            //自定义View
            curPayDialogConfig?.contentView?.let {
                // The custom view is appended to the content container, so it must not already
                // have a parent, or addView throws.
                contentView?.visibility = View.VISIBLE
                contentView?.addView(it)
            }

            // This runs after the plain title and message are set, so the highlighted text
            // replaces them.
            if(!TextUtils.isEmpty(curPayDialogConfig?.highlightText)){
                setHighlightText()
            }
            if (curPayDialogConfig != null) {
                // Button-row margins change only when topBottomMargin is positive. For example,
                // topBottomMargin 20 with buttonTopMargin 12 gives top 12 and bottom 20, and
                // buttonTopMargin 0 gives 20 for both. When topBottomMargin is 0, buttonTopMargin
                // is ignored.
                curPayDialogConfig.topBottomMargin?.let {
                    if (it > 0) {
                        val layout = btn2HorizontalRootView?.layoutParams as? LinearLayout.LayoutParams
                        layout?.let{
                            val buttonTopMargin = curPayDialogConfig.buttonTopMargin
                            if (buttonTopMargin != null && buttonTopMargin > 0) {
                                it.topMargin = buttonTopMargin
                            } else {
                                it.topMargin = curPayDialogConfig.topBottomMargin ?: 0
                            }
                            it.bottomMargin = curPayDialogConfig.topBottomMargin ?: 0
                            btn2HorizontalRootView?.layoutParams = it
                        }
                    }
                }
            }

            // Back is blocked only when the flag is explicitly false, and a null value leaves Back
            // able to cancel. Returning true for the back key consumes the event.
            if (curPayDialogConfig?.isCanceledOnBack == false) {
                // 拦截返回键
                payDialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->  4 == keyCode})
            }

            createTitleTwoChoiceHorizontal()
            payDialog?.setContentView(view)
            // Touching outside never closes the dialog, so only the buttons, the Back key or
            // dismiss can close it.
            payDialog?.setCanceledOnTouchOutside(false)
            // Sizing happens last, once the content view is attached to the window.
            setDialogSize(payDialog)
        }
    }


    /**
     * hightlight text
     */
    private fun setHighlightText(){

        // The message is tried first. If it contains the highlight, only the message is coloured
        // and the title is left plain. Otherwise the title is tried. Only the first occurrence is
        // coloured: message "Pay 100 now" with highlight "100" gives start 4 and end 7.
        var message = config?.message
        var title = config?.title
        if(!TextUtils.isEmpty(message) && !TextUtils.isEmpty(config?.highlightText)){
            message?.let {
                val highlight = config?.highlightText
                if(highlight != null && it.contains(highlight)){
                    val start = it.indexOf(highlight)
                    val end = start + highlight.length

                    val spannableString = SpannableString(config?.message)
                    if(start > -1){
                        spannableString.setSpan( ForegroundColorSpan(Color.parseColor("#FF6C00")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    messageTextView?.text = spannableString
                    return
                }
            }
        }
        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(config?.highlightText)){
            title?.let {
                val highlight = config?.highlightText
                if(highlight != null && it.contains(highlight)){
                    val start = it.indexOf(highlight)
                    val end = start + highlight.length

                    val spannableString = SpannableString(config?.title)
                    if(start > -1){
                        spannableString.setSpan( ForegroundColorSpan(Color.parseColor("#FF6C00")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    titleView?.text = spannableString
                }
            }
        }
    }

    /**
     * 创建横向双按钮
     */
    private fun createTitleTwoChoiceHorizontal() {
        // The primary and minor buttons are looked up inside the two-button row, so a missing row
        // leaves both as null and no click handling is set up.
        val btn1 = btn2HorizontalRootView?.findViewById<View>(R.id.pay_alert_dialog_2btn_primary) as? Button

        val btn2 = btn2HorizontalRootView?.findViewById<View>(R.id.pay_alert_dialog_2btn_minor) as? Button

        initButtonClick(btn1, TYPE_PRIMARY)
        initButtonClick(btn2, TYPE_MINOR)
    }

    private fun initButtonClick(btn: Button?, type: Int) {
        btn?.let {
            var text = ""
            var listener: IBaseDialogInterface.IbuttonOnClickListener? = null
            when (type) {
                TYPE_PRIMARY -> {
                    text = config?.primaryBtnText ?: ""
                    listener = config?.primaryBtnClickListener
                }
                TYPE_MINOR -> {
                    text = config?.minorBtn0Text ?: ""
                    listener = config?.minorBtn0ClickListener
                }
            }
            it.text = text
            // A blank label hides the button, but its click handler is still attached.
            if (text.isNullOrBlank()) {
                it.visibility = View.GONE
            }
            // The configured listener runs before the dialog closes. The dialog closes even when
            // no listener was configured.
            it.setOnClickListener {
                listener?.onClick()
                payDialog?.dismiss()
            }
        }
    }


    /**
     * Sets the window width to 80% of the display width of the current foreground Activity, not of
     * the dialog's own context. For example, 1080 px gives 864 px. Height keeps its existing
     * value.
     */
    private fun setDialogSize(dialog: Dialog?) {
        if (dialog == null) {
            return
        }
        try {
            val window = dialog.window ?: return

            val activeActivity = FoundationContextHolder.getCurrentActivity()
            val display = activeActivity.windowManager.defaultDisplay
            val attrs = window.attributes
            attrs.width = (display.width * 0.8).toInt()
            window.attributes = attrs
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
