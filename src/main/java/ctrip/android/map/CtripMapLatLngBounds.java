/*
 * Holds a rectangle as two corner points and answers containment and center queries by delegating
 * to the Baidu SDK's LatLngBounds, after passing each corner and the query point through
 * convertBD02LatLng. It can travel in a Parcel, with CREATOR and the Parcel constructor reading
 * the corners in the same order writeToParcel writes them, and it is also Serializable.
 */
package ctrip.android.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import ctrip.geo.convert.GeoType;

import java.io.Serializable;

public class CtripMapLatLngBounds implements Parcelable, Serializable {

    /**
     * Android's Parcelable mechanism calls this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CtripMapLatLngBounds> CREATOR =
            new Creator<CtripMapLatLngBounds>() {
                @Override
                public CtripMapLatLngBounds createFromParcel(Parcel source) {
                    return new CtripMapLatLngBounds(source);
                }

                @Override
                public CtripMapLatLngBounds[] newArray(int size) {
                    return new CtripMapLatLngBounds[size];
                }

            };

    public CtripMapLatLng northeast;
    public CtripMapLatLng southwest;

    public CtripMapLatLngBounds(CtripMapLatLng ne, CtripMapLatLng sw) {
        this.northeast = ne;
        this.southwest = sw;
    }

    /**
     * Leaves both corners null, so contains returns false and getCenter returns null until both
     * are set.
     */
    public CtripMapLatLngBounds() {

    }

    /**
     * Read order must stay northeast then southwest to match writeToParcel, or the corners come
     * back swapped.
     */
    protected CtripMapLatLngBounds(Parcel in) {
        this.northeast =
                in.readParcelable(CtripMapLatLng.class.getClassLoader());
        this.southwest =
                in.readParcelable(CtripMapLatLng.class.getClassLoader());
    }

    public boolean contains(CtripMapLatLng point) {
        // A null point or a missing corner answers false instead of throwing.
        if (point == null || this.northeast == null || this.southwest == null) {
            return false;
        }
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(this.northeast.convertBD02LatLng())
                .include(this.southwest.convertBD02LatLng()).build();

        return bounds.contains(point.convertBD02LatLng());

    }

    public CtripMapLatLng getCenter() {
        if (this.northeast == null || this.southwest == null) {
            return null;
        }
        CtripMapLatLng center = null;

        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(this.northeast.convertBD02LatLng())
                .include(this.southwest.convertBD02LatLng()).build();
        LatLng c = bounds.getCenter();
        if (c != null) {
            // The center is always wrapped as GeoType.BD09; a null center from the SDK leaves the
            // result null.
            center =
                    new CtripMapLatLng(GeoType.BD09, c.latitude, c.longitude);
        }

        return center;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.northeast, flags);
        dest.writeParcelable(this.southwest, flags);
    }

    /**
     * 0 means the written contents hold no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public CtripMapLatLng getNortheast() {
        return northeast;
    }

    public CtripMapLatLng getSouthwest() {
        return southwest;
    }

    public void setNortheast(CtripMapLatLng northeast) {
        this.northeast = northeast;
    }

    public void setSouthwest(CtripMapLatLng southwest) {
        this.southwest = southwest;
    }


}
