/*
 * Builds the share sheet's channel buttons in code, without layout files. The constructor fixes
 * the item list once: the built-in types, in ORDER's sequence, that the mask asks for and
 * CTShareUtil allows, then every custom item in the caller's order. Binding gives each button a
 * colored circle holding the first character of its title, plus view tags that the click listener
 * passes on untouched.
 */
package ctrip.business.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ctrip.business.share.channelmarker.CTShareChannelMarkerModel;
import ctrip.business.share.util.CTShareUtil;

/**
 * The channel buttons of the share sheet: each type whose bit is in the mask (the default channels
 * for a mask of 0) and whose app can be used, then the caller's custom items. Each button carries
 * its type (and a custom item's fields) as view tags, which CTShare reads on click.
 */
public class CTShareRecyclerAdapter extends RecyclerView.Adapter<CTShareRecyclerAdapter.ChannelHolder> {

    /**
     * Receives the clicked button itself; its tags tell the type and, for custom items, the custom
     * fields.
     */
    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    /**
     * ORDER, TITLES and COLORS are parallel arrays of twelve entries; a type's position in ORDER
     * picks its title and color, so a new channel must be added to all three at the same index.
     */
    static final CTShare.CTShareType[] ORDER = {
            CTShare.CTShareType.CTShareTypeWeixinFriend, CTShare.CTShareType.CTShareTypeWeixinCircle,
            CTShare.CTShareType.CTShareTypeSinaWeibo, CTShare.CTShareType.CTShareTypeWeiboSuperGroup,
            CTShare.CTShareType.CTShareTypeQQ, CTShare.CTShareType.CTShareTypeQQZone,
            CTShare.CTShareType.CTShareTypeIMFriend, CTShare.CTShareType.CTShareTypeSMS,
            CTShare.CTShareType.CTShareTypeEmail, CTShare.CTShareType.CTShareTypeCopy,
            CTShare.CTShareType.CTShareTypeOSMore, CTShare.CTShareType.CTShareTypeBuildPic};

    private static final String[] TITLES = {"微信好友", "朋友圈", "微博", "微博超话", "QQ", "QQ空间", "好友", "短信", "邮件", "复制链接", "更多", "生成图片"};
    private static final int[] COLORS = {0xFF07C160, 0xFF0AA850, 0xFFE6162D, 0xFFFF8200, 0xFF12B7F5, 0xFFFBC000,
            0xFF2681FF, 0xFF34C759, 0xFF5A7DB5, 0xFF8E8E93, 0xFF636366, 0xFFAF52DE};

    private final Context mContext;
    private final int mStyle;
    private final boolean mGrid;
    private final CTShareMeta mMeta;
    /**
     * Holds CTShareType values and CTShareCustomItem objects; onBindViewHolder tells them apart
     * with instanceof.
     */
    private final List<Object> mItems = new ArrayList<>();
    private OnItemClickListener mListener;

    public CTShareRecyclerAdapter(Context context, int shareTypes, int style, ArrayList<CTShareCustomItem> customItems,
                                  boolean justGridLayout, CTShareMeta meta) {
        mContext = context;
        mStyle = style;
        mGrid = justGridLayout;
        mMeta = meta;
        List<CTShare.CTShareType> defaults = CTShareModel.initDefaultChannelTypes(); // a mask of 0 asks for these
        for (CTShare.CTShareType type : ORDER) {
            // A non-zero mask must contain all bits of the type's value; a zero mask means the
            // default channel list instead.
            boolean asked = shareTypes == 0 ? defaults.contains(type) : (shareTypes & type.getValue()) == type.getValue();
            if (asked && CTShareUtil.getInstance().isShowShareBtWithShareType(type)) {
                mItems.add(type);
            }
        }
        if (customItems != null) {
            // Custom items are added whether or not any built-in channel passed the filter.
            mItems.addAll(customItems);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        final TextView icon;
        final TextView title;

        ChannelHolder(LinearLayout view, TextView icon, TextView title) {
            super(view);
            this.icon = icon;
            this.title = title;
        }
    }

    /**
     * Converts dp to pixels and truncates, so 8dp at density 1.5 gives 12 px and 6dp at density
     * 1.75 gives 10 px, with 10.5 cut down.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(mContext);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        // In a grid each cell fills its column; in a horizontal row each item has the fixed
        // share_sdk_item_content_width.
        item.setLayoutParams(new RecyclerView.LayoutParams(mGrid ? ViewGroup.LayoutParams.MATCH_PARENT
                : mContext.getResources().getDimensionPixelSize(R.dimen.share_sdk_item_content_width), ViewGroup.LayoutParams.WRAP_CONTENT));
        item.setPadding(0, dp(8), 0, dp(8));
        TextView icon = new TextView(mContext);
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.share_sdk_item_imageview_size);
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        icon.setGravity(Gravity.CENTER);
        icon.setTextColor(Color.WHITE);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TextView title = new TextView(mContext);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Style 2 gets white title text; every other style gets dark grey.
        title.setTextColor(mStyle == 2 ? Color.WHITE : 0xFF333333);
        title.setPadding(0, dp(6), 0, 0);
        item.addView(icon);
        item.addView(title);
        return new ChannelHolder(item, icon, title);
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        Object item = mItems.get(position);
        View view = holder.itemView;
        String text;
        int color;
        if (item instanceof CTShare.CTShareType) {
            CTShare.CTShareType type = (CTShare.CTShareType) item;
            // The type is found by scanning ORDER; only types from ORDER are ever added, so the
            // index is in range.
            int index = java.util.Arrays.asList(ORDER).indexOf(type);
            text = TITLES[index];
            color = COLORS[index];
            view.setTag(R.id.share_type, type);
            // Markers are looked up by the type's name; a marker with text is appended after a
            // middle dot, and that text also becomes the content description.
            CTShareChannelMarkerModel marker = mMeta != null && mMeta.channelMarkers != null ? mMeta.channelMarkers.get(type.getName()) : null;
            if (marker != null && marker.text != null) {
                text = text + "·" + marker.text;
            }
        } else {
            CTShareCustomItem custom = (CTShareCustomItem) item;
            text = custom.customTitle;
            color = 0xFF0086F6;
            // Custom buttons are tagged with CTShareTypeCustom plus their four fields, so the
            // click handler needs no access to mItems.
            view.setTag(R.id.share_type, CTShare.CTShareType.CTShareTypeCustom);
            view.setTag(R.id.share_custom_item_type, custom.customType);
            view.setTag(R.id.share_custom_item_link, custom.customLink);
            view.setTag(R.id.share_custom_item_icon, custom.customIcon);
            view.setTag(R.id.share_custom_item_title, custom.customTitle);
        }
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        holder.icon.setBackground(circle);
        // An empty or null title leaves the circle blank instead of failing on substring.
        holder.icon.setText(text == null || text.isEmpty() ? "" : text.substring(0, 1));
        holder.title.setText(text);
        view.setContentDescription(text);
        // A fresh listener is set on each bind and reads mListener at click time, so a listener
        // set after the list is shown still receives clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
