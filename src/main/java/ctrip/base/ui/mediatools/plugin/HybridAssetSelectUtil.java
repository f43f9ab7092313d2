/*
 * Turns hybrid asset-selector parameters into selector params for the native media list widget,
 * and relays the widget's events back as JSON objects. Tab keys become a de-duplicated list of
 * group types, and positive limits are copied into the config. An event listener forwards item
 * clicks and scroll-direction changes to the two callbacks the caller supplies. Item clicks become
 * an image-info payload only for image items; other items, and any conversion failure, yield null.
 */
package ctrip.base.ui.mediatools.plugin;

import com.alibaba.fastjson.JSON;

import ctrip.base.ui.mediatools.plugin.model.HybridAssetSelectParams;
import ctrip.base.ui.mediatools.plugin.model.HybridMediaInfoCallbackData;
import ctrip.base.ui.mediatools.plugin.model.ImageInfoModel;
import ctrip.base.ui.mediatools.selector.listener.OnMediaSelectorEventListener;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorConfig;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorGroupType;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorImageInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorListItemClickModel;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorParams;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorScrollDirection;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class HybridAssetSelectUtil {

    public interface HybridAssetSelectCallback {
        void onMediaListItemClick(JSONObject jsonObject);
    }

    public interface HybridAssetSelectScrollDirectionCallback {
        void onScrollDirectionCallback(JSONObject jsonObject);
    }

    /**
     * Returns null when the params or their tab list are null. An empty tab list still builds
     * params, with an empty group list. Both callbacks are captured by the listener and invoked
     * later, once per selector event.
     */
    public static CTMediaSelectorParams convertToCTMediaSelectorParams(HybridAssetSelectParams assetSelectParams,
                                                                       final HybridAssetSelectCallback callback,
                                                                       final HybridAssetSelectScrollDirectionCallback scrollDirectionCallback) {
        if (assetSelectParams == null || assetSelectParams.tabs == null) {
            return null;
        }

        List<CTMediaSelectorGroupType> selectorGroupTypeList = new ArrayList<>();
        // Known keys map to group types in the order given, unknown keys are skipped, and repeats
        // are dropped. For example, the tabs CTAssetCollectionTypeKeyVideo, foo,
        // CTAssetCollectionTypeKeyVideo, CTAssetCollectionTypeKeyAll give [VIDEO, ALL].
        for (String tab : assetSelectParams.tabs) {
            CTMediaSelectorGroupType groupType = null;
            if ("CTAssetCollectionTypeKeyAll".equals(tab)) {
                groupType = CTMediaSelectorGroupType.ALL;
            } else if ("CTAssetCollectionTypeKeyImage".equals(tab)) {
                groupType = CTMediaSelectorGroupType.IMAGE;
            } else if ("CTAssetCollectionTypeKeyVideo".equals(tab)) {
                groupType = CTMediaSelectorGroupType.VIDEO;
            }

            if (groupType != null && !selectorGroupTypeList.contains(groupType)) {
                selectorGroupTypeList.add(groupType);
            }
        }

        CTMediaSelectorConfig ctMediaSelectorConfig = new CTMediaSelectorConfig();
        ctMediaSelectorConfig.setBuChanel(assetSelectParams.buChanel);
        ctMediaSelectorConfig.setSource(assetSelectParams.source);
        ctMediaSelectorConfig.setHideCheckBox(assetSelectParams.hideCheckBox);
        ctMediaSelectorConfig.setBgColorType(assetSelectParams.bgColorType);
        // Each limit is set only when positive, so 0 or a negative value leaves the config's own
        // default in place.
        if (assetSelectParams.maxSelectedNumbers > 0) {
            ctMediaSelectorConfig.setMaxSelectCount(assetSelectParams.maxSelectedNumbers);
        }
        if (assetSelectParams.lessTimeLimit > 0) {
            ctMediaSelectorConfig.setLessTimeLimit(assetSelectParams.lessTimeLimit);
        }
        if (assetSelectParams.longTimeLimit > 0) {
            ctMediaSelectorConfig.setLongTimeLimit(assetSelectParams.longTimeLimit);
        }
        if (assetSelectParams.videoLimitSize > 0) {
            ctMediaSelectorConfig.setVideoLimitSize(assetSelectParams.videoLimitSize);
        }
        ctMediaSelectorConfig.setGroupTypeList(selectorGroupTypeList);

        return new CTMediaSelectorParams.Builder()
                .setConfig(ctMediaSelectorConfig)
                .setEventListener(new OnMediaSelectorEventListener() {
                    // Page switches and selection changes are received but not forwarded to the
                    // hybrid side.
                    @Override
                    public void onPageSelected(CTMediaSelectorGroupType type) {
                    }

                    @Override
                    public void onMediasSelectedDataChanged(List<CTMediaSelectorMediaInfo> list) {
                    }

                    @Override
                    public void onMediaListItemClick(CTMediaSelectorListItemClickModel model) {
                        // For a non-image item the JSON is null. The callback still fires with
                        // null, and the log records an empty string.
                        JSONObject jsonObject = toMediaListItemClickResult(model);
                        callback.onMediaListItemClick(jsonObject);
                        CTMediaSelectorLogUtil.mediaSelectedCallBackLog("assetSelect", jsonObject != null ? jsonObject.toString() : "");
                    }

                    @Override
                    public void onScrollDirectionChanged(CTMediaSelectorScrollDirection scrollDirection) {
                        // The direction is serialized with fastjson and re-parsed into an org.json
                        // object. Any failure is swallowed, and the scroll callback is then not
                        // called for that change.
                        try {
                            String jsonStr = JSON.toJSONString(scrollDirection);
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            scrollDirectionCallback.onScrollDirectionCallback(jsonObject);
                        } catch (Exception ignored) {
                        }
                    }
                })
                .build();
    }

    /**
     * Copies the clicked item's original path into both path fields and its width and height into
     * the metadata, then wraps the model in a one-element imagesInfo list. A null model or any
     * serialization error is caught and returns null. Media info that is not an image also returns
     * null.
     */
    private static JSONObject toMediaListItemClickResult(CTMediaSelectorListItemClickModel listItemClickModel) {
        try {
            CTMediaSelectorMediaInfo mediaInfo = listItemClickModel.getCurrentMediaInfo();
            if (mediaInfo instanceof CTMediaSelectorImageInfo) {
                HybridMediaInfoCallbackData mediaInfoCallbackData = new HybridMediaInfoCallbackData();
                ImageInfoModel imageInfoModel = new ImageInfoModel();
                imageInfoModel.imagePath = mediaInfo.getOriginalFilePath();
                imageInfoModel.originalImagePath = mediaInfo.getOriginalFilePath();
                ImageInfoModel.ImageMetadata imageMetadata = new ImageInfoModel.ImageMetadata();
                imageMetadata.width = mediaInfo.getWidth();
                imageMetadata.height = mediaInfo.getHeight();
                try {
                    // A missing file gives length 0. A null path throws here, which leaves only
                    // fileSize unset; the rest of the payload is still built.
                    imageMetadata.fileSize = new File(imageInfoModel.imagePath).length();
                } catch (Exception ignored) {
                }
                imageInfoModel.imageMetadata = imageMetadata;
                List<ImageInfoModel> imageInfoModels = Collections.singletonList(imageInfoModel);
                mediaInfoCallbackData.imagesInfo = imageInfoModels;

                String jsonStr = JSON.toJSONString(mediaInfoCallbackData);
                return new JSONObject(jsonStr);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

}
