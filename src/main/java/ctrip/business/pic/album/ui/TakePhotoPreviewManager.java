/*
 * Opens TakePhotoPreviewActivity and holds a static map of preview callbacks keyed by camera
 * intent id. A fragment launches it for a result with editing allowed as requested, while an
 * activity launches it without a result, with a camera intent id and editing off. Both go through
 * getIntent, whose extra keys the activity reads back.
 */
package ctrip.business.pic.album.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.model.TakePhotoResultInfo;

import java.util.HashMap;

public class TakePhotoPreviewManager {

    /**
     * Static, so one map is shared by every caller for the life of the process.
     */
    private static final HashMap<String, TakePhotoPreviewCallback> takePhotoPreviewCallbacksMap = new HashMap<>();

    /**
     * A null id returns null without looking up the map.
     */
    public static TakePhotoPreviewCallback getCallbackByIntentId(String cameraIntentId) {
        TakePhotoPreviewCallback callback = null;
        if (cameraIntentId != null) {
            callback = takePhotoPreviewCallbacksMap.get(cameraIntentId);
        }
        return callback;
    }

    /**
     * 跳转拍照预览页
     * @param from 来源页面
     * @param takePhotoResultInfo 拍照结果信息
     * @param isCanEditImage 是否支持编辑
     */
    static void toTakePhotoPreviewWithRequestCode(Fragment from, AlbumFilterConfig requestConfig, TakePhotoResultInfo takePhotoResultInfo, boolean isCanEditImage) {
        //判空
        if (from == null || from.getActivity() == null) {
            return;
        }
        // Passes an empty intent id; the choice comes back through the fragment's onActivityResult
        // under request code 272.
        from.startActivityForResult(TakePhotoPreviewManager.getIntent(from.getActivity(), "", requestConfig, takePhotoResultInfo, isCanEditImage), 272);
    }

    /**
     * 跳转拍照预览页
     * @param from 来源页面
     * @param takePhotoResultInfo 拍照结果信息
     */
    static void toTakePhotoPreviewWithCameraIntentId(Activity from, String cameraIntentId, AlbumFilterConfig requestConfig, TakePhotoResultInfo takePhotoResultInfo) {
        //判空
        if (from == null || from.isFinishing()) {
            return;
        }
        // Plain startActivity returns no result, and editing is always off on this path.
        from.startActivity(TakePhotoPreviewManager.getIntent(from, cameraIntentId, requestConfig, takePhotoResultInfo, false));
    }

    /**
     * Extra keys here must match those read in TakePhotoPreviewActivity.initConfigData.
     */
    private static Intent getIntent(Activity from, String cameraIntentId, AlbumFilterConfig requestConfig, TakePhotoResultInfo takePhotoResultInfo, boolean isCanEditImage) {
        Intent intent = new Intent(from, TakePhotoPreviewActivity.class);
        intent.putExtra("intent_id_key", cameraIntentId);
        intent.putExtra("Take_PhotoResultInfo_key", takePhotoResultInfo);
        intent.putExtra("mFlterConfig", requestConfig);
        intent.putExtra("isCanEditImage", isCanEditImage);
        return intent;
    }

    public interface TakePhotoPreviewCallback {

        void onResult(TakePhotoResultInfo item);

        void onClickEditBtn();
    }
}
