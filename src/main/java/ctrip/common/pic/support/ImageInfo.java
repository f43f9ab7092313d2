package ctrip.common.pic.support;

/**
 * An image of the legacy picker: the album's image model under the package the picker imports.
 */
public class ImageInfo extends ctrip.business.pic.album.model.ImageInfo {
}
