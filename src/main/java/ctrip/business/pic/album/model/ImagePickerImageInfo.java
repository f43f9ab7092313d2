/*
 * Serializable result for one picked picture. It carries sizes before and after compression,
 * several file paths (local, compressed, thumbnail, pre-edit, original), location, timestamps,
 * filter settings and upload names. ImageInfoUtil.getImageInfo fills it, and SystemAlbumCore
 * overwrites its paths and sizes after a crop or edit.
 */
package ctrip.business.pic.album.model;

import java.io.Serializable;

public class ImagePickerImageInfo implements Serializable {
    
    /**
     * originalWidth/originalHeight come from the file before compression and width/height from the
     * file at imagePath; after a crop or edit both pairs are set to the same values.
     */
    public int originalWidth, originalHeight;
    public int width, height;
    /// 图像在本地磁盘中的唯一标识
    public String localIdentifier;
    public String imagePath = "";
    public String beforeEditImageCompressedPath = "";
    public String thumbnailPath = "";
    public String originImagePath = "";
    public String beforeEditImagePath = "";
    public CoordinateInfo coordinate;
    public long creationDate;
    public long modificationDate;
    public int index;
    public String originalFileName;
    public boolean isFromCamera = false;
    public String uploadedFileName = "";
    public String filterName = "";
    public String filterStrength = "";
    public String filterCategory = "";
    public String filterModelName = "";
    public String nativePath = "";
    public String servicePath = "";
    // 原片选中态标记
    public boolean selectOriginImage = false;
}
