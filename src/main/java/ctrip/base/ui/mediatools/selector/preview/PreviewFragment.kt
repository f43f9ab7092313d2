/*
 * Full-screen paged preview of media items, where the user can toggle selection, mute video, page
 * on and continue. The adapter is built or refreshed by updatePreview. Each page change updates
 * the next-button count and the selection badge, and may ask builder.loadMoreListener for more
 * items, whose callback feeds back into updatePreview as next-page data. Selection lives in
 * builder.selectMediaManager, and the same Builder is handed to PreviewAdapter, so mute and
 * selection changes are shared with it. updatePreview needs onViewCreated to have run first: if it
 * is called earlier, the adapter is built but never attached to the pager.
 */
package ctrip.base.ui.mediatools.selector.preview

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import ctrip.android.ctmediatools.R
import ctrip.common.view.CtripBaseFragment
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider
import ctrip.base.ui.mediatools.selector.SelectedMediaInfoListManager
import ctrip.base.ui.mediatools.selector.listener.OnNextClickListener
import ctrip.base.ui.mediatools.selector.listener.OnPreviewLoadMoreListener
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorImageInfo
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorVideoInfo
import ctrip.base.ui.mediatools.selector.preview.adapter.PreviewAdapter
import ctrip.base.ui.mediatools.util.setHidden
import ctrip.base.ui.mediatools.util.toPxFromDp
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.DeviceUtil
import java.io.Serializable

/**
 * The fragment keeps no selection of its own. The shared Builder carries the selection manager,
 * the mute flag and the callbacks. One recreated by the fragment manager starts with an empty
 * Builder.
 */
class PreviewFragment(val builder: Builder = Builder()) : CtripBaseFragment(),View.OnClickListener {

    /**
     * Load-more fires only when this is true and the adapter's canLoadMore agrees for the selected
     * position.
     */
    var enableLoadMore = true

