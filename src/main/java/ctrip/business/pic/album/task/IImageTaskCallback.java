/*
 * Callback that receives scanned images with an error type and can decide whether a path is
 * filtered out.
 */
package ctrip.business.pic.album.task;

import ctrip.business.pic.album.model.ImageInfo;

import java.util.ArrayList;

/**
 * IImageTaskCallback
 */
public interface IImageTaskCallback {
    void postMedia(ArrayList<ImageInfo> images, int errorType);

        /**
         * @param path 是否需要过滤
         *
         */
        boolean needFilter(String path);
}
