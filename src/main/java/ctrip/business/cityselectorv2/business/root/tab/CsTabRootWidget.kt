/*
 * Shows an optional horizontal tab bar above a vertical section list, with a sticky section title
 * laid over the top of the list. onBind either lets the tab bar take a model with several
 * horizontal tabs, or writes the single tab straight into the view model's
 * selectedHorizontalTabModel. The observer on that value rebinds the list to the tab's first
 * vertical model. A scroll listener moves the sticky title and rebinds it whenever the section at
 * the top changes. Anchor selections arrive through selectedAnchorTab and scroll either the shared
 * nested scroll view or this list to the chosen section.
 */
package ctrip.business.cityselectorv2.business.root.tab

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ctrip.base.ui.base.widget.CustomLayout
import ctrip.business.cityselectorv2.base.business.root.CitySelectorContext
import ctrip.business.cityselectorv2.base.business.root.turnCitySelectorContext
import ctrip.business.cityselectorv2.base.business.section.turnSectionContext
import ctrip.business.cityselectorv2.base.business.section.ISectionWidget
import ctrip.business.cityselectorv2.business.root.tab.horizontal.CsHorizontalTabWidget
import ctrip.business.cityselectorv2.business.section.common.widget.list.CitySelectorSectionListWidget
import ctrip.business.cityselectorv2.business.section.stickytoptitle.CsStickyTopTitleWidget
import ctrip.business.cityselectorv2.business.service.common.CsViewModel
import ctrip.business.cityselectorv2.business.service.common.bean.CsSelectedHorizontalTabModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

