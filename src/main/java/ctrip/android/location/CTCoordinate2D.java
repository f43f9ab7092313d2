/*
 * Carries one coordinate with its accuracy, altitude, provider, coordinate system and the moment
 * it was taken, plus its region flags. Only the four-argument constructor, which the shorter ones
 * chain into, fills countryType and HMTType from CTLocationUtil's region checks. Setting latitude
 * or longitude later leaves those flags as they were. Copies come from clone, and the two JSON
 * methods give the logged shape and the hybrid shape.
 */
package ctrip.android.location;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One located coordinate. The constructors take longitude first, then latitude, and work out
 * whether the point lies in China and in Hong Kong, Macau or Taiwan.
 */
public class CTCoordinate2D implements Serializable, Cloneable {

    public enum WHERE {
        WHERE_IN_CN,
        WHERE_OUT_CN
    }

    public double latitude;
    public double longitude;
    public double accuracy;
    public String provider = "";
    public String source = "";
    public CTCoordinateType coordinateType = CTCoordinateType.UNKNOWN;
    public boolean fromCache;
    public CTCountryType countryType = CTCountryType.UNKNOWN;
    public CTHMTType HMTType = CTHMTType.NONE;
    public WHERE fromWhere;
    private double altitude;
    /**
     * Stamped with the creation time; getCoordinateFromLocation sets it again at conversion, and
     * it is written out as timestamp.
     */
    private long timestampFromUpdate = System.currentTimeMillis();

    /**
     * Leaves countryType UNKNOWN, HMTType NONE and fromWhere null, since no region check runs.
     */
    public CTCoordinate2D() {
    }

    public CTCoordinate2D(double longitude, double latitude) {
        this(longitude, latitude, 0);
    }

    public CTCoordinate2D(double longitude, double latitude, double accuracy) {
        this(longitude, latitude, accuracy, CTCoordinateType.UNKNOWN);
    }

    public CTCoordinate2D(double longitude, double latitude, double accuracy, CTCoordinateType coordinateType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
        this.coordinateType = coordinateType;
        // HMT is checked here and again inside isInChina. So a Hong Kong point, e.g. latitude 22.3
        // and longitude 114.17, gets both HONGKONG and Domestic.
        this.HMTType = CTLocationUtil.getHMTType(latitude, longitude);
        this.countryType = CTLocationUtil.isInChina(latitude, longitude) ? CTCountryType.Domestic : CTCountryType.OVERSEA;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public CTCoordinateType getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(CTCoordinateType coordinateType) {
        this.coordinateType = coordinateType;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public long getTimestampFromUpdate() {
        return timestampFromUpdate;
    }

    public void setTimestampFromUpdate(long timestampFromUpdate) {
        this.timestampFromUpdate = timestampFromUpdate;
    }

    @Override
    public CTCoordinate2D clone() {
        try {
            return (CTCoordinate2D) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        // org.json rejects NaN and infinite doubles, so the first such value ends the block and
        // every key after it is missing as well.
        try {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("accuracy", accuracy);
            json.put("altitude", altitude);
            json.put("provider", provider);
            // A null coordinateType is written as unknown; countryType and HMTType go out as their
            // enum names, e.g. Domestic, or as an empty string when null.
            json.put("coordinateType", (coordinateType != null ? coordinateType : CTCoordinateType.UNKNOWN).getValue());
            json.put("countryType", countryType != null ? countryType.name() : "");
            json.put("HMTType", HMTType != null ? HMTType.name() : "");
            json.put("timestamp", timestampFromUpdate);
        } catch (JSONException e) {
            // a value JSON cannot hold (NaN) is left out
        }
        return json;
    }

    /** The shape the H5 and CRN bridges hand to pages: type names as strings, cache flag added. */
    public JSONObject toJSONObjectForHybrid() {
        JSONObject json = toJSONObject();
        try {
            // fromCache sits in its own try, so it is still written when the base object stopped
            // early.
            json.put("fromCache", fromCache);
        } catch (JSONException e) {
            // a value JSON cannot hold (NaN) is left out
        }
        return json;
    }

    @Override
    public String toString() {
        return "CTCoordinate2D{latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy
                + ", provider=" + provider + ", coordinateType=" + coordinateType + ", countryType=" + countryType
                + ", HMTType=" + HMTType + ", fromCache=" + fromCache + "}";
    }
}
