/*
 * Keeps its own copy of the product list and binds each entry by its runtime type: detail entries
 * show a price, list entries a city or a date range, and the more entry a fixed title with its
 * delete button hidden. Taps are resolved at click time: delete reports the item and its current
 * adapter position to the delete listener, which decides whether to call removeItem, and a card
 * tap opens jmpUrl and then notifies the item listener.
 */
package ctrip.base.ui.sidetoolbox;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxProductDetailModel;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxProductListModel;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxProductModel;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxProductMoreModel;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.common.R;
import ctrip.common.hybrid.CtripH5Manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of history or favourite products. A tap opens the product's page, the corner
 * button asks to delete it; the trailing "more" entry opens the full list and cannot be deleted.
 */
public class CTSideToolBoxProductAdapter extends RecyclerView.Adapter<CTSideToolBoxProductAdapter.Holder> {

    public interface OnDeleteClickListener {
        void onClick(CTSideToolBoxProductModel item, int position);
    }

    public interface OnItemClickListener {
        void onClick();
    }

    /**
     * Owned by the adapter; setProductData copies into it, so later changes to the caller's list
     * do not show until that list is passed in again.
     */
    private final List<CTSideToolBoxProductModel> mProducts = new ArrayList<>();
    private OnDeleteClickListener mOnDeleteClickListener;
    private OnItemClickListener mItemClickListener;

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setProductData(List<CTSideToolBoxProductModel> list) {
        // A null list empties the row instead of failing.
        mProducts.clear();
        if (list != null) {
            mProducts.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored, including the -1 that getAdapterPosition reports for
        // a holder that is being removed.
        if (position < 0 || position >= mProducts.size()) {
            return;
        }
        mProducts.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row after the removed one; for example, removing index 1 of 5 leaves 4
        // items and refreshes positions 1 to 3, since the count is 4 - 1 = 3.
        notifyItemRangeChanged(position, mProducts.size() - position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_side_tool_box_product_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final CTSideToolBoxProductModel item = mProducts.get(position);
        boolean isMore = item instanceof CTSideToolBoxProductMoreModel;
        // The more entry ignores its own title and uses the localized string resource.
        holder.titleTv.setText(isMore ? holder.itemView.getContext().getString(R.string.side_tool_box_more) : item.title);
        CharSequence sub = null;
        if (item instanceof CTSideToolBoxProductDetailModel) {
            sub = ((CTSideToolBoxProductDetailModel) item).price;
        } else if (item instanceof CTSideToolBoxProductListModel) {
            CTSideToolBoxProductListModel listModel = (CTSideToolBoxProductListModel) item;
            // The departure city wins, and the date range shows only when the city is null or
            // empty. A base product model leaves sub as null, which clears old text from a
            // recycled holder.
            sub = TextUtils.isEmpty(listModel.startCity) ? listModel.dateRange : listModel.startCity;
        }
        holder.subTv.setText(sub);
        if (!TextUtils.isEmpty(item.imgUrl)) {
            CtripImageLoader.getInstance().displayImage(item.imgUrl, holder.imageView);
        } else {
            // Clearing the drawable stops a recycled holder from keeping the previous product's
            // picture.
            holder.imageView.setImageDrawable(null);
        }
        holder.deleteTv.setVisibility(isMore ? View.GONE : View.VISIBLE);
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteClickListener != null) {
                    // The position is read at click time rather than bind time, because removals
                    // shift items; it can be -1 while the holder is animating out.
                    mOnDeleteClickListener.onClick(item, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty jmpUrl skips navigation but still notifies the item listener.
                if (!TextUtils.isEmpty(item.jmpUrl)) {
                    CtripH5Manager.openUrl(v.getContext(), item.jmpUrl, null);
                }
                if (mItemClickListener != null) {
                    mItemClickListener.onClick();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleTv;
        TextView subTv;
        TextView deleteTv;

        Holder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.side_tool_box_product_img);
            titleTv = itemView.findViewById(R.id.side_tool_box_product_title_tv);
            subTv = itemView.findViewById(R.id.side_tool_box_product_sub_tv);
            deleteTv = itemView.findViewById(R.id.side_tool_box_product_delete_tv);
        }
    }
}
