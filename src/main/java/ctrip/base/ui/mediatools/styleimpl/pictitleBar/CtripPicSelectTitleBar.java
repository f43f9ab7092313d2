/*
 * Builds the default picture-picker title bar from an inflated layout: a back button, an album
 * selector with a name and an arrow, and a next-button widget. Colors come from
 * MediaToolsResourceManager. Taps go to the TitleBarEventListener held in the base class, which
 * may be attached after construction. The info channel supplies the album theme whenever the next
 * widget's clickable state is applied. The album name's maximum width is recomputed after
 * construction and on every size change, from the measured widths of the arrow and the next
 * widget.
 */
package ctrip.base.ui.mediatools.styleimpl.pictitleBar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.business.pic.album.widget.PicSelectNextButtonWidget;
import ctrip.foundation.util.DeviceUtil;

/**
 * 图片选择标题栏
 */
public class CtripPicSelectTitleBar extends PicSelectBaseTitleBar {
    private View mBackBtn;
    private View mAlbumBtn;
    private View mAlbumArrow;
    private TextView mAlbumNameTv;
    private PicSelectNextButtonWidget mNextWidget;
    /**
     * Must be assigned before init() runs, because init() calls setNextClickable, which reads the
     * album theme from it.
     */
    private final PicSelectBaseTitleBar.TitleBarInfoChannel mInfoChannel;

    public CtripPicSelectTitleBar(Context context, PicSelectBaseTitleBar.TitleBarInfoChannel infoChannel) {
        super(context);
        mInfoChannel = infoChannel;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_ctrip_pic_select_titlebar, this, true);
        mBackBtn = findViewById(R.id.pic_select_choose_title_back);
        mAlbumBtn = findViewById(R.id.pic_select_choose_album);
        mAlbumArrow = findViewById(R.id.pic_select_album_arrow);
        mAlbumNameTv = findViewById(R.id.pic_select_album_name);
        mNextWidget = findViewById(R.id.pic_select_image_next_widget);

        setBackgroundColor(MediaToolsResourceManager.getInstance().getPicSelectTitleBarColor(getContext()));
        ((ImageView) findViewById(R.id.pic_select_choose_title_back_icon)).setColorFilter(MediaToolsResourceManager.getInstance().getPicSelectBackIconColor(getContext()));

        // The bar starts with next disabled and the arrow at 0 degrees until the host reports a
        // selection or opens the album list.
        setNextClickable(false);
        setAlbumArrowStatus(false);

        CTMediaToolsAccessibilityUtil.setViewContentDescription(mBackBtn, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getBackTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(mBackBtn);
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(mAlbumBtn);

        // Each listener checks mListener at click time, because the listener is attached later
        // through setTitleBarEventListener and may never be set.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onBackClick();
            }
        });
        mAlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onAlbumClick();
            }
        });
        mNextWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onNextClick();
            }
        });

        adapterAlbumNameTvWidth();
    }

    private void adapterAlbumNameTvWidth() {
        // Posting with zero delay puts the calculation behind work already queued, such as layout,
        // so getWidth() can be nonzero by then. Before the first layout the guard skips it, and
        // onSizeChanged triggers another pass.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getWidth() > 0) {
                    // Example: a 1080 px bar, a 40 px arrow with 10 px of margins, a 200 px next
                    // widget with 30 px of margins, and 20 dp as 60 px at density 3 give 1080 - 40
                    // - 10 - (30 + 200) * 2 - 60 = 510 px. The next widget's width plus margins is
                    // counted twice.
                    mAlbumNameTv.setMaxWidth(getWidth() - mAlbumArrow.getWidth() - getMargin(mAlbumArrow)
                            - (getMargin(mNextWidget) + mNextWidget.getWidth()) * 2 - DeviceUtil.getPixelFromDip(20));
                }
            }
        }, 0);
    }

    private int getMargin(View child) {
        // Returns left plus right margin. It returns 0 when the layout params are null or are not
        // RelativeLayout.LayoutParams, since the dereference or the cast then throws.
        try {
            return ((RelativeLayout.LayoutParams) child.getLayoutParams()).leftMargin
                    + ((RelativeLayout.LayoutParams) child.getLayoutParams()).rightMargin;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adapterAlbumNameTvWidth();
    }

    @Override
    public void setBackBtnShowing(boolean isShow) {
        mBackBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public void setAlbumName(String albumName) {
        mAlbumNameTv.setText(albumName);
        // The album name also becomes the album button's accessibility description.
        CTMediaToolsAccessibilityUtil.setViewContentDescription(mAlbumBtn, albumName);
    }

    @Override
    public void setAlbumArrowStatus(boolean isOpen) {
        // 180 degrees flips the arrow for the open state, and 0 restores it.
        mAlbumArrow.setRotation(isOpen ? 180 : 0);
    }

    @Override
    public void setNextText(String text, int maxCount) {
        mNextWidget.setShowText(text, maxCount);
    }

    @Override
    public void setNextClickable(boolean clickable) {
        // The theme is read from the info channel on every call, so the widget's styling follows
        // the channel's current value.
        mNextWidget.setWidgetClickable(mInfoChannel.getAlbumTheme(), clickable);
    }

    @Override
    public void setNextShowing(boolean isShow) {
        // INVISIBLE rather than GONE keeps the widget's space, so its width still counts toward
        // the album name's maximum width.
        mNextWidget.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }
}
