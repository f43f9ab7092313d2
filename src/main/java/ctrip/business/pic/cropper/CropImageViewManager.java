package ctrip.business.pic.cropper;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import ctrip.business.pic.album.core.AlbumConfig;

/**
 * Opens the crop screen for one image. The callback is held under an id that travels in the
 * Intent and is dropped when the screen reports.
 */
public class CropImageViewManager {
    static final String CALLBACK_ID_KEY = "crop_callback_id";
    static final String IMAGE_PATH_KEY = "crop_image_path";
    static final String ASPECT_RATIO_KEY = "crop_aspect_ratio";
    static final String FINISH_TEXT_KEY = "crop_finish_text";
    static final String FROM_USER_PIC_KEY = "crop_from_user_pic";

    private static final Map<String, CropImageViewCallback> callbacks = new HashMap<>();

    public interface CropImageViewCallback {
        void onResult(String url);

        void onCancel();
    }

    /**
     * The frame's width over height comes from the album's cut config: its aspect ratio when
     * set, else 1:1 or 4:3 by its scale type; without a cut config the frame is square.
     */
    public static void openCropImage(Activity activity, String url, boolean isFromUserPic, AlbumConfig albumConfig, CropImageViewCallback callback) {
        if (activity == null || activity.isFinishing() || url == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        double aspectRatio = 1;
        String finishText = null;
        if (albumConfig != null && albumConfig.getCutConfig() != null) {
            Double ratio = albumConfig.getCutConfig().getAspectRatio();
            if (ratio != null && ratio > 0) {
                aspectRatio = ratio;
            } else if (albumConfig.getCutConfig().getScaleType() == ctrip.business.pic.album.core.AlbumCutConfig.SCALE_TYPE.RATIO_4_3) {
                aspectRatio = 4.0 / 3.0;
            }
            finishText = albumConfig.getCutConfig().getFinishText();
        }
        String id = String.valueOf(System.nanoTime());
        if (callback != null) {
            callbacks.put(id, callback);
        }
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(CALLBACK_ID_KEY, id);
        intent.putExtra(IMAGE_PATH_KEY, url);
        intent.putExtra(ASPECT_RATIO_KEY, aspectRatio);
        intent.putExtra(FINISH_TEXT_KEY, finishText);
        intent.putExtra(FROM_USER_PIC_KEY, isFromUserPic);
        activity.startActivity(intent);
    }

    static CropImageViewCallback removeCallback(String id) {
        return id == null ? null : callbacks.remove(id);
    }
}
