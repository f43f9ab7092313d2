/*
 * Feeds a ViewPager2 of full-screen media previews and picks an image page or a video page for
 * each item by its runtime type. The list is copied when the adapter is built, and updatePreview
 * grows or replaces it. A single GlobalState object holds the mute flag and is shared by every
 * video holder, so setMute changes what later binds and plays use. The lifecycle helpers find the
 * current page by treating the ViewPager2's first child as its internal RecyclerView and looking
 * up the holder at currentItem. If that page is not a video, they do nothing.
 */
package ctrip.base.ui.mediatools.selector.preview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ctrip.android.ctmediatools.R
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorVideoInfo
import ctrip.base.ui.mediatools.selector.preview.PreviewFragment

class PreviewAdapter(
    mediaList: List<CTMediaSelectorMediaInfo>?,
    val builder: PreviewFragment.Builder
) :
    RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        const val VIEW_TYPE_IMAGE = 1
        const val VIEW_TYPE_VIDEO = 2
    }


    /**
     * A private copy, so later changes to the caller's list cannot shift positions; only
     * updatePreview changes it.
     */
    private var mImageList = ArrayList<CTMediaSelectorMediaInfo>(mediaList)

    /**
     * 视频静音状态
     */
    private var mGlobalState = GlobalState()


    /**
     * The flag is stored first so pages bound later pick it up, and it is then applied at once to
     * the visible video page, if there is one.
     */
    fun setMute(mute: Boolean, viewPaper: ViewPager2?) {
        mGlobalState.isMute = mute
        viewPaper?.apply {
            val currItem = this.currentItem
            val list = (getChildAt(0) as? RecyclerView)
            val holder = list?.findViewHolderForAdapterPosition(currItem) as? VideoViewHolder
            holder?.setMute(mGlobalState.isMute)
        }
    }

    /**
     * With pause set to true, playback only stops and the player is kept; the default frees the
     * current video player.
     */
    fun clearVideo(viewPaper: ViewPager2?, pause: Boolean = false) {
        viewPaper?.apply {
            val currItem = this.currentItem
            val list = (getChildAt(0) as? RecyclerView)
            if (pause) {
                val holder = list?.findViewHolderForAdapterPosition(currItem) as? VideoViewHolder
                holder?.onStop()
            } else {
                val holder = list?.findViewHolderForAdapterPosition(currItem) as? VideoViewHolder
                holder?.release()
            }
        }
    }

    fun onResume(viewPaper: ViewPager2?) {
        viewPaper?.apply {
            val currItem = this.currentItem
            val list = (getChildAt(0) as? RecyclerView)
            val holder = list?.findViewHolderForAdapterPosition(currItem) as? VideoViewHolder
            holder?.onResume()
        }
    }

    fun onStop(viewPaper: ViewPager2?) {
        viewPaper?.apply {
            val currItem = this.currentItem
            val list = (getChildAt(0) as? RecyclerView)
            val holder = list?.findViewHolderForAdapterPosition(currItem) as? VideoViewHolder
            holder?.onStop()
        }
    }

    /**
     * A null list is ignored. Appending reports only the new range: 10 existing items plus 5 new
     * ones gives notifyItemRangeInserted(10, 5). Replacing redraws everything.
     */
    fun updatePreview(mediaList: List<CTMediaSelectorMediaInfo>?, clearData: Boolean) {
        if (mediaList != null) {
            if (clearData){
                mImageList.clear()
                mImageList.addAll(mediaList)
                notifyDataSetChanged()
            } else{
                val start = mImageList.size
                val addCount = mediaList.size
                mImageList.addAll(mediaList)
                notifyItemRangeInserted(start, addCount)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = mImageList[position]
        // Any item that is not a CTMediaSelectorVideoInfo shows as an image.
        return if (item is CTMediaSelectorVideoInfo) VIEW_TYPE_VIDEO else VIEW_TYPE_IMAGE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == VIEW_TYPE_VIDEO) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.common_media_tools_selector_preview_video_item, parent, false)
            VideoViewHolder(v, mGlobalState)
        } else {
            // Image pages are plain ImageViews that fill the page, which ImageViewHolder relies on
            // when it casts itemView.
            val v = ImageView(parent.context)
            v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            v.scaleType = ImageView.ScaleType.FIT_CENTER
            ImageViewHolder(v)
        }
    }

    override fun getItemCount(): Int = mImageList.size

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    fun getItem(position: Int) = mImageList.getOrNull(position)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bindData(getItem(position), mGlobalState.isMute)
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        holder.release()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Releasing on both recycle and detach stops and frees a video once its page leaves the
     * window.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.release()
    }


    /**
     * 针对当前页
     */
    fun canLoadMore(position: Int) = position == itemCount - 1


    /**
     * 记录当前视频静音状态
     */
    class GlobalState {
        /**
         * Passed by reference to each VideoViewHolder, so one write here is seen by all of them.
         */
        var isMute = false
    }
}
