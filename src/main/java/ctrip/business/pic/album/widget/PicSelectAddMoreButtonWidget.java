/*
 * Builds an "add more" button entirely in code: a horizontal, centered row holding a tinted icon
 * and one line of localized text on a theme-colored background. All three constructors lead into
 * init. init reads the media type attribute once to choose between the add-more-video and
 * add-more-picture text. The views are created only there, so the text does not change afterwards.
 */
package ctrip.business.pic.album.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsDrawableUtil;
import ctrip.base.ui.mediatools.widget.CTMediaToolsTextView;
import ctrip.foundation.util.DeviceUtil;

/**
 * 相册"添加更多"按钮控件
 */
public class PicSelectAddMoreButtonWidget extends LinearLayout {

    /**
     * True only when the addMoreSelectMediaType attribute is exactly "video"; a missing attribute
     * or any other value selects the picture text.
     */
    private boolean isVideoType;

    public PicSelectAddMoreButtonWidget(Context context) {
        this(context, null);
    }

    public PicSelectAddMoreButtonWidget(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PicSelectAddMoreButtonWidget(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            // Attributes must be read before the children are built because the text chosen below
            // depends on isVideoType.
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.PicSelectAddMoreButtonWidget);
            if (a != null) {
                isVideoType = "video".equals(a.getString(R.styleable.PicSelectAddMoreButtonWidget_addMoreSelectMediaType));
                a.recycle();
            }
        }
        // The whole row is marked as an accessibility button, so it is announced as one control.
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The background takes the theme color, while the icon and text below use the white text
        // color so they read against it.
        setBackground(CTMediaToolsDrawableUtil.createRectangleDrawable(DeviceUtil.getPixelFromDip(24), MediaToolsResourceManager.getInstance().getThemeColor(getContext())));
        // Width follows the content and height fills the parent.
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        ImageView picImageView = new ImageView(getContext());
        // The icon is hidden from accessibility so only the text of the row is announced.
        picImageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        picImageView.setImageResource(R.drawable.common_pic_select_add_more_icon);
        picImageView.setColorFilter(MediaToolsResourceManager.getInstance().getWhiteTextColor(getContext()));
        // The icon is 16dp with 24dp before it, and the text sits 5dp after the icon with 24dp at
        // its end, so the content has equal space on both sides.
        LayoutParams picImageViewParams = new LayoutParams(DeviceUtil.getPixelFromDip(16), DeviceUtil.getPixelFromDip(16));
        picImageViewParams.setMarginStart(DeviceUtil.getPixelFromDip(24));
        picImageView.setLayoutParams(picImageViewParams);
        addView(picImageView);

        CTMediaToolsTextView picTextView = new CTMediaToolsTextView(getContext());
        // Long translations are cut with an ellipsis on one line instead of making the button
        // taller.
        picTextView.setSingleLine(true);
        picTextView.setEllipsize(TextUtils.TruncateAt.END);
        picTextView.setTextColor(MediaToolsResourceManager.getInstance().getWhiteTextColor(getContext()));
        picTextView.setText(MediaToolsLanguageManager.getLanguageText(isVideoType ? MediaToolsLanguageData.getAlbumAddMoreVideoTextData() : MediaToolsLanguageData.getAlbumAddMorePicTextData()));
        picTextView.setTextSizeNumber(17.0f, 1.3f);
        LayoutParams picTextViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        picTextViewParams.setMarginStart(DeviceUtil.getPixelFromDip(5));
        picTextViewParams.setMarginEnd(DeviceUtil.getPixelFromDip(24));
        picTextView.setLayoutParams(picTextViewParams);
        addView(picTextView);
    }


}
