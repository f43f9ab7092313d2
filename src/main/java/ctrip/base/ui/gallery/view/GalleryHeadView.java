/*
 * Top bar of the image detail screen that combines a close icon, a GalleryHeadOperationView and a
 * GalleryHeadUserInfoView. init inflates the layout and hides the close icon. setHeadInfoData then
 * pushes the option and item into the two child views and shows the close icon when
 * isShowLeftBackButton is set. The listener setters and onLongClickDialog forward straight to the
 * children, so they rely on init having found an Activity.
 */
package ctrip.base.ui.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.gallery.GalleryView;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.base.ui.videoplayer.widget.gallery.GalleryHeadUserInfoView;

/**
 * 图片详情 头部View
 */
public class GalleryHeadView extends FrameLayout implements View.OnClickListener {

    private IconFontView closeBtn;
    private GalleryHeadOperationView headOperationView;
    private GalleryHeadUserInfoView userInfoHeadView;
    private OnGalleryHeadListener onGalleryHeadListener;

    public GalleryHeadView(Context context) {
        super(context);
        init();
    }

    public GalleryHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryHeadView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private void init() {
        Activity activity = CTVideoPlayerUtil.scanForActivity(getContext());
        if (activity == null) {
            return;
        }


        // Inflation uses the found Activity rather than getContext(), so the child views get the
        // Activity as their context.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.common_view_gallery_head_view, this, true);
        headOperationView = rootView.findViewById(R.id.gallery_image_head_operation_view);
        closeBtn = (IconFontView) rootView.findViewById(R.id.gallery_image_close_icon);
        userInfoHeadView = findViewById(R.id.gallery_image_userinfo_head_view);
        closeBtn.setOnClickListener(this);
        // The close icon starts hidden, and only setHeadInfoData can make it visible.
        closeBtn.setVisibility(GONE);
    }

    /**
     * Expects a non-null option and item, since imageItem.userInformation and
     * mGalleryOption.isShowLeftBackButton are read directly, unlike setButtonsData, which accepts
     * a null option. The operation view is forced VISIBLE on each call.
     */
    public void setHeadInfoData(GalleryView.GalleryOption mGalleryOption, ImageItem imageItem) {
        headOperationView.setVisibility(VISIBLE);
        headOperationView.setButtonsData(mGalleryOption, imageItem);
        userInfoHeadView.setHeadInfoData(imageItem.userInformation);
        closeBtn.setVisibility(mGalleryOption.isShowLeftBackButton ? VISIBLE : GONE);

    }


    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            if (onGalleryHeadListener != null) {
                // Close clicks are ignored until setOnGalleryHeadListener has been given a
                // listener.
                onGalleryHeadListener.onCloseBtnClick();
            }
        }
    }


    /**
     * 当前顶部userInfo布局的显示 and 隐藏
     */
    public void setHeadUserInfoLayoutVisibility(boolean isVisi) {
        // INVISIBLE rather than GONE keeps the user-info view's space in the layout while it is
        // hidden.
        userInfoHeadView.setVisibility(isVisi ? VISIBLE : INVISIBLE);
    }


    public boolean onLongClickDialog(Bitmap bitmap, final boolean needShowRecognizeQRCode) {
        // Returns false when the operation view had no menu item to offer and showed no sheet, and
        // true once the sheet is shown.
        return headOperationView.onLongClickDialog(bitmap, needShowRecognizeQRCode);
    }

    public void setOnClickUserHeadInfoListener(GalleryHeadUserInfoView.OnClickHeadUserInfoListener userInfoListener) {
        userInfoHeadView.setOnClickHeadInfoListener(userInfoListener);
    }

    public void setOnClickHeadOperationListener(GalleryHeadOperationView.OnClickHeadOperationListener onClickHeadOperationListener) {
        headOperationView.setOnClickHeadOperationListener(onClickHeadOperationListener);
    }

    public void setOnGalleryHeadListener(OnGalleryHeadListener onGalleryHeadListener) {
        this.onGalleryHeadListener = onGalleryHeadListener;
    }

    public interface OnGalleryHeadListener {
        void onCloseBtnClick();
    }
}
