/*
 * Shows a dialog body with a title, a message and one confirm button inside a host RelativeLayout.
 * setBundleData copies the three texts from a Bundle into fields, and buildView later inflates the
 * layout, fills the TextViews from those fields and wires the button to close the dialog, so
 * setBundleData must run first or the views get null text.
 */
package ctrip.android.pay.view.fragment.dialog.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.R
import ctrip.android.pay.business.dialog.ipresenter.ICustomDialogPresenter
import ctrip.android.pay.foundation.util.PayResourcesUtil

class PayPointDescriptionPresenter : ICustomDialogPresenter {
    var contentText: CharSequence? = null
    var titleText: CharSequence? = null
    var yesIKnowText: CharSequence? = null

    override fun setBundleData(data: Bundle) {
        contentText = data.getCharSequence("payPointContent")
        titleText = data.getCharSequence("payPointTitle")
        // The confirm label falls back to the shared resource string when the bundle has no value
        // under this key.
        yesIKnowText = data.getCharSequence("payPointDesOk", PayResourcesUtil.getString(R.string.yes_i_know))
    }

    override fun buildView(rootView: RelativeLayout) {
        // Inflated without a parent, so the XML root's own layout params are dropped and the ones
        // built below apply: full width, content height, centred in the root.
        val contentView = LayoutInflater.from(rootView.context).inflate(R.layout.payv2_point_description_layout, null)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
        rootView.addView(contentView, layoutParams)
        val tv_point_des_ok = contentView.findViewById<TextView>(R.id.payv2_point_des_ok)
        val tv_point_content = contentView.findViewById<TextView>(R.id.payv2_point_content)
        val tv_point_title = contentView.findViewById<TextView>(R.id.payv2_point_title)
        tv_point_title.text = titleText
        tv_point_content.text = contentText
        tv_point_des_ok.text = yesIKnowText
        tv_point_des_ok.setOnClickListener {
            // Closes the dialog by removing the fragment registered under this tag; the root
            // view's context must be a FragmentActivity or the cast throws.
            CtripFragmentExchangeController.removeFragment((rootView.context as FragmentActivity).supportFragmentManager, "TAG_DIALOG_PAY_CUSTOM")
        }
    }

    override fun startPresent() {
    }
}
