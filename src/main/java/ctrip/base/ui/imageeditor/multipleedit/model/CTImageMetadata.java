package ctrip.base.ui.imageeditor.multipleedit.model;

import java.io.Serializable;

/**
 * Dates (ms) of the source image.
 */
public class CTImageMetadata implements Serializable {
    public long creationDate;
    public long modificationDate;
}
