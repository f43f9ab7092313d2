/*
 * Adapter for a grid of local images and videos in a media picker. Callers load rows with
 * setDataAndNotify or appendDataAndNotify, and bind uses the shared SelectedMediaInfoListManager
 * to draw each cell's selection number and masks. Each bind stores an ItemTagModel on the cell and
 * its number area. Two shared click listeners read that tag back: tapping the cell is forwarded to
 * OnEventListener, and tapping the number toggles selection in the manager. Cell height and image
 * loader options are computed lazily, cached, and cleared together by resetItemHeight.
 */
package ctrip.base.ui.mediatools.selector.list;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.selector.SelectedMediaInfoListManager;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorVideoInfo;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorLogUtil;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsDrawableUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsTimeUtils;
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Backing rows; getItemCount and every bind read this list, so it must change only together
     * with a notify call.
     */
    private final List<CTMediaSelectorMediaInfo> mDataList = new ArrayList<>();
    private final int mSpanCount;
    private final OnEventListener mOnEventListener;
    /**
     * -1 marks "not yet computed"; getItemHeight treats any value of zero or below as needing a
     * recompute.
     */
    private int mItemHeight = -1;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Set by the caller once paging has no more data; notifyLastRow does nothing unless it is
     * true.
     */
    private boolean mIsNoMore;
    private final SelectedMediaInfoListManager mSelectedManager;
    private boolean mHideCheckBox;

    public MediaListAdapter(int count, boolean hideCheckBox, SelectedMediaInfoListManager selectedManager, OnEventListener listener) {
        mSpanCount = count;
        mOnEventListener = listener;
        mSelectedManager = selectedManager;
        mHideCheckBox = hideCheckBox;
    }

    /**
     * The list must be non-null, since ArrayList.addAll rejects null; rows are copied into
     * mDataList, so later changes to the argument do not reach the adapter.
     */
    void setDataAndNotify(List<CTMediaSelectorMediaInfo> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Unlike setDataAndNotify, a null list is ignored, and only the newly added range is announced
     * rather than the whole grid.
     */
    void appendDataAndNotify(List<CTMediaSelectorMediaInfo> list) {
        if (list != null) {
            final int startIndex = mDataList.size();
            //数据源里面追加数据
            final int cnt = list.size();
            mDataList.addAll(list);
            //需要插入数据的item索引
            notifyItemRangeInserted(startIndex, cnt);
        }
    }

    /**
     * Refreshes the cells in the last grid row. With 10 items and 4 columns, 10 % 4 = 2, so the
     * start is 2 * 4 = 8 and items 8 and 9 are refreshed. With 8 items the row is full, so the
     * start is 8 - 4 = 4 and four items are refreshed. With 3 items, 3 / 4 = 0, so the start is 0.
     */
    void notifyLastRow() {
        final int cnt = mDataList.size();
        if (isNoMore() && cnt > 0) {
            final int startIndex;
            if (cnt % mSpanCount > 0) {
                final int act_p = cnt / mSpanCount;
                startIndex = act_p * mSpanCount;
            } else {
                startIndex = cnt - mSpanCount;
            }
            notifyItemRangeChanged(startIndex, cnt - startIndex);
        }
    }

    /**
     * There is a single view type, so every row inflates the same cell layout without attaching it
     * to the parent.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull final ViewGroup parent,
            final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(
                R.layout.common_media_tools_selector_list_item_layout,
                parent,
                false);
        return new MediaCellViewHolder(v);
    }

    @Override
    public void onBindViewHolder(
            @NonNull final RecyclerView.ViewHolder viewHolder,
            final int i) {
        LogUtil.d("onBindViewHolder position = " + i);
        // The tag captures the position and media for this bind, and both click listeners read it
        // back later.
        final CTMediaSelectorMediaInfo mediaInfo = mDataList.get(i);
        final ItemTagModel tagModel = new ItemTagModel(i, mediaInfo);
        if (viewHolder instanceof MediaCellViewHolder) {
            MediaCellViewHolder vh = (MediaCellViewHolder) viewHolder;

            // Height is set before the image loads so recycled cells always take the current
            // cached size.
            vh.mContainer.getLayoutParams().height = getItemHeight();
            CtripImageLoader.getInstance().displayImage(
                    CTMediaToolsUtil.getLocalImgUrl(mediaInfo.displayCoverPath()),
                    vh.mCoverIv,
                    getImageLoaderOptions());

            // Marks a selected cell, which shows the selected mask over the cover.
            boolean showCover = false;
            // true while the item can still be selected; the unselectable cover is shown otherwise
            boolean showUnSelectableCover = true;
            String selectNum = mSelectedManager.getDisplayNum(mediaInfo);
            // An empty display number means the manager does not count this item as selected.
            if (TextUtils.isEmpty(selectNum)) {
                vh.mSelectedNumTv.setText("");
                //展示未选选中的背景
                vh.mSelectedNumTv.setBackground(
                        CTMediaToolsDrawableUtil.createOvalDrawableWithStroke(
                                MediaToolsResourceManager.getInstance().getPicSelectUnselectCircleColor(vh.mSelectedNumTv.getContext()), Color.WHITE, DeviceUtil.getPixelFromDip(1.0F)));
                //判断是否有遮罩 目前的逻辑是，不能点时展示蒙层
                if (mSelectedManager.isEnough()) {
                    showUnSelectableCover = false;
                }
            } else {
                //展示选中的背景
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(ContextCompat.getColor(FoundationContextHolder.context, R.color.cmt_theme_blue));
                gradientDrawable.setCornerRadius(vh.mSelectedNumTv.getResources().getDimension(R.dimen.common_selector_item_selected_view_size));

                vh.mSelectedNumTv.setBackground(gradientDrawable);
                //展示选中的序号
                vh.mSelectedNumTv.setText(selectNum);
                //展示遮罩
                showCover = true;
            }
            //视频时间单独处理
            if (mediaInfo instanceof CTMediaSelectorVideoInfo) {
                // A video becomes unselectable whenever an image is already selected, even if the
                // video itself is selected.
                if (mSelectedManager.isContainsImage()) {
                    showUnSelectableCover = false;
                }
                CTMediaSelectorVideoInfo videoInfo = (CTMediaSelectorVideoInfo) mediaInfo;
                vh.mDurationTv.setVisibility(View.VISIBLE);
                vh.mDurationTv.setText(CTMediaToolsTimeUtils.convertMillisecondsToTime(videoInfo.getDuration()));
            } else {
                vh.mDurationTv.setVisibility(View.GONE);
            }
            //展示遮罩层
            vh.mSelectedCover.setVisibility(showCover ? View.VISIBLE : View.GONE);
            // The flag is inverted: true hides the mask.
            vh.mUnSelectableCover.setVisibility(showUnSelectableCover ? View.GONE : View.VISIBLE);
            vh.mNumLayout.setVisibility(mHideCheckBox? View.GONE : View.VISIBLE);
            // The number area and the whole cell carry the same tag but have separate listeners,
            // so tapping the number toggles selection instead of opening the item.
            vh.mNumLayout.setTag(tagModel);
            vh.mNumLayout.setOnClickListener(mOnNumClickListener);
            vh.itemView.setTag(tagModel);
            vh.itemView.setOnClickListener(mOnItemClickListener);

        }

    }

    private final View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof ItemTagModel) {
                ItemTagModel tagModel = (ItemTagModel) v.getTag();
                // -100 is passed as-is to the click log for every item click.
                CTMediaSelectorLogUtil.itemClick(tagModel.mediaInfo, -100, "click");
                if (mOnEventListener != null) {
                    mOnEventListener.onItemClick(tagModel.position, tagModel.mediaInfo);
                }
            }
        }
    };

    private final View.OnClickListener mOnNumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof ItemTagModel) {
                ItemTagModel tagModel = (ItemTagModel) v.getTag();
                CTMediaSelectorMediaInfo mediaInfo = tagModel.mediaInfo;
                // A missing manager makes the number tap do nothing.
                if(mSelectedManager == null) return;
                //是否已经选中
                if (mSelectedManager.isContains(mediaInfo)) {
                    //移除
                    mSelectedManager.removeItem(mediaInfo);
                } else {
                    //添加并且判断是否有报错
                    int errorCode = mSelectedManager.addItem(mediaInfo);
                    // An error code of 0 marks a successful add. Only then is the item given its
                    // adapter position and the listener's current album.
                    if (errorCode == 0) {
                        //直接赋值index
                        mediaInfo.setIndex(tagModel.position);
                        if (mOnEventListener != null) {
                            mediaInfo.setCurrentAlbum(mOnEventListener.getCurrentAlbum());
                        }
                    }
                    // This runs for every add, including success; a toast appears only if the
                    // manager maps the code to non-empty text.
                    showToast(errorCode);
                }
            }
        }
    };

    /**
     * Removals never reach this method; only add results can produce a toast.
     */
    private void showToast(int errorCode) {
        String toast = mSelectedManager.getToastByErrorCode(errorCode);
        if (!TextUtils.isEmpty(toast)) {
            CTMediaToolsExternalApiProvider.showToast(toast);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /***
     * 列表每个原点的尺寸
     *
     * @return item高度
     */
    private int getItemHeight() {
        if (mItemHeight <= 0) {
            mItemHeight = DeviceUtil.getScreenWidth() / 4 - (MediaListItemDecoration.SPACE * (4 - 1));
        }
        return mItemHeight;
    }

    /**
     * Built once and reused for every bind. Decoding is resized to a square of the item height,
     * static images only, and a light grey fill is shown while loading, on failure and for an
     * empty URI.
     */
    private DisplayImageOptions getImageLoaderOptions() {
        if (mDisplayImageOptions == null) {
            ColorDrawable defaultDrawable = new ColorDrawable(Color.parseColor("#f4f4f4"));
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .setTapToRetryEnabled(false)
                    .showImageOnFail(defaultDrawable)
                    .showImageOnLoading(defaultDrawable)
                    .showImageForEmptyUri(defaultDrawable)
                    .setImageResizeOptions(new ImageResizeOptions(getItemHeight(), getItemHeight()));
            builder.setStaticImage(true);
            mDisplayImageOptions = builder.build();
        }
        return mDisplayImageOptions;
    }


    /**
     * Returns the live backing list rather than a copy, so changes made through it bypass the
     * notify calls.
     */
    List<CTMediaSelectorMediaInfo> getDataList() {
        return mDataList;
    }

    public boolean isNoMore() {
        return mIsNoMore;
    }

    /**
     * Clears both caches together because the image options embed the old item height. Both are
     * rebuilt on the next bind.
     */
    public void resetItemHeight() {
        mItemHeight = -1;
        mDisplayImageOptions = null;
    }

    void setIsNoMore(boolean isNoMore) {
        mIsNoMore = isNoMore;
    }

    /**
     * Callback to the host screen. getCurrentAlbum is queried only when a number tap adds an item
     * successfully.
     */
    public interface OnEventListener {
        void onItemClick(int position,CTMediaSelectorMediaInfo mediaInfo);

        String getCurrentAlbum();
    }


    /**
     * Child views are looked up once per created holder and reused across binds.
     */
    private static class MediaCellViewHolder extends RecyclerView.ViewHolder {
        ImageView mCoverIv;
        TextView mSelectedNumTv;
        View mContainer;
        View mSelectedCover;
        View mUnSelectableCover;
        TextView mDurationTv;
        View mNumLayout;

        public MediaCellViewHolder(@NonNull View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.media_selector_item_container);
            mCoverIv = itemView.findViewById(R.id.media_selector_item_cover_iv);
            mSelectedNumTv = itemView.findViewById(R.id.media_selector_item_selected_num_tv);
            mNumLayout = itemView.findViewById(R.id.media_selector_item_select_num_layout);
            mDurationTv = itemView.findViewById(R.id.media_selector_item_duration_tv);
            mSelectedCover = itemView.findViewById(R.id.media_selector_item_selected_cover_view);
            mUnSelectableCover = itemView.findViewById(R.id.media_selector_item_unselectable_cover_view);
        }
    }

    /**
     * Immutable snapshot of one bind, stored as a view tag so the shared click listeners know
     * which row was tapped.
     */
    private static class ItemTagModel {
        private final int position;
        private final CTMediaSelectorMediaInfo mediaInfo;

        public ItemTagModel(int position, CTMediaSelectorMediaInfo mediaInfo) {
            this.position = position;
            this.mediaInfo = mediaInfo;
        }
    }

}
