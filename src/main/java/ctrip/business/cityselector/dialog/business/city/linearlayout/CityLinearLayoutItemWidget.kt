package ctrip.business.cityselector.dialog.business.city.linearlayout

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import ctrip.business.cityselector.CTCitySelectorUtils
import ctrip.business.cityselector.dialog.data.bean.CTCitySelectorDialogCityModel
import ctrip.business.cityselector.dialog.turnCitySelectorDialogContext

class CityLinearLayoutItemWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private val tvText: TextView
    private val bottomLine: View

    /**
     * Null until setData runs, and read by the click handler on each tap.
     */
    private var currentModel: CTCitySelectorDialogCityModel? = null

    init {
        val widget = this;
        tvText = TextView(context).apply {
            setTextColor(Color.parseColor("#111111"))
            gravity = Gravity.CENTER_VERTICAL
            setLines(1)
            ellipsize = TextUtils.TruncateAt.END
            val params = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                CTCitySelectorUtils.dp2px(context, 44)
            )
            val paddingLR = CTCitySelectorUtils.dp2px(context, 15)
            setPadding(paddingLR, 0, 0, 0)
            // Height is fixed at 44dp and long names are cut with an ellipsis at the end of the
            // single line.
            widget.addView(this, params)
        }
        bottomLine = View(context).apply {
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                CTCitySelectorUtils.dp2px(context, 0.5f)
            )
            params.gravity = Gravity.BOTTOM
            // Indented by the same 15dp as the label padding, so the divider starts under the
            // text.
            params.leftMargin = CTCitySelectorUtils.dp2px(context, 15)
            this.setBackgroundColor(Color.parseColor("#eeeeee"))
            widget.addView(this, params)
        }

        this.setOnClickListener {
            // Copied to a local so the smart cast to non-null holds inside the check.
            val currentModel = this.currentModel
            if (currentModel != null) {
                context.turnCitySelectorDialogContext().selectCity(currentModel)
            }
        }
    }

    fun setData(model: CTCitySelectorDialogCityModel) {
        currentModel = model
        tvText.text = model.name
    }
}
