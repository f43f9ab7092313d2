/*
 * Tappable 展开/收起 label with an arrow that switches a section between showing only its folded rows
 * and showing all of them. onBind stores the adapter and shows the control only when the section
 * has a foldModel and more cities than the folded rows can hold. A tap flips foldModel.isFold on
 * the section context's current model, refreshes the label and arrow, then passes the new state to
 * the adapter.
 */
package ctrip.business.cityselectorv2.business.section.common.widget.fold

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayoutUtils
import ctrip.business.cityselectorv2.base.business.section.turnSectionContext
import ctrip.business.cityselectorv2.data.bean.CitySelectoFoldModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel
import ctrip.business.cityselectorv2.utils.CitySelectorUtils

/**
 * 折叠
 */
class CsFoldWidget(context: Context) : LinearLayout(context) {

    //<editor-fold desc="⭐Variable⭐">
    /**
     * 适配器
     */
    var foldAdapter: ICsFoldAdapter? = null

    /**
     * 文本
     */
    private val tvText: TextView

    /**
     * 箭头
     */
    private val ivArraw: ImageView
    //</editor-fold>

    init {

        // 文本
        tvText = TextView(context).apply {
            CustomLayoutUtils.setTextSizeRes(this, R.dimen.city_selector_text_size_12)
            CustomLayoutUtils.setTextColor(this, "#888888")
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
            addView(this)
        }

        // 箭头
        ivArraw = ImageView(context).apply {
            val xImageSize = CustomLayoutUtils.dp(14, context)
            layoutParams = LayoutParams(xImageSize, xImageSize).apply {
                gravity = Gravity.CENTER_VERTICAL
                leftMargin = CustomLayoutUtils.dp(2, context)
            }
            addView(this)
        }

        // 布局 Padding
        val padding = CustomLayoutUtils.dp(8, context)
        // Equal 8dp padding on every side widens the clickable area around the label and arrow.
        setPadding(padding, padding, padding, padding)

        // 点击事件
        setOnClickListener {
            // SectionModel
            val sectionModel = context.turnSectionContext().currentModel ?: return@setOnClickListener

            // FoldModel
            val foldModel = sectionModel.foldModel ?: return@setOnClickListener

            // 适配器
            val foldAdapter = this.foldAdapter ?: return@setOnClickListener

            // 禁止短时间多次点击
            if (CitySelectorUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }

            // 实时更新文案
            foldModel.isFold = !foldModel.isFold
            setFoldDesc(foldModel)

            // 同步到Adapter内部
            foldAdapter.setIsFold(foldModel.isFold)

        }

    }

    //<editor-fold desc="⭐Data Bind⭐">

    /**
     * 数据绑定
     */
    fun onBind(
        model: CitySelectorSectionModel,
        foldAdapter: ICsFoldAdapter
    ) {
        this.foldAdapter = foldAdapter

        // Fold Model
        val foldModel = model.foldModel
        if (foldModel == null) {
            visibility = View.GONE
            return
        }

        // 数据Size
        if (model.cityList.size <= foldModel.cityRowCountWhenFold * foldAdapter.spanCount) {
            visibility = View.GONE
            return
        }

        // 操作点可见
        visibility = View.VISIBLE

        // 设置描述
        setFoldDesc(model.foldModel)
    }

    /**
     * 设置文案
     */
    private fun setFoldDesc(foldModel: CitySelectoFoldModel) {
        // A folded section offers to expand, so it shows 展开 with the expand icon; an unfolded one
        // shows 收起 with the fold icon.
        if (foldModel.isFold) {
            tvText.text = "展开"
            ivArraw.setImageResource(R.drawable.city_selector_expand_ic)
        } else {
            tvText.text = "收起"
            ivArraw.setImageResource(R.drawable.city_selector_fold_ic)
        }
    }
    //</editor-fold>
}
