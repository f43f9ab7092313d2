/*
 * Shows local videos in a grid for the album picker. Unless the AlbumConfig hides it, cell 0 is a
 * take-video icon and every video sits one position later. notifyData replaces the list. Each
 * cell's height comes from the screen width and is cached together with the image-loading options;
 * resetItemHeight clears both, so the next bind recomputes them. Clicks on either kind of cell
 * report the adapter position, including the icon offset, to the OnItemClickListener.
 */
package ctrip.business.pic.album.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.selector.list.MediaListItemDecoration;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsTimeUtils;
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

public class VideoGridAdapter extends RecyclerView.Adapter {
    private static final String TAG = "VideoGridAdapter";
    /**
     * Built once on first use with the current item height as the resize size; resetItemHeight
     * sets it back to null.
     */
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * 数据
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<>();

    private OnItemClickListener mListener;
    /**
     * View types returned by getItemViewType: the icon only ever appears at position 0.
     */
    private static final int VIEW_TYPE_ICON = 1;
    private static final int VIEW_TYPE_VIDEO = 2;
    /**
     * item的高度比例为1
     */
    private int mItemHeight = -1;
    private Context mContext;
    private boolean isScrolling;
    /**
     * 是否隐藏拍视频icon
     */
    private boolean isHideTakeVideo;
    /**
     * Must be non-null when the icon cell is bound, because its theme is read there.
     */
    private AlbumConfig albumConfig;

    public VideoGridAdapter(Context mContext,AlbumConfig albumConfig) {
        this.mContext = mContext;
        this.albumConfig = albumConfig;
        // A null config means the take-video icon is shown.
        this.isHideTakeVideo = albumConfig != null && albumConfig.isHideTakeVideo();
    }

