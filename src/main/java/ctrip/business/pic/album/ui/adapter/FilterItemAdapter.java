/*
 * Shows image filters as a list, each row holding the filter's name and a thumbnail found by name
 * among the app's drawable resources. One row, at mSelectedPosition, shows a selection marker. All
 * rows share a single click listener, and each row stores its position as its view tag so the
 * listener can tell which filter was tapped. setSelectedPosition only stores the index, so the
 * caller has to notify the adapter before the marker moves.
 */
package ctrip.business.pic.album.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.imageeditor.filter.FilterModel;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.foundation.util.LogUtil;

import java.util.List;

public class FilterItemAdapter extends RecyclerView.Adapter {

    /**
     * Index of the filter that shows the marker; it starts at 0, so the first filter is marked
     * until the caller changes it.
     */
    private int mSelectedPosition = 0;

    private View.OnClickListener mOnClickFilterListener;


    private Context mContext;
    public FilterItemAdapter(Context context, List<FilterModel> filterList) {
        mFilterList = filterList;
        mContext = context;
    }

    private List<FilterModel> mFilterList;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_filter_item, null);
        return new FilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // 绑定数据的处理
        FilterViewHolder resultHolder = (FilterViewHolder) holder;

        FilterModel item = mFilterList.get(position);
        // A null entry is not bound, so a recycled row keeps whatever it last showed.
        if (item != null) {

            resultHolder.camera_filter_name.setText(item.ctripName);


            LogUtil.e("lihua", "model.getImageUrl==" + item.getImageUrl());
            DisplayImageOptions.Builder imageOptionBuilder = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.common_pic_loading_s).showImageOnLoading(R.drawable.common_pic_loading_s).showImageForEmptyUri(R.drawable.common_pic_loading_s);
            imageOptionBuilder.cacheInMemory(true).cacheOnDisk(true).setScaleType(ImageView.ScaleType.FIT_XY);


            // 滤镜缩略图按名称取本地drawable资源
            final int aSource = mContext.getResources().getIdentifier(item.getImageUrl(), "drawable", mContext.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, and setImageResource(0)
            // leaves the thumbnail empty.
            resultHolder.camera_filter_image.setImageResource(aSource);


            // The marker is shown only on the row whose position equals mSelectedPosition and is
            // hidden on every other row.
            if (mSelectedPosition == position) {
                resultHolder.camera_filter_select.setVisibility(View.VISIBLE);
            } else {
                resultHolder.camera_filter_select.setVisibility(View.GONE);
            }


            // The tag and click listener are attached only if a listener was already set when the
            // row was bound; rows bound earlier keep no handler until they are bound again. The
            // tag is the row's position, boxed as an Integer.
            if (null != mOnClickFilterListener) {
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(mOnClickFilterListener);
                holder.itemView.setSelected(mSelectedPosition == position);
            }

        }
    }

    @Override
    public int getItemCount() {
        return mFilterList == null ? 0 : mFilterList.size();
    }

    public void setClickFilterListener(View.OnClickListener onClickListener) {
        mOnClickFilterListener = onClickListener;
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView camera_filter_image, camera_filter_select;
        TextView camera_filter_name;
        View view;

        public FilterViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            camera_filter_image = (ImageView) itemView.findViewById(R.id.camera_filter_image);
            camera_filter_name = (TextView) itemView.findViewById(R.id.camera_filter_name);
            camera_filter_select = (ImageView) itemView.findViewById(R.id.camera_filter_select);
        }
    }


    public void setSelectedPosition(int pos) {
        // Only records the index; rows on screen change when they are next bound.
        mSelectedPosition = pos;
    }

}
