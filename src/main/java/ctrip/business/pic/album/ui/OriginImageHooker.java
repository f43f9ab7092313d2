/*
 * Manages the original-image toggle and the preview button in a picker's bottom bar. It finds
 * these views inside an item view supplied through OriginImageParams. Tapping the toggle layout
 * flips a selected flag and switches the icon and its color. notifySelectCountChange enables the
 * preview button and shows the selected count on it. The bottom bar is shown only when the params
 * ask for it.
 */
package ctrip.business.pic.album.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil;

public class OriginImageHooker {
    private TextView mPreViewTextView, mOriginImageTv;
    private IconFontView mChooseIconView;
    private LinearLayout mChooseOriginLayout;
    /**
     * initView reads the item view and the visibility flag only once, in the constructor. The
     * select color and the preview listener are read again each time they are used, so changing
     * them later still takes effect.
     */
    private OriginImageParams originImageParams;

    /**
     * A chainable holder for settings. Each setter returns this, so a call such as new
     * OriginImageParams().setItemView(v).setShowOriginImageAction(true) can be passed straight to
     * the constructor.
     */
    public static class OriginImageParams {
        private int selectColor;
        private View itemView;
        private View.OnClickListener onPreViewClickedListener;
        /**
         * Because this defaults to false, the bottom bar stays hidden unless
         * setShowOriginImageAction(true) is called.
         */
        private boolean showOriginImageAction = false;

        public OriginImageParams() {

        }

        public View getItemView() {
            return itemView;
        }

        public int getSelectColor() {
            return selectColor;
        }

        public View.OnClickListener getOnPreViewClickedListener() {
            return onPreViewClickedListener;
        }

        public OriginImageParams setItemView(View itemView) {
            this.itemView = itemView;
            return this;
        }

        public OriginImageParams setSelectColor(@ColorInt int selectColor) {
            this.selectColor = selectColor;
            return this;
        }

        public OriginImageParams setOnPreViewClickedListener(View.OnClickListener onPreViewClickedListener) {
            this.onPreViewClickedListener = onPreViewClickedListener;
            return this;
        }

        public OriginImageParams setShowOriginImageAction(boolean shouldShow) {
            this.showOriginImageAction = shouldShow;
            return this;
        }
    }

    public OriginImageHooker(OriginImageParams originImageParams) {
        this.originImageParams = originImageParams;
        initView();
    }

    private void initView() {
        View itemView = originImageParams.getItemView();
        // With no item view, every view field stays null. setOriginSelected and
        // notifySelectCountChange then use those fields without checks, so callers must supply an
        // item view before calling them.
        if (itemView == null) {
            return;
        }
        View bottomLayout = itemView.findViewById(R.id.pic_select_bottom_bar);
        mChooseIconView = itemView.findViewById(R.id.pic_select_origin_image_choose);
        mOriginImageTv = itemView.findViewById(R.id.pic_select_origin_image);
        // Making the text not clickable lets taps fall through to the enclosing choose layout,
        // whose listener handles the toggle.
        mOriginImageTv.setClickable(false);
        mOriginImageTv.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getOriginImageTextData()));
        mChooseOriginLayout = itemView.findViewById(R.id.pic_select_origin_image_layout);
        mPreViewTextView = itemView.findViewById(R.id.pic_select_preview);
        // Preview starts disabled, matching a selection count of zero, until
        // notifySelectCountChange reports a positive count.
        mPreViewTextView.setEnabled(false);
        mPreViewTextView.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getPreviewTextData()));
        mChooseOriginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOriginSelected(!mIsSelectedOriginImage);
            }
        });
        mPreViewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (originImageParams.getOnPreViewClickedListener() != null) {
                    originImageParams.getOnPreViewClickedListener().onClick(v);
                }
            }
        });
        if (originImageParams.showOriginImageAction) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        // The icon size is 16dp times a font-scale factor. For example, a factor of 1.3 gives
        // 20.8dp.
        mChooseIconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * CTMediaToolsUtil.getFontScaleWithMaxLimit(1.3f));
    }

    /**
     * Starts as false, but the icon is not set to match until setOriginSelected is first called,
     * either by a tap or directly.
     */
    private boolean mIsSelectedOriginImage;

    /**
     * Updates the icon glyph and color together with the flag, so isChooseOriginImage always
     * matches what is drawn. A selected icon uses the color from the params, and an unselected one
     * uses a fixed grey.
     */
    public void setOriginSelected(boolean isOriginSelected) {
        if (isOriginSelected) {
            mChooseIconView.setCode("\ued1e");
            mChooseIconView.setTextColor(originImageParams.getSelectColor());
        } else {
            mChooseIconView.setCode("\uee35");
            mChooseIconView.setTextColor(Color.parseColor("#c5c5c5"));
        }
        mIsSelectedOriginImage = isOriginSelected;
    }

    /**
     * A count of zero or less disables preview and removes the count suffix. For example, a count
     * of 3 shows the localized preview text followed by "(3)" in the theme blue.
     */
    public void notifySelectCountChange(int selectCount) {
        if (selectCount > 0) {
            mPreViewTextView.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getPreviewTextData()) + "(" + selectCount + ")");
            mPreViewTextView.setEnabled(true);
            mPreViewTextView.setTextColor(ContextCompat.getColor(mPreViewTextView.getContext(), R.color.cmt_theme_blue));

        } else {
            mPreViewTextView.setEnabled(false);
            mPreViewTextView.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getPreviewTextData()));
            mPreViewTextView.setTextColor(Color.parseColor("#888888"));
        }
    }

    public boolean isChooseOriginImage() {
        return mIsSelectedOriginImage;
    }
}
