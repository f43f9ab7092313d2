/*
 * RecyclerView adapter for the template slots: each slot shows either a placeholder or an image
 * thumbnail with a delete button, plus the configured duration for its position. The first empty
 * slot is highlighted, so the highlight moves to the next slot to fill as images are added or
 * deleted. Clicks are reported to the owning PicSelectCreationTemplateSelectedView. A delete also
 * clears that slot's image in place and rebinds all items.
 */
package ctrip.business.pic.album.ui.creationtemplete;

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
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class PicSelectedTemplateListAdapter extends RecyclerView.Adapter<PicSelectedTemplateListAdapter.PicItemViewHolder> {

    class PicItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        private View deleteBtn;

        private TextView timeTv;

        private View highlightView;

        private View placeholderView;
        
        private View coverBg;

        PicItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.pic_select_creation_pic_iv);
            deleteBtn = itemView.findViewById(R.id.pic_select_creation_pic_delete_btn);
            timeTv = itemView.findViewById(R.id.pic_select_creation_pic_time_tv);
            highlightView = itemView.findViewById(R.id.pic_select_creation_pic_highlight);
            placeholderView = itemView.findViewById(R.id.pic_select_creation_pic_placeholder);
            coverBg = itemView.findViewById(R.id.pic_select_creation_pic_cover_bg);
        }
    }

    /**
     * The adapter keeps its own list: setDataList copies into it, while getDataList hands out this
     * live instance.
     */
    private List<PicSelectedTemplateModel> mDataList = new ArrayList<>();

    private float[] mTimes;

    private PicSelectCreationTemplateSelectedView mTargetView;

    public PicSelectedTemplateListAdapter(PicSelectCreationTemplateSelectedView targetView){
        mTargetView = targetView;
    }

    /**
     * A null list leaves the current items unchanged; callers must call notifyDataSetChanged
     * themselves.
     */
    public void setDataList(List<PicSelectedTemplateModel> list) {
        if (null != list) {
            this.mDataList.clear();
            this.mDataList.addAll(list);
        }
    }

    @Override
    public PicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_pic_selected_creation_temp_selected_item, parent, false);
        return new PicItemViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(PicItemViewHolder holder, int position) {
        // getHighlightPosition scans the whole list, so each bind makes a pass over all slots.
        boolean isHighlight = getHighlightPosition() == position;
        holder.highlightView.setVisibility(isHighlight ? View.VISIBLE : View.INVISIBLE);

        final PicSelectedTemplateModel templateModel = mDataList.get(position);
        
        boolean isPlaceholder = templateModel.getImageInfo() == null;
        if (isPlaceholder) {
            holder.placeholderView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            holder.deleteBtn.setVisibility(View.GONE);
            holder.coverBg.setVisibility(View.GONE);

            // Listeners are cleared because a recycled holder may still carry the handlers of a
            // filled slot.
            holder.deleteBtn.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
        } else {
            final ImageInfo imageInfo = templateModel.getImageInfo();
            
            holder.placeholderView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.deleteBtn.setVisibility(View.VISIBLE);
            holder.coverBg.setVisibility(View.VISIBLE);

            // Prefers the edited image, then the thumbnail, then the full path; for example, when
            // editPath and thumbPath are both empty, allPath is used.
            String thumbPath = imageInfo.thumbPath;
            thumbPath = TextUtils.isEmpty(thumbPath) ? imageInfo.allPath : thumbPath;
            String editPath = imageInfo.editPath;
            String path = TextUtils.isEmpty(editPath) ? thumbPath : editPath;

            ColorDrawable defaultImage = new ColorDrawable(Color.parseColor("#F4F4F4"));
            // Loads the image as a local file resized to 60dp square, with the same solid
            // placeholder for loading, failure and empty URIs.
            CtripImageLoader.getInstance().displayImage("file://" + path, holder.imageView, new DisplayImageOptions.Builder()
                    .setTapToRetryEnabled(false)
                    .showImageOnFail(defaultImage)
                    .showImageOnLoading(defaultImage)
                    .showImageForEmptyUri(defaultImage)
                    .setImageResizeOptions(new ImageResizeOptions(DeviceUtil.getPixelFromDip(60), DeviceUtil.getPixelFromDip(60)))
                    .build());
            
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's listener is notified before the slot is emptied. The slot keeps
                    // its place, so it turns into a placeholder and is highlighted if it is now
                    // the first empty slot.
                    mTargetView.onDeleteBtnClick(imageInfo);
                    templateModel.setImageInfo(null);
                    notifyDataSetChanged();
                }
            });
            
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTargetView.onItemClick(imageInfo);
                }
            });
        }
        
        // Positions beyond the times array get 0, which hides the label; for example, times {3.0,
        // 5.0} label slots 0 and 1 as "3.0s" and "5.0s".
        float timeValue = mTimes !=null && mTimes.length > position ? mTimes[position] : 0;
        holder.timeTv.setText(String.valueOf(timeValue) + "s");
        holder.timeTv.setVisibility(timeValue > 0 ? View.VISIBLE : View.INVISIBLE);
        
        // The highlight color takes precedence over the placeholder color; filled slots that are
        // not highlighted use white.
        int timeColor = isHighlight ? Color.parseColor("#0086F6") : isPlaceholder ? Color.parseColor("#666666") : Color.WHITE;
        holder.timeTv.setTextColor(timeColor);
    }

    /**
     * Returns the index of the first empty slot, or -1 when every slot holds an image or the list
     * is empty, so no slot is highlighted in those cases.
     */
    private int getHighlightPosition(){
        boolean isAllFull = true;
        Integer firstEmptyIndex = null;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getImageInfo() == null) {
                if (firstEmptyIndex == null) {
                    firstEmptyIndex = i;
                }
                isAllFull = false;
            }
        }
        
        if(firstEmptyIndex == null){
            // 全部满了
            return isAllFull ? -1 : 0;
        }else {
            return firstEmptyIndex;
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<PicSelectedTemplateModel> getDataList() {
        return mDataList;
    }

    /**
     * Stored by reference, and it only affects rows bound after the next rebind.
     */
    public void setConfigTimes(float[] times) {
        mTimes = times;
    }
}
