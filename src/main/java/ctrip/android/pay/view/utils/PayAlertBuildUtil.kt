/*
 * Shows a prompt dialog with two actions, updating card info or choosing another payment way, and
 * calls the callback that matches the tapped item.
 */
package ctrip.android.pay.view.utils

import android.graphics.Typeface
import android.text.style.StyleSpan

import androidx.fragment.app.FragmentManager

import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.view.PromptDialog

/**
 * 展示是否前往更新卡信息 弹窗
 * @param fm  fm如果为null，则弹窗不显示，谨慎使用
 * @param title 弹窗标题
 * @param updateCallback 点击更新卡信息 回调
 * @param changePaywayCallback 点击前往其他支付方式 回调
 */
fun showUpdateCardAlert(
    fm: FragmentManager?,
    title: CharSequence?,
    updateCallback: (() -> Unit)?,
    changePaywayCallback: (() -> Unit)? = null,
) {
    // Without a FragmentManager no dialog is shown and neither callback ever runs.
    if (null == fm) {
        return
    }
    // Item order matters: index 0 is the update text, tinted by the first colour entry, and index
    // 1 is the other-payment text with a null colour; the click handler relies on these indexes.
    PromptDialog.Builder(fm)
        .setMessage(title)
        .setItems(
            arrayOf<CharSequence>(
                CharsHelper.MultiSpanBuilder()
                    .appendAppearance(PayResourcesUtil.getString(R.string.pay_card_btn_update), R.style.pay_text_ffffff_bold)
                    .build(),
                CharsHelper.MultiSpanBuilder()
                    .append(
                        PayResourcesUtil.getString(R.string.payV2_front_choice_other_page),
                        StyleSpan(Typeface.BOLD)
                    )
                    .build()
            ),
            arrayOf(PayResourcesUtil.getColor(R.color.pay_color_0086f6), null)
        ) {dialog, which ->
            dialog.dismiss()
            // The dialog is dismissed before the callback runs; any other index, or a null
            // callback, does nothing more.
            when(which) {
                0 -> updateCallback?.invoke()
                1 -> changePaywayCallback?.invoke()
            }
        }
        .show()
}
