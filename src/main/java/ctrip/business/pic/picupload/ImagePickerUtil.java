package ctrip.business.pic.picupload;

/**
 * The picker's image helpers under the package the album and the plugins import them from.
 */
public class ImagePickerUtil extends ctrip.common.pic.imagepick.ImagePickerUtil {
}
