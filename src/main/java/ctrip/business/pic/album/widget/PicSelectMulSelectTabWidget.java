package ctrip.business.pic.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.foundation.util.DeviceUtil;

/**
 * The picker's title bar when both images and videos may be picked: a back button and the
 * picture / video tabs; the chosen tab takes the theme colour.
 */
public class PicSelectMulSelectTabWidget extends LinearLayout {

    public interface OnTabEventListener {
        void onOnTabChanged(boolean isVideo);

        void onBackClick();
    }

    private OnTabEventListener listener;
    private TextView picTab;
    private TextView videoTab;
    private boolean isVideo;
    private int themeColor;

    public PicSelectMulSelectTabWidget(Context context) {
        this(context, null);
    }

    public PicSelectMulSelectTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setOnTabEventListener(OnTabEventListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the bar for the theme with the picture tab chosen.
     */
    public void startUp(AlbumConfig.AlbumTheme theme) {
        removeAllViews();
        MediaToolsResourceManager resource = MediaToolsResourceManager.getInstance();
        themeColor = resource.getThemeColor(getContext());
        ImageView back = new ImageView(getContext());
        back.setImageResource(resource.getWhiteBackIconResId(getContext()));
        back.setColorFilter(resource.getPicSelectBackIconColor(getContext()));
        int size = DeviceUtil.getPixelFromDip(44);
        addView(back, new LayoutParams(size, size));
        back.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackClick();
            }
        });
        LinearLayout tabs = new LinearLayout(getContext());
        tabs.setGravity(Gravity.CENTER);
        picTab = createTab(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getPicTitleData()), false);
        videoTab = createTab(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getVideoTitleData()), true);
        tabs.addView(picTab);
        tabs.addView(videoTab);
        addView(tabs, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(new TextView(getContext()), new LayoutParams(size, size));
        isVideo = false;
        updateTabs();
    }

    private TextView createTab(String text, final boolean video) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setTextSize(16);
        tab.setGravity(Gravity.CENTER);
        int padding = DeviceUtil.getPixelFromDip(12);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(v -> {
            if (isVideo != video) {
                isVideo = video;
                updateTabs();
                if (listener != null) {
                    listener.onOnTabChanged(video);
                }
            }
        });
        return tab;
    }

    private void updateTabs() {
        int normal = MediaToolsResourceManager.getInstance().getPicSelectTabUnSelectedTextColor(getContext());
        picTab.setTextColor(isVideo ? normal : themeColor);
        videoTab.setTextColor(isVideo ? themeColor : normal);
    }
}
