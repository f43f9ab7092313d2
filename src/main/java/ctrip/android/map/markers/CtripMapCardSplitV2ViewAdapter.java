/*
 * Builds a split card marker: a left column with subtitle and subtitle2, a right column with title
 * and title2, and a center line between them. Each text gets its color, bold style and length
 * limit, and is hidden when empty. Whole columns and the divider are removed when both of their
 * texts are empty. isSingleLine then picks the one-row or two-row dimens for both the card height
 * and the divider height.
 */
package ctrip.android.map.markers;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.R;

import java.util.Arrays;
import java.util.List;

/**
 * 卡片气泡-分割样式
 */
public class CtripMapCardSplitV2ViewAdapter extends CtripMapMarkerViewBaseAdapter {

    public static void create(CtripMapMarkerModel model, ViewGroup contentView){
        new CtripMapCardSplitV2ViewAdapter(model, contentView);
    }

    public CtripMapCardSplitV2ViewAdapter(CtripMapMarkerModel markerModel, ViewGroup contentView) {
        super(markerModel, contentView);
    }

    @Override
    public void onCreateView() {

        String title = mMarkerModel.mTitle;
        String title2 = mMarkerModel.mTitle2;
        String title2Color = mMarkerModel.mTitle2Color;
        String subtitle = mMarkerModel.mSubTitle;
        String subtitleColor = mMarkerModel.mSubtitleColor;
        String subtitle2 = mMarkerModel.mSubTitle2;
        String subtitle2Color = mMarkerModel.mSubtitle2Color;


        View rootView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.cmap_marker_card_split_view_v2, mRootView, true);
        View contentLayout = rootView.findViewById(R.id.splitv2_content_layout);
        View leftContainer = rootView.findViewById(R.id.splitv2_left_container);
        View rightContainer = rootView.findViewById(R.id.splitv2_right_container);
        View centerLine = rootView.findViewById(R.id.splitv2_center_line);
        TextView subtitleTv = (TextView) rootView.findViewById(R.id.splitv2_left_subtitle_tv);
        TextView subtitle2Tv = (TextView) rootView.findViewById(R.id.splitv2_left_subtitle2_tv);
        TextView titleTv = (TextView) rootView.findViewById(R.id.splitv2_right_title_tv);
        TextView title2Tv = (TextView) rootView.findViewById(R.id.splitv2_right_title2_tv);

        CMDispalyViewUtil.setTextViewColor(title2Tv, title2Color);
        CMDispalyViewUtil.setTextViewColor(subtitleTv, subtitleColor);
        CMDispalyViewUtil.setTextViewColor(subtitle2Tv, subtitle2Color);

        // Only the first row of each column is bold; title2 and subtitle2 keep the layout's style.
        CMDispalyViewUtil.setTextPaintBold(titleTv);
        CMDispalyViewUtil.setTextPaintBold(subtitleTv);

        //副标题的显示或隐藏
        CMDispalyViewUtil.setTextShowOrGone(subtitleTv, subtitle, 8, false);
        // subtitle2 is handled with the same arguments as subtitle above.
        CMDispalyViewUtil.setTextShowOrGone(subtitle2Tv, subtitle2, 8, false);

        //设置标题的显示
        if(TextUtils.isEmpty(title)){
            // The whole title layout is hidden, not just the TextView, so an empty title leaves no
            // empty row in the right column.
            rootView.findViewById(R.id.splitv2_right_title_layout).setVisibility(View.GONE);
        }else{
            titleTv.setText(CMDispalyViewUtil.limitText(title, 22, true));
        }
        CMDispalyViewUtil.setTextShowOrGone(title2Tv, title2, 28, true);


        if(TextUtils.isEmpty(subtitle) && TextUtils.isEmpty(subtitle2)){
            // With no subtitle text the left column and divider disappear, leaving only the right
            // column.
            leftContainer.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(title2)){
            // If all four texts are empty, this and the check above hide both columns and the
            // divider together.
            rightContainer.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
        }

        //如果不是两排，关闭间隔
        if(TextUtils.isEmpty(subtitle) && !TextUtils.isEmpty(subtitle2)){
            // The spacer between rows is dropped only when the first row is empty and the second
            // is not. The remaining row then sits without a gap above it.
            View leftSpaceLineView = rootView.findViewById(R.id.splitv2_left_lineSpace_view);
            leftSpaceLineView.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(title) && !TextUtils.isEmpty(title2)){
            View rightSpaceLineView = rootView.findViewById(R.id.splitv2_right_lineSpace_view);
            rightSpaceLineView.setVisibility(View.GONE);
        }

        // Example: only title and subtitle set gives one text per column, so the result is true.
        // Setting both title and title2 gives false.
        boolean isOneLine = isSingleLine(title, title2, subtitle, subtitle2);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.height = mRootView.getResources().getDimensionPixelOffset(isOneLine ? R.dimen.map_splitv2_card_one_line_height : R.dimen.map_splitv2_card_two_line_height);
        contentLayout.setLayoutParams(layoutParams);

        //中间分割线
        ViewGroup.LayoutParams centerLayoutParams = centerLine.getLayoutParams();
        Resources resources = mRootView.getResources();
        // The divider height follows the same one-row or two-row choice as the card height, so it
        // stays in proportion to the card.
        centerLayoutParams.height = isOneLine ? resources.getDimensionPixelOffset(R.dimen.map_splitv2_card_one_center_line_height) : resources.getDimensionPixelOffset(R.dimen.map_splitv2_card_two_center_line_height);
        centerLine.setLayoutParams(centerLayoutParams);
    }


    /**
     * A card counts as one row when exactly one of the four texts is present, or when each column
     * has exactly one. If all texts are empty the result is false, so the two-row dimens are used.
     */
    private static boolean isSingleLine(String title, String title2, String subtitle, String subtitle2){
        List<String> list = Arrays.asList(title, title2, subtitle, subtitle2);
        List<String> topList = Arrays.asList(title, title2);
        List<String> bottomList = Arrays.asList(subtitle, subtitle2);
        if(onlyOneNotEmpty(list)){
            return true;
        }
        return onlyOneNotEmpty(topList) && onlyOneNotEmpty(bottomList);
    }

    /**
     * Null and empty strings both count as absent. The result is true only for a count of exactly
     * one, so two texts in the same column return false.
     */
    private static boolean onlyOneNotEmpty(List<String> list){
        if(list == null){
            return false;
        }
        int count = 0;
        for (String str : list){
            if(!TextUtils.isEmpty(str)){
                count++;
            }
        }
        return count == 1;
    }
}
