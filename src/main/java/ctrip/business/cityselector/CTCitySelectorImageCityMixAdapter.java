/*
 * Shows a group's additional cities as image cards with a name over a dark gradient, in full rows
 * of three and at most two rows. The constructor builds one placeholder-only set of image options,
 * and setData refills the list and sets the cover height and the loader's resize target. Rounded
 * corners and the gradient are applied once per holder, and taps report the group title with the
 * city.
 */
package ctrip.business.cityselector;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.cityselector.R;
import ctrip.business.cityselector.data.CTCitySelectorAnchorModel;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class CTCitySelectorImageCityMixAdapter extends RecyclerView.Adapter<CTCitySelectorImageCityMixAdapter.Holder> {

    private List<CTCitySelectorCityModel> mCityList = new ArrayList<>();
    private CTCitySelectorCityAdapter.CityClickListener mCityClickListener;
    private String mTitle;
    private int mCoverHeight = 0;

    /**
     * No round params are set here, because corners come from clipping the holder's content frame
     * instead.
     */
    private final DisplayImageOptions mDisplayImageOptions;

    CTCitySelectorImageCityMixAdapter(View view) {
        Drawable imageLoading = view.getResources().getDrawable(R.drawable.common_city_selector_image_loading_bg);
        mDisplayImageOptions = new DisplayImageOptions.Builder().
                showImageOnLoading(imageLoading)
                .showImageOnFail(imageLoading)
                .showImageForEmptyUri(imageLoading)
                .cacheInMemory(true).cacheOnDisk(true)
                .setTapToRetryEnabled(false)
                .build();
    }

    void setData(CTCitySelectorAnchorModel imageAnchorModel, boolean hasVisible) {
        mCityList.clear();
        // Takes the anchor's additional city list, not the main list used by the plain image
        // adapter.
        mCityList.addAll(imageAnchorModel.getAdditionalCTCitySelectorCityModels());
        mTitle = imageAnchorModel.getTitle();

        // Only the height depends on hasVisible, at 56dp or 68dp, while the width is always a
        // third of the screen, for example 360 on a 1080px screen.
        if (hasVisible) {
            mCoverHeight = DeviceUtil.getPixelFromDip(56);
        } else {
            mCoverHeight = DeviceUtil.getPixelFromDip(68);
        }
        int imageWidth  = DeviceUtil.getScreenWidth() / 3;
        ImageResizeOptions imageResizeOptions = new ImageResizeOptions(imageWidth, mCoverHeight);
        mDisplayImageOptions.setResizeOptions(imageResizeOptions);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = inflateView(parent);
        return new Holder(contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull CTCitySelectorImageCityMixAdapter.Holder holder, int position) {
        final CTCitySelectorCityModel cityModel = mCityList.get(position);

        // This cast expects the cover's parent to be a FrameLayout, and the height is reapplied
        // because holders are recycled.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.mCoverIv.getLayoutParams();
        params.height = mCoverHeight;
        holder.mCoverIv.setLayoutParams(params);
        holder.mCoverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder from the constructor shows until the shared options finish loading the
        // image.
        CtripImageLoader.getInstance().displayImage(cityModel.getCityImageUrl(), holder.mCoverIv, mDisplayImageOptions);

        holder.mTitleTv.setText(cityModel.getName());

        // The title and listener are read at tap time, and a null listener makes the tap a no-op.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCityClickListener != null) {
                    mCityClickListener.onClick(mTitle, cityModel);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    // shows only full rows of three, at most two rows
    @Override
    public int getItemCount() {
     // Trace: 7 cities give 6, 5 give 3, and 2 give 0. Positions past the count are never bound,
     // so extra cities are silently dropped.
     int count = 0;
     if(mCityList.size() >= 6){
         count = 6;
     }else if(mCityList.size() >= 3){
         count = 3;
     }
        return count;
    }

    private static View inflateView(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_city_selector_city_image_text_mix, parent, false);
    }

    void setCityClickListener(CTCitySelectorCityAdapter.CityClickListener cityClickListener) {
        this.mCityClickListener = cityClickListener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView mCoverIv;
        TextView mTitleTv;

        Holder(View itemView) {
            super(itemView);
            mCoverIv = itemView.findViewById(R.id.city_selector_image_item_cover_iv);
            mTitleTv = itemView.findViewById(R.id.city_selector_image_item_title_tv);
            // Clips the content frame to 4dp rounded corners.
            FrameLayout fl = itemView.findViewById(R.id.fl_content);
            CTCitySelectorUtils.setViewCorners(fl,DeviceUtil.getPixelFromDip(4));
            View maskView = itemView.findViewById(R.id.city_selector_mask_layer_view);
            // The gradient runs from transparent at the top to translucent black at the bottom,
            // and it is built once per holder rather than on every bind.
            int[] colors = { Color.TRANSPARENT, Color.parseColor("#99000000")};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            maskView.setBackground(gradientDrawable);
        }

    }
}
