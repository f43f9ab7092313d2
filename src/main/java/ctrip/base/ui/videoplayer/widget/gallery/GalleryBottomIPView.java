/*
 * Inflates a bottom bar that shows a line of IP information plus a spacer view. setIPInfo sets the
 * text, and showBottomBlankHeight makes the spacer visible; nothing here hides it again.
 */
package ctrip.base.ui.videoplayer.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.ctvideoplayer.R;

public class GalleryBottomIPView extends FrameLayout {
    private TextView mIPInfoTv;

    public GalleryBottomIPView(Context context) {
        this(context, null);
    }

    public GalleryBottomIPView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryBottomIPView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_view_gallery_bottom_ip_view, this, true);
        mIPInfoTv = (TextView) findViewById(R.id.gallery_image_bottom_ip_tv);
    }

    /**
     * Looks the spacer up on each call instead of caching it; the change is one-way.
     */
    public void showBottomBlankHeight() {
        findViewById(R.id.gallery_image_bottom_blank_height).setVisibility(View.VISIBLE);
    }

    public void setIPInfo(String ipInfo) {
        mIPInfoTv.setText(ipInfo);
    }
}
