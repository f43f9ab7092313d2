/*
 * Holds the display settings for one editable input row on the card-binding form: title, hint and
 * style resources, a length limit, input type, label width and a help-icon model, all mutable with
 * defaults.
 */
package ctrip.android.pay.business.bankcard.viewmodel

import ctrip.android.pay.business.R
import ctrip.android.pay.business.viewmodel.IconHelpViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.business.ViewModel

/**
 * 绑卡填单中可编辑输入项的配置
 */

open class PayEditableInfoModel() : ViewModel() {

    var titleStringResId = 0
    var editHintStringResId = 0
    var editMaxLength = 0
    var inputType = 0
    /**
     * The label width is resolved from the dimension resource when the model is built, not when
     * the row is drawn.
     */
    var labelWidth = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_100)
    var iconHelpViewModel = IconHelpViewModel()

    /**
     * 输入文字样式
     */
    var editTextStyle: Int = R.style.pay_text_16_333333
    /**
     * 输入文字hint样式
     */
    var editorHintStyle: Int = R.style.pay_16_cccccc
    /**
     * 标题样式
     */
    var titleStyle: Int = R.style.pay_15_666666

    var backgroundResId = 0
}
