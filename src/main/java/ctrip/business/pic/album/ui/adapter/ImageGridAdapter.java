/*
 * Shows local images for the picker as a grid, with an optional camera tile at position 0.
 * notifyData copies images into mList. Each method that takes a position (getItemCount,
 * getItemViewType, getRelPositionInListView) allows for that extra tile. Binding reads the
 * selection state from AlbumConfig (checked images, maximum count, selection numbers) to draw each
 * cell's number badge, selected mask and the white overlay shown at the limit. Taps go to
 * ItemClickListener as doCamera, select or open, always with adapter positions. The cell height
 * and image-loading options are computed on first use and kept until resetItemHeight clears them.
 */
package ctrip.business.pic.album.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.selector.list.MediaListItemDecoration;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsDrawableUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter {
    /**
     * Two distinct view-type values; getItemViewType returns one of them and onCreateViewHolder
     * switches on them.
     */
    private static final int VIEW_TYPE_ICON = 0X11;
    private static final int VIEW_TYPE_IMG = 0X12;
    private static final String TAG = "ImageGridAdapter";
    /**
     * The adapter's own copy of the images; changes the caller makes to its list after notifyData
     * do not show until notifyData is called again.
     */
    private ArrayList<ImageInfo> mList = new ArrayList<>();  // 数据
    /**
     * -1 means not yet computed; getItemHeight recomputes whenever this is zero or less.
     */
    private int mItemHeight = -1;
    /**
     * Read only in the constructor, so changing the config later does not add or remove the camera
     * tile.
     */
    private boolean isHideTakePhoto;
    private ItemClickListener mListener;

    private boolean isScrolling;// 列表是否正在滚动

    /**
     * Built once by getImageLoaderOptions and cleared by resetItemHeight, because its decode size
     * depends on the item height.
     */
    private DisplayImageOptions mDisplayImageOptions;

    private AlbumConfig albumConfig;

    private Context mContext;

    /**
     * With a null config, isHideTakePhoto stays false and the camera tile is counted.
     */
    public ImageGridAdapter(Context context, AlbumConfig albumConfig) {
        if (albumConfig != null) {
            isHideTakePhoto = albumConfig.isHideTakePhoto();
        }

        mContext = context;
        this.albumConfig = albumConfig;
    }

    /**
     * A null list is ignored and the current contents stay; an empty list clears the grid.
     */
    public void notifyData(ArrayList<ImageInfo> list) {
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ICON) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_pic_select_icon, parent, false);
            return new IconViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_IMG) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_pic_select_album_pic_item, parent, false);
            return new RecyclerHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderType, final int position) {
        if (holderType instanceof IconViewHolder) {
            IconViewHolder holder = (IconViewHolder) holderType;

            // The tile's height is forced to the image cell height so the camera tile lines up
            // with the rest of the grid row.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.pic_select_icon_layout.getLayoutParams();
            layoutParams.height = getItemHeight();

            holder.pic_select_icon_layout.setLayoutParams(layoutParams);

            holder.pic_select_icon_layout.setBackgroundColor(MediaToolsResourceManager.getInstance()
                    .getPicSelectCameraBgColor(holder.pic_select_icon_layout.getContext()));

            holder.pic_select_icon.setBackgroundResource(MediaToolsResourceManager.getInstance()
                    .getPicSelectTakePhotoIconResId(holder.pic_select_icon.getContext(), albumConfig.getAlbumTheme()));

            CTMediaToolsAccessibilityUtil.setViewContentDescription(holder.pic_select_icon,
                    MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getTakePhotoTextData()));

            // Passes the adapter position captured at bind time, which is 0 for the camera tile.
            holder.pic_select_icon_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.doCamera(position, v);
                }
            });
        } else if (holderType instanceof RecyclerHolder) {
            final RecyclerHolder holder = (RecyclerHolder) holderType;
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.pic_select_pic_item_layout.getLayoutParams();
            layoutParams.height = getItemHeight();
            holder.pic_select_pic_item_layout.setLayoutParams(layoutParams);
            LogUtil.e(TAG, "images position==" + position);
            // With the camera tile shown, adapter position 1 maps to mList index 0; with it
            // hidden, the two are equal.
            final int posInListView = getRelPositionInListView(position);// 得到相对于列表view的位置
            final ImageInfo xImg = mList.get(posInListView);
            if (xImg != null) {
                // An image with a negative id stops the bind with a RuntimeException.
                if (xImg.id < 0) {
                    throw new RuntimeException("the pic id is not num");
                }
                String thumbPath = xImg.thumbPath;
                LogUtil.e(TAG, "images thumbPath==" + thumbPath);
                // In single-select preview mode the whole selection panel is hidden, so no badge
                // or mask is drawn.
                if (albumConfig.isAllowSingleSelectAndPreview()) {
                    holder.pic_select_pic_panel.setVisibility(View.GONE);
                } else {
                    holder.pic_select_pic_panel.setVisibility(View.VISIBLE);
                    // A checked image gets a filled circle showing its selection number from
                    // AlbumConfig plus the visible mask; an unchecked one gets an empty circle
                    // with a 1 dp white outline and no mask.
                    if (albumConfig.hasContains(xImg)) {

                        holder.pic_select_pic_num.setTextColor(MediaToolsResourceManager.getInstance()
                                .getPicSelectCountTextColor(holder.pic_select_pic_num.getContext()));

                        holder.pic_select_pic_num.setBackground(CTMediaToolsDrawableUtil.createOvalDrawable(
                                MediaToolsResourceManager.getInstance()
                                        .getPicSelectSelectCircleColor(holder.pic_select_pic_num.getContext())));

                        String num = albumConfig.getSelectorNumber(xImg);
                        holder.pic_select_pic_num.setText(num);
                        holder.pic_select_pic_selected_mask_view.setVisibility(View.VISIBLE);

                        CTMediaToolsAccessibilityUtil.setViewContentDescription(holder.pic_select_pic_panel,
                                MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSelectedTextData()));
                    } else {
                        holder.pic_select_pic_num.setText("");

                        holder.pic_select_pic_num.setBackground(CTMediaToolsDrawableUtil.createOvalDrawableWithStroke(
                                MediaToolsResourceManager.getInstance()
                                        .getPicSelectUnselectCircleColor(holder.pic_select_pic_num.getContext()),
                                Color.WHITE,
                                DeviceUtil.getPixelFromDip(1.0F)));

                        holder.pic_select_pic_selected_mask_view.setVisibility(View.GONE);

                        CTMediaToolsAccessibilityUtil.setViewContentDescription(holder.pic_select_pic_panel,
                                MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getUnSelectedTextData()));
                    }
                }

                CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(holder.pic_select_pic_panel);

                // The white overlay appears only when the number of checked images has reached
                // getMaxCount, and then only on unchecked cells. For example, with a maximum of 9
                // and 9 checked, every unchecked cell is covered; with 8 checked, none are.
                if (albumConfig.checkedImages.size() < albumConfig.getMaxCount()) {
                    holder.pic_select_pic_white_view.setVisibility(View.GONE);
                } else if (!albumConfig.hasContains(xImg)) {
                    holder.pic_select_pic_white_view.setVisibility(View.VISIBLE);
                } else {
                    holder.pic_select_pic_white_view.setVisibility(View.GONE);
                }
                // Path priority: editPath if it is non-empty, otherwise thumbPath if it is
                // non-empty and the file exists, otherwise allPath.
                if (StringUtil.emptyOrNull(thumbPath) || !fileIsExists(thumbPath)) {
                    thumbPath = xImg.allPath;
                }
                if (!TextUtils.isEmpty(xImg.editPath)) {
                    thumbPath = xImg.editPath;
                }
                LogUtil.e(TAG, "images path==" + thumbPath);
                CtripImageLoader.getInstance().displayImage("file://" + thumbPath, holder.pic_select_pic_imgview,
                        getImageLoaderOptions(), (ctrip.business.imageloader.listener.DrawableLoadListener) null);

                CTMediaToolsAccessibilityUtil.setViewContentDescription(holder.pic_select_pic_imgview,
                        MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getPicTitleData()));

                // open receives the path that is actually displayed, which may be the edited copy
                // rather than the original.
                final String pathFinal = thumbPath;
                holder.pic_select_pic_imgview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.open(position, v, pathFinal);
                    }
                });
            }

            // The panel's tap handler is attached even when the entry is null, and it reports the
            // adapter position rather than the mList index.
            holder.pic_select_pic_panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.select(position, v);
                }
            });
            // The time details are always hidden in this grid.
            holder.pic_select_time_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the camera tile unless it is hidden; 20 images with the tile shown
        // give 21 items.
        return isHideTakePhoto ? mList.size() : mList.size() + 1;
    }

    /**
     * Returns true only when the file exists; any exception, such as the NullPointerException new
     * File throws for a null path, counts as missing.
     */
    public boolean fileIsExists(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private int getItemHeight() {
        // A quarter of the screen width minus three spacing units, using integer division; on a
        // 1080 px screen that is 270 - 3 * MediaListItemDecoration.SPACE.
        if (mItemHeight <= 0) {
            mItemHeight = DeviceUtil.getScreenWidth() / 4 - MediaListItemDecoration.SPACE * 3;
        }
        return mItemHeight;
    }

    private DisplayImageOptions getImageLoaderOptions() {
        // Built on first use: one resource placeholder for loading, empty uri and failure, memory
        // caching only, and decoding to a square of the item height so bitmaps match the cell
        // size.
        if (mDisplayImageOptions == null) {

            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            Drawable drawable = MediaToolsResourceManager.getInstance().getPicSelectListItemPlaceholder(mContext);
            builder.showImageOnLoading(drawable);
            builder.showImageForEmptyUri(drawable);
            builder.showImageOnFail(drawable);
            builder.cacheInMemory(true);

            builder.setBitmapConfig(Bitmap.Config.RGB_565);
            builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setFadeDuration(0);
            builder.setStaticImage(true);
            builder.setTapToRetryEnabled(false);
            builder.setImageResizeOptions(new ImageResizeOptions(getItemHeight(), getItemHeight()));
            mDisplayImageOptions = builder.build();
        }
        return mDisplayImageOptions;
    }

    /**
     * Holds the camera tile's container, whose height is set on bind, and its icon view.
     */
    private class IconViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout pic_select_icon_layout;
        private View pic_select_icon;

        IconViewHolder(View itemView) {
            super(itemView);

            pic_select_icon_layout = (RelativeLayout) itemView.findViewById(R.id.pic_select_icon_layout);
            pic_select_icon = itemView.findViewById(R.id.pic_select_icon);
        }
    }

    /**
     * Holds one image cell's views; the time fields are looked up here, but binding only hides
     * their container.
     */
    private class RecyclerHolder extends RecyclerView.ViewHolder {
        public FrameLayout pic_select_pic_item_layout = null;
        public FrameLayout pic_select_pic_panel = null;
        public ImageView pic_select_pic_imgview = null;
        public View pic_select_pic_white_view = null;
        public View pic_select_pic_selected_mask_view;
        public TextView pic_select_pic_num;

        public View pic_select_time_layout;
        public TextView pic_select_create_time_tv;
        public TextView pic_select_modifi_time_tv;
        public TextView pic_select_taken_time_tv;


        private RecyclerHolder(View itemView) {
            super(itemView);
            pic_select_pic_item_layout = (FrameLayout) itemView.findViewById(R.id.pic_select_pic_item_layout);
            pic_select_pic_panel = (FrameLayout) itemView.findViewById(R.id.pic_select_pic_panel);
            pic_select_pic_imgview = (ImageView) itemView.findViewById(R.id.pic_select_pic_imgview);
            pic_select_pic_white_view = itemView.findViewById(R.id.pic_select_pic_white_view);
            pic_select_pic_selected_mask_view = itemView.findViewById(R.id.pic_select_pic_selected_mask_view);
            pic_select_pic_num = (TextView) itemView.findViewById(R.id.pic_select_pic_num);
            pic_select_time_layout = itemView.findViewById(R.id.pic_select_time_layout);
            pic_select_create_time_tv = (TextView) itemView.findViewById(R.id.pic_select_create_time_tv);
            pic_select_modifi_time_tv = (TextView) itemView.findViewById(R.id.pic_select_modifi_time_tv);
            pic_select_taken_time_tv = (TextView) itemView.findViewById(R.id.pic_select_taken_time_tv);
        }
    }

    /**
     * 获取在列表中的相对位置
     */
    private int getRelPositionInListView(int position) {
        // 隐藏相机时即为相对位置
        return isHideTakePhoto ? position : position - 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With the camera tile shown, only position 0 is the camera tile; with it hidden, every
        // position is an image.
        return isHideTakePhoto ? VIEW_TYPE_IMG : position == 0 ? VIEW_TYPE_ICON : VIEW_TYPE_IMG;
    }


    public void resetItemHeight() {
        // Clears both cached values so the next bind recomputes the height from the current screen
        // width and rebuilds the load options to match.
        mItemHeight = -1;
        mDisplayImageOptions = null;
    }

    public void setItemClickListener(ItemClickListener mListener) {
        // Must be set before any cell is tapped, because every tap handler calls this listener
        // directly.
        this.mListener = mListener;
    }

    /**
     * doCamera comes from the camera tile, select from a cell's selection panel, and open from its
     * image along with the displayed path. All positions are adapter positions, so a listener must
     * subtract 1 to index the image list while the camera tile is shown.
     */
    public interface ItemClickListener {
        void doCamera(int position, View view);

        void select(int position, View view);

        void open(int position, View view, String organPath);
    }

    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }

}
