package ctrip.business.pic.album.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.mediatools.widget.CTMediaToolsTextView;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.foundation.util.DeviceUtil;

/**
 * 相册"下一步/完成"按钮控件: shows the finish text with the selected count and takes the
 * enabled or disabled look of the album theme.
 */
public class PicSelectNextButtonWidget extends CTMediaToolsTextView {

    public PicSelectNextButtonWidget(Context context) {
        this(context, null);
    }

    public PicSelectNextButtonWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(this);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setMinWidth(MediaToolsResourceManager.getInstance().getPicSelectNextBtnWidth(context));
        setPadding(DeviceUtil.getPixelFromDip(12), 0, DeviceUtil.getPixelFromDip(12), 0);
        setTextSizeNumber(14.0f, 1.3f);
        setWidgetClickable(AlbumConfig.AlbumTheme.BLUE, false);
    }

    /**
     * The text alone when nothing is selected, else the text followed by the count in brackets.
     */
    public void setShowText(String text, int selectCount) {
        String showText = text == null ? "" : text;
        if (selectCount > 0) {
            showText = showText + "(" + selectCount + ")";
        }
        setText(showText);
    }

    public void setWidgetClickable(AlbumConfig.AlbumTheme theme, boolean clickable) {
        setEnabled(clickable);
        setClickable(clickable);
        MediaToolsResourceManager resource = MediaToolsResourceManager.getInstance();
        setTextColor(resource.getPicSelectNextTextColor(getContext(), clickable));
        setBackground(resource.getPicSelectNextBg(getContext(), clickable, theme));
    }
}
