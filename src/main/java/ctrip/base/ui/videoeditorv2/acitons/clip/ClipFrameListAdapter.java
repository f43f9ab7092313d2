/*
 * Supplies a horizontal strip of video frame thumbnails to one ClipItemView. Items flagged isBlank
 * become spacers half the screen wide and 1 px high; the other items become image cells whose
 * width is scaled by timeRange and whose image alignment depends on showType. A bitmap cell's
 * ImageView is tagged once it holds a bitmap, and ClipRecyclerView.refreshFrameRange checks that
 * tag to fill only the empty cells later. A click on a frame goes to the listener along with the
 * owning ClipItemView and isPlaying false.
 */
package ctrip.base.ui.videoeditorv2.acitons.clip;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditorv2.model.FrameItem;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class ClipFrameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list; setDataList copies entries into it, so later changes to the caller's
     * list do not show here.
     */
    private List<FrameItem> dataList = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;
    private ClipItemView mClipViewItem;

    public ClipFrameListAdapter(ClipItemView clipViewItem) {
        this.mClipViewItem = clipViewItem;
    }

    /**
     * Does not notify the RecyclerView; the caller must call notifyDataSetChanged, as
     * ClipItemView.refreshFrameList does. A null list simply leaves the adapter empty.
     */
    public void setDataList(List<FrameItem> dataList) {
        this.dataList.clear();
        if(dataList != null){
            this.dataList.addAll(dataList);
        }
    }

    private int VIEWTYPE_BLANK = 1;
    private int VIEWTYPE_BITMAP = 2;
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == VIEWTYPE_BLANK){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_multiple_video_editor_frame_blank_item_view,parent,false);
            return new ClipFrameBlankItemViewHolder(itemView);
        }else{
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_multiple_video_editor_clip_frame_item_layout,parent,false);
            return new ClipFrameItemViewHolder(itemView);
        }
    }

    /**
     * Read from the dimension resource on the first bind and then cached; 0 means it has not been
     * read yet.
     */
    private int itemWidth;

    //填充
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final FrameItem frameItem = dataList.get(position);
        if (holder instanceof ClipFrameBlankItemViewHolder) {
            View itemView = holder.itemView;
            // For example, a 1080 px wide screen gives a 540 px spacer.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtil.getScreenWidth() / 2,1));
        } else {
            ClipFrameItemViewHolder tmpHolder = (ClipFrameItemViewHolder) holder;
            tmpHolder.frameIv.setImageBitmap(frameItem.bitmap);
            // The tag marks the cell as filled; a null tag lets refreshFrameRange set the bitmap
            // later without a full rebind.
            if (frameItem.bitmap != null) {
                tmpHolder.frameIv.setTag("bitmap");
            } else {
                tmpHolder.frameIv.setTag(null);
            }

            ViewGroup.LayoutParams frameItemRootParams = tmpHolder.frameItemRoot.getLayoutParams();
            FrameLayout.LayoutParams frameIvParams = (FrameLayout.LayoutParams) tmpHolder.frameIv.getLayoutParams();
            if (itemWidth == 0) {
                itemWidth = tmpHolder.frameItemRoot.getResources().getDimensionPixelOffset(R.dimen.multiple_video_editor_frame_item_width);
            }
            // Types 1 and 2 are partial cells whose width is itemWidth times timeRange, for
            // example 100 px × 0.4 = 40 px. Type 1 pins the image to the right edge; type 2 and
            // full-width cells pin it to the left.
            if (frameItem.showType == 1) {
                frameItemRootParams.width = (int) (itemWidth * frameItem.timeRange);
                frameIvParams.gravity = Gravity.RIGHT;
            } else if (frameItem.showType == 2) {
                frameItemRootParams.width = (int) (itemWidth * frameItem.timeRange);
                frameIvParams.gravity = Gravity.LEFT;
            } else {
                frameItemRootParams.width = itemWidth;
                frameIvParams.gravity = Gravity.LEFT;
            }
            tmpHolder.frameItemRoot.setLayoutParams(frameItemRootParams);
            tmpHolder.frameIv.setLayoutParams(frameIvParams);

            // A click handler is attached only if a listener exists at bind time, so cells bound
            // before setOnItemClickListener have none until they are bound again; the inner check
            // runs again at click time.
            if(mOnItemClickListener != null){
                tmpHolder.frameIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnItemClickListener != null){
                            mOnItemClickListener.onItemClick(frameItem, mClipViewItem,false);
                        }
                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        FrameItem frameItem = dataList.get(position);
        // The isBlank flag alone picks the layout, and onCreateViewHolder maps any other value to
        // the bitmap cell.
        if(frameItem.isBlank){
            return VIEWTYPE_BLANK;
        }
        return VIEWTYPE_BITMAP;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(FrameItem frameItem, ClipItemView itemView, boolean isPlaying);
    }

    /**
     * Holder for bitmap cells: frameItemRoot is the cell whose width varies, and frameIv holds the
     * thumbnail.
     */
    public static class ClipFrameItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView frameIv;
        public FrameLayout frameItemRoot;

        public ClipFrameItemViewHolder(@NonNull View itemView) {
            super(itemView);
            frameIv = itemView.findViewById(R.id.frame_item_iv);
            frameItemRoot = itemView.findViewById(R.id.frame_item_root);
        }
    }

    class ClipFrameBlankItemViewHolder extends RecyclerView.ViewHolder {
        public ClipFrameBlankItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
