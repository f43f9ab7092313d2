package ctrip.business.plugin.model;

import ctrip.foundation.ProguardKeep;

/**
 * Identifier, dates (ms) and file size of a reported video.
 */
@ProguardKeep
public class CallbackVideoMetadata {
    public String localIdentifier;
    public double creationDate;
    public double modificationDate;
    public long fileSize;
}
