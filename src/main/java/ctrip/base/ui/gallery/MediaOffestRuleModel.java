package ctrip.base.ui.gallery;

import java.io.Serializable;

/**
 * A rule that moves a media page vertically (GalleryOption.mediaTranslationYRuleList).
 */
public class MediaOffestRuleModel implements Serializable {
}
