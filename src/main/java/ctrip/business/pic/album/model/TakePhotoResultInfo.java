/*
 * A mutable Serializable bean that carries one camera shot back to the caller: each field has a
 * plain getter and setter, with no checks and no derived values. Its coordinate is a
 * CoordinateInfo, which is Serializable too, so the whole object can be written out. Every
 * reference field stays null until it is set, and the numbers stay 0.
 */
package ctrip.business.pic.album.model;

import java.io.Serializable;

/**
 * A photo taken with the camera: the (filtered) camera image, the original, when and where it was
 * taken, and the filter used with its strength (0-100).
 */
public class TakePhotoResultInfo implements Serializable {

    /**
     * The file as the camera delivers it, which may have a filter applied; originalImagePath keeps
     * the file before filtering, so a caller can choose either one.
     */
    private String cameraImagePath;
    private String originalImagePath;
    private String originalFileName;
    private long creationDate;
    private long modificationDate;
    /**
     * Null until it is set; both AIbumImageUtils helpers that build a CoordinateInfo return null
     * when they find no location, so readers must allow for null.
     */
    private CoordinateInfo coordinate;
    /**
     * The three filter fields stay null when no filter was set.
     */
    private String filterName;
    private String filterCategory;
    private String filterModelName;
    /**
     * Defaults to 0, and the setter stores any int as given, so nothing here enforces the 0-100
     * range.
     */
    private int filterStrength;

    public String getCameraImagePath() {
        return cameraImagePath;
    }

    public void setCameraImagePath(String cameraImagePath) {
        this.cameraImagePath = cameraImagePath;
    }

    public String getOriginalImagePath() {
        return originalImagePath;
    }

    public void setOriginalImagePath(String originalImagePath) {
        this.originalImagePath = originalImagePath;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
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

    public CoordinateInfo getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(CoordinateInfo coordinate) {
        this.coordinate = coordinate;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterCategory() {
        return filterCategory;
    }

    public void setFilterCategory(String filterCategory) {
        this.filterCategory = filterCategory;
    }

    public String getFilterModelName() {
        return filterModelName;
    }

    public void setFilterModelName(String filterModelName) {
        this.filterModelName = filterModelName;
    }

    public int getFilterStrength() {
        return filterStrength;
    }

    public void setFilterStrength(int filterStrength) {
        this.filterStrength = filterStrength;
    }
}
