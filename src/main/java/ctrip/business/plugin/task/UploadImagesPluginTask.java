/*
 * Runs the older image upload. Each request image becomes an upload option carrying its path,
 * channel, visibility and the shared size and EXIF options, and the whole list goes to one
 * uploader with a concurrency flag. On completion each uploader result is translated into an
 * ImageResult, the list is serialized under "images", and the callback receives it.
 */
package ctrip.business.plugin.task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.h5.H5BaseImagePlugin;
import ctrip.foundation.util.JsonUtils;

/**
 * The older image-upload path of the plugins (when the unified uploader is off): uploads the
 * request's images and answers {"images":[result per image]}.
 */
public class UploadImagesPluginTask {

    /**
     * Receives the single completion answer; the CRN module forwards it to JS.
     */
    public interface UploadImagesCallback {
        void uploadImagesResult(JSONObject resultJson);
    }

    /**
     * Null or empty params answer an object without "images".
     */
    public static void uploadImagesWork(H5BaseImagePlugin.Params params, InvokFromPlatform fromPlatform, final UploadImagesCallback callback) {
        if (params == null || params.images == null || params.images.isEmpty()) {
            if (callback != null) {
                callback.uploadImagesResult(new JSONObject());
            }
            return;
        }
        // Logged before any upload starts, with the request serialized as JSON and the calling
        // platform.
        CtripFileUploader.logUploadImagesInit(JsonUtils.toJson(params), fromPlatform);
        ArrayList<CtripFileUploader.ImageUploadOption> options = new ArrayList<>();
        for (H5BaseImagePlugin.ImageItem item : params.images) {
            CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
            option.filePath = item.imagePath;
            option.channel = item.channelName;
            option.isPublic = item.isPublic;
            if (params.options != null) {
                // Only a positive size overrides the uploader's default. Zero or a negative value
                // leaves option.maxSize untouched.
                if (params.options.maxImageFileSize > 0) {
                    option.maxSize = params.options.maxImageFileSize;
                }
                // Without options, needExif keeps the option's default.
                option.needExif = params.options.reserveExif;
            }
            options.add(option);
        }
        CtripFileUploader.ExtraConfig config = new CtripFileUploader.ExtraConfig();
        // Concurrency applies to the whole list and is false unless the options ask for it.
        config.isConcurrent = params.options != null && params.options.isConcurrent;
        new CtripFileUploader().uploadImageFileList(options, config, new CtripFileUploader.UploadFileListCallBack() {
            // Per-image progress is not forwarded; only the final list is reported.
            @Override
            public void process(CtripFileUploader.UploadResultInfo singleResult) {
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> result) {
                JSONObject resultJson = new JSONObject();
                ArrayList<H5BaseImagePlugin.ImageResult> images = new ArrayList<>();
                // A null result list still produces an empty "images" array.
                if (result != null) {
                    for (CtripFileUploader.UploadResultInfo info : result) {
                        // Results keep the uploader's order. A null entry becomes an ImageResult
                        // with default values.
                        images.add(H5BaseImagePlugin.translateImageResult(info));
                    }
                }
                try {
                    // The ImageResult objects are serialized with JsonUtils and reparsed, so the
                    // array holds JSON objects.
                    resultJson.put("images", new JSONArray(JsonUtils.toJson(images)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.uploadImagesResult(resultJson);
                }
            }
        });
    }
}
