/*
 * Shows the filter list as a grid of thumbnails, each with a name, a selection mask, a gap before
 * each category, a loading spinner and a download badge, and turns a tap into either an immediate
 * selection or a download followed by a selection. The adapter keeps no selected index of its own:
 * each bind asks the listener for the current filter and compares by filter name. A tap on an
 * unselected item checks for a completed local file. If the file is there, it reports the
 * selection at once. If not, it marks that filter as loading, starts a download, and handles the
 * result on the UI thread. Every state change redraws the whole list with notifyDataSetChanged.
 */
package ctrip.base.ui.videoeditorv2.acitons.filter.widget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basecupui.toast.ToastUtil;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditorv2.filedownload.CTVideoEditorFileDownLoadManager;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectFilterAdapter extends RecyclerView.Adapter<SelectFilterAdapter.SelectFilterViewHolder> {

    /**
     * Adapter-owned copy of the items; getDataList returns this live list, so outside changes to
     * it skip any notification.
     */
    private List<SelectFilterItemModel> mDataList = new ArrayList<>();

    /**
     * Filter name whose download is pending, or null when none; only one name is held, and any
     * item whose name matches shows the loading view.
     */
    private String mCurrentLoadingFilterName;

    /**
     * Maps a category to the adapter position where that category starts; the item at that
     * position gets a gap in front of it.
     */
    private Map<String, Integer> mCategoryIndexMap;

    private OnFilterItemSelectedListener mListener;


    /**
     * A null list keeps the previous items, but the category map is always replaced, even by null;
     * nothing is notified here, so the caller must refresh.
     */
    public void setDataList(List<SelectFilterItemModel> dataList, Map<String, Integer> categoryMap) {

        if (dataList != null) {
            mDataList.clear();
            mDataList.addAll(dataList);
        }

        mCategoryIndexMap = categoryMap;
    }


    @Override
    public SelectFilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_multiple_media_editor_filter_item, viewGroup, false);

        return new SelectFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectFilterViewHolder holder, final int position) {

        final SelectFilterItemModel filterModel = mDataList.get(position);

        // The same placeholder covers loading, failure and an empty URI, and bitmaps are kept in
        // memory so rebinding after notifyDataSetChanged does not reload them.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .setTapToRetryEnabled(false)
                .showImageOnFail(R.drawable.common_pic_loading_s)
                .showImageOnLoading(R.drawable.common_pic_loading_s)
                .showImageForEmptyUri(R.drawable.common_pic_loading_s)
                .cacheInMemory(true)
                .build();

        CtripImageLoader.getInstance().displayImage(filterModel.getDrawableUrl(), holder.img, options);

        holder.nameTv.setText(filterModel.getCtripName());

        //判定是否是选中的item
        SelectFilterItemModel interiorCurrentFilterItemModel = null;
        if (mListener != null) {
            // Without a listener no item can be shown as selected.
            interiorCurrentFilterItemModel = mListener.getCurrentFilterItemModel();
        }
        // Selection is matched by filter name, so a current filter with a null name marks nothing,
        // and items that share a name are all marked.
        final boolean isSelected = interiorCurrentFilterItemModel != null && interiorCurrentFilterItemModel.getFilterName() != null && interiorCurrentFilterItemModel.getFilterName().equals(filterModel.getFilterName());
        if (isSelected) {
            //展示选中状态
            holder.mask.setVisibility(View.VISIBLE);
            // A fresh outlined drawable is built on every bind of the selected item.
            holder.mask.setBackground(getMaskBgDrawable());
            holder.nameTv.setTextColor(Color.WHITE);
        } else {
            //非选中状态
            holder.mask.setVisibility(View.INVISIBLE);
            holder.nameTv.setTextColor(holder.nameTv.getResources().getColor(R.color.cc_white_a60));
        }

        //滤镜item之间的间隔
        Integer spaceIndex = null;
        if (mCategoryIndexMap != null) {
            spaceIndex = mCategoryIndexMap.get(filterModel.getCategory());
        }
        // Example: with map {"A":0,"B":5}, the item at position 5 whose category is B shows the
        // gap, while position 0 never does, so the list does not start with a gap.
        if (position > 0 && spaceIndex != null && spaceIndex == position) {
            holder.spaceView.setVisibility(View.VISIBLE);
        } else {
            holder.spaceView.setVisibility(View.GONE);
        }

        //loading 状态
        if (mCurrentLoadingFilterName != null && mCurrentLoadingFilterName.equals(filterModel.getFilterName())) {
            holder.loadingView.setVisibility(View.VISIBLE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
        }

        //下载状态按钮
        String fileLocalPath = CTVideoEditorFileDownLoadManager.getInstance().isCompleteFileExit(filterModel.fetchDownLoadDirPath(), filterModel.getUrl());
        if (!TextUtils.isEmpty(fileLocalPath)) {
            //下载成功
            holder.downloadBtn.setVisibility(View.GONE);
        } else {
            holder.downloadBtn.setVisibility(View.VISIBLE);
        }

        // The position and isSelected are captured at bind time, and a tap on the item that is
        // already selected does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelected) {
                    doClickFilterItem(position, filterModel);
                }
            }
        });
    }

    /**
     * With a local file, reports the selection and clears any loading mark; otherwise reports the
     * click, marks this filter as loading and downloads the file, with the outcome applied later
     * on the UI thread.
     */
    public void doClickFilterItem(final int position, final SelectFilterItemModel filterModel) {

        String fileLocalPath = CTVideoEditorFileDownLoadManager.getInstance().isCompleteFileExit(filterModel.fetchDownLoadDirPath(), filterModel.getUrl());
        if (!TextUtils.isEmpty(fileLocalPath)) {
            //本地已存在
            if (mListener != null) {
                mListener.onFilterItemSelected(position, filterModel, fileLocalPath);
            }
            mCurrentLoadingFilterName = null;
            notifyDataSetChanged();
        } else {
            //需要下载文件之后再做处理
            if (mListener != null) {
                mListener.onFilterItemClick(position);
            }

            // Set before the download starts so the spinner shows at once; a second tap elsewhere
            // moves the spinner to that item.
            mCurrentLoadingFilterName = filterModel.getFilterName();
            notifyDataSetChanged();

            CTVideoEditorFileDownLoadManager.getInstance().addDownLoadTask(filterModel, new CTVideoEditorFileDownLoadManager.OnFileDownLoadListener<SelectFilterItemModel>() {
                @Override
                public void onResult(final SelectFilterItemModel result, final String filePath) {

                    // The download callback is hopped onto the UI thread because it touches
                    // adapter state and views.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared whichever download finished, so the spinner goes away even
                            // if another filter was marked after this one.
                            mCurrentLoadingFilterName = null;
                            // When the listener reports the dialog as hidden, the result is
                            // dropped with no selection and no toast, but the list is still
                            // redrawn.
                            if (mListener != null && mListener.isDialogShowing()) {
                                //弹窗显示状态下才处理
                                if (!TextUtils.isEmpty(filePath)) {
                                    if (mListener != null) {
                                        //做渲染
                                        mListener.onFilterItemSelected(position, filterModel, filePath);
                                    }
                                } else {
                                    //文件路径为空
                                    ToastUtil.show("下载失败了");
                                }
                            }

                            notifyDataSetChanged();
                        }
                    });


                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Rounded rectangle with a 2 dp white stroke and no fill colour, so the thumbnail under the
     * mask stays visible.
     */
    private GradientDrawable getMaskBgDrawable() {
        GradientDrawable ovalDrawable = new GradientDrawable();
        ovalDrawable.setGradientType(GradientDrawable.RECTANGLE);
        ovalDrawable.setCornerRadius(DeviceUtil.getPixelFromDip((float) 7.3));
        ovalDrawable.setStroke(DeviceUtil.getPixelFromDip(2), Color.WHITE);
        return ovalDrawable;
    }

    public List<SelectFilterItemModel> getDataList() {
        return mDataList;
    }

    public void setOnFilterItemSelectedListener(OnFilterItemSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * Looks up each child view by id once per holder and reuses it on every bind.
     */
    class SelectFilterViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView nameTv;
        View mask;
        View spaceView;
        View downloadBtn;
        View loadingView;

        public SelectFilterViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.media_editor_filter_item_iv);
            nameTv = (TextView) itemView.findViewById(R.id.media_editor_filter_item_name_tv);
            mask = itemView.findViewById(R.id.media_editor_filter_item_iv_mask);
            spaceView = itemView.findViewById(R.id.media_editor_filter_item_space_view);
            downloadBtn = itemView.findViewById(R.id.media_editor_filter_item_download_btn_view);
            loadingView = itemView.findViewById(R.id.media_editor_filter_item_loading_view);
        }
    }

    /**
     * Besides receiving click and selection events, the listener supplies the current selection
     * and the dialog visibility that the adapter reads.
     */
    public interface OnFilterItemSelectedListener {
        void onFilterItemClick(int position);

        void onFilterItemSelected(int position, SelectFilterItemModel filterItemModel, String fileLocalPath);

        SelectFilterItemModel getCurrentFilterItemModel();

        /**
         * 弹窗是不是显示中
         */
        boolean isDialogShowing();

    }
}
