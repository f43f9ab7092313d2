/*
 * Converts a camera photo result into the same imagesInfo JSON payload that the asset selector
 * sends for image clicks. It also converts a camera capability model to JSON through
 * HybridParseUtil.
 */
package ctrip.base.ui.mediatools.plugin;

import com.alibaba.fastjson.JSON;

import ctrip.base.ui.mediatools.camera.CameraActionSupportModel;
import ctrip.base.ui.mediatools.camera.TakePhotoCallbackInfo;
import ctrip.base.ui.mediatools.plugin.model.HybridMediaInfoCallbackData;
import ctrip.base.ui.mediatools.plugin.model.ImageInfoModel;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class HybridCameraUtil {

    /**
     * Builds a one-element imagesInfo list from the photo's path and size, serializes it with
     * fastjson, and re-parses it into org.json. A null info or any serialization error returns
     * null.
     */
    public static JSONObject toCameraTakePhotoResult(TakePhotoCallbackInfo takePhotoCallbackInfo) {
        try {
            HybridMediaInfoCallbackData mediaInfoCallbackData = new HybridMediaInfoCallbackData();
            ImageInfoModel imageInfoModel = new ImageInfoModel();
            imageInfoModel.originalImagePath = takePhotoCallbackInfo.imagePath;
            imageInfoModel.imagePath = takePhotoCallbackInfo.imagePath;
            ImageInfoModel.ImageMetadata imageMetadata = new ImageInfoModel.ImageMetadata();
            imageMetadata.width = takePhotoCallbackInfo.width;
            imageMetadata.height = takePhotoCallbackInfo.height;

            try {
                // A failure reading the file length, such as with a null path, leaves fileSize
                // unset without dropping the payload.
                imageMetadata.fileSize = new File(imageInfoModel.imagePath).length();
            } catch (Exception ignored) {
            }

            imageInfoModel.imageMetadata = imageMetadata;
            List<ImageInfoModel> imageInfoModels = Collections.singletonList(imageInfoModel);
            mediaInfoCallbackData.imagesInfo = imageInfoModels;

            String jsonStr = JSON.toJSONString(mediaInfoCallbackData);
            return new JSONObject(jsonStr);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static JSONObject convertJSONObject(CameraActionSupportModel model) {
        return HybridParseUtil.getJSONObjectFromObj(model);
    }

}
