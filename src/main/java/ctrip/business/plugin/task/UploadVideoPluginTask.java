/*
 * Uploads a batch of local video files through CtripFileUploader and returns per-file results as
 * one JSON object. VideoUploadParams converts its items into uploader options with the fixed MIME
 * type video/mpeg4, and converts its options into an ExtraConfig carrying the concurrency flag.
 * When the uploader completes, each UploadResultInfo is translated by H5BaseImagePlugin into the
 * image result shape. Each entry gains any video and audio objects from the server response, and
 * all entries are collected under "videos". Progress notifications are received but not acted on.
 */
package ctrip.business.plugin.task;

import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.h5.H5BaseImagePlugin;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class UploadVideoPluginTask {

    /**
     * A null params reports an empty JSONObject at once, with no "videos" key, so callers see two
     * result shapes. invokFromPlatform is not read here.
     */
    public static void uploadVideoWork(VideoUploadParams params, InvokFromPlatform invokFromPlatform, final UploadVideoCallback uploadVideoCallback) {
        if (params == null) {
            if (uploadVideoCallback != null) {
                uploadVideoCallback.onUploadVideoResult(new JSONObject());
            }
            return;
        }

        CtripFileUploader ctripFileUploader = new CtripFileUploader();
        ctripFileUploader.uploadVideoFileList(params.parseOptions(), params.parseExtraConfig(), new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> list) {
                JSONArray jsonArray = new JSONArray();
                if (list != null) {
                    for (CtripFileUploader.UploadResultInfo resultInfo : list) {
                        H5BaseImagePlugin.ImageResult uploadImageResult = H5BaseImagePlugin.translateImageResult(resultInfo);
                        try {
                            // The translated result is serialized and re-parsed into an org.json
                            // object so the server's video and audio objects can be attached to
                            // it.
                            JSONObject videoItem = new JSONObject(JsonUtils.toJson(uploadImageResult));
                            if (resultInfo.resultJSONObject != null) {
                                if (resultInfo.resultJSONObject.optJSONObject("video") != null) {
                                    videoItem.put("video", resultInfo.resultJSONObject.optJSONObject("video"));
                                }
                                if (resultInfo.resultJSONObject.optJSONObject("audio") != null) {
                                    videoItem.put("audio", resultInfo.resultJSONObject.optJSONObject("audio"));
                                }
                            }
                            jsonArray.put(videoItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
                JSONObject callbackResult = new JSONObject();
                try {
                    // putOpt with this non-null array always stores it, so "videos" is present
                    // even when empty.
                    callbackResult.putOpt("videos", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (uploadVideoCallback != null) {
                    uploadVideoCallback.onUploadVideoResult(callbackResult);
                }
            }
        });

    }

    private static void sendVideoUploadProcessMessage(CtripFileUploader.UploadResultInfo uploadResultInfo) {
    }


    @ProguardKeep
    public static class VideoUploadParams {
        public List<VideoUploadItem> videos;
        public UploadVideosOptions options;

        /**
         * Items map one-to-one to options in list order, and a null videos list gives an empty
         * list. For example, two items produce two options, both typed video/mpeg4.
         */
        public ArrayList<CtripFileUploader.VideoUploadOption> parseOptions() {
            ArrayList<CtripFileUploader.VideoUploadOption> options = new ArrayList<>();
            if (videos != null) {
                for (VideoUploadItem videoUploadItem : videos) {
                    CtripFileUploader.VideoUploadOption videoUploadOption = new CtripFileUploader.VideoUploadOption();
                    videoUploadOption.channel = videoUploadItem.channelName;
                    videoUploadOption.filePath = videoUploadItem.videoPath;
                    videoUploadOption.isPublic = videoUploadItem.isPublic;
                    videoUploadOption.isAuthorization = videoUploadItem.isAuthorization;
                    videoUploadOption.mediaType = MediaType.parse("video/mpeg4");
                    options.add(videoUploadOption);
                }
            }
            return options;
        }


        /**
         * Without options, the ExtraConfig keeps its own default isConcurrent value.
         */
        public CtripFileUploader.ExtraConfig parseExtraConfig() {
            CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
            if (options != null) {
                extraConfig.isConcurrent = options.isConcurrent;
            }
            return extraConfig;
        }
    }

    @ProguardKeep
    public static class VideoUploadItem {
        public String channelName;
        public String videoPath;
        public boolean isPublic;
        public boolean isAuthorization;
    }

    /**
     * Called once when params is null, and otherwise once from the uploader's complete callback.
     */
    public interface UploadVideoCallback {
        void onUploadVideoResult(JSONObject uploadVideoResult);
    }

    @ProguardKeep
    public static class UploadVideosOptions {
        public boolean isConcurrent;
    }


}
