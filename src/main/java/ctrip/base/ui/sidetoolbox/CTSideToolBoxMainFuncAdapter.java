/*
 * RecyclerView adapter for the grid of main shortcut entries: each row shows an icon, a title and
 * either a text tag or a red dot, and a click calls the item's handler. Margins are chosen by
 * position modulo 4, which assumes four columns per row. The MESSAGE_STATUS payload lets a caller
 * refresh only the badge of a row without rebinding its icon, title and margins.
 * setMainEntranceItems sends no notification, so callers must notify the adapter after changing
 * the items.
 */
package ctrip.base.ui.sidetoolbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.common.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CTSideToolBoxMainFuncAdapter extends RecyclerView.Adapter<CTSideToolBoxMainFuncAdapter.Holder> {

    /**
     * Owned by the adapter. setMainEntranceItems copies entries into it rather than keeping the
     * caller's list.
     */
    private List<MainEntranceItem> mMainEntranceItems = new ArrayList<>();
    /**
     * Payload token for notifyItemChanged(position, MESSAGE_STATUS), which routes to the payload
     * overload and updates only the tag and red dot.
     */
    public static final String MESSAGE_STATUS = "message_status";

    /**
     * Replaces the contents in place but calls no notify method, so the RecyclerView keeps its old
     * rows until the caller notifies it.
     */
    public void setMainEntranceItems(List<MainEntranceItem> items) {
        mMainEntranceItems.clear();
        mMainEntranceItems.addAll(items);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_side_tool_box_main_function_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MainEntranceItem mainEntranceItem = mMainEntranceItems.get(position);
        holder.iconView.setImageResource(mainEntranceItem.iconId);
        holder.titleTv.setText(mainEntranceItem.titleId);
        // A new listener is set on every bind, so a recycled holder always jumps for its current
        // item.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainEntranceItem.handler.handleJump();
            }
        });
        // 调整第一个和最后一个与两边的间距
        FrameLayout.LayoutParams contentViewlayoutParams = (FrameLayout.LayoutParams) holder.contentView.getLayoutParams();
        int leftMargin = 0;
        int rightMargin = 0;
        // Example: positions 0 and 4 get 16dp left and 4.5dp right, positions 3 and 7 get 4.5dp
        // left and 16dp right, and positions 1 and 2 get 4.5dp on both sides.
        if (position % 4 == 0) {
            leftMargin = DeviceUtil.getPixelFromDip(16f);
            rightMargin = DeviceUtil.getPixelFromDip(4.5f);
        } else if (position % 4 == 3) {
            leftMargin = DeviceUtil.getPixelFromDip(4.5f);
            rightMargin = DeviceUtil.getPixelFromDip(16f);
        } else {
            leftMargin = DeviceUtil.getPixelFromDip(4.5f);
            rightMargin = DeviceUtil.getPixelFromDip(4.5f);
        }
        contentViewlayoutParams.leftMargin = leftMargin;
        contentViewlayoutParams.rightMargin = rightMargin;
        // Margins are written on every bind because holders are reused across columns and would
        // otherwise keep a previous position's spacing.
        holder.contentView.setLayoutParams(contentViewlayoutParams);
        updateMessageStatus(holder, mainEntranceItem);
    }

    /**
     * With payloads present, only entries equal to MESSAGE_STATUS act and any other payload object
     * is ignored. An empty list falls through to super, which runs the full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @NonNull List<Object> payloads) {
        if(CTSideToolBoxUtils.isNotEmpty(payloads) ) {
            for (int i = 0, size=payloads.size(); i < size; i++) {
                // The badge update runs once for each matching entry, so duplicate payloads repeat
                // the same work.
                if (MESSAGE_STATUS.equals(payloads.get(i))) {
                    MainEntranceItem mainEntranceItem = mMainEntranceItems.get(position);
                    updateMessageStatus(holder, mainEntranceItem);
                }
            }
        }else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * A non-empty tag wins over the red dot. Example: tag "" with showRedDot true shows the dot
     * and hides the tag, while tag "NEW" shows "NEW" and hides the dot whatever showRedDot says.
     */
    private void updateMessageStatus(@NonNull Holder holder, MainEntranceItem mainEntranceItem) {
        if(StringUtil.isEmpty(mainEntranceItem.tag)){
            holder.tagTv.setVisibility(View.GONE);
            if(mainEntranceItem.showRedDot){
                holder.redDotView.setVisibility(View.VISIBLE);
            }else {
                holder.redDotView.setVisibility(View.GONE);
            }
        }else {
            holder.redDotView.setVisibility(View.GONE);
            holder.tagTv.setVisibility(View.VISIBLE);
            holder.tagTv.setText(mainEntranceItem.tag);
        }
    }

    @Override
    public int getItemCount() {
        return mMainEntranceItems.size();
    }

    /**
     * Looks up the row's views once and fixes the row height and badge positions when the holder
     * is created, not on each bind.
     */
    static class Holder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleTv;
        View redDotView;
        TextView tagTv;
        View contentView;

        Holder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.side_tool_box_main_icon_view);
            titleTv = itemView.findViewById(R.id.side_tool_box_main_title_tv);
            redDotView = itemView.findViewById(R.id.side_tool_box_main_red_dot_view);
            tagTv = itemView.findViewById(R.id.side_tool_box_main_tag_view);
            contentView = itemView.findViewById(R.id.side_tool_box_main_content_view);

            // The inflate call in onCreateViewHolder passes the parent, so the item view has
            // layout params to edit here.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = CTSideToolBoxConstants.ITEM_HEIGHT;
            itemView.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams redDotLp = (FrameLayout.LayoutParams) redDotView.getLayoutParams();
            // Offsets are half of ITEM_HEIGHT plus a fixed dp amount, so the badges sit relative
            // to the middle of the row. Example: an ITEM_HEIGHT of 160 px adds 80 px to the 9dp
            // and 20dp offsets. The casts require redDotView and tagTv to sit inside a
            // FrameLayout.
            redDotLp.leftMargin = DeviceUtil.getPixelFromDip(9f) + (CTSideToolBoxConstants.ITEM_HEIGHT >> 1);
            redDotLp.bottomMargin = DeviceUtil.getPixelFromDip(20f) + (CTSideToolBoxConstants.ITEM_HEIGHT >> 1);
            redDotView.setLayoutParams(redDotLp);

            FrameLayout.LayoutParams tagLp = (FrameLayout.LayoutParams) tagTv.getLayoutParams();
            tagLp.leftMargin = DeviceUtil.getPixelFromDip(15f) + (CTSideToolBoxConstants.ITEM_HEIGHT >> 1);
            tagLp.bottomMargin = DeviceUtil.getPixelFromDip(15f) + (CTSideToolBoxConstants.ITEM_HEIGHT >> 1);
            tagTv.setLayoutParams(tagLp);
        }

    }

    /**
     * iconId and titleId are resource ids passed to setImageResource and setText. The empty
     * default tag means the red dot decides the badge unless a tag is set.
     */
    public static class MainEntranceItem {
        public int iconId;
        public int titleId;
        public MainEntranceHandler handler;
        public boolean showRedDot = false;
        public String tag = "";
    }

    /**
     * Called from a row's click listener. The adapter leaves what happens to each item's handler.
     */
    public interface MainEntranceHandler {
        void handleJump();
    }

}
