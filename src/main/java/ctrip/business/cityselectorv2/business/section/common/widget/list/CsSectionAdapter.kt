/*
 * Delegate-based RecyclerView adapter that renders each CitySelectorSectionModel as either a grid
 * city widget or a linear city widget, picked through the model's type value. setData replaces the
 * items and refreshes every row. remove deletes one row and sends a single-item removal notice.
 */
package ctrip.business.cityselectorv2.business.section.common.widget.list

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import ctrip.android.basebusiness.ui.recyclerview.adapter.BaseDelegateAdapter
import ctrip.business.cityselectorv2.base.business.section.BaseCsSectionHolderDelegate
import ctrip.business.cityselectorv2.business.section.gridcity.CsSectionGridCityWidget
import ctrip.business.cityselectorv2.business.section.linearcity.CsSectionLinearCityWidget
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

class CsSectionAdapter(val isTabBottomCity: Boolean) : BaseDelegateAdapter() {

  //<editor-fold desc="⭐Life Cycle⭐">
  init {

    // 网格形城市
    addDelegate(
      CitySelectorSectionModel.Type.SectionGridCity.value,
      object : BaseCsSectionHolderDelegate() {
        override fun onCreateView(context: Context): View {
          return CsSectionGridCityWidget(context)
        }
      }
    )

    // 列表形城市
    addDelegate(
      CitySelectorSectionModel.Type.SectionLinearCity.value,
      object : BaseCsSectionHolderDelegate() {
        override fun onCreateView(context: Context): View {
          return CsSectionLinearCityWidget(context)
        }
      }
    )
  }
  //</editor-fold>

  //<editor-fold desc="⭐ override region⭐">
  @SuppressLint("NotifyDataSetChanged")
  fun setData(newData: List<CitySelectorSectionModel>) {
    // The identity check covers a caller passing the adapter's own list back in, since clearing
    // first would empty that list before addAll copies from it.
    if (newData !== items) {
      items.clear()
      items.addAll(newData)
    }

    // 更新
    notifyDataSetChanged()
  }

  fun remove(position: Int) {
    items.removeAt(position)
    notifyItemRemoved(position)
  }

  override fun getItemViewType(position: Int): Int {
    val sectionModel = items[position] as CitySelectorSectionModel
    // A model with a null type falls back to the grid delegate.
    return sectionModel.type?.value ?: CitySelectorSectionModel.Type.SectionGridCity.value
  }
  //</editor-fold>

}
