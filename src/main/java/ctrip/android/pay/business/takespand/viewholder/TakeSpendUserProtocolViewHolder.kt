/*
 * Looks up the protocol text view in the parent when the holder is built and fills it with the
 * agreement text built from the two descriptions. The show and hide methods change the visibility
 * of the whole parent view, not only the text.
 */
package ctrip.android.pay.business.takespand.viewholder

import android.app.Activity
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.foundation.util.Views

/**
 * 协议说明
 */
class TakeSpendUserProtocolViewHolder(
    private val mParentView: View,
    private val mContext: Context?,
    private val showProDesc: String?,
    private val protocolDesc: String?
) {

    private val mPayTvProtocol: TextView?

    init {
        // The result is null when the id is not found under mParentView, and setTakeSpendProtocol
        // then leaves the text untouched.
        mPayTvProtocol = Views.findViewById(mParentView, R.id.pay_tv_takespend_protocol) as TextView?
        setTakeSpendProtocol()
    }

    private fun setTakeSpendProtocol() {
        if (mPayTvProtocol != null && mContext != null) {
            // Needed so that link spans in the built agreement text respond to taps.
            mPayTvProtocol.movementMethod = LinkMovementMethod.getInstance()
            // The context must be an Activity, or this cast throws.
            mPayTvProtocol.text = TakeSpendUtils.buildAgreementDeclaration(mContext as Activity, showProDesc, protocolDesc, null)
        }
    }

    fun hideProtocolAndUserName() {
        mParentView.visibility = View.GONE
    }

    fun showProtocolAndUserName() {
        mParentView.visibility = View.VISIBLE
    }
}
