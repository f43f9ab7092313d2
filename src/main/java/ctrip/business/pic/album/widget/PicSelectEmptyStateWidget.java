/*
 * Shows the album's no-permission screen: an image, a title, a message naming the app, a button
 * that opens permission settings and an optional button to take a photo or video instead. The
 * layout is inflated and filled once in init. setData supplies the host callback and decides
 * whether the take-photo button appears, and setShowStatus toggles visibility. The callback also
 * supplies the map passed to every log call, so setData should come before showing. Otherwise the
 * logs receive null, and a take-photo tap is only logged.
 */
package ctrip.business.pic.album.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsDrawableUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2;
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil;
import ctrip.business.pic.album.utils.PicSelectLogUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

import java.util.Map;

/**
 * 相册空状态页面
 * 无权限状态
 */
public class PicSelectEmptyStateWidget extends FrameLayout implements View.OnClickListener {

    /**
     * Host callback; null until setData is called, and every use checks for null.
     */
    private OnEmptyStateWidgetEvent mEvent;

    /**
     * 视频类型，默认图片类型
     */
    private boolean isVideoType;

    //容器
    private ViewGroup mEmptyStateContainer;
    //提示文案（标题）
    private TextView mTipsTitleTv;
    //提示文案（内容）
    private TextView mTipsMessageTv;
    //设置权限按钮
    private TextView mSetPermissionsTv;
    //"去拍照"按钮
    private View mGoTakePhotoBtn;
    //"去拍照"按钮>>文案
    private TextView mGoTakePhotoTv;
    //"去拍照"按钮>>右箭头图标
    private ImageView mGoTakePhotoIconIv;

    public PicSelectEmptyStateWidget(@NonNull Context context) {
        this(context, null);
    }

    public PicSelectEmptyStateWidget(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PicSelectEmptyStateWidget(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.PicSelectEmptyStateWidget);
            if (a != null) {
                isVideoType = "video".equals(a.getString(R.styleable.PicSelectEmptyStateWidget_selectMediaType));
                a.recycle();
            }
        }

        // Attaches the inflated layout to this view, so the findViewById lookups below search
        // inside it and must run after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.common_pic_select_empty_state_widget, this, true);
        mEmptyStateContainer = findViewById(R.id.pic_select_empty_state_container);
        mTipsTitleTv = findViewById(R.id.pic_select_empty_state_tips_title_tv);
        mTipsMessageTv = findViewById(R.id.pic_select_empty_state_tips_message_tv);
        mSetPermissionsTv = findViewById(R.id.pic_select_empty_state_set_permissions_tv);
        mGoTakePhotoTv = findViewById(R.id.pic_select_empty_state_go_take_photo_tv);
        mGoTakePhotoBtn = findViewById(R.id.pic_select_empty_state_go_take_photo_btn);
        mGoTakePhotoIconIv = findViewById(R.id.pic_select_empty_state_go_take_photo_right_arrow_iv);
        // One listener serves both buttons; onClick tells them apart by comparing the clicked view
        // with these fields.
        mSetPermissionsTv.setOnClickListener(this);
        mGoTakePhotoBtn.setOnClickListener(this);
        // The title is drawn bold only when not running in the international SDK.
        if (!CTMediaToolsExternalApiProvider.isInternationalSDK()) {
            CTMediaToolsUtil.setTextPaintBold(mTipsTitleTv.getPaint());
        }

        // The container is cleared first so it holds only the image view supplied by the resource
        // manager.
        mEmptyStateContainer.removeAllViews();
        mEmptyStateContainer.addView(MediaToolsResourceManager.getInstance().getPicSelectEmptyStateImageView(getContext()));

        mTipsTitleTv.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getAllowAccessTipsTitleTextData()));
        mTipsTitleTv.setTextColor(MediaToolsResourceManager.getInstance().getBlackTextColor(getContext()));
        // The localized message is used as a format pattern with the app label as its argument; if
        // the label cannot be read, an empty string is inserted.
        mTipsMessageTv.setText(String.format(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getAllowAccessTipsMessageTextData()), getCurrentAppName()));
        mTipsMessageTv.setTextColor(MediaToolsResourceManager.getInstance().getPicSelectEmptyStateMessageTextColor(getContext()));

        mGoTakePhotoTv.setText(MediaToolsLanguageManager.getLanguageText(isVideoType ? MediaToolsLanguageData.getGoTakeVideoTextData() : MediaToolsLanguageData.getGoTakePicturesTextData()));
        mGoTakePhotoTv.setTextColor(MediaToolsResourceManager.getInstance().getThemeColor(getContext()));
        mGoTakePhotoIconIv.setImageResource(MediaToolsResourceManager.getInstance().getRightArrowIconResId(getContext()));
        // The button role for accessibility is set on the text, while the click listener sits on
        // the enclosing mGoTakePhotoBtn.
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(mGoTakePhotoTv);

        mSetPermissionsTv.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSetPermissionsTextData()));
        mSetPermissionsTv.setTextColor(MediaToolsResourceManager.getInstance().getWhiteTextColor(getContext()));
        mSetPermissionsTv.setBackground(CTMediaToolsDrawableUtil.createRectangleDrawable(DeviceUtil.getPixelFromDip(4), MediaToolsResourceManager.getInstance().getThemeColor(getContext())));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(mSetPermissionsTv);
    }

    /**
     * 设置监听&数据
     *
     * @param hideGoTakePhoto
     * @param event
     */
    public void setData(boolean hideGoTakePhoto, OnEmptyStateWidgetEvent event) {
        // GONE rather than INVISIBLE, so a hidden button also gives up its space in the layout.
        mGoTakePhotoBtn.setVisibility(hideGoTakePhoto ? View.GONE : View.VISIBLE);
        this.mEvent = event;
    }

    /**
     * Every call with true logs an exposure, even if the widget was already visible, so repeated
     * calls produce repeated logs.
     */
    public void setShowStatus(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            PicSelectLogUtil.logShowNoPermissionEmptyState(mEvent != null ? mEvent.getLogMap() : null);
        }
    }

    public boolean isShowingStatus() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view other than these two fields are ignored.
        if (view == mSetPermissionsTv) {
            PicSelectLogUtil.logClickNoPermissionEmptyStateSetting(mEvent != null ? mEvent.getLogMap() : null);
            // The settings tap is logged and opens the settings screen whether or not a callback
            // has been set.
            CTMediaToolsPermissionsUtilV2.goSettingPermissions(getContext());
        } else if (view == mGoTakePhotoBtn) {
            PicSelectLogUtil.logClickNoPermissionEmptyStateTakePhoto(mEvent != null ? mEvent.getLogMap() : null);
            // Without a callback the take-photo tap is only logged.
            if (mEvent != null) {
                mEvent.onTakePhotoBtnClick();
            }
        }
    }

    /**
     * Reads the label of the running application through its package name; any failure is printed
     * and yields "" rather than null.
     */
    private static String getCurrentAppName() {
        String appName = null;
        try {
            PackageManager packageManager = FoundationContextHolder.context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(FoundationContextHolder.context.getPackageName(), PackageManager.GET_META_DATA);
            CharSequence charApp = appInfo.loadLabel(FoundationContextHolder.context.getPackageManager());
            if (charApp != null) {
                appName = charApp.toString();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return appName != null ? appName : "";
    }

    /**
     * Implemented by the host: getLogMap supplies the parameters for the exposure and click logs,
     * and onTakePhotoBtnClick handles the take-photo tap.
     */
    public interface OnEmptyStateWidgetEvent {

        Map<String, Object> getLogMap();

        void onTakePhotoBtnClick();
    }


}
