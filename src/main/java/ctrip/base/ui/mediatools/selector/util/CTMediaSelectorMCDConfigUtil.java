/*
 * Reads the AlbumOrder mobile config, parses its JSON into CTMediaSelectorMCDConfigModel, and
 * answers each selector switch or list from that model. After the first successful parse the model
 * stays in a static field for the life of the process, so later config changes are not seen.
 */
package ctrip.base.ui.mediatools.selector.util;

import com.alibaba.fastjson.JSON;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMCDConfigModel;

import java.util.List;
import java.util.Set;

public class CTMediaSelectorMCDConfigUtil {

    private static CTMediaSelectorMCDConfigModel mcdConfigModel;

    private static CTMediaSelectorMCDConfigModel getMCDConfigModel() {
        if (mcdConfigModel == null) {
            try {
                // A missing category or a parse exception leaves the field null, and callers then
                // get a fresh model that holds the model's own defaults.
                CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
                if (mobileConfigModel != null) {
                    mcdConfigModel = JSON.parseObject(mobileConfigModel.configContent, CTMediaSelectorMCDConfigModel.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // the default is not cached so the config is fetched again next time
        return mcdConfigModel == null ? new CTMediaSelectorMCDConfigModel() : mcdConfigModel;
    }

    public static boolean supportVideoLengthFromMetadata() {
        return getMCDConfigModel().isVideoLengthFromMetadata;
    }

    public static boolean needRequestMediaLocationPermissions() {
        return getMCDConfigModel().requestMediaLocationPermissions;
    }

    public static boolean logErrorData() {
        return getMCDConfigModel().logErrorData;
    }

    /**
     * Collections are returned straight from the model, so once the model is cached every caller
     * receives the same instance.
     */
    public static List<String> getOtherSupportImageMimeTypesFromMCD() {
        return getMCDConfigModel().otherSupportImageMimeTypes;
    }

    public static Set<String> getIllegalAlbumsFromMCD() {
        return getMCDConfigModel().illegalAlbumsPaths;
    }

    public static Set<String> getIllegalPathsFromMCD() {
        return getMCDConfigModel().illegalPaths;
    }

    public static boolean isOpenSystemAlbum() {
        return getMCDConfigModel().isOpenSystemAlbum;
    }

    public static boolean simulationParamSystemAlbumFroDebug() {
        return getMCDConfigModel().simulationParamSystemAlbumFroDebug;
    }
}
