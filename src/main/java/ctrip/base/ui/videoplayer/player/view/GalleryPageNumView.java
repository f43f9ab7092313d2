/*
 * Shows a page counter as two text views, the current page and the total, that are inflated from a
 * layout and bound in init. When right-to-left mode is on, it swaps which view holds which number.
 * Each updatePageNum call also sets a spoken content description for accessibility.
 */
package ctrip.base.ui.videoplayer.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.ctvideoplayer.R;
import ctrip.base.ui.videoplayer.externalapi.VideoPlayerExternalApiProvider;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageData;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageManager;
import ctrip.base.ui.videoplayer.util.CTVideoPlayerAccessibilityUtil;

public class GalleryPageNumView extends FrameLayout {

    private TextView mLeftTv;
    private TextView mRightTv;

    public GalleryPageNumView(Context context) {
        this(context, null);
    }

    public GalleryPageNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryPageNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_view_gallery_page_num_view, this, true);
        mLeftTv = (TextView) findViewById(R.id.gallery_page_num_left_tv);
        mRightTv = (TextView) findViewById(R.id.gallery_detail_page_num_right_tv);
    }

    /**
     * Example with curPage 3 and total 10: left to right gives left "3/" and right "10"; right to
     * left gives left "10" and right "/3". In both cases the spoken description fills the
     * localised template with "3" then "10".
     */
    public void updatePageNum(int curPage ,int total){
        if(VideoPlayerExternalApiProvider.isRTLOpen()){
            mLeftTv.setText(String.valueOf(total));
            mRightTv.setText("/"+String.valueOf(curPage));
        }else {
            mLeftTv.setText(String.valueOf(curPage)+"/");
            mRightTv.setText(String.valueOf(total));
        }
        CTVideoPlayerAccessibilityUtil.setViewContentDescription(GalleryPageNumView.this, String.format(CTVideoPlayerLanguageManager.getLanguageText(CTVideoPlayerLanguageData.getPageNumVoiceData()), String.valueOf(curPage), String.valueOf(total)));
    }
}
