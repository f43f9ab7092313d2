/*
 * Holding activity that launches the system image picker and turns its result into an
 * ImagePickerImageInfo. SystemImagePickerManager starts it with an intent id and a serialized
 * AlbumConfig. On result it finishes at once and copies the picked content into a temp file on a
 * background thread. It builds the record through ImageInfoUtil, then on the UI thread calls
 * onResult or onCancel on the callback registered under that id and removes the registration.
 */
package ctrip.business.pic.album.systemalbum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import ctrip.base.ui.mediatools.base.CTMediaToolsBaseActivity;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.utils.PicSelectLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SystemImagePickerHoldActivity extends CTMediaToolsBaseActivity {

    /**
     * Request code that ties the picker result back to this activity; any other code is treated as
     * no selection.
     */
    private final static int REQUEST_SYSTEM_ALBUM_CODE = 1263;
    private AlbumConfig mAlbumConfig;
    private String intentId;
    private long callTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start time for the metric logged when the picker is launched.
        this.callTime = System.currentTimeMillis();
        intentId = getIntent().getStringExtra(SystemImagePickerManager.INTENT_ID_KEY);
        mAlbumConfig = (AlbumConfig)getIntent().getSerializableExtra("AlbumConfig");
        // A recreated instance finishes without relaunching the picker, and this path fires no
        // callback.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startSystemAlbum();
            }
        }, 0);
    }

    private void startSystemAlbum() {
        // Start system album
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The elapsed time is logged in seconds; for example, 250 ms after onCreate gives 0.25.
        startActivityForResult(intent, REQUEST_SYSTEM_ALBUM_CODE);
        if (this.callTime > 0L) {
            CTMediaToolsLogApiProvider.logMetric("o_bbz_imageselected_call_time", (System.currentTimeMillis()-callTime)/1000.0d, getLogBaseMap());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch delivered to this activity closes it.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public String getPageCode() {
        String pageCode = "widget_img_select";
        // MULTI maps to the all-select page, VIDEO to the video page, and anything else, including
        // a null config, to the image page.
        if (mAlbumConfig != null && mAlbumConfig.getViewMode() == AlbumConfig.ViewMode.MULTI) {
            pageCode = "widget_all_select";
        } else if (mAlbumConfig != null && mAlbumConfig.getViewMode() == AlbumConfig.ViewMode.VIDEO) {
            pageCode = "widget_video_select";
        }
        return pageCode;
    }

    @Override
    public Map<String, Object> getPageCodeData() {
        return getLogBaseMap();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; a cancelled pick shows up as null data. The copy and compression
        // run off the UI thread while the activity finishes right away.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                onActivityResultHandle(requestCode, data);
            }
        });
        finish();
    }

    private void onActivityResultHandle(int requestCode, Intent data) {
        ImagePickerImageInfo result = null;
        // Null data or a foreign request code leaves result null, which is reported as a cancel.
        if (REQUEST_SYSTEM_ALBUM_CODE == requestCode && data != null) {
            try {
                Uri uri = data.getData();
                if (uri == null) {
                    throw new NullPointerException("uri is null");
                }
                InputStream originImageStream = getContentResolver().openInputStream(uri);
                if (originImageStream == null) {
                    throw new NullPointerException("inputStream is null");
                }
                // Written without an extension; getImageInfo renames it using the detected MIME
                // type.
                String photoPath = ImageInfoUtil.createOriginalImagePath("");
                try {
                    ImageInfoUtil.writeToFile(originImageStream, photoPath);
                } finally {
                    // The content stream is closed here because writeToFile closes only its own
                    // output.
                    originImageStream.close();
                }
                // The content URI string becomes the local identifier. With no config the size
                // limit passed is -1.
                result = ImageInfoUtil.getImageInfo(uri.toString(), photoPath, false, (mAlbumConfig != null ? mAlbumConfig.getMaxReturnImageFileSize() : -1));
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure is logged with its stack trace and leaves result null, so the caller
                // gets onCancel.
                PicSelectLogUtil.logError("getImageInfo", e + ",StackTrace=" + ThreadUtils.getStackTraceString(e.getStackTrace()), getLogBaseMap());
            }
        }
        doCallback(result);
    }

    private void doCallback(final ImagePickerImageInfo imageInfo) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SystemImagePickerManager.SystemImagePickerCallback callback = SystemImagePickerManager.getCallbackByIntentId(intentId);
                if (callback != null) {
                    if (imageInfo != null) {
                        callback.onResult(imageInfo, getLogBaseMap());
                    } else {
                        callback.onCancel();
                    }
                }
                // Removed whether or not a callback was found, so each intent id is answered at
                // most once.
                SystemImagePickerManager.removeCameraCallback(intentId);
            }
        });
    }

    private Map<String, Object> getLogBaseMap() {
        // Built fresh on each call from the current config; the fixed keys mark a unified
        // system-album log.
        Map<String, Object> baseLogMap = new HashMap<>();
        baseLogMap.put("CTUnified", true);
        baseLogMap.put("albumType", "system");
        if (mAlbumConfig != null) {
            baseLogMap.put("biztype", mAlbumConfig.getBuChannel());
            baseLogMap.put("source", mAlbumConfig.getSource());
            baseLogMap.put("ext", mAlbumConfig.getExt());
        }
        return baseLogMap;
    }
}
