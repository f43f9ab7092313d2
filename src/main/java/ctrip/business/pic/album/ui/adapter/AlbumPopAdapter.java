/*
 * Shows the photo albums as a list, one row per AlbumInfo with a cover thumbnail, a name and an
 * image count in parentheses. The constructor keeps the caller's list by reference, so later
 * changes to it appear once the caller notifies the adapter. onBindViewHolder takes colours from
 * MediaToolsResourceManager, picks the album's first image as the cover and loads it through
 * CtripImageLoader. A tap on a row reports its position to the one OnItemClickListener given to
 * setOnItemClickListener; with no listener set, taps do nothing.
 */
package ctrip.business.pic.album.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.pic.album.model.AlbumInfo;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.LinkedList;

public class AlbumPopAdapter extends RecyclerView.Adapter<AlbumPopAdapter.AlbumPopViewHolder> {

    private final Context mContext;
    /**
     * Either the caller's own list or a new empty one, so it is never null after construction.
     */
    private final LinkedList<AlbumInfo> albums;
    private OnItemClickListener mOnItemClickListener;

    public AlbumPopAdapter(Context context, LinkedList<AlbumInfo> albumList) {
        mContext = context;
        // A null album list becomes an empty list, so getItemCount returns 0 and get() is never
        // called on null.
        if (albumList != null) {
            albums = albumList;
        } else {
            albums = new LinkedList<AlbumInfo>();
        }
    }

    @Override
    public AlbumPopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, but attachToRoot stays false because RecyclerView
        // attaches the row itself.
        return new AlbumPopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_pic_select_album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AlbumPopViewHolder holder, final int position) {

        final AlbumInfo album = albums.get(position);
        holder.mLine.setBackgroundColor(MediaToolsResourceManager.getInstance()
                .getPicSelectPopAlbumLineColor(mContext));

        // An album with a null or empty display name shows the localized text from
        // MediaToolsLanguageData.getAllPicData() instead.
        final String albumName = TextUtils.isEmpty(album.displayName) ?
                MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getAllPicData()) : (album.displayName);

        holder.mName.setTextColor(MediaToolsResourceManager.getInstance()
                .getPicSelectPopAlbumNameTextColor(mContext));
        holder.mName.setText(albumName);

        holder.mCount.setTextColor(MediaToolsResourceManager.getInstance()
                .getPicSelectPopAlbumNumTextColor(mContext));
        // The count is wrapped in parentheses, so 12 is shown as "(12)".
        holder.mCount.setText("(" + album.mCount + ")");

        // An album with no images gets a fresh ImageInfo, so reading the path fields below cannot
        // throw.
        ImageInfo img = null;
        if (album.images != null && album.images.size() > 0) {
            img = album.images.get(0);
        } else {
            img = new ImageInfo();
        }
        String allPath = img.allPath;
        String uri = img.uri;

        // A non-empty thumbnail path replaces the full path for the local load; the content uri,
        // when present, still takes priority.
        if (!StringUtil.emptyOrNull(img.thumbPath)) {
            allPath = img.thumbPath;
        }

        holder.mAlbumCover.setTag(img.path);

        // One light grey drawable serves as the loading, empty-uri and failure placeholder.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#f4f4f4"));

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(colorDrawable);
        builder.showImageForEmptyUri(colorDrawable);
        builder.showImageOnFail(colorDrawable);
        builder.cacheInMemory(true)
                .cacheOnDisk(true);

        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, which is enough for an
        // opaque cover.
        builder.setBitmapConfig(Bitmap.Config.RGB_565);
        builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setFadeDuration(0);
        builder.setStaticImage(true);
        builder.setTapToRetryEnabled(false);
        // Each cover is decoded to a square one third of the screen width; on a 1080 px wide
        // screen that is 360 x 360.
        builder.setImageResizeOptions(new ImageResizeOptions(DeviceUtil.getScreenWidth() / 3, DeviceUtil.getScreenWidth() / 3));
        // The content uri is used when it is non-empty; otherwise the local path is turned into a
        // loader URL by CTMediaToolsUtil.getLocalImgUrl.
        if (!TextUtils.isEmpty(uri)) {
            CtripImageLoader.getInstance().displayImage(uri, holder.mAlbumCover, builder.build());
        } else {
            CtripImageLoader.getInstance().displayImage(CTMediaToolsUtil.getLocalImgUrl(allPath), holder.mAlbumCover, builder.build());
        }
        // The listener is read when the tap happens, so one set after binding still gets taps; the
        // position it receives is the one captured at bind time.
        holder.mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.OnItemClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }


    /**
     * Looks up the row's five views once per inflated row so binding does not search the view tree
     * again.
     */
    static class AlbumPopViewHolder extends RecyclerView.ViewHolder {
        ImageView mAlbumCover;
        TextView mName, mCount;
        View mRoot, mLine;

        public AlbumPopViewHolder(View itemView) {
            super(itemView);
            mAlbumCover = (ImageView) itemView.findViewById(R.id.pop_album_pic);
            mName = (TextView) itemView.findViewById(R.id.pop_album_name);
            mCount = (TextView) itemView.findViewById(R.id.pop_album_count);
            mRoot = itemView.findViewById(R.id.pop_album_root);
            mLine = itemView.findViewById(R.id.pop_album_line);
        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the adapter position of the tapped album, which is also its index in the album
         * list.
         */
        void OnItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
