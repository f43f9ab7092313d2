/*
 * Describes one image in media-selector callbacks: its path, a separate original path, and nested
 * metadata giving width, height and file size.
 */
package ctrip.base.ui.mediatools.plugin.model;

import ctrip.foundation.ProguardKeep;

/**
 * mediaSelector 回调数据
 */
@ProguardKeep
public class ImageInfoModel {

    public String imagePath;

    public ImageMetadata imageMetadata;

    public String originalImagePath;

    @ProguardKeep
    public static class ImageMetadata {
        // 照片的宽度
        public int width ;
        // 照片的高度
        public int height ;
        //文件大小
        public long fileSize ;
    }
}
