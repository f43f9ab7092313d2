package ctrip.business.plugin.crn.photobrowser;

import java.util.List;

import ctrip.foundation.ProguardKeep;

/**
 * The new (categorised) gallery's request: title, channel, page, bottom view, image ratio ("1"
 * 4:3, "2" the R6 ratio), counter switches, bottom info and its link, the items and the browser's
 * own configuration (JSON text).
 */
@ProguardKeep
public class CRNGalleryParams {
    public String galleryTitle;
    public String buChanel;
    public String pageId;
    public String crnBottomViewUrl;
    public String aspectRatio;
    public Boolean isShowFirstNumber;
    public Boolean isShowSecond;
    public Boolean isShowSecondNumber;
    public String bottomInfo;
    public String bottomInfoUrl;
    public List<CRNGalleryImageItem> items;
    public String imageBrowserConfigs;
}
