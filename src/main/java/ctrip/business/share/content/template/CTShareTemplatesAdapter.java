/*
 * Shows template items as RecyclerView rows, each with a title, a cover image and a loading
 * indicator. The cover is loaded through the configured share image source. A callback shows the
 * indicator when loading starts and hides it when loading fails or completes. Each holder's
 * indicator is tagged with the URL it currently expects, and the callback ignores events for any
 * other URL. This matters because rows are recycled while loads are still running. Taps go to an
 * optional listener. setData does not notify the adapter by itself.
 */
package ctrip.business.share.content.template;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.business.share.R;
import ctrip.business.share.content.bean.CTShareTemplateItem;
import ctrip.business.share.util.CTShareConfig;
import ctrip.business.share.util.CTShareImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CTShareTemplatesAdapter extends RecyclerView.Adapter<CTShareTemplatesAdapter.ViewHolder> {

    private List<CTShareTemplateItem> mDataList = new ArrayList<>();
    private Context mContext;
    private CTShareTemplatesAdapter.OnItemClickListener mOnItemClickListener;

    public CTShareTemplatesAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(List<CTShareTemplateItem> data) {
        // Clears the list first, so a null argument leaves the adapter with no rows.
        mDataList.clear();
        if (data != null) {
            mDataList.addAll(data);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_share_template_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CTShareTemplateItem item = mDataList.get(position);
        holder.mTitleTv.setText(item.templateTitle);
        // The tag records which cover URL this holder is waiting for. Example: a holder bound to
        // URL A is rebound to URL B before A finishes loading. When A's late completion arrives,
        // the tag reads "B", so the callback returns and does not hide B's indicator.
        holder.mLoadingIV.setTag(item.templateCoverUrl);
        CTShareConfig.getInstance().getShareConfigSource().displayImage(item.templateCoverUrl, holder.mCoverIv, CTShareImageLoader.getDefaultImageLoaderOptions(), new CTShareImageLoader.Callback() {
            @Override
            public void onLoadingStarted(String imageUri, ImageView view) {
                // A null imageUri returns early. A null tag becomes the string "null" through
                // String.valueOf, so it does not match a real URL.
                if (imageUri == null || !imageUri.equals(String.valueOf(holder.mLoadingIV.getTag()))) {
                    return;
                }
                // The indicator is shown only while the current cover is loading. Its initial
                // visibility comes from the layout.
                holder.mLoadingIV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, ImageView view, Throwable failReason) {
                if (imageUri == null || !imageUri.equals(String.valueOf(holder.mLoadingIV.getTag()))) {
                    return;
                }
                // On failure the indicator is hidden and the ImageView keeps whatever the default
                // loader options put there.
                holder.mLoadingIV.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, ImageView view, Drawable loadedImage, CTShareImageLoader.ImageInfo imageInfo) {
                if (imageUri == null || !imageUri.equals(String.valueOf(holder.mLoadingIV.getTag()))) {
                    return;
                }
                // On completion the indicator is hidden, guarded by the same URL check as the
                // other callbacks.
                holder.mLoadingIV.setVisibility(View.GONE);
            }
        });
        // The listener is read at click time, so it can be set or changed after rows are bound.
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
        private ImageView mCoverIv;
        private TextView mTitleTv;
        private View mLoadingIV;

        public ViewHolder(View itemView) {
            super(itemView);
            mCoverIv = itemView.findViewById(R.id.share_template_item_cover_iv);
            mTitleTv = itemView.findViewById(R.id.share_template_item_title_tv);
            mLoadingIV = itemView.findViewById(R.id.share_template_item_cover_loading_iv);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(CTShareTemplateItem item);

    }

}
