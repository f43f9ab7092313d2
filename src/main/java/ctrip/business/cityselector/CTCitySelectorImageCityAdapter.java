/*
 * Shows one anchor group's cities as image cards, each with a name and an optional short tag, and
 * reports taps with the group title. The constructor builds a single set of image options with
 * rounded corners and one placeholder drawable. setData refills the list and chooses a two- or
 * three-column size, which sets both the cover height applied on each bind and the loader's resize
 * target.
 */
package ctrip.business.cityselector;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import ctrip.business.imageloader.RoundParams;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CTCitySelectorImageCityAdapter extends RecyclerView.Adapter<CTCitySelectorImageCityAdapter.Holder> {

    private List<CTCitySelectorCityModel> mCityList = new ArrayList<>();
    private CTCitySelectorCityAdapter.CityClickListener mCityClickListener;
    private String mTitle;
    /**
     * Stays 0 until setData runs, so covers bound before then get zero height.
     */
    private int mCoverHeight = 0;

    /**
     * A single options object is shared by every row, and setData changes its resize target in
     * place.
     */
    private final DisplayImageOptions mDisplayImageOptions;

    CTCitySelectorImageCityAdapter(View view) {
        // A 4dp corner radius is converted to pixels for the rounded cover images.
        final int roundRadius = DeviceUtil.getPixelFromDip(4);
        RoundParams roundParams = new RoundParams(roundRadius, 0, Color.TRANSPARENT);
        // The view only supplies resources, and the same drawable is used while loading, on
        // failure and for an empty URL.
        Drawable imageLoading = view.getResources().getDrawable(R.drawable.common_city_selector_image_loading_bg);
        mDisplayImageOptions = new DisplayImageOptions.Builder().
                showImageOnLoading(imageLoading)
                .showImageOnFail(imageLoading)
                .showImageForEmptyUri(imageLoading)
                .setRoundParams(roundParams)
                .cacheInMemory(true).cacheOnDisk(true)
                .setTapToRetryEnabled(false)
                .build();
    }

    /**
     * The caller must notify the RecyclerView after this. For example, on a 1080px-wide screen,
     * hasVisible gives a width of 540 and a 90dp height, and otherwise a width of 360 and a 79dp
     * height.
     */
    void setData(CTCitySelectorAnchorModel imageAnchorModel, boolean hasVisible) {
        mCityList.clear();
        mCityList.addAll(imageAnchorModel.getCTCitySelectorCityModels());
        mTitle = imageAnchorModel.getTitle();

        // two columns when hasVisible, otherwise three
        int imageWidth;
        if (hasVisible) {
            mCoverHeight = DeviceUtil.getPixelFromDip(90);
            imageWidth = DeviceUtil.getScreenWidth() / 2;
        } else {
            mCoverHeight = DeviceUtil.getPixelFromDip(79);
            imageWidth = DeviceUtil.getScreenWidth() / 3;
        }
        // The width is the full screen split by the column count, so the resize target ignores
        // padding between cells.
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
    public void onBindViewHolder(@NonNull CTCitySelectorImageCityAdapter.Holder holder, int position) {
        final CTCitySelectorCityModel cityModel = mCityList.get(position);

        // This cast expects the cover's parent to be a FrameLayout. The height is set again on
        // every bind because recycled holders may still carry the height from an earlier setData.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.mCoverIv.getLayoutParams();
        params.height = mCoverHeight;
        holder.mCoverIv.setLayoutParams(params);
        holder.mCoverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Images load asynchronously using the shared options, so the placeholder shows until the
        // image arrives or fails.
        CtripImageLoader.getInstance().displayImage(cityModel.getCityImageUrl(), holder.mCoverIv, mDisplayImageOptions);

        holder.mTitleTv.setText(cityModel.getName());

        final String tag = cityModel.getTagText();
        // Visibility is set in both branches because a recycled holder would otherwise keep the
        // tag state of its previous city.
        if (StringUtil.isEmpty(tag)) {
            holder.mTagTv.setVisibility(View.GONE);
        } else {
            holder.mTagTv.setVisibility(View.VISIBLE);
            // The tag is shortened by StringUtil.cutStringByNum with a limit of 4 before it is
            // shown.
            String tagFinal = StringUtil.cutStringByNum(tag, 4, null);
            holder.mTagTv.setText(tagFinal);
        }

        // The anonymous listener captures this position's city and reads mTitle and the listener
        // at tap time, so a setData between bind and tap reports the new title.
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
        // Every card uses the one default view type.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mCityList.size();
    }

    private static View inflateView(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_city_selector_city_image_text, parent, false);
    }

    void setCityClickListener(CTCitySelectorCityAdapter.CityClickListener cityClickListener) {
        this.mCityClickListener = cityClickListener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView mCoverIv;
        TextView mTagTv;
        TextView mTitleTv;

        Holder(View itemView) {
            super(itemView);
            mCoverIv = itemView.findViewById(R.id.city_selector_image_item_cover_iv);
            mTagTv = itemView.findViewById(R.id.city_selector_image_item_tag_view);
            mTitleTv = itemView.findViewById(R.id.city_selector_image_item_title_tv);
        }

    }
}
