/*
 * Hands an image-upload request, given as a JSON string, to the file uploader and reports the
 * results back as org.json objects. uploadImages parses the request and starts a list upload. Each
 * progress event is published as a single-image message on the event center under a fixed tag. On
 * completion, the whole result list is passed to the caller's callback. Both paths turn uploader
 * result records into callback items through translateImageResult before serialising them. A
 * separate check reads a remote config flag that tells whether the unified upload path is switched
 * on.
 */
package ctrip.business.plugin.util;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.model.CallbackImageUploadResultItem;
import ctrip.business.plugin.model.UploadImageParams;
import ctrip.foundation.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * describe: uploadImages plugin's util class
 */

public class UploadImagesPluginUtil {
    /**
     * Event tag for per-image progress messages; listeners must subscribe with exactly this string
     * to receive them.
     */
    private static final String UPLOAD_FILE_PROCESS_MSG_TAG = "upload_file_process_msg_tag";

    /**
     * Reads the boolean CTUnifiedUploadImages from the JSON content of the AlbumOrder config
     * category. It yields false when the category is absent, the content parses to null, or the
     * key is missing, since fastjson's getBooleanValue returns false there. It also yields false
     * when any exception is thrown while parsing.
     */
    public static boolean isCTUnifiedUploadImages(){
        try {
            CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
            if (model != null) {
                JSONObject config = JSONObject.parseObject(model.configContent);
                if (config != null) {
                    boolean ctUnifiedUploadImages= config.getBooleanValue("CTUnifiedUploadImages");
                    return ctUnifiedUploadImages;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If parsing fails, the callback gets an empty JSONObject and no upload starts. Otherwise
     * progress goes to the event center and the final list goes to the callback, which may be
     * null.
     */
    public static void uploadImages(String imageParams, InvokFromPlatform fromPlatform, final UploadImagesCompleteCallback callback) {
        CtripFileUploader.logUploadImagesInit(imageParams,fromPlatform);
        UploadImageParams params =
                DataParseUtil.parseObjectFromJsonString(imageParams, UploadImageParams.class);
        if (null == params) {
            // invoke callback first to ensure that callback will be invoke.
            if (null != callback)
                callback.onUploadImagesComplete(new org.json.JSONObject());
            return;
        }
        CtripFileUploader cpTool = new CtripFileUploader();
        // This flag is static, so clearing it before the upload starts changes it for every
        // uploader instance, not just this one.
        CtripFileUploader.isCallFromNativeFroLog = false;
        cpTool.uploadImageFileList(params.parseOptions(), params.parseExtraConfig(),
                new CtripFileUploader.UploadFileListCallBack() {
                    @Override
                    public void process(CtripFileUploader.UploadResultInfo info) {
                        // Progress is sent only as event messages; the callback itself is invoked
                        // only from complete.
                        sendImageUploadProcessMessage(info);
                    }

                    @Override
                    public void complete(ArrayList<CtripFileUploader.UploadResultInfo> result) {
                        if (null != callback)
                            callback.onUploadImagesComplete(uploaderResultTransToJsonObject(result));
                    }
                });
    }

    /**
     * Builds {"images": [...]} with one item per result entry, in list order. A null list gives an
     * empty array, not a missing key. If the serialised list cannot be parsed back into a
     * JSONArray, the error is printed and the object is returned without the images key.
     */
    private static org.json.JSONObject uploaderResultTransToJsonObject(ArrayList<CtripFileUploader.UploadResultInfo> result) {
        List<CallbackImageUploadResultItem> data =
                new ArrayList<CallbackImageUploadResultItem>();
        if (null != result) {
            for (CtripFileUploader.UploadResultInfo item : result) {
                data.add(translateImageResult(item));
            }
        }
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.putOpt("images", new JSONArray(JsonUtils.toJson(data)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Null progress info is dropped without a message. Otherwise it posts {"image": {...}} for the
     * one item. On a JSON parse error the message is still sent, as an empty object.
     */
    private static void sendImageUploadProcessMessage(CtripFileUploader.UploadResultInfo info) {
        if (null == info) return;
        CallbackImageUploadResultItem data = translateImageResult(info);
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.putOpt("image", new org.json.JSONObject(JsonUtils.toJson(data)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CtripEventCenter.getInstance().sendMessage(UPLOAD_FILE_PROCESS_MSG_TAG, jsonObject);
    }

    /**
     * Copies five fields from the uploader's record. A null record gives an item with default
     * field values rather than null, so the results list keeps one entry per input.
     */
    private static CallbackImageUploadResultItem translateImageResult(CtripFileUploader.UploadResultInfo info) {
        CallbackImageUploadResultItem result = new CallbackImageUploadResultItem();
        if (null == info) return result;
        result.success = info.uploadResult;
        result.remoteUrl = info.remoteFilePath;
        result.localPath = info.localFilePath;
        result.uploadedFileName = info.remoteFileName;
        result.isCompressed = info.isCompressed;
        return result;
    }

    /**
     * Receives the final result object: an empty object when the request could not be parsed,
     * otherwise the images list built from the uploader's completion.
     */
    public interface UploadImagesCompleteCallback {
        public void onUploadImagesComplete(org.json.JSONObject result);
    }
}
