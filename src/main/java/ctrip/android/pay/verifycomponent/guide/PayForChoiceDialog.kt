/*
 * Collects the title, description, button labels and clickable sub-description line into fields,
 * then passes them to AlertUtils.showCustomDialog as one dialog. showDialog calls setIView first
 * so the presenter fills these fields before they are read. Without a presenter, the resource
 * defaults are shown and the description is empty. The primary button forwards to the listener
 * stored by setPositiveButton, and the minor button reports cancel and logs a skip.
 */
package ctrip.android.pay.verifycomponent.guide

import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.common.view.dialog.CtripDialogHandleEvent

class PayForChoiceDialog(val context: FragmentActivity, private val mPresenter: PayForChoicePresenter? = null):
    IPayForChoiceView {
    /**
     * Null until setPositiveButton runs; until then a primary-button tap does nothing.
     */
    private var positiveClick: View.OnClickListener? = null
    private var contain = ""
    private var title = PayResourcesUtil.getString(R.string.pay_open_fingerprint_to_payment)
    private var rightButtonText = PayResourcesUtil.getString(R.string.pay_finger_protocol_upgrade_remind)
    private var leftButtonText = PayResourcesUtil.getString(R.string.pay_finger_protocol_give_up_upgrade_remind)
    var view = TextView(context)
    override var operationCallback: PayForChoiceFragment.OperationCallback? = null

    init {
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            // These margins are raw pixels, not dp.
            setMargins(32,0,32,0)
        }
    }

    override fun setDescription(description: String?) {
        contain = description ?: ""
    }

    override fun setDsecriptionImg(type: Int) {
    }

    /**
     * LinkMovementMethod is needed for the clickable span to receive taps. highlightColor 0 is
     * transparent, so a tapped link shows no highlight.
     */
    override fun setSubDescription(description: CharSequence?, visibility: Int) {
        view.apply {
            textSize = 11F
            setTextColor(PayResourcesUtil.getColor(R.color.pay_color_9e9e9e))
            text = description
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = 0
            this.visibility = visibility
        }
    }

    override fun setLeftButtonText(description: String?) {
        leftButtonText = description ?: ""
    }

    override fun setRightButtonText(description: String?) {
        rightButtonText = description ?: ""
    }

    override fun setTitle(title: String?) {
        this.title = title ?: ""
    }

    /**
     * Only the listener is kept; the text is not stored, so the primary label stays
     * rightButtonText.
     */
    override fun setPositiveButton(text: String?, listener: View.OnClickListener?) {
        positiveClick = listener
    }

    override fun getPositiveButton(): TextView {
        return view
    }

    fun showDialog(){
        mPresenter?.setIView(this)
        mPresenter?.logOnShow()
        // AlertUtils' custom dialog: dialog title, view, no close icon, primary (positive) and
        // minor (negative) buttons, then the description as its content.
        AlertUtils.showCustomDialog(
            context,
            title,
            view,
            0,
            rightButtonText,
            leftButtonText,
            object : CtripDialogHandleEvent{
                override fun callBack() {
                    positiveClick?.onClick(view)
                }
            },
            object : CtripDialogHandleEvent{
                override fun callBack() {
                    // Cancel goes to the owner before the skip trace is logged; with no presenter
                    // the trace map passed is null.
                    operationCallback?.onCancel(context)
                    PayLogUtil.logTrace("c_pay_facefingerpay_skip", mPresenter?.getLogTraceModel())
                }
            },
            contain,
            false)
    }
}
