/*
 * Shows a just-taken photo full screen with retake and confirm buttons and an optional edit
 * button, then reports the user's choice. Its inputs arrive as intent extras whose keys match
 * TakePhotoPreviewManager.getIntent. Retake and confirm use a callback registered in
 * CameraStartManager under the camera intent id when one exists, and otherwise return a result
 * intent; edit always returns a result intent. The callback for the id is removed in onDestroy.
 */
package ctrip.business.pic.album.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.apm.uiwatch.UIWatchIgnore;

import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.base.CTMediaToolsBaseActivity;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.pic.album.CameraStartManager;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.ImageTakePreConfig;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.foundation.util.DeviceUtil;

@UIWatchIgnore
public class TakePhotoPreviewActivity extends CTMediaToolsBaseActivity implements View.OnClickListener {
    private ImageView imageView;
    private TextView remakeTv;
    private TextView comfimTv;
    private TextView editBtn;
    private TakePhotoResultInfo takePhotoResultInfo;
    private AlbumFilterConfig albumFilterConfig;
    private ImageTakePreConfig mImageTakePreConfig;
    private boolean isCanEditImage;
    private String cameraIntentId;// 用于识别拍照的时候回调的
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSlideSwitch = false;
        setContentView(R.layout.common_activity_take_photo_preview);
        imageView = (ImageView) findViewById(R.id.photo_preview_iv);
        remakeTv = (TextView) findViewById(R.id.photo_preview_remake_tv);
        comfimTv = (TextView) findViewById(R.id.photo_preview_comfim_tv);
        editBtn = (TextView) findViewById(R.id.photo_preview_to_edit_btn);

        remakeTv.setOnClickListener(this);
        comfimTv.setOnClickListener(this);
        editBtn.setOnClickListener(this);

        remakeTv.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSelectImageRetakeData()));
        // This label is only a placeholder; showText later replaces it with the configured finish
        // text or the localized default.
        comfimTv.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSelectImageConfirmData()));
        editBtn.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getEditTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(remakeTv);
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(comfimTv);
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(editBtn);
        CTMediaToolsAccessibilityUtil.setViewContentDescription(imageView, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getPicTitleData()));
        // Must run before showText, which reads mImageTakePreConfig and isCanEditImage set here.
        initConfigData();
        showText();
        // Sizes the top spacer view to the status bar height, so content starts below a
        // transparent status bar.
        if (CtripStatusBarUtil.isTransparentStatusBarSupported()) {
            View topHeight = findViewById(R.id.photo_preview_top_height);
            ViewGroup.LayoutParams params = topHeight.getLayoutParams();
            params.height = DeviceUtil.getStatusBarHeight(this);
            topHeight.setLayoutParams(params);
        }
    }

    private void initConfigData() {
        // Extra keys must stay identical to the ones TakePhotoPreviewManager.getIntent writes; a
        // missing flag defaults to false, hiding the edit button.
        cameraIntentId = getIntent().getStringExtra("intent_id_key");
        isCanEditImage = getIntent().getBooleanExtra("isCanEditImage", false);
        albumFilterConfig = (AlbumFilterConfig) getIntent().getSerializableExtra("mFlterConfig");
        takePhotoResultInfo = (TakePhotoResultInfo) getIntent().getSerializableExtra("Take_PhotoResultInfo_key");
        // Without result info the image view stays empty, and later results carry a null info.
        if (takePhotoResultInfo != null) {
            showImage(takePhotoResultInfo.getCameraImagePath());
        }
        if (albumFilterConfig != null && albumFilterConfig.getImageTakePreConfig() != null) {
            mImageTakePreConfig = albumFilterConfig.getImageTakePreConfig();
        }

    }

    private void showImage(String path) {
        // No placeholder images, disk and memory caching, fit-center scaling; the file path is
        // first converted by CTMediaToolsUtil.getLocalImgUrl.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(null).showImageOnLoading(null)
                .cacheOnDisk(true).cacheInMemory(true).setTapToRetryEnabled(false).setScaleType(ImageView.ScaleType.FIT_CENTER).build();
        CtripImageLoader.getInstance().displayImage(CTMediaToolsUtil.getLocalImgUrl(path), imageView, options);
    }

    private void showText() {
        // 设置确认按钮
        String confirm = null;
        if (mImageTakePreConfig != null) {
            confirm = mImageTakePreConfig.getFinishText();
        }
        // Falls back to the localized complete text when there is no pre-take config or its finish
        // text is null or empty.
        if (TextUtils.isEmpty(confirm)) {
            confirm = MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCompleteData());
        }
        comfimTv.setText(confirm);
        if (isCanEditImage) {
            editBtn.setVisibility(View.VISIBLE);
        } else {
            editBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback registered for this id, so it does not outlive the screen.
        CameraStartManager.removeCallbackByIntentId(cameraIntentId);
    }

    @Override
    public boolean needDefaultKeyDown() {
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == remakeTv) {
            if (CameraStartManager.getCallbackByIntentId(cameraIntentId) != null) {
                // With a registered callback the camera restarts with the same filter config and
                // callback; without one, the caller gets isReCamera plus the original photo info.
                // This screen finishes either way.
                CameraStartManager.start(this, albumFilterConfig, CameraStartManager.getCallbackByIntentId(cameraIntentId));
            } else {
                Intent data = new Intent();
                data.putExtra("isReCamera", true);
                data.putExtra("Take_PhotoResultInfo_key", takePhotoResultInfo);
                setResult(RESULT_OK, data);
            }
            finish();
        } else if (view == comfimTv) {
            if (CameraStartManager.getCallbackByIntentId(cameraIntentId) != null) {
                // Confirm hands the photo info to the callback directly; without one, the caller
                // receives it with isNext set.
                CameraStartManager.getCallbackByIntentId(cameraIntentId).onResult(takePhotoResultInfo);
            } else {
                Intent data = new Intent();
                data.putExtra("Take_PhotoResultInfo_key", takePhotoResultInfo);
                data.putExtra("isNext", true);
                setResult(RESULT_OK, data);


            }
            finish();
        } else if (view == editBtn) {
            // Edit always returns a result intent with isEdit set, even when a callback is
            // registered for the id.
            Intent data = new Intent();
            data.putExtra("Take_PhotoResultInfo_key", takePhotoResultInfo);
            data.putExtra("isEdit", true);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
