package ctrip.business.plugin.model;

import ctrip.foundation.ProguardKeep;

/**
 * Request of the image-edit plugins and of the album's "edit" step: the image to edit, the
 * business channel, the caller's extra data and the source page.
 */
@ProguardKeep
public class ImageEditParams {
    public String originImagePath;
    public String biztype;
    public String ext;
    public String source;
}
