package ctrip.business.plugin.crn.photobrowser;

import ctrip.base.ui.gallery.ImageItem;
import ctrip.foundation.ProguardKeep;

/**
 * One photo of a page's photo-browser request (JSON keys as the pages send them).
 */
@ProguardKeep
public class CRNImageItem {
    public String imageUrl;
    public String imageThumbnailUrl;
    public String imageTitle;
    public String imageDescription;
    public String category;

    /**
     * The gallery's item: the large image, its thumbnail (the image itself when none is given),
     * title, description and category.
     */
    public ImageItem toImageItem() {
        ImageItem item = new ImageItem();
        item.largeUrl = imageUrl;
        item.smallUrl = imageThumbnailUrl == null || imageThumbnailUrl.isEmpty() ? imageUrl : imageThumbnailUrl;
        item.name = imageTitle;
        item.description = imageDescription;
        item.category = category;
        return item;
    }
}