class CsTabRootWidget(context: Context) :
    CustomLayout(context) {
    private val csViewModel: CsViewModel
    private val selectorContext: CitySelectorContext = context.turnCitySelectorContext()

    private val tabBottomSectionListWidget: CitySelectorSectionListWidget
    private var _horizontalTabWidget: CsHorizontalTabWidget? = null

    private val stickyTopTitleWidget: CsStickyTopTitleWidget

    /**
     * Adapter index of the section whose title the sticky widget shows; -1 means none is bound
     * yet, so the first check always rebinds.
     */
    private var currentStickyTopPosition = -1

    init {
        csViewModel = selectorContext.viewModelSupport.getViewModel(CsViewModel::class.java)

        tabBottomSectionListWidget = CitySelectorSectionListWidget(context, true).apply {
            // Stored in the view model so other widgets that share the same CsViewModel can reach
            // this list.
            csViewModel.tabBottomSectionListWidget = this
            setPadding(0, 0, 0, 14.dp)
            isNestedScrollingEnabled = true
            this@CsTabRootWidget.rootLayout.addView(
                this,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
        // Starts hidden; the scroll listener shows it only once the list has scrolled.
        stickyTopTitleWidget = CsStickyTopTitleWidget(context).apply {
            visibility = INVISIBLE
            this@CsTabRootWidget.rootLayout.addView(
                this,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }


        selectorContext.viewModelSupport.getViewModel(CsViewModel::class.java).selectedHorizontalTabModel.observe(
            Observer {
                // Every selected tab is expected to hold at least one vertical model, since index
                // 0 is read without a check; the list then returns to the top for the new tab.
                val model = it.model.verticalModelList[0]
                tabBottomSectionListWidget.onBind(model)
                tabBottomSectionListWidget.scrollToPosition(0)
            }
        )

        tabBottomSectionListWidget.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // When the scroll is not downward and the list is already at its top, no section
                // is scrolled under the header, so it is hidden.
                if (!((dy > 0) || recyclerView.canScrollVertically(-1))) {
                    stickyTopTitleWidget.visibility = View.INVISIBLE
                    return
                }

                val topView = recyclerView.getChildAt(0)
                if (topView == null) {
                    stickyTopTitleWidget.visibility = View.INVISIBLE
                    return
                }

                val layoutParams = topView.layoutParams as RecyclerView.LayoutParams

                val position = layoutParams.viewAdapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    stickyTopTitleWidget.visibility = View.INVISIBLE
                    return
                }

                // A top child that is not a section widget leaves the title as it was.
                if (topView !is ISectionWidget) return

                if (stickyTopTitleWidget.visibility != View.VISIBLE) {
                    stickyTopTitleWidget.visibility = View.VISIBLE
                }

                val titleHeight = stickyTopTitleWidget.height
                val topViewBottom = topView.bottom

                // Negative offsets push the title up. Example: height 40, top child bottom 30,
                // title offset 0 gives -10, so the next section's header pushes it up 10px.
                // Otherwise, with top 20 and title offset 10, 20 > -10 gives 20 - 30 = -10.
                val offset = if (topViewBottom < titleHeight) {
                    //下一组的头视图和当前顶部第二个item的底部重叠
                    val view = recyclerView.getChildAt(1)
                    val sectionModel =
                        view.context.turnSectionContext().currentModel ?: return
                    val titleOffset = stickyTopTitleWidget.getTitleOffest(sectionModel)
                    topViewBottom - titleHeight + titleOffset
                } else {
                    val sectionModel =
                        topView.context.turnSectionContext().currentModel ?: return
                    val titleOffset = stickyTopTitleWidget.getTitleOffest(sectionModel)
                    val offset = -titleOffset

                    if (topView.top > offset) {
                        topView.top - (titleHeight - titleOffset)
                    } else {
                        0
                    }
                }

                if (offset < 0) {
                    // Section 0 is the first section in the list, so the title is hidden rather
                    // than shown partly pushed.
                    if (position == 0) {
                        stickyTopTitleWidget.visibility = View.INVISIBLE
                        return
                    }
                    stickyTopTitleWidget.translationY = offset.toFloat()
                    if (dy < 0) { //只有向上滚时才会更新position
                        // While the top section's bottom is still below the title, the title
                        // belongs to the section above it, so it binds position - 1.
                        val newPosition = if (topViewBottom > titleHeight) {
                            position - 1
                        } else {
                            position
                        }

                        if (currentStickyTopPosition != newPosition) {
                            if (newPosition >= 0) {
                                changeStickyTopPosition(newPosition)
                            }
                        }
                    }
                } else {
                    // A non-negative offset means the title rests at the top and shows the section
                    // now at the top of the list.
                    stickyTopTitleWidget.translationY = 0f
                    if (currentStickyTopPosition != position) {
                        changeStickyTopPosition(position)
                    }
                }
            }
        })

        csViewModel.selectedAnchorTab.observe(Observer {
            // An anchor index counts the top list's sections first, then this list's sections.
            onChanged(it.toInt())
        })
    }

    private fun onChanged(position: Int) {
        if (position < 0) return
        val topSectionWidget = csViewModel.tabTopSectionListWidget
        // Anchor in the top list: the nested scroll view moves to that child's top plus its title
        // offset. This expects the top list to have a laid-out child at every adapter index. This
        // list is also reset to its first item.
        if (topSectionWidget != null && position < topSectionWidget.sectionAdapter.items.size) {
            csViewModel.nestedScrollView?.apply {
                val viewTop = topSectionWidget.getChildAt(position).top
                val stickyTopTitleOffset = stickyTopTitleWidget.getTitleOffest(
                    topSectionWidget.sectionAdapter.items[position] as CitySelectorSectionModel)
                scrollTo(0, viewTop + stickyTopTitleOffset)
            }
            tabBottomSectionListWidget.scrollToPosition(0)
        } else {

            //锚点在底部
            tabBottomSectionListWidget.let {
                // Example: with 3 sections in the top list, anchor 5 maps to index 2 here; a
                // missing top list counts as 0.
                val newPosition = position - topSectionWidget.let { topSectionWidget ->
                    topSectionWidget?.sectionAdapter?.items?.size ?: 0
                }
                if (newPosition >= it.sectionAdapter.items.size) {
                    //兜底 数组越界
                    return@let
                }
                val manager = it.layoutManager
                val stickyTopTitleOffset = stickyTopTitleWidget.getTitleOffest(
                    it.sectionAdapter.items[newPosition] as CitySelectorSectionModel
                )
                (manager as LinearLayoutManager).scrollToPositionWithOffset(
                    newPosition, -stickyTopTitleOffset
                )
                // Scrolling the outer view to its bottom brings this list, which sits below the
                // top content, into view.
                csViewModel.nestedScrollView?.scrollToBottom()
            }
        }
    }

    private fun changeStickyTopPosition(position: Int) {
        // The cast expects every adapter item at the given position to be a
        // CitySelectorSectionModel.
        stickyTopTitleWidget.onBind(
            tabBottomSectionListWidget.sectionAdapter.items[position] as CitySelectorSectionModel
        )
        currentStickyTopPosition = position
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        _horizontalTabWidget?.let {
            it.autoMeasure()
        }
        stickyTopTitleWidget.autoMeasure()

        // The list gets whatever height the tab bar leaves, e.g. 800 - 96 = 704; with no tab bar
        // it gets the full height.
        val height = measuredHeight - (_horizontalTabWidget?.measuredHeight ?: 0)
        // The list is measured again with exact specs, replacing the size from the super.onMeasure
        // call above.
        tabBottomSectionListWidget.measure(
            measuredWidth.toExactlyMeasureSpec,
            height.toExactlyMeasureSpec
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The null check comes first, so the lazy getter below never creates a tab bar during
        // layout.
        if (null != _horizontalTabWidget
            && needLayout(_horizontalTabWidget!!)
        ) {
            layout(horizontalTabWidget, 0, 0)

            // The list and the sticky title both start directly under the tab bar, so the title
            // overlays the list's top edge.
            layout(tabBottomSectionListWidget, 0, horizontalTabWidget.let {
                tabBottomSectionListWidget.topToBottom(it)
            })
            layout(stickyTopTitleWidget, 0, horizontalTabWidget.let {
                stickyTopTitleWidget.topToBottom(it)
            })
        } else {
            layout(tabBottomSectionListWidget, 0, 0)
            layout(stickyTopTitleWidget, 0, 0)
        }
    }

    fun onBind(model: CitySelectorModel) {
        // A null or empty tab list hides the whole widget but keeps its space.
        if (model.horizontalModelList.isNullOrEmpty()) {
            visibility = INVISIBLE
            return
        }
        visibility = VISIBLE

        if (model.horizontalModelList.size > 1) {
            // First use of the getter creates the tab bar and adds it to the layout.
            horizontalTabWidget.onBind(model)
        } else {
            // With a single tab no tab bar is needed, and the selection is set directly, which
            // rebinds the list through the observer above. A tab bar created by an earlier
            // multi-tab bind is hidden, not removed.
            csViewModel.selectedHorizontalTabModel.value = CsSelectedHorizontalTabModel(
                model.horizontalModelList[0], 0
            )
            _horizontalTabWidget?.apply {
                visibility = GONE
            }
        }
    }

    /**
     * Lazily creates the tab bar on first access, caches it in _horizontalTabWidget and adds it to
     * rootLayout.
     */
    private val horizontalTabWidget: CsHorizontalTabWidget
        get() = _horizontalTabWidget ?: CsHorizontalTabWidget(
            context, tabBottomSectionListWidget
        ).apply {
            _horizontalTabWidget = this
            this@CsTabRootWidget.rootLayout.addView(
                this,
                CustomLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }

    fun isShowTabWidget(): Boolean {
        // False when the tab bar was never created or is hidden.
        return _horizontalTabWidget?.visibility == VISIBLE
    }
}
