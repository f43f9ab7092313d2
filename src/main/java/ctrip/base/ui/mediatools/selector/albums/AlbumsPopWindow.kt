/*
 * An overlay that dims whatever is behind it, shows a list of albums, and reports the user's
 * choice. init fills the list only once, from the first non-empty album list, and shows the
 * overlay on every call. Tapping a row hides the overlay and passes that album to the
 * ItemClickCallback. Tapping the overlay itself outside a row hides it and passes null, so the
 * callback must treat null as a dismissal.
 */
package ctrip.base.ui.mediatools.selector.albums

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import ctrip.android.ctmediatools.R
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo
import ctrip.base.ui.mediatools.util.setHidden

class AlbumsPopWindow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var mAlbumRecycleView: ListView? = null
    private var mAlbumAdapter: AlbumPopAdapter? = null

    private var mOnItemSelectedListener: ItemClickCallback? = null

     /**
      * Becomes true only once an adapter has been attached, so albums passed to any later init
      * call are ignored.
      */
     var isInit = false
         private set

    init {
        LinearLayout.inflate(context, R.layout.common_media_tools_selector_album, this)
        // #66000000 is black at alpha 0x66, which is 102 of 255, or about 40% opacity.
        this.setBackgroundColor(Color.parseColor("#66000000"))
        this.orientation = LinearLayout.VERTICAL
        this.mAlbumRecycleView = findViewById<ListView?>(R.id.pic_select_album_recycler)
        if (mAlbumRecycleView != null) {
            mAlbumRecycleView!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The overlay is hidden before the callback runs. The item is fetched through
                    // the adapter and cast with as?, which yields null if no adapter has been set.
                    dismissPopupWindow()
                    if (mOnItemSelectedListener != null) {
                        val item =
                            if (mAlbumAdapter != null) mAlbumAdapter!!.getItem(position) else null

                        mOnItemSelectedListener!!.onItemSelected(item as? CTMediaSelectorAlbumInfo)
                    }
                }
            })
        }
        this.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                dismissPopupWindow()
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener!!.onItemSelected(null)
                }
            }
        })
    }

    fun init(albums: MutableList<CTMediaSelectorAlbumInfo>?) {
        if (!isInit && !albums.isNullOrEmpty()) {
            mAlbumAdapter = AlbumPopAdapter(getContext(), albums)
            mAlbumRecycleView?.adapter = mAlbumAdapter
            isInit = true
        }
        // This runs on every call, whether or not the list was filled. dismissPopupWindow hides
        // the overlay again by setting it to GONE.
        setHidden(this, false)
    }

    fun dismissPopupWindow() {
        this.visibility = GONE
    }

    fun setOnItemSelectedListener(listener: ItemClickCallback?) {
        mOnItemSelectedListener = listener
    }

    interface ItemClickCallback {
        fun onItemSelected(albumInfo: CTMediaSelectorAlbumInfo?)
    }

    companion object {
        private val TAG: String = "AlbumsPopWindow"
    }
}