    private var viewPaper: androidx.viewpager2.widget.ViewPager2? = null
    private var previewHeader: View? = null
    private var nextBtn: View ?= null
    private var nextBtnText: TextView ?= null
    private var backBtn: View? = null
    private var dp44: Float = toPxFromDp(44f)
    private var pageAdapter : PreviewAdapter? = null
    private var selectPanel: View ?= null
    private var selectText: TextView ?= null
    private var volumeSwitch: ImageView ?= null
    /**
     * Set through setAlbumInfo. Its name is stamped onto items selected afterwards.
     */
    private var mCurrentAlbumInfo : CTMediaSelectorAlbumInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.common_media_tools_selector_preview_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because the padding step and the page callback both use the
        // views it looks up.
        initView(view)
        intTopMargin()
        configViewPager()
    }

    private fun intTopMargin() {
        // Pushes the header content below the status bar by padding its top with the status bar
        // height.
        previewHeader?.setPadding(0, DeviceUtil.getStatusBarHeight(context), 0, 0)
    }

    private fun initView(view: View) {
        viewPaper = view.findViewById(R.id.media_preview_viewpager)
        previewHeader = view.findViewById(R.id.media_preview_header)
        backBtn = view.findViewById(R.id.preview_title_back_btn)
        nextBtn = view.findViewById(R.id.preview_next_layout)
        nextBtnText = view.findViewById(R.id.preview_next_text)
        selectPanel = view.findViewById(R.id.preview_select_panel)
        selectText = view.findViewById(R.id.preview_tv_select)
        volumeSwitch = view.findViewById(R.id.preview_volume_switch)
        nextBtn?.setOnClickListener(this)
        backBtn?.setOnClickListener(this)
        selectPanel?.setOnClickListener(this)
        volumeSwitch?.setOnClickListener(this)
        // Reads the icon from builder.isMute, so a Builder whose mute was already toggled shows
        // the right state.
        volumeSwitch?.setImageResource(if (builder.isMute) R.drawable.common_i_videoplayer_volume_close else R.drawable.common_i_videoplayer_volume_open)
    }

    private fun configViewPager() {
        viewPaper?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                showItemDisplayNum(position)

                // Shows the volume switch only for video items. A missing adapter or item hides it
                // too.
                volumeSwitch?.setHidden(pageAdapter?.getItem(position) !is CTMediaSelectorVideoInfo)
                //check load more
                if (pageAdapter?.canLoadMore(position) == true && enableLoadMore)
                    // The new items go to updatePreview with the pager's current item, so the user
                    // stays on the page being viewed, and isNextPageData is true.
                    builder.loadMoreListener?.onLoadMore { mediaList ->
                        updatePreview(mediaList,viewPaper?.currentItem?:0,true)
                    }

            }
        })
    }

    private fun showItemDisplayNum(position: Int){
        val selectMediaManager = builder.selectMediaManager

        //更新下一步按钮上的选中数量
        val selectedCount = selectMediaManager?.selectedMediaInfoList?.size ?: 0
        // For example, 3 selected items gives "下一步(3)" and 0 gives plain "下一步".
        nextBtnText?.text = "下一步" + if (selectedCount > 0) "($selectedCount)" else ""
        // A null manager or list compares null with 0 and leaves the text enabled. Only an actual
        // empty list disables it.
        nextBtnText?.isEnabled = selectMediaManager?.selectedMediaInfoList?.size != 0

        val mediaInfo :CTMediaSelectorMediaInfo? = pageAdapter?.getItem(position);

        ///当前选中第多少张
        val displayNum = selectMediaManager?.getDisplayNum(mediaInfo)
        if (!TextUtils.isEmpty(displayNum)) {
            selectText?.let {
                // Builds a fresh rounded theme-blue background on each call, with the corner
                // radius taken from the item's size dimension.
                val drawable = GradientDrawable()
                drawable.cornerRadius = resources.getDimension(R.dimen.common_selector_item_selected_view_size)
                drawable.setColor(ContextCompat.getColor(FoundationContextHolder.context, R.color.cmt_theme_blue))
                it.setBackground(drawable)
            }
            selectText?.text = displayNum
        } else {
            selectText?.text = ""
            selectText?.background = ContextCompat.getDrawable(
                FoundationContextHolder.context,
                R.drawable.common_media_tools_selector_item_unselect_bg
            )
        }
    }

  fun updatePreview(mediaList: List<CTMediaSelectorMediaInfo>, position : Int, isNextPageData : Boolean = false) {
   pageAdapter.run {
       if(this == null) {
           // The first call creates the adapter and attaches it to the pager.
           pageAdapter = PreviewAdapter(mediaList,builder)
           viewPaper?.adapter = pageAdapter
       }else {
           // Inside run this resolves to PreviewAdapter.updatePreview. A normal refresh passes
           // true and a load-more page passes false.
           updatePreview(mediaList,!isNextPageData)
       }
   }

    // Jumps without animation. If position is already current, no page callback fires, hence the
    // explicit refresh below.
    viewPaper?.setCurrentItem(position, false)
    showItemDisplayNum(position)
 }

    private fun onBackEvents(){
        // Hides rather than removes, so the fragment and adapter survive for reuse.
        // onHiddenChanged then clears video. commitAllowingStateLoss lets this commit even after
        // state was saved.
        activity?.supportFragmentManager?.beginTransaction()?.hide(this)?.commitAllowingStateLoss();
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if(hidden)
            // Hiding clears video through the adapter without the extra flag that onStop passes.
            pageAdapter?.clearVideo(viewPaper)
    }

    override fun onStop() {
        super.onStop()
        pageAdapter?.clearVideo(viewPaper,true)
    }

    override fun onResume() {
        super.onResume()
        pageAdapter?.onResume(viewPaper)
    }

    private fun selectChange(){
        //切换选择状态
        val currentItem : Int = this?.viewPaper?.currentItem?:-1
        if(currentItem != -1) {

            val selectMediaManager = builder.selectMediaManager
            val mediaInfo = pageAdapter?.getItem(currentItem)
            val displayNum = selectMediaManager?.getDisplayNum(mediaInfo)

            //选中
            if (displayNum.isNullOrEmpty()) {
                if (selectMediaManager != null) {
                    val ret = selectMediaManager.addItem(mediaInfo)
                    // Only a return code of 0 stamps the item with its pager position and its
                    // album name, falling back to "全部" when no album was set.
                    if(ret == 0){
                        mediaInfo?.index = currentItem
                        mediaInfo?.currentAlbum = mCurrentAlbumInfo?.name ?: "全部"
                    }
                    // Every return code, including 0, is mapped to a message. Only a non-empty
                    // message is shown as a toast.
                    selectMediaManager.getToastByErrorCode(ret)?.let {
                        if(!it.isNullOrEmpty())
                            CTMediaToolsExternalApiProvider.showToast(it)
                    }
                }
            } else
                selectMediaManager?.removeItem(mediaInfo)

            // Refreshes the count and badge so they match the new selection.
            showItemDisplayNum(currentItem)
        }

    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.preview_next_layout ->  {
                // Nothing is sent when the manager or its list is null.
                builder.selectMediaManager?.selectedMediaInfoList?.let { builder?.onNextClickListener?.onNextClick(it) }
            }
            R.id.preview_title_back_btn ->  {
                onBackEvents()

                // After hiding, reports the current item's type: "0" for images, "1" for anything
                // else. There is no callback when the pager or item is missing.
                val currentItem = this?.viewPaper?.currentItem?:-1
                val infoItem = if(currentItem != -1) pageAdapter?.getItem(currentItem) else null
                if (infoItem != null) {
                    val type = if(infoItem is CTMediaSelectorImageInfo) "0" else "1"
                    builder.closeClickListener?.invoke(type)
                }
            }
            R.id.preview_select_panel ->  {
                selectChange()
            }
            R.id.preview_volume_switch ->  {
                val isMute = !builder.isMute
                // Stored on the shared Builder so the adapter and later views see the same mute
                // state.
                builder.isMute = isMute
                volumeSwitch?.setImageResource(if (isMute) R.drawable.common_i_videoplayer_volume_close else R.drawable.common_i_videoplayer_volume_open)
                pageAdapter?.setMute(isMute,viewPaper)
            }
        }
    }

    /**
     * Affects only items selected after this call, because existing selections already hold their
     * album name.
     */
    fun setAlbumInfo(albumInfo : CTMediaSelectorAlbumInfo){
        mCurrentAlbumInfo = albumInfo
    }

    /**
     * The fragment passes this same instance to PreviewAdapter, so the fields here are the shared
     * state between them.
     */
    class Builder : Serializable {
        //预览选中数据管理
        var selectMediaManager : SelectedMediaInfoListManager ?= null

        var logExtra: Map<String, Any> ?= null
        var buChanel: String = ""

        //回调下一步
        var onNextClickListener : OnNextClickListener ?= null

        //是否静音
        var isMute = false

        //加载更多
        var loadMoreListener : OnPreviewLoadMoreListener ?= null

        //关闭
        var closeClickListener : ((type : String) -> Unit)? = null
    }

    companion object
}
