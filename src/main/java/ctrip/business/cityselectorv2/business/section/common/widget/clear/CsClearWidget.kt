/*
 * Image button showing a clear icon that passes taps to an ICsClearAdapter, along with the section
 * model the section context currently holds. onBind stores the adapter and shows the button only
 * when the section model has a clearModel with a non-empty identity.
 */
package ctrip.business.cityselectorv2.business.section.common.widget.clear

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import ctrip.android.cityselector.R
import ctrip.business.cityselectorv2.base.business.section.turnSectionContext
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

/**
 * 清除
 */
class CsClearWidget(context: Context) :
    AppCompatImageView(context) {

    //<editor-fold desc="⭐Variable⭐">

    /**
     * 适配器
     */
    var clearAdapter: ICsClearAdapter? = null

    //</editor-fold>

    //<editor-fold desc="⭐Life Cycle⭐">

    init {

        // 图标
        setImageResource(R.drawable.city_selector_clear_ic)

        // 点击事件
        setOnClickListener {
            // With no current model in the section context the tap does nothing, and a null
            // adapter also makes it a no-op.
            val currentModel = context.turnSectionContext().currentModel ?: return@setOnClickListener

            // 点击清除
            clearAdapter?.onClear(currentModel)
        }
    }

    //</editor-fold>

    //<editor-fold desc="⭐Data Bind⭐">

    /**
     * 数据绑定
     */
    fun onBind(
        model: CitySelectorSectionModel,
        clearAdapter: ICsClearAdapter?
    ) {
        // 点击清除
        this.clearAdapter = clearAdapter

        // Model
        val clearModel = model.clearModel

        // 可见性
        if (null == clearModel || clearModel.identity.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
    }

    //</editor-fold>

}
