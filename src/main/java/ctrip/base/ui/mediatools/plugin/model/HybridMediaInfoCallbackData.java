/*
 * Result returned to H5 for an image-info request, as a list of ImageInfoModel entries.
 */
package ctrip.base.ui.mediatools.plugin.model;

import ctrip.foundation.ProguardKeep;

import java.util.List;

/**
 *h5 获取图片assets信息回参
 */
@ProguardKeep
public class HybridMediaInfoCallbackData {

    public List<ImageInfoModel> imagesInfo;

}
