/*
 * Permission pre-prompt card inflated from pay_permission_tip into this LinearLayout, with 15 dp
 * side margins. Its cancel and start views carry the tags TAG_CANCLE and TAG_OPEN. Both forward
 * clicks to the single click listener, which tells them apart by tag.
 */
package ctrip.android.pay.foundation.view.component

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.util.ViewUtil

/**
 * @description:权限预提示view
 */
class PayPermissionTipView(context: Context) : LinearLayout(context) {

    var click: View.OnClickListener? = null

    init {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        (layoutParams as LayoutParams).leftMargin = ViewUtil.dp2px(15f)
        (layoutParams as LayoutParams).rightMargin = ViewUtil.dp2px(15f)

        val root = View.inflate(context, R.layout.pay_permission_tip, this)

        root.findViewById<View>(R.id.pay_permission_cancle).apply {
            tag = TAG_CANCLE
            // click is read at tap time, so it can be set after construction; taps before then do
            // nothing.
            setOnClickListener { click?.onClick(it) }
        }

        root.findViewById<View>(R.id.pay_permission_start).apply {
            tag = TAG_OPEN
            setOnClickListener { click?.onClick(it) }
        }
    }



    companion object{
        /**
         * 取消
         */
        const val TAG_CANCLE = "cancle"

        /**
         * 确认
         */
        const val TAG_OPEN = "open"
    }
}
