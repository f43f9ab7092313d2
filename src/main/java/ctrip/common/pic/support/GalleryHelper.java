package ctrip.common.pic.support;

import ctrip.business.pic.album.utils.AlbumGalleryHelper;

/**
 * The legacy picker's name for the album's file-name and thumbnail helpers.
 */
public class GalleryHelper extends AlbumGalleryHelper {
}