    public void notifyData(ArrayList<VideoInfo> videoList) {
        // A null list is ignored and leaves the current contents and display as they were.
        if (videoList != null) {
            this.videoList.clear();
            this.videoList.addAll(videoList);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ICON) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_pic_select_icon,parent,false);
            IconViewHolder iconViewHolder = new IconViewHolder(view);
            return iconViewHolder;
        }
        if (viewType == VIEW_TYPE_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_pic_select_video_item,parent,false);
            VideoHolder videoHolder = new VideoHolder(view);
            return videoHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IconViewHolder) {
            IconViewHolder iconViewHolder = (IconViewHolder) holder;
            // Only the height is forced, to the cached cell height; the grid still decides the
            // width.
            GridLayoutManager.LayoutParams vLayoutPar = (GridLayoutManager.LayoutParams) iconViewHolder.pic_select_icon_layout.getLayoutParams();
            vLayoutPar.height = getItemHeight();
            iconViewHolder.pic_select_icon_layout.setLayoutParams(vLayoutPar);
            //设置背景色
            iconViewHolder.pic_select_icon_layout.setBackgroundColor(MediaToolsResourceManager.getInstance().getPicSelectCameraBgColor(iconViewHolder.pic_select_icon_layout.getContext()));
            iconViewHolder.pic_select_icon.setBackgroundResource(MediaToolsResourceManager.getInstance().getPicSelectTakeVideoIconResId(iconViewHolder.pic_select_icon.getContext(),albumConfig.getAlbumTheme()));
            CTMediaToolsAccessibilityUtil.setViewContentDescription(iconViewHolder.pic_select_icon_layout, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getTakeVideoTextData()));
            // The listener gets the raw adapter position, so position 0 here means the icon.
            iconViewHolder.pic_select_icon_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, position);
                }
            });
        } else if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            GridLayoutManager.LayoutParams vLayoutPar = (GridLayoutManager.LayoutParams) videoHolder.video_item_view.getLayoutParams();
            vLayoutPar.height = getItemHeight();
            videoHolder.video_item_view.setLayoutParams(vLayoutPar);
            // Maps the adapter position to the list index. With the icon shown, position 3 reads
            // videoList index 2.
            VideoInfo videoInfo = videoList.get(getRelPositionInListView(position));
            LogUtil.e(TAG, "postVideoList info==" + videoInfo);
            LogUtil.e(TAG, "postVideoList getCreateTime==" + videoInfo.getCreateTime());
            if (videoInfo != null) {
                // The duration is in milliseconds and is turned into display text.
                videoHolder.video_item_time.setText(CTMediaToolsTimeUtils.convertMillisecondsToTime(videoInfo.getDuration()));
                // The thumbnail is loaded from the video file itself through its local image URL,
                // with the shared cached options.
                CtripImageLoader.getInstance().displayImage(CTMediaToolsUtil.getLocalImgUrl(videoInfo.getVideoPath()), videoHolder.video_item_image, getImageLoaderOptions());

                CTMediaToolsAccessibilityUtil.setViewContentDescription(videoHolder.video_item_view,
                    MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getVideoTitleData()));
                videoHolder.video_item_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(v, position);
                    }
                });
                // The per-item time details inside this layout are always hidden.
                videoHolder.pic_select_time_layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the take-video icon cell.
        if(isHideTakeVideo){
            return videoList.size();
        }else{
            return videoList.size() + 1;
        }
    }

    private class IconViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout pic_select_icon_layout;
        private View pic_select_icon;

        IconViewHolder(@NonNull View itemView) {
            super(itemView);
            pic_select_icon_layout = itemView.findViewById(R.id.pic_select_icon_layout);
            pic_select_icon = itemView.findViewById(R.id.pic_select_icon);
        }

    }


    /**
     * Looks up the time text views, but onBindViewHolder only uses the container and hides it.
     */
    private class VideoHolder extends RecyclerView.ViewHolder {
        public RelativeLayout video_item_view;
        public ImageView video_item_image;
        public TextView video_item_time;
        public View pic_select_time_layout;
        public TextView pic_select_create_time_tv;
        public TextView pic_select_modifi_time_tv;
        public TextView pic_select_taken_time_tv;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            video_item_time = itemView.findViewById(R.id.video_item_time);
            video_item_view = itemView.findViewById(R.id.video_item_view);
            video_item_image = itemView.findViewById(R.id.video_item_image);

            pic_select_time_layout = itemView.findViewById(R.id.pic_select_time_layout);
            pic_select_create_time_tv = itemView.findViewById(R.id.pic_select_create_time_tv);
            pic_select_modifi_time_tv = itemView.findViewById(R.id.pic_select_modifi_time_tv);
            pic_select_taken_time_tv = itemView.findViewById(R.id.pic_select_taken_time_tv);
        }

    }

    /**
     * @return 重新设置图片选择页面Adapter中每个子view的高度
     */
    private int getItemHeight() {
        // Computed once and cached. On a 1080-pixel-wide screen it is 270 minus three times
        // MediaListItemDecoration.SPACE.
        if (mItemHeight <= 0) {
            int addPadding = MediaListItemDecoration.SPACE;
            mItemHeight = DeviceUtil.getScreenWidth() / 4 - addPadding * 3;
        }
        return mItemHeight;
    }

    public void resetItemHeight() {
        // Both caches are cleared together, because the cached options hold a resize size taken
        // from the old height.
        mItemHeight = -1;
        mDisplayImageOptions = null;
    }

    private DisplayImageOptions getImageLoaderOptions() {
        if (mDisplayImageOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // One placeholder drawable from the resource manager is used while loading, for an
            // empty path, and on failure.
            Drawable mDefaultImg = MediaToolsResourceManager.getInstance().getPicSelectListItemPlaceholder(mContext);
            builder.showImageOnLoading(mDefaultImg);
            builder.showImageForEmptyUri(mDefaultImg);
            builder.showImageOnFail(mDefaultImg);
            // Cached in memory and on disk, center-cropped, with no fade, so scrolled-in cells
            // fill at once.
            builder.cacheInMemory(true).cacheOnDisk(true);
            builder.setBitmapConfig(Bitmap.Config.RGB_565);
            builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setFadeDuration(0);
            builder.setStaticImage(true);
            builder.setTapToRetryEnabled(false);
            // Decodes at a square of the cell height, which keeps bitmaps no larger than the cell
            // needs.
            builder.setImageResizeOptions(new ImageResizeOptions(getItemHeight(), getItemHeight()));
            mDisplayImageOptions = builder.build();

        }
        return mDisplayImageOptions;
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        /**
         * position is the adapter position, including the icon cell when it is shown.
         */
        void onItemClick(View view, int position);
    }


    /**
     * 获取view在ListView中的位置
     *
     * @param position 实际索引
     */
    private int getRelPositionInListView(int position) {
        // With the icon hidden, adapter and list positions are the same; otherwise the icon at 0
        // shifts every video by one.
        if(isHideTakeVideo){
            return position;
        }
        return position - 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With the icon hidden every cell is a video; otherwise only position 0 is the icon.
        if(isHideTakeVideo){
             return VIEW_TYPE_VIDEO;
        }
        if (position == 0) {
            return VIEW_TYPE_ICON;
        }
        return VIEW_TYPE_VIDEO;
    }

    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }
}
