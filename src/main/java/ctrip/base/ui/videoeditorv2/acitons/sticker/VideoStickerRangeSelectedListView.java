/*
 * Shows the stickers added to a video as a horizontal strip of thumbnails and tracks which one is
 * selected. Selection is stored in each item's own attribute object. The public methods change it
 * or the adapter's list and then call notifyDataSetChanged, so every row is rebound. Selecting
 * through addStickerItem, setSelectedStateItem or a tap first clears the other items. A tap then
 * refreshes the strip and reports the item through EventListener. A static helper loads thumbnails
 * with transparent placeholders.
 */
package ctrip.base.ui.videoeditorv2.acitons.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoStickerRangeSelectedListView extends FrameLayout {

    /**
     * Receives the item a user tapped in the strip, after selection has already moved to it and
     * the list has been refreshed.
     */
    public interface EventListener {

        void onStickerItemSelectedFromBottomList(StickerItemModel item);
    }

    /**
     * Optional; taps still change the selection when it is null.
     */
    private EventListener mListener;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ListAdapter mAdapter;

    public VideoStickerRangeSelectedListView(@NonNull Context context) {
        super(context);
        init();
    }

    public VideoStickerRangeSelectedListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoStickerRangeSelectedListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Clearing first keeps this single RecyclerView as the only child.
        removeAllViews();

        mRecyclerView = new RecyclerView(getContext());
        // Width wraps the thumbnails while height fills this layout.
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mRecyclerView.addItemDecoration(new SpaceItemDecoration());

        mAdapter = new ListAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Clears selection on every existing item before adding. Adding with isSelectedState false
     * leaves nothing selected, and true makes the new item the only selected one. The item is
     * appended at the end of the strip.
     */
    public void addStickerItem(StickerItemModel item, boolean isSelectedState) {
        for (StickerItemModel model: mAdapter.mDataList) {
            model.innerGetAttribute().setSelected(false);
        }
        item.innerGetAttribute().setSelected(isSelectedState);

        mAdapter.addItemData(item);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list with data's elements; null leaves the current list untouched but still
     * refreshes the rows.
     */
    public void initData(List<StickerItemModel> data) {
        mAdapter.initData(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to item; an absent or null item leaves the list as it is.
     */
    public void removeStickerItem(StickerItemModel item) {
        mAdapter.removeItemData(item);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Marks as selected only the element that is this same instance; a null item changes nothing.
     */
    public void setSelectedStateItem(StickerItemModel item) {
        mAdapter.setSelectedStateItem(item);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first selected item in list order, or null when none is selected or the list is
     * empty.
     */
    public StickerItemModel findSelectedStateItem() {
        for (StickerItemModel item: mAdapter.mDataList) {
            if (item.innerGetAttribute().isSelected()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Clears selection only on that same instance and leaves the other items as they were.
     */
    public void setUnSelectedStateItem(StickerItemModel item) {
        mAdapter.setUnSelectedStateItem(item);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Also true for an empty list.
     */
    public boolean isAllUnSelected() {
        boolean hasSelectedState = false;
        for (StickerItemModel item: mAdapter.mDataList) {
            if (item.innerGetAttribute().isSelected()) {
                hasSelectedState = true;
                break;
            }
        }
        return !hasSelectedState;
    }

    public void setAllUnSelectedState() {
        mAdapter.setAllUnSelectedState();
        mAdapter.notifyDataSetChanged();
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder> {

        /**
         * Starts empty and is never reassigned; the outer view reads it directly in its selection
         * scans.
         */
        private List<StickerItemModel> mDataList = new ArrayList<>();

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private FrameLayout mTextContainer;
            private ImageView mSingleImageView;
            private View mMask;

            public ItemViewHolder(View itemView) {
                super(itemView);

                mTextContainer = itemView.findViewById(R.id.sticker_selected_item_text_container);
                mSingleImageView = itemView.findViewById(R.id.sticker_selected_item_single_image_iv);
                mMask = itemView.findViewById(R.id.sticker_selected_item_mask);
            }
        }

        public void initData(List<StickerItemModel> data) {
            // Copies the elements, so later changes to the caller's list do not reach the strip.
            if (null != data) {
                mDataList.clear();
                mDataList.addAll(data);
            }
        }
        public void addItemData(StickerItemModel item) {
            if (null != item) {
                mDataList.add(item);
            }
        }

        public void removeItemData(StickerItemModel item) {
            if (null!=item && mDataList.contains(item)) {
                mDataList.remove(item);
            }
        }

        public void setSelectedStateItem(StickerItemModel item) {
            if (null != item) {
                for (StickerItemModel model : mDataList) {
                    // Compares by reference, so an equal but separate copy of item is not
                    // selected.
                    model.innerGetAttribute().setSelected(item == model);
                }
            }
        }

        public void setUnSelectedStateItem(StickerItemModel item) {
            if (null != item) {
                for (StickerItemModel model : mDataList) {
                    if (item == model) {
                        model.innerGetAttribute().setSelected(false);
                    }
                }
            }
        }

        public void setAllUnSelectedState() {
            for (StickerItemModel model : mDataList) {
                model.innerGetAttribute().setSelected(false);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_multiple_video_editor_sticker_selected_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            StickerItemModel item = mDataList.get(position);

            // Every row shows the thumbnail image; the text container is always hidden here.
            holder.mSingleImageView.setVisibility(View.VISIBLE);
            holder.mTextContainer.setVisibility(View.GONE);

            // Requests the thumbnail resized to a 34dp square in pixels.
            showImageAsyn(holder.mSingleImageView, item.getThumbnailUrl(), DeviceUtil.getPixelFromDip(34f));

            // Selection is shown only by the mask's border: 2dp for the selected item, 0.5dp
            // otherwise.
            holder.mMask.setBackground(getMaskBgDrawable(item.innerGetAttribute().isSelected()));

            // item is the model bound to this position. The click applies the same rule as
            // setSelectedStateItem and rebinds all rows, and only then notifies the listener.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (StickerItemModel model: mDataList) {
                        model.innerGetAttribute().setSelected(item == model);
                    }
                    notifyDataSetChanged();

                    if (null != mListener) {
                        mListener.onStickerItemSelectedFromBottomList(item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return (null != mDataList) ? mDataList.size() : 0;
        }

        /**
         * Builds a new drawable on each bind: 7.3dp rounded corners and a white stroke whose width
         * depends on selection. No fill color is set.
         */
        private GradientDrawable getMaskBgDrawable(boolean isSelected) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setGradientType(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DeviceUtil.getPixelFromDip(7.3f));
            drawable.setStroke(DeviceUtil.getPixelFromDip(isSelected ? 2f : 0.5f), Color.WHITE);
            return drawable;
        }
    }

    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int leftSpace = DeviceUtil.getPixelFromDip(10f);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int pos = parent.getChildAdapterPosition(view);
            int totalCount = parent.getAdapter().getItemCount();

            // Every item, the first included, gets a 10dp gap on its left and no other offset.
            outRect.left = leftSpace;
        }
    }

    /**
     * 异步加载图片，加载中或失败时显示透明占位
     */
    public static void showImageAsyn(ImageView imageView, String imageUrl, int wh) {
        // Loading, failure and an empty URL all show a transparent drawable, and tap-to-retry is
        // off. The image is requested at wh by wh pixels. The callbacks below do nothing, so the
        // result goes straight to the ImageView.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(new ColorDrawable(0))
                .showImageOnLoading(new ColorDrawable(0))
                .showImageForEmptyUri(new ColorDrawable(0))
                .setTapToRetryEnabled(false)
                .setImageResizeOptions(new ImageResizeOptions(wh, wh))
                .build();
        CtripImageLoader.getInstance().displayImage(imageUrl, imageView, options, new DrawableLoadListener() {
            @Override
            public void onLoadingStarted(String s, ImageView imageView) {

            }

            @Override
            public void onLoadingComplete(String s, ImageView imageView, Drawable drawable) {

            }

            @Override
            public void onLoadingFailed(String s, ImageView imageView, Throwable throwable) {

            }
        });
    }
}
