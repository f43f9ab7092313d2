/*
 * Feeds album rows to a ListView, where each row shows an album's cover thumbnail, name and item
 * count. The constructor builds one image-loading configuration that every row reuses: 9dp rounded
 * corners, a 56dp square resize, and a light grey placeholder for loading, failure and empty
 * paths. getView inflates a row only when the list offers no recycled view. It caches the child
 * lookups in a ViewHolder stored as the row's tag, so recycled rows are rebound without searching
 * the layout again.
 */
package ctrip.base.ui.mediatools.selector.albums

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import ctrip.android.ctmediatools.R
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil
import ctrip.base.ui.mediatools.util.toPxFromDp
import ctrip.business.imageloader.CtripImageLoader
import ctrip.business.imageloader.DisplayImageOptions
import ctrip.business.imageloader.ImageResizeOptions
import ctrip.business.imageloader.RoundParams
import java.util.ArrayList

class AlbumPopAdapter(
    private val mContext: Context,
    albums: MutableList<CTMediaSelectorAlbumInfo>?
) : BaseAdapter() {
    private var albums: MutableList<CTMediaSelectorAlbumInfo>?
    private var mDisplayImageOptions: DisplayImageOptions

    init {
        val radius = 9f
        val mRoundRadius = toPxFromDp(radius.toFloat())
        // A null list is replaced by an empty one, so getCount returns 0 instead of the adapter
        // working on a missing list.
        this.albums = albums ?: ArrayList<CTMediaSelectorAlbumInfo>()
        val mResBitmapDrawable: Drawable = ColorDrawable(Color.parseColor("#f4f4f4"))
        val builder = DisplayImageOptions.Builder()
            .setTapToRetryEnabled(false)
            .showImageOnFail(mResBitmapDrawable)
            .showImageOnLoading(mResBitmapDrawable)
            .showImageForEmptyUri(mResBitmapDrawable)
        val roundParam = RoundParams()
        roundParam.setCornersRadii(
            mRoundRadius,
            mRoundRadius,
            mRoundRadius,
            mRoundRadius
        )
        // Covers are requested at 56dp by 56dp converted to pixels, with the same radius on all
        // four corners.
        mDisplayImageOptions = builder.setRoundParams(roundParam)
            .setImageResizeOptions(ImageResizeOptions(toPxFromDp(56f).toInt(), toPxFromDp(56f).toInt()))
            .build()
    }

    override fun getCount(): Int {
        return albums?.size ?: 0
    }

    override fun getItem(arg0: Int): Any {
        // albums is assigned only in init, and always to a non-null list. Callers must pass a
        // position from 0 up to getCount minus one.
        return albums!![arg0]
    }

    override fun getItemId(arg0: Int): Long {
        return arg0.toLong()
    }

    override fun getView(position: Int, i_convertView: View?, parent: ViewGroup?): View {
        var convertView = i_convertView
        val holder: ViewHolder
        if (convertView == null) {
            // The row is inflated with no parent, so the root's layout_ attributes from the XML
            // are not applied.
            convertView =
                LayoutInflater.from(mContext).inflate(R.layout.common_media_tools_album_item, null)
            holder = ViewHolder(convertView!!)
            convertView.setTag(holder)
        } else {
            holder = convertView.getTag() as ViewHolder
        }
        holder.bindData(albums?.get(position), mDisplayImageOptions)
        return convertView!!
    }

    class ViewHolder(convertView: View) {
        var mAlbumCover: ImageView
        var mName: TextView
        var mCount: TextView

        init {
            mAlbumCover = convertView.findViewById<ImageView>(R.id.pop_album_pic)
            mName = convertView.findViewById<TextView>(R.id.pop_album_name)
            mCount = convertView.findViewById<TextView>(R.id.pop_album_count)
        }

        fun bindData(
            imageInfo: CTMediaSelectorAlbumInfo?,
            mDisplayImageOptions: DisplayImageOptions
        ) {
            mCount.setText(imageInfo?.count.toString())
            mName.setText(imageInfo?.name)
            // The cover path is first turned into a local image URL. The shared options then
            // supply rounding, resizing and placeholders for this row.
            CtripImageLoader.getInstance().displayImage(
                CTMediaToolsUtil.getLocalImgUrl(imageInfo?.coverPath),
                mAlbumCover,
                mDisplayImageOptions
            )
        }
    }
}
