package ctrip.business.plugin.model;

import ctrip.business.pic.album.model.CoordinateInfo;
import ctrip.foundation.ProguardKeep;

/**
 * One picked, taken or edited image as the media plugins report it (field names are the JSON keys).
 */
@ProguardKeep
public class CallbackImageInfo {
    public String imagePath;
    public String originalImagePath;
    public CoordinateInfo coordinate;
    public CallbackImageMetadata imageMetadata;
}
