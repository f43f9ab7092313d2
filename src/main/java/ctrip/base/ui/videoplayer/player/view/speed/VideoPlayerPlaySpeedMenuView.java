/*
 * Builds the speed menu panel: a titled vertical RecyclerView of SpeedItem rows on a dark rounded
 * background whose shape depends on SpeedMenuStyle. The caller passes the style and current speed
 * to the constructor, then supplies rows through setData and a selection callback through
 * setOnSpeedItemSelectedListener. The inner adapter reads the outer mCurrentSpeed to highlight the
 * matching row. On a row click it writes the new speed there, rebinds every row and reports the
 * speed to the callback. RIGHT_ENTER turns the panel into a fixed-width, full-height side sheet
 * without the title divider.
 */
package ctrip.base.ui.videoplayer.player.view.speed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.ctvideoplayer.R;
import ctrip.base.ui.videoplayer.externalapi.VideoPlayerExternalApiProvider;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageData;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageManager;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 倍速菜单
 */
public class VideoPlayerPlaySpeedMenuView extends FrameLayout {

    /**
     * Fixed at construction; it decides both the corner shape in createBg and the layout changes
     * in init.
     */
    private final SpeedMenuStyle mSpeedMenuStyle;
    private float mCurrentSpeed;
    private OnSpeedItemSelectedListener mOnItemSelectedListener;
    private SpeedListAdapter mAdapter;

    public VideoPlayerPlaySpeedMenuView(@NonNull Context context,
                                        SpeedMenuStyle speedMenuStyle,
                                        float currentSpeed) {
        super(context);
        // Both fields must be set before init, because createBg and the RIGHT_ENTER branch read
        // mSpeedMenuStyle.
        mSpeedMenuStyle = speedMenuStyle;
        mCurrentSpeed = currentSpeed;
        init();
    }

    public void init(){
        // With attachToRoot true, inflate returns this view, so the background below is set on the
        // menu view itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_videoplayer_playspeed_menu_view,this,true);
        rootView.setBackground(createBg());
        TextView mTitleTV = rootView.findViewById(R.id.play_speed_title_tv);
        mTitleTV.setText(CTVideoPlayerLanguageManager.getLanguageText(CTVideoPlayerLanguageData.getPlaySpeedTextData()));

        RecyclerView rv = rootView.findViewById(R.id.play_speed_list_rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        mAdapter = new SpeedListAdapter();
        rv.setAdapter(mAdapter);

        RelativeLayout mRootLayout = findViewById(R.id.play_speed_root_view);
        // BOTTOM_ENTER keeps the layout as inflated; only the right-entering panel is reshaped.
        if (mSpeedMenuStyle==SpeedMenuStyle.RIGHT_ENTER){
            findViewById(R.id.play_speed_title_line).setVisibility(GONE);
            mRootLayout.setGravity(Gravity.CENTER_VERTICAL);
            // LayoutParams here is FrameLayout.LayoutParams, so the cast holds only while the root
            // layout's parent is a FrameLayout such as this view.
            LayoutParams layoutParams = (LayoutParams) mRootLayout.getLayoutParams();
            layoutParams.width = DeviceUtil.getPixelFromDip(243);
            layoutParams.height = LayoutParams.MATCH_PARENT;
            mRootLayout.setLayoutParams(layoutParams);
        }
    }

    private Drawable createBg(){
        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setGradientType(GradientDrawable.RECTANGLE);
        mDrawable.setColor(VideoPlayerExternalApiProvider.isSpecialStyle() ? Color.parseColor("#21262B") : Color.parseColor("#1E1E1E"));
        int radius = DeviceUtil.getPixelFromDip(12);
        // Radii go in x/y pairs for top-left, top-right, bottom-right and bottom-left. Bottom
        // entry therefore rounds the two top corners, and the other style rounds the two left
        // corners, which is the edge facing into the screen.
        if (mSpeedMenuStyle == SpeedMenuStyle.BOTTOM_ENTER){
            mDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        }else {
            mDrawable.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
        }
        return mDrawable;
    }

    /**
     * The adapter's setData does not notify, so the whole list is refreshed here after the copy.
     */
    public void setData(List<SpeedItem> dataList) {
        mAdapter.setData(dataList);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnSpeedItemSelectedListener(OnSpeedItemSelectedListener listener) {
       mOnItemSelectedListener = listener;
    }

    /**
     * Non-static so it can read and write the menu's mCurrentSpeed and reach its listener.
     */
    private class SpeedListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private final List<SpeedItem> dataList = new ArrayList<>();

        /**
         * Copies the entries into its own list, so later changes to the caller's list do not alter
         * the rows; a null list throws from addAll.
         */
        public void setData(List<SpeedItem> data) {
            dataList.clear();
            dataList.addAll(data);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_videoplayer_playspeed_menu_view_item, parent, false);
            return new ItemViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            final SpeedItem speedItem = dataList.get(position);
            String speedTxt = speedItem.speed + "x";
            holder.speedTv.setText(speedTxt);
            // Only the row whose speed equals mCurrentSpeed gets the highlight color chosen by
            // isSpecialStyle. For example, with current 1.5 and rows 1.0, 1.25, 1.5 and 2.0, just
            // the 1.5 row is colored and the rest are white.
            int color = (mCurrentSpeed == speedItem.speed) ? VideoPlayerExternalApiProvider.isSpecialStyle() ? Color.parseColor("#84A2FF") : Color.parseColor("#006FF6") : Color.WHITE;
            holder.speedTv.setTextColor(color);
            // Set on every bind because holders are recycled; the listener captures the item from
            // this bind.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentSpeed = speedItem.speed;
                    // Rebinding all rows moves the highlight off the previous speed before the
                    // callback runs.
                    notifyDataSetChanged();
                    if (mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected(mCurrentSpeed);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    /**
     * Caches the speed text view so binding needs no lookup.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView speedTv;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            speedTv = itemView.findViewById(R.id.speed_tv);
        }
    }
}
