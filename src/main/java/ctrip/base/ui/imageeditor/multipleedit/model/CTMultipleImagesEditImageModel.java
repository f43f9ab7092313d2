package ctrip.base.ui.imageeditor.multipleedit.model;

import java.io.Serializable;

/**
 * One image of the multi-image editor: the source file, the edited file (empty until edited),
 * its id, name, dates, place and filter.
 */
public class CTMultipleImagesEditImageModel implements Serializable {
    private String imagePath;
    private String editPath;
    private String imageID;
    private String originalFileName;
    private CTImageMetadata imageMetadata;
    private Coordinate coordinate;
    private CTImageFilterModel filter;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getEditPath() {
        return editPath;
    }

    public void setEditPath(String editPath) {
        this.editPath = editPath;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public CTImageMetadata getImageMetadata() {
        return imageMetadata;
    }

    public void setImageMetadata(CTImageMetadata imageMetadata) {
        this.imageMetadata = imageMetadata;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public CTImageFilterModel getFilter() {
        return filter;
    }

    public void setFilter(CTImageFilterModel filter) {
        this.filter = filter;
    }
}
