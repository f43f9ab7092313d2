/*
 * RecyclerView adapter for the template strip. For each wrapped template it shows the cover, the
 * name and a selection mask, adds a spacer before the first item of each later category, and shows
 * a spinner or a download icon. A click on an unselected item goes to the listener's onItemClick
 * with a confirm callback. On confirm, the adapter remembers the position and ensures all sticker
 * resources are downloaded. It then selects the item and reports onItemSelected, but only if that
 * item is still the latest confirmed click.
 */
package ctrip.base.ui.imageeditor.multipleedit.template;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.ctimageeditor.R;
import ctrip.base.ui.imageeditor.externalapi.ImageEditorExternalApiProvider;
import ctrip.base.ui.imageeditor.multipleedit.ICTMultipleImagesEdit;
import ctrip.base.ui.imageeditor.multipleedit.resources.ResourceModel;
import ctrip.base.ui.imageeditor.multipleedit.resources.download.ResourcesDownLoadManager;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.menu.StickerListAdapter;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemEditedModel;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TemplateListAdapter extends RecyclerView.Adapter<TemplateListAdapter.TemplateViewHolder> {

    /**
     * The adapter's own copy of the list given to setDataList. All positions index into it.
     */
    private final List<CTTemplateWrapModel> mDataList = new ArrayList<>();
    private OnTemplateListEventListener mOnEventListener;
    private final DisplayImageOptions mDisplayImageOptions;
    /**
     * Position of the most recently confirmed click, or -1 before any. Download results for any
     * other position are ignored.
     */
    private int mLastClickPosition = -1;
    /**
     * -1 means nothing is selected, which hasSelected reports.
     */
    private int mCurrentSelectedPosition = -1;

    public TemplateListAdapter(@NonNull ICTMultipleImagesEdit multipleImagesEdit) {
        // One dark color drawable serves as the placeholder while loading, on failure and for an
        // empty URL. Covers are resized to 60dp square.
        ColorDrawable baseDrawable = new ColorDrawable(Color.parseColor("#3C3C3C"));
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .setTapToRetryEnabled(false)
                .showImageOnFail(baseDrawable)
                .showImageOnLoading(baseDrawable)
                .showImageForEmptyUri(baseDrawable)
                .setImageResizeOptions(new ImageResizeOptions(DeviceUtil.getPixelFromDip(60), DeviceUtil.getPixelFromDip(60)))
                .build();

    }

    /**
     * A null list is ignored and the old data and selection stay. Nothing is notified here, so the
     * caller must trigger a redraw.
     */
    public void setDataList(List<CTTemplateWrapModel> models, int selectedPosition) {
        if (models != null) {
            mDataList.clear();
            mDataList.addAll(models);
            mCurrentSelectedPosition = selectedPosition;
        }
    }

    /**
     * Rebinds everything so the previously selected item loses its mask as well.
     */
    public void refreshSelectedByPosition(int position) {
        mCurrentSelectedPosition = position;
        notifyDataSetChanged();
    }


    /**
     * An out-of-range position gives null instead of throwing.
     */
    public String getCategoryNameByPosition(int pos) {
        try {
            return mDataList.get(pos).getCategory();
        } catch (Exception e) {
            return null;
        }
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_multiple_edit_images_template_list_item, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        CTTemplateWrapModel ctTemplateWrapModel = mDataList.get(position);
        CtripImageLoader.getInstance().displayImage(
                ctTemplateWrapModel.getCtTemplateModel().getCoverImageUrl(),
                holder.imageView,
                mDisplayImageOptions);
        holder.nameTv.setText(ctTemplateWrapModel.getCtTemplateModel().getName());

        if (this.mCurrentSelectedPosition == position) {
            holder.mask.setVisibility(View.VISIBLE);
            holder.mask.setBackground(getMaskBgDrawable());
            holder.nameTv.setTextColor(getSelectedNameTvColor());
        } else {
            holder.mask.setVisibility(View.INVISIBLE);
            holder.nameTv.setTextColor(getUnselectedNameTvColor());
        }
        // The listener returns the first position of this item's category. The spacer shows only
        // on that first item and never at position 0. With the map {A=0, B=2}, item 2 gets a
        // spacer and items 0, 1, 3 and 4 do not.
        Integer keyPos = null;
        if (mOnEventListener != null) {
            keyPos = mOnEventListener.getPositionByCategory(ctTemplateWrapModel.getCategory());
        }

        if (position > 0 && keyPos != null && keyPos == position) {
            holder.spaceView.setVisibility(View.VISIBLE);
        } else {
            holder.spaceView.setVisibility(View.GONE);
        }

        // The spinner shows only for the last confirmed item while its download runs. Otherwise
        // the download icon shows when any sticker resource is still missing.
        if (this.mLastClickPosition == position && ctTemplateWrapModel.isDownLoading()) {
            holder.loading.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            holder.loading.setVisibility(View.GONE);
            boolean isAllDownLoad = ResourcesDownLoadManager.checkIsAllDownLoad(getResourceSet(ctTemplateWrapModel.getCtTemplateModel().getStickers()));
            if (isAllDownLoad) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        }


        // The position is captured at bind time, and the listener is set again on every bind.
        // Clicking the item that is already selected does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCurrentSelectedPosition == position) {
                    return;
                }
                doItemSelectedAction(position, ctTemplateWrapModel, holder);
            }
        });

    }

    /**
     * The listener decides whether to go ahead. Only its onClickConfirm call records the click and
     * starts the download. The listener is called without a null check, so
     * setOnTemplateListEventListener must come before the first click.
     */
    private void doItemSelectedAction(int position, CTTemplateWrapModel ctTemplateWrapModel, TemplateViewHolder holder) {
        this.mOnEventListener.onItemClick(position, ctTemplateWrapModel, new OnItemClickConfirmListener() {
            @Override
            public void onClickConfirm() {
                mLastClickPosition = position;
                doDownLoadResources(position, ctTemplateWrapModel, holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Builds a new drawable on each call: a rectangle with 7.3dp corners and a 2dp white stroke,
     * drawn over the selected cover.
     */
    protected GradientDrawable getMaskBgDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DeviceUtil.getPixelFromDip(7.3f));
        gradientDrawable.setStroke(DeviceUtil.getPixelFromDip(2), Color.WHITE);
        return gradientDrawable;
    }

    /**
     * The name-color getters are protected hooks that a subclass can override to restyle the text.
     */
    protected int getUnselectedNameTvColor() {
        return FoundationContextHolder.context.getColor(R.color.ct_imageeditor_color_white_a60);
    }

    protected int getSelectedNameTvColor() {
        return Color.WHITE;
    }

    public boolean hasSelected() {
        return mCurrentSelectedPosition >= 0;
    }

    static class TemplateViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView nameTv;
        View mask, spaceView, loading, downloadIcon;

        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.edit_images_template_item_iv);
            nameTv = itemView.findViewById(R.id.edit_images_template_item_name_tv);
            mask = itemView.findViewById(R.id.edit_images_template_item_iv_mask);
            spaceView = itemView.findViewById(R.id.edit_images_template_item_space_view);
            loading = itemView.findViewById(R.id.edit_images_template_item_loading);
            downloadIcon = itemView.findViewById(R.id.edit_images_template_item_download_icon);
        }
    }

    /**
     * If every resource is already present, the item is selected at once. Otherwise the spinner is
     * shown and the model is flagged as downloading, so a rebind keeps the spinner. The callbacks
     * are posted to the UI thread and redraw through notifyDataSetChanged rather than this holder,
     * which may have been recycled by then.
     */
    private void doDownLoadResources(int position, CTTemplateWrapModel ctTemplateWrapModel, TemplateViewHolder holder) {
        Set<ResourceModel> resourcesSet = getResourceSet(ctTemplateWrapModel.getCtTemplateModel().getStickers());
        boolean isAllDownLoad = ResourcesDownLoadManager.checkIsAllDownLoad(resourcesSet);
        if (isAllDownLoad) {
            holder.loading.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            onAllFileDownLoadSuccess(position, ctTemplateWrapModel);
            return;
        }
        holder.loading.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);
        ctTemplateWrapModel.setDownLoading(true);
        ResourcesDownLoadManager.downLoad(resourcesSet, new ResourcesDownLoadManager.OnResourcesDownLoadListener() {
            @Override
            public void onDownLoadSuccess(Map<String, String> map) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the rebind so the spinner hides.
                        ctTemplateWrapModel.setDownLoading(false);
                        notifyDataSetChanged();
                        onAllFileDownLoadSuccess(position, ctTemplateWrapModel);
                    }
                });
            }

            @Override
            public void onDownLoadFail() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ctTemplateWrapModel.setDownLoading(false);
                        notifyDataSetChanged();
                        // The failure toast appears only if the user has not confirmed another
                        // item since this download started.
                        if (mLastClickPosition == position) {
                            ImageEditorExternalApiProvider.showToast("模板加载失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * A late completion is dropped. Example: confirm item 3, then item 5. If item 3 finishes
     * first, it is ignored because mLastClickPosition is 5.
     */
    private void onAllFileDownLoadSuccess(int position, CTTemplateWrapModel ctTemplateWrapModel) {
        if (mLastClickPosition == position) {
            refreshSelectedByPosition(position);
            if (mOnEventListener != null) {
                mOnEventListener.onItemSelected(position, ctTemplateWrapModel);
            }
        }
    }


    /**
     * Joins the resources of all stickers into one set, so a shared resource appears once. A null
     * sticker list gives null, which callers pass on unchanged.
     */
    private static Set<ResourceModel> getResourceSet(List<StickerItemEditedModel> stickers) {
        if (stickers == null) {
            return null;
        }
        Set<ResourceModel> resourcesSet = new HashSet<>();
        for (StickerItemEditedModel sticker : stickers) {
            resourcesSet.addAll(StickerListAdapter.getResourceSet(sticker));
        }
        return resourcesSet;
    }


    public void setOnTemplateListEventListener(OnTemplateListEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * onItemClick gates a selection, onItemSelected reports the final selection, and
     * getPositionByCategory gives category start positions for the spacers.
     */
    interface OnTemplateListEventListener {
        void onItemClick(int position, CTTemplateWrapModel ctTemplateWrapModel, OnItemClickConfirmListener confirmListener);

        void onItemSelected(int position, CTTemplateWrapModel ctTemplateWrapModel);

        Integer getPositionByCategory(String category);
    }

    /**
     * The listener calls this to let the adapter go ahead with the clicked item.
     */
    interface OnItemClickConfirmListener {
        void onClickConfirm();
    }
}
