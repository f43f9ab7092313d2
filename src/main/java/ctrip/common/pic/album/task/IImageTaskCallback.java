package ctrip.common.pic.album.task;

import java.util.ArrayList;

import ctrip.common.pic.support.ImageInfo;

/**
 * One page of images of an album, with the album's total image count.
 */
public interface IImageTaskCallback {
    void postMedia(ArrayList<ImageInfo> images, int count);

    /**
     * True to leave the image at this path out of the page.
     */
    boolean needFilter(String path);
}
