/*
 * Renders one tab as a single-line title with a 3 dp underline indicator that is visible only when
 * the tab is selected. The parent row sets this tab's exact width. The title may use that width
 * minus its side margins, and the indicator is measured to the title's width. The click listener
 * added in onBind writes this tab's model and index into the shared CsViewModel and then records a
 * trace. The parent's observer turns that write into setTabSelected calls.
 */
package ctrip.business.cityselectorv2.business.root.tab.horizontal.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils
import ctrip.business.cityselectorv2.base.business.root.turnCitySelectorContext
import ctrip.business.cityselectorv2.business.service.common.CsViewModel
import ctrip.business.cityselectorv2.business.service.common.bean.CsSelectedHorizontalTabModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorHorizontalModel

class CsHorizontalTabItemWidget(context: Context) : CustomLayout(context) {


    private val tvName: TextView
    private val indicatorView: View

    init {
        tvName = TextView(context).apply {
            setTextColor(Color.parseColor("#555555"))
            CustomLayoutUtils.setTextSizeRes(this, R.dimen.city_selector_text_size_15)
            CustomLayoutUtils.singleLine(this)
            // These margins set the tab height: 13 dp above and 9 dp below the text, with 4 dp on
            // each side.
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = getDp(13)
                bottomMargin = getDp(9)
                leftMargin = getDp(4)
                rightMargin = leftMargin
            }
        }
        rootLayout.addView(tvName)


        indicatorView = View(context)
        // The indicator starts hidden, so a freshly bound tab appears unselected until
        // setTabSelected(true).
        indicatorView.visibility = View.GONE
        indicatorView.background = GradientDrawable().apply {
            cornerRadius = CustomLayoutUtils.dpF(1.5F, context)
            setColor(CustomLayoutUtils.getColor(indicatorView, R.color.city_selector_blue_color))
        }
        indicatorView.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            getDp(3)
        )
        rootLayout.addView(indicatorView)

    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)


        // The title is capped at the tab width minus 8 dp of side margin, so long names stay on
        // one line within the tab.
        measureWidth(tvName, getToAtMostMeasureSpec(measuredWidth - tvName.marginHorizontal()))

        indicatorView.autoMeasure(getToExactlyMeasureSpec(tvName.measuredWidth))

        // Height is the text plus its vertical margins; the indicator is placed over the bottom
        // margin and adds no height.
        setMeasuredDimension(measuredWidth, tvName.measureHeightWithMarginVertical)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        layout(tvName, tvName.centerHorizontal(rootLayout), tvName.marginTop())

        // indicatorView
        if (indicatorView.needLayout()) {
            layout(
                indicatorView, indicatorView.centerHorizontal(rootLayout),
                indicatorView.bottomTobottom(rootLayout)
            )
        }

    }


    fun setTabSelected(isSelected: Boolean) {
        if (isSelected) {
            CustomLayoutUtils.setTextColorRes(tvName, R.color.city_selector_blue_color)
            CustomLayoutUtils.setBold(tvName, true)

            indicatorView.visibility = View.VISIBLE
        } else {
            // The unselected colour matches the one set in init, so deselecting restores the
            // initial look.
            tvName.setTextColor(Color.parseColor("#555555"))
            CustomLayoutUtils.setBold(tvName, false)
            indicatorView.visibility = View.GONE
        }
    }


    fun onBind(model: CitySelectorHorizontalModel, index: Int) {
        // 名称
        tvName.text = model.title

        setOnClickListener {
            val selectedHorizontalTabModel = CsSelectedHorizontalTabModel(model, index)
            val context = context.turnCitySelectorContext()
            context.viewModelSupport.getViewModel(CsViewModel::class.java)
                .selectedHorizontalTabModel.value = selectedHorizontalTabModel

            // The trace is sent after the view model is updated, with the same model instance.
            context.traceManager.traceHorizontalTabClick(selectedHorizontalTabModel)
        }
    }


}
