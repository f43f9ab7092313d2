package ctrip.business.plugin.model;

import ctrip.foundation.ProguardKeep;

/**
 * Sizes, dimensions, identifier, dates (ms) and file name of a reported image.
 */
@ProguardKeep
public class CallbackImageMetadata {
    public long fileSize;
    public long originalFileSize;
    public int width;
    public int height;
    public int originalWidth;
    public int originalHeight;
    public String localIdentifier;
    public double creationDate;
    public double modificationDate;
    public String originFileName;
}
