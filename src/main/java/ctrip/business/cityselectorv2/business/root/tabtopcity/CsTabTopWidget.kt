/*
 * Vertical container that stacks a section list above an 8dp grey gap. While it is being built, it
 * stores its list on the shared CsViewModel as tabTopSectionListWidget so other code can reach
 * that instance. onBind hides the whole widget when the model has no sections. Otherwise it binds
 * the list and shows the gap only when isShowTabWidget is true.
 */
package ctrip.business.cityselectorv2.business.root.tabtopcity

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils
import ctrip.business.cityselectorv2.base.business.root.turnCitySelectorContext
import ctrip.business.cityselectorv2.business.section.common.widget.list.CitySelectorSectionListWidget
import ctrip.business.cityselectorv2.business.service.common.CsViewModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorVerticalModel

class CsTabTopWidget(context: Context) : LinearLayout(context) {

  //<editor-fold desc="⭐Variable⭐">

  /**
   * 列表视图
   */
  private val sectionListWidget: CitySelectorSectionListWidget

  /**
   * 底部空白视图
   */
  private val bottomGapView: View

  //</editor-fold>

  init {

    // 初始化-列表视图
    sectionListWidget = CitySelectorSectionListWidget(context, false).apply {
      val csViewModel = context.turnCitySelectorContext().viewModelSupport.getViewModel(CsViewModel::class.java)
      csViewModel.tabTopSectionListWidget = this
      layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
        bottomMargin = CustomLayoutUtils.dp(14, context)
      }
      this@CsTabTopWidget.addView(this)
    }

    // 初始化-底部空白视图
    bottomGapView = View(context).apply {
      setBackgroundColor(Color.parseColor("#EEF1F6"))
      layoutParams = LayoutParams(MATCH_PARENT, CustomLayoutUtils.dp(8, context))
      // Inside apply this resolves to the enclosing LinearLayout's addView, because a plain View
      // has none, so the gap is added after the list and sits below it.
      addView(this)
    }

    orientation = VERTICAL
  }

  /**
   * 数据绑定
   * @param isShowTabWidget 是否显示以下TabWidget
   */
  fun onBind(model: CitySelectorVerticalModel, isShowTabWidget: Boolean) {
    // A null or empty section list hides the widget and returns before binding, so the list keeps
    // whatever it showed before.
    if (model.sectionModelList.isNullOrEmpty()) {
      visibility = View.GONE
      return
    }

    // 可见
    visibility = View.VISIBLE

    // 绑定数据
    sectionListWidget.onBind(model)

    // 底部空白View
    bottomGapView.visibility = if (isShowTabWidget) {
      View.VISIBLE
    } else {
      View.GONE
    }

  }


}
