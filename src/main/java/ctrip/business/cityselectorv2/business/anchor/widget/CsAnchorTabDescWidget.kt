/*
 * Provides the white, centered label bubble that shows the text of the pressed anchor tab. Its
 * size depends on the text's length.
 */
package ctrip.business.cityselectorv2.business.anchor.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayoutUtils
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextSizeRes

class CsAnchorTabDescWidget(context: Context): AppCompatTextView(context) {

    fun onBind(attachView: TextView) {
        val title = attachView.text
        text = title
        // Two or more characters, as in "AB", use the 14 size; a single character gets the larger
        // 19 size.
        if (title.length >= 2) {
            setTextSizeRes(R.dimen.city_selector_text_size_14)
        } else {
            setTextSizeRes(R.dimen.city_selector_text_size_19)
        }
    }

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundResource(R.drawable.common_city_selector_index_text_bg)
        setPadding(0, 0, CustomLayoutUtils.dp(6, context), 0)
    }
}
