/*
 * A mutable Serializable bean for one video of the picker, made almost entirely of plain getters
 * and setters with no validation. getLocalIdentifier is its only derived value: it turns the int
 * videoId into the string id that is handed out for a picked item. creationDate and
 * modificationDate are public fields that also have accessors, and they hold longs, while
 * createTime, modifiedTime and dateTakenTime hold text; nothing here converts between the two
 * forms, so a writer must set each form it needs.
 */
package ctrip.business.pic.album.model;

import java.io.Serializable;

/**
 * A video of the album: its MediaStore row (id, path, name, size, type, duration in ms, dates as
 * stored and as 13-digit timestamps), the cover made for it and where it was picked.
 */
public class VideoInfo implements Serializable {

    /**
     * Public and also behind getCreationDate and setCreationDate, so a direct field write and the
     * setter change the same value; the same holds for modificationDate.
     */
    public long creationDate;
    public long modificationDate;
    private int videoId;
    private String videoPath;
    private String videoName;
    /**
     * Width and height read 0 until set, so a caller working out an aspect ratio must guard
     * against dividing by zero.
     */
    private int width;
    private int height;
    private String thumbPath;
    private String mimeType;
    /**
     * Length in milliseconds, per the class comment; it is 0 until set.
     */
    private long duration;
    /**
     * These text times are kept apart from the long dates above, and setting one form leaves the
     * other unchanged.
     */
    private String createTime;
    private String modifiedTime;
    private String dateTakenTime;
    private String videoCoverPath;
    private String album;
    private int index;

    /** The MediaStore id, as the H5 and CRN callers name a picked item. */
    public String getLocalIdentifier() {
        // Worked example: a videoId of 1234 gives "1234". An unset id gives "0", so callers cannot
        // tell a missing id from a real id of 0 by this string alone.
        return String.valueOf(videoId);
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getDateTakenTime() {
        return dateTakenTime;
    }

    public void setDateTakenTime(String dateTakenTime) {
        this.dateTakenTime = dateTakenTime;
    }

    public String getVideoCoverPath() {
        return videoCoverPath;
    }

    public void setVideoCoverPath(String videoCoverPath) {
        this.videoCoverPath = videoCoverPath;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }
}
