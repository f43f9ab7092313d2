/*
 * Result returned to H5 for a latest-asset query, holding its images as ImageInfoModel entries.
 */
package ctrip.base.ui.mediatools.plugin.model;

import ctrip.foundation.ProguardKeep;

import java.util.List;

/**
 * h5查询设备最新一张图片资产
 */
@ProguardKeep
public class HybridLatestAssestCallbackData {
    public List<ImageInfoModel> assestsInfo;

}
