/*
 * Provides a half-screen list picker with an index bar, leaving data loading, page setup and item
 * handling to subclasses. initContentView binds the list to mChoiceAdapter and wires the click and
 * index-touch listeners. Every onResume then calls prepareData, which reads data on an IO thread
 * and builds the page, index bar and list on the UI thread. Touching the bar maps the touch height
 * to an indexData entry and scrolls the list to the position getPosByTouchIndex returns.
 */
package ctrip.android.pay.business.bankcard.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import ctrip.android.basebusiness.utils.ResoucesUtils
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.adapter.ListChoiceAdapter
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

abstract class ListChoiceHalfScreenFragment<T> : PayBaseHalfScreenFragment() {
    private var mListView: ListView? = null
    protected var mTopLayout: LinearLayout? = null
    protected var mIndexLayout: LinearLayout? = null
    /**
     * 数据相关
     */
    protected var data: MutableList<T> = mutableListOf()
    /**
     * Labels of the index bar, one per equal-height slot, in top-to-bottom order.
     */
    protected var indexData: MutableList<String> = mutableListOf()
    protected var mChoiceAdapter: ListChoiceAdapter<T>? = null
    protected var currentModel: T? = null
    protected var listener: ChoiceListener<T>? = null

    companion object {
        val TOP_LAYOUT_NOTHING = 0
    }
    protected var mTopLayoutType = TOP_LAYOUT_NOTHING
    /**
     * When true, a row tap closes the sheet after processItemClick; when false, the sheet stays
     * open and the tapped row becomes currentModel.
     */
    protected var mIsNeedDismiss = true

    // 触摸索引栏高度未知时的估算高度
    private fun getIndexLayoutHeight() : Float{
        // Used only while the bar's measured height is still zero: the window height minus the
        // status bar and two title-bar heights.
        return DeviceUtil.getWindowHeight() - ResoucesUtils.getStatusBarHeight() - resources.getDimension(R.dimen.titlePreferredHeightNoShadow) - 1 * resources.getDimension(R.dimen.titlePreferredHeightNoShadow)
    }

    override fun initContentView(): View {
        // Runs before the list is bound, because mChoiceAdapter is read right below; if a subclass
        // leaves it null here, the list gets no adapter.
        initTypeData()
        val layout: View =
            View.inflate(context, R.layout.pay_custom_credit_card_select_layout, null)
        mTopLayout = layout.findViewById(R.id.pay_ll_card_list_layout)
        mIndexLayout = layout.findViewById(R.id.pay_ll_card_view_index)
        mListView = layout.findViewById(R.id.pay_ll_card_list_view)
        mListView!!.adapter = mChoiceAdapter
        mListView!!.onItemClickListener = itemClickListener
        mIndexLayout?.setOnTouchListener(indexTouchListener)
        initTopLayout()
        return layout
    }

    override fun initPresenter() {}

    override fun onResume() {
        super.onResume()
        // Data is reloaded on every resume, so the index bar and list are rebuilt each time.
        prepareData()
    }

    override fun initView() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    protected fun prepareData() {
        ThreadUtils.runOnIOThread {
            readDataFromDB()
            // Checked after the read because the fragment may have been detached while the IO work
            // ran; in that case no UI setup happens.
            if (activity != null){
                activity?.runOnUiThread {
                    initPageData()
                    initIndexLayout()
                    initListLayout()
                }
            }
        }
    }

    protected abstract fun initPageData()

    protected abstract fun initListLayout()

    protected abstract fun readDataFromDB()

    /**
     * 界面初始化、数据操作
     */

    protected abstract fun initTopLayout()

    protected open fun initIndexLayout(){
        // Each label gets height 0 with weight 1, so all labels share the bar height equally, as
        // the touch listener's slot arithmetic assumes.
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0,
            1f
        )
        // Cleared first because this runs on every resume; without it, labels would pile up.
        mIndexLayout?.removeAllViews()
        if (indexData.size > 0 && activity != null) {
            for (i in indexData.indices) {
                val indexTextView = TextView(activity)
                indexTextView.text = indexData[i]
                indexTextView.gravity = Gravity.CENTER
                indexTextView.setTextColor(
                    PayResourcesUtil.getColor(
                        R.color.pay_color_515c68
                    )
                )
                indexTextView.textSize = resources.getDimension(R.dimen.pay_dimen_6dp)
                indexTextView.layoutParams = params
                mIndexLayout?.addView(indexTextView)
            }
        }
    }

    protected abstract fun initTypeData()

    protected abstract fun skipSearchPage()

    /**
     * 回调相关
     */
    interface ChoiceListener<T>{
        fun onChoiceListener(model: T)
    }

    fun setOnChoiceListener(listener: ChoiceListener<T>){
        this.listener = listener
    }

    override fun getContentHeight(): Int {
        return ViewUtil.dp2px(510f)
    }

    private val itemClickListener =
        AdapterView.OnItemClickListener { _, _, postion, _ ->
            processItemClick(data[postion])
            if(mIsNeedDismiss){
                dismissSelf()
            }else{
                currentModel = data[postion]
                mChoiceAdapter!!.notifyDataSetChanged()
            }
        }

    protected abstract fun processItemClick(model: T)

    private val indexTouchListener =
        OnTouchListener { view, event ->
            val kAction = event.action
            if ((kAction == MotionEvent.ACTION_DOWN || kAction == MotionEvent.ACTION_MOVE)) {
                if (indexData.size > 0) {
                    var mHeight = view.height
                    if (mHeight <= 0) {
                        mHeight = getIndexLayoutHeight().toInt()
                    }
                    // Slot height is the integer bar height divided by the label count. For
                    // example, a 520 px bar with 26 labels gives 20 px slots, and a touch at y =
                    // 105 gives index 5.
                    var kTouchIndex =
                        (event.y / (mHeight / indexData.size)).toInt()
                    // Dragging past either end of the bar gives out-of-range indexes, so they are
                    // clamped to the first or last label.
                    if (kTouchIndex >= indexData.size) {
                        kTouchIndex = indexData.size - 1
                    } else if (kTouchIndex < 0) kTouchIndex = 0
                    var kPosIndex = getPosByTouchIndex(kTouchIndex)
                    if (kPosIndex < 0) kPosIndex = 0
                    mListView!!.setSelection(kPosIndex)
                }
            }
            // Every event is consumed, so the bar keeps receiving the rest of the gesture.
            true
        }

    protected abstract fun getPosByTouchIndex(index: Int): Int
}
