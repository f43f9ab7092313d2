/*
 * A square grid cell for the album picture grid: it inflates the item layout, sizes the image to a
 * third of the window width less 5 pixels, and implements Checkable by switching which of two
 * indicator views is visible.
 */
package ctrip.common.pic.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.common.R;
import ctrip.foundation.util.DeviceUtil;

public class CheckedGridItemView extends RelativeLayout implements Checkable {
    private boolean mChecked;
    private ImageView mImgView = null;
    private ImageView mSecletView = null;
    private Context mContext;
    private View img_white_view;
    private TextView tv_selector;
    /**
     * Drives the cell size; three cells fill one window width.
     */
    private static final int columnNum = 3;
    private ImageView mSeclectBtn = null;

    public CheckedGridItemView(Context context) {
        this(context, null);
    }

    public CheckedGridItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Example: a window 1080 pixels wide gives 1080 / 3 = 360, so the image is sized 355 by 355.
     */
    public CheckedGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_gs_itinerary_album_pic_item, this);
        mImgView = (ImageView) findViewById(R.id.img_view);
        img_white_view = findViewById(R.id.img_white_view);
        int width = DeviceUtil.getWindowWidth() / columnNum;
        int manipulatorPadding = 5;
        int itemWidth = width - manipulatorPadding;
        int itemHeight = width - manipulatorPadding;
        // The cast requires img_view's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) mImgView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        mImgView.setLayoutParams(params);
        tv_selector = (TextView) findViewById(R.id.tv_selector);
        mSeclectBtn = (ImageView) findViewById(R.id.album_pic_select_btn);
    }

    @Override
    public void setChecked(boolean checked) {
        // Checked shows the selector text and hides the select button; unchecked does the reverse.
        mChecked = checked;
        tv_selector.setVisibility(mChecked ? VISIBLE : GONE);
        mSeclectBtn.setVisibility(mChecked ? GONE : VISIBLE);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * Sets the background, so a bitmap or drawable given to setImageView is drawn over it.
     */
    public void setImgResId(int img_res) {
        if (null != mImgView) {
            mImgView.setBackgroundResource(img_res);
        }
    }

    public void setImageView(Bitmap image) {
        if (null != mImgView) {
            mImgView.setImageBitmap(image);
        }
    }

    public void setImageView(Drawable drawable) {
        if (null != mImgView) {
            mImgView.setImageDrawable(drawable);
        }
    }

    public ImageView getImageView() {
        return mImgView;
    }

}
