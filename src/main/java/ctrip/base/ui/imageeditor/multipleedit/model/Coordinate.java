package ctrip.base.ui.imageeditor.multipleedit.model;

import java.io.Serializable;

/**
 * A place on the map where a photo was taken.
 */
public class Coordinate implements Serializable {
    public double longitude;
    public double latitude;

    public Coordinate(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
