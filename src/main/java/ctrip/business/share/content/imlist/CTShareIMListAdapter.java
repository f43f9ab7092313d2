/*
 * Shows a list of IM user items as RecyclerView rows. Each row shows the item's title, sets its
 * width to a computed value, and loads its icon through the configured share image source. Taps
 * are passed to an optional listener. setData only replaces the backing list, so callers must
 * notify the adapter afterwards to redraw, as the widget does after a refill.
 */
package ctrip.business.share.content.imlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.business.share.R;
import ctrip.business.share.content.bean.CTShareIMUserItem;
import ctrip.business.share.util.CTShareConfig;
import ctrip.business.share.util.CTShareImageLoader;
import ctrip.business.share.util.CTShareViewCalculateUtil;

import java.util.ArrayList;
import java.util.List;

public class CTShareIMListAdapter extends RecyclerView.Adapter<CTShareIMListAdapter.ViewHolder> {

    /**
     * The adapter keeps its own list and refills it in setData, so later changes to the caller's
     * list do not change what is shown.
     */
    private List<CTShareIMUserItem> mDataList = new ArrayList<>();
    private Context mContext;
    private CTShareIMListAdapter.OnItemClickListener mOnItemClickListener;

    public CTShareIMListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(List<CTShareIMUserItem> data) {
        // The list is cleared first, so passing null leaves the adapter empty instead of keeping
        // the old rows.
        mDataList.clear();
        if (data != null) {
            mDataList.addAll(data);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_sharec_im_user_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //动态设置宽度，适应不同的屏幕宽度
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // The width is set on every bind, so recycled rows also get the current computed width.
        layoutParams.width = CTShareViewCalculateUtil.calculateItemWidth();
        holder.itemView.setLayoutParams(layoutParams);

        final CTShareIMUserItem item = mDataList.get(position);
        holder.mTitleTv.setText(item.title);
        boolean isSystemImage = false;
        // An icon URL starting with "res" uses the transparent default options. Any other URL,
        // including null, uses the IM list options.
        if (item.iconUrl != null && item.iconUrl.startsWith("res")) {
            isSystemImage = true;
        }
        CTShareConfig.getInstance().getShareConfigSource().displayImage(item.iconUrl, holder.mIconIv, isSystemImage ?
                CTShareImageLoader.getTransparentDefaultImageLoaderOptions() :
                CTShareImageLoader.getIMListImageLoaderOptions(), null);
        // The listener field is read at click time, so a listener set after binding still gets the
        // tap. The item captured here is replaced each time the holder is rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(item);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIconIv;
        private TextView mTitleTv;

        public ViewHolder(View itemView) {
            super(itemView);
            mIconIv = itemView.findViewById(R.id.share_im_user_item_icon_iv);
            mTitleTv = itemView.findViewById(R.id.share_im_user_item_title_tv);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(CTShareIMUserItem userItem);

    }

}
