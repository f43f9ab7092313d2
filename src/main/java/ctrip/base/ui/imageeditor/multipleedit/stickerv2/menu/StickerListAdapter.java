/*
 * Binds sticker items to grid cells that show a thumbnail plus download or loading indicators, and
 * routes taps to an OnItemClickListener. A tap logs the item, records its position as the current
 * selection, and delivers the sticker at once if all its resources are already downloaded. If they
 * are not, the cell shows a spinner and a download starts. The download callbacks return to the UI
 * thread and deliver the sticker only while the dialog is showing and no other cell has been
 * tapped since. The listener also supplies base log fields and the dialog-showing state.
 */
package ctrip.base.ui.imageeditor.multipleedit.stickerv2.menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.ctimageeditor.R;
import ctrip.base.ui.imageeditor.externalapi.ImageEditorExternalApiProvider;
import ctrip.base.ui.imageeditor.language.CTImageEditorLanguageData;
import ctrip.base.ui.imageeditor.language.CTImageEditorLanguageManager;
import ctrip.base.ui.imageeditor.multipleedit.resources.ResourceFileType;
import ctrip.base.ui.imageeditor.multipleedit.resources.ResourceModel;
import ctrip.base.ui.imageeditor.multipleedit.resources.download.ResourcesDownLoadManager;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerImageModeModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemEditedModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerTextModeModel;
import ctrip.base.ui.imageeditor.multipleedit.utils.MultipleImagesEditLogUtil;
import ctrip.base.ui.imageeditor.util.CTImageEditorAccessibilityUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StickerListAdapter extends RecyclerView.Adapter {
    private List<StickerItemModel> mDataList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private String title;
    private String titleType;
    /**
     * Stays -1 until the first tap; after that it holds the most recently tapped position, which
     * lets older downloads drop their results.
     */
    private int currentSelectedPosition = -1;
    /**
     * The thumbnail decode size, from screen width divided by the column count: 1080px with 4
     * columns gives 270px square. A column count of 0 would throw on the division.
     */
    private int itemResizeSize;

    public StickerListAdapter(int columnNum) {
        this.itemResizeSize = DeviceUtil.getScreenWidth() / columnNum;
    }

    /**
     * A null list keeps the previous items, while the title and type are always replaced. The
     * caller must notify the adapter afterwards.
     */
    public void setDataList(List<StickerItemModel> models, String titleType, String title) {
        if (models != null) {
            this.mDataList.clear();
            this.mDataList.addAll(models);
        }
        this.title = title;
        this.titleType = titleType;
    }


    public boolean isDialogShowing() {
        return mOnItemClickListener != null && mOnItemClickListener.isDialogShowing();
    }


    /**
     * Returns an empty map when no listener is set. Otherwise it holds identifier, type and title,
     * and the listener's base log is added last, so its entries replace any of those keys they
     * share.
     */
    public Map getItemlogmap(String identifier) {
        Map<String, String> logmap = new HashMap<>();
        if (mOnItemClickListener != null) {
            logmap.put("identifier", identifier);
            logmap.put("type", titleType);
            logmap.put("title", title);
            Map baseLog = mOnItemClickListener.getBaseLog();
            if (baseLog != null) {
                logmap.putAll(baseLog);
            }
        }
        return logmap;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_multiple_edit_images_sticker_template_preview_layout, parent, false);
        return new TemplatePreViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TemplatePreViewHolder) {
            final TemplatePreViewHolder templatePreViewHolder = (TemplatePreViewHolder) holder;
            final StickerItemModel itemModel = mDataList.get(position);
            // One translucent white drawable serves as the placeholder while loading, on failure
            // and for an empty URL.
            ColorDrawable grayColor = new ColorDrawable(Color.parseColor("#1Affffff"));
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(grayColor)
                    .showImageOnLoading(grayColor)
                    .showImageForEmptyUri(grayColor)
                    .setTapToRetryEnabled(false)
                    .setImageResizeOptions(new ImageResizeOptions(itemResizeSize, itemResizeSize))
                    .build();

            CtripImageLoader.getInstance().displayImage(itemModel.getThumbnailUrl(), templatePreViewHolder.previewIv, displayImageOptions);

            // Binding always hides the spinner. A cell rebound while its download is still running
            // therefore shows the download button until the callback updates it.
            if (!ResourcesDownLoadManager.checkIsAllDownLoad(getResourceSet(itemModel))) {
                //资源未全部下载时展示下载按钮
                templatePreViewHolder.loadingView.setVisibility(View.GONE);
                templatePreViewHolder.downloadView.setVisibility(View.VISIBLE);
            } else {
                templatePreViewHolder.loadingView.setVisibility(View.GONE);
                templatePreViewHolder.downloadView.setVisibility(View.GONE);
            }

            CTImageEditorAccessibilityUtil.setViewContentDescription(templatePreViewHolder.itemView, CTImageEditorLanguageManager.getLanguageText(CTImageEditorLanguageData.getStickerTextData()));
            templatePreViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map innerLog = getItemlogmap(itemModel.getIdentifier());
                    itemModel.setInnerLogMap(innerLog);
                    MultipleImagesEditLogUtil.stickerItemClickLog(innerLog);
                    // The position used here is the one from bind time, and it is compared later
                    // with the download callback's position.
                    currentSelectedPosition = position;

                    // Download state is checked again on tap because resources may have finished
                    // downloading since the cell was bound.
                    if (ResourcesDownLoadManager.checkIsAllDownLoad(getResourceSet(itemModel))) {
                        templatePreViewHolder.loadingView.setVisibility(View.GONE);
                        templatePreViewHolder.downloadView.setVisibility(View.GONE);
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.OnItemStickerClick(itemModel, innerLog);
                        }
                    } else {
                        //展示loading view
                        templatePreViewHolder.loadingView.setVisibility(View.VISIBLE);
                        templatePreViewHolder.downloadView.setVisibility(View.GONE);

                        checkDownload(templatePreViewHolder, position, itemModel, innerLog);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Gathers the resources a sticker needs: a PIC entry for each non-empty image URL and for the
     * background, a TTF entry for each font URL, and, recursively, the resources of every sticker
     * in each non-null POI list. A null item returns null, not an empty set.
     */
    public static Set<ResourceModel> getResourceSet(StickerItemModel stickerItemModel) {
        if (stickerItemModel == null) return null;
        Set<ResourceModel> resources = new HashSet<>();

        if (stickerItemModel.getImages() != null) {
            for (StickerImageModeModel imageModel : stickerItemModel.getImages()) {
                if (!TextUtils.isEmpty(imageModel.getImageUrl())) {
                    resources.add(new ResourceModel(ResourceFileType.PIC, imageModel.getImageUrl()));
                }
            }
        }

        if (!TextUtils.isEmpty(stickerItemModel.getBgImageUrl())) {
            resources.add(new ResourceModel(ResourceFileType.PIC, stickerItemModel.getBgImageUrl()));
        }

        if (stickerItemModel.getTexts() != null) {
            for (StickerTextModeModel textModel : stickerItemModel.getTexts()) {
                if (!TextUtils.isEmpty(textModel.getFontUrl())) {
                    resources.add(new ResourceModel(ResourceFileType.TTF, textModel.getFontUrl()));
                }
            }
        }

        if (stickerItemModel.getPoisList() != null) {
            for (List<StickerItemEditedModel> pois : stickerItemModel.getPoisList()) {
                if (pois != null) {
                    for (StickerItemEditedModel itemEditedModel : pois) {
                        resources.addAll(getResourceSet(itemEditedModel));
                    }
                }
            }
        }
        return resources;
    }

    /**
     * Caches the thumbnail, download button and spinner from the template layout, so binding and
     * the download callbacks can toggle them directly.
     */
    class TemplatePreViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewIv;
        private View downloadView;
        private View loadingView;

        TemplatePreViewHolder(@NonNull View itemView) {
            super(itemView);
            previewIv = itemView.findViewById(R.id.preview_iv);
            downloadView = itemView.findViewById(R.id.preview_download_view);
            loadingView = itemView.findViewById(R.id.preview_loading_pb);
        }
    }

    /**
     * Both callbacks post to the UI thread and first restore the row's indicators, if the holder still shows that position. On
     * success the sticker is selected only while the dialog is showing and this is still the
     * latest click. On failure the download button returns, and the toast is shown under the same
     * condition.
     */
    private void checkDownload(final TemplatePreViewHolder holder, final int position, final StickerItemModel itemModel, final Map innerLog) {
        // The resource set is rebuilt from the item here, so it matches what onBindViewHolder and
        // the tap checked.
        ResourcesDownLoadManager.downLoad(getResourceSet(itemModel), new ResourcesDownLoadManager.OnResourcesDownLoadListener() {
            @Override
            public void onDownLoadSuccess(Map<String, String> pathMap) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The holder may have been recycled for another item while downloading.
                        // For example, if item 7 scrolls away and its holder shows item 15, the
                        // indicators are left alone.
                        if (holder.getAdapterPosition() == position) {
                            holder.loadingView.setVisibility(View.GONE);
                            holder.downloadView.setVisibility(View.GONE);
                        }
                        // If item 2 is tapped and then item 5 before item 2 finishes,
                        // currentSelectedPosition is 5, so item 2's success does not select it.
                        if (isDialogShowing() && position == currentSelectedPosition) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.OnItemStickerClick(itemModel, innerLog);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDownLoadFail() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.getAdapterPosition() == position) {
                            holder.loadingView.setVisibility(View.GONE);
                            holder.downloadView.setVisibility(View.VISIBLE);
                        }
                        if (isDialogShowing() && position == currentSelectedPosition) {
                            ImageEditorExternalApiProvider.showToast(CTImageEditorLanguageManager.getLanguageText(CTImageEditorLanguageData.getDownLoadFailToastTextData()));
                        }

                    }
                });
            }
        });
    }

    /**
     * The callback target for a tapped sticker once its resources are ready, and the source of
     * base log fields and of the dialog-showing state that gates late download results.
     */
    public interface OnItemClickListener {
        void OnItemStickerClick(StickerItemModel itemModel, Map innerLog);

        Map getBaseLog();

        boolean isDialogShowing();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Setting null makes isDialogShowing false and leaves the log map empty, so late downloads
        // are not delivered.
        mOnItemClickListener = onItemClickListener;
    }
}
