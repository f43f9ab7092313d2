package ctrip.business.plugin.crn.photobrowser;

import ctrip.foundation.ProguardKeep;

/**
 * One item of the new gallery's request: image urls, names and links, its group place, the two
 * category levels, copyright, and its kind ("1" video, "2" 360°, "3" VR; else a photo).
 */
@ProguardKeep
public class CRNGalleryImageItem {
    public String url;
    public String thumbnailURL;
    public String name;
    public String imageDescription;
    public String titleJumpUrl;
    public int groupCount;
    public int groupId;
    public int itemIdInGroup;
    public String classA;
    public String classB;
    public String copyright;
    public String imageType;
}
