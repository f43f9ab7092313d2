/*
 * A latitude and longitude pair that only the two-argument constructor sets, since there are no
 * setters; the no-argument constructor leaves both at 0.0.
 */
package ctrip.business.pic.album.model;

import java.io.Serializable;

/**
 * Where a photo or video was taken.
 */
public class CoordinateInfo implements Serializable {

    private double latitude;
    private double longitude;

    public CoordinateInfo() {
    }

    public CoordinateInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
