/*
 * Serializable record for one picked image or video: id, file path, pixel size, dates, file name,
 * MIME type, album and an index, exposed through plain getters and setters. Identity rests on the
 * id alone. Two instances are equal when both carry the same non-null id, whatever their paths or
 * other fields, so a re-created record for the same media matches in hash-based collections.
 */
package ctrip.base.ui.mediatools.selector.model;

import java.io.Serializable;

/**
 * 标准图片/视频类型
 */
public class CTMediaSelectorMediaInfo implements Serializable {

    private String id; //媒体文件的ID
    private String originalFilePath; //原图地址
    private long creationDate;
    private long modificationDate;
    private int width; //图片宽
    private int height; //图片高
    private String originalFileName; //原图名称
    private String mimeType; //媒体文件类型
    private String currentAlbum;//来自哪个相册
    /**
     * Not part of equality or hashing, so two records that differ only in index are equal.
     */
    private int index;

    @Override
    public boolean equals(Object object) {
        // With a null id an instance equals only itself, even when another instance also has a
        // null id.
        if (this == object) return true;
        if (object instanceof CTMediaSelectorMediaInfo) {
           if(this.id!=null && this.id.equals(((CTMediaSelectorMediaInfo) object).id)) return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when id is null. This stays consistent with equals,
        // which then compares by reference.
        return id != null ? id.hashCode() : super.hashCode();
    }

    /**
     * The cover shown for the item is the original file path itself; this class holds no separate
     * thumbnail path.
     */
    public String displayCoverPath() {
        return originalFilePath;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public String getCurrentAlbum() {
        return currentAlbum;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public int getWidth() {
        return width;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setCurrentAlbum(String currentAlbum) {
        this.currentAlbum = currentAlbum;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Changing the id after the object is stored in a hash-based collection changes its hash code
     * and can make it impossible to find there.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public void setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
