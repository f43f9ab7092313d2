/*
 * Parses a JSON parameter string into latest-asset query parameters, runs the query through
 * CTMediaQueryManager, and turns the query result into a JSON object for a hybrid caller. The
 * public string entry point parses the string, the private overload starts the query, and the
 * query callback builds the JSON before passing it on. Only the first returned media item is
 * reported, as a one-element image list.
 */
package ctrip.base.ui.mediatools.plugin;

import ctrip.base.ui.mediatools.plugin.model.HybridLatestAssestCallbackData;
import ctrip.base.ui.mediatools.plugin.model.ImageInfoModel;
import ctrip.base.ui.mediatools.selector.model.CTMediaCollectionsResult;
import ctrip.base.ui.mediatools.selector.model.CTMediaQueryLatestAssestParams;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.query.CTMediaQueryManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class HybridAssestQueryUtil {

    public interface OnLatestAssestResultCallback {
        void onResultCallback(JSONObject jsonObject);
    }

    public static void latestAssest(String paramJsonStr, OnLatestAssestResultCallback onLatestAssestResultCallback) {
        CTMediaQueryLatestAssestParams ctMediaQueryLatestAssestParams = HybridParseUtil.parseObjectFromJsonString(paramJsonStr, CTMediaQueryLatestAssestParams.class);
        latestAssest(ctMediaQueryLatestAssestParams, onLatestAssestResultCallback);
    }

    private static void latestAssest(CTMediaQueryLatestAssestParams ctMediaQueryLatestAssestParams, final OnLatestAssestResultCallback onLatestAssestResultCallback) {
        CTMediaQueryManager.queryLatestAssest(ctMediaQueryLatestAssestParams, new CTMediaQueryManager.QueryMediaCallback() {
            @Override
            public void onResult(CTMediaCollectionsResult result) {
                JSONObject jsonObject = generateLatestAssestResult(result);
                // The caller's callback receives null when the query result is null. It is called
                // from inside the query manager's callback, so it runs wherever that callback
                // runs.
                onLatestAssestResultCallback.onResultCallback(jsonObject);
            }
        });
    }

    /**
     * An empty or null media list still yields a payload object, with assestsInfo left unset. Only
     * a null result yields null.
     */
    private static JSONObject generateLatestAssestResult(CTMediaCollectionsResult latestAssestResult) {
        if (latestAssestResult == null) {
            return null;
        }

        HybridLatestAssestCallbackData callbackData = new HybridLatestAssestCallbackData();
        List<CTMediaSelectorMediaInfo> mediaList = latestAssestResult.getMediaInfoList();
        if (mediaList != null && mediaList.size() > 0) {
            ImageInfoModel imageInfoModel = new ImageInfoModel();
            // Both path fields are filled from the same original file path of the first item.
            imageInfoModel.imagePath = mediaList.get(0).getOriginalFilePath();
            imageInfoModel.originalImagePath = mediaList.get(0).getOriginalFilePath();
            ImageInfoModel.ImageMetadata imageMetadata = new ImageInfoModel.ImageMetadata();
            imageMetadata.width = mediaList.get(0).getWidth();
            imageMetadata.height = mediaList.get(0).getHeight();
            try {
                // File.length() gives 0 for a missing file. A null path throws here, the exception
                // is swallowed, and fileSize keeps its default while the rest of the payload is
                // still built.
                imageMetadata.fileSize = new File(imageInfoModel.imagePath).length();
            } catch (Exception ignored) {
            }
            imageInfoModel.imageMetadata = imageMetadata;

            List<ImageInfoModel> imageInfoModels = Collections.singletonList(imageInfoModel);
            callbackData.assestsInfo = imageInfoModels;
        }

        JSONObject jsonObject = HybridParseUtil.getJSONObjectFromObj(callbackData);

        return jsonObject;
    }

}
