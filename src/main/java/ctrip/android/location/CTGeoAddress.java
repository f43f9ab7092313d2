/*
 * Holds an address as strings that default to empty, plus the coordinate it was found for.
 * toJSONObject gives the flat shape, with latitude and longitude beside the address.
 * toJSONObjectForHybrid builds on it, adding formattedAddress and the full coordinate object.
 */
package ctrip.android.location;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** The address reverse-geocoded from a coordinate. */
public class CTGeoAddress implements Serializable, Cloneable {
    /**
     * May be null; every method here checks it before use.
     */
    public CTCoordinate2D coordinate;
    public String country = "";
    public String countryCode = "";
    public String province = "";
    public String city = "";
    public String district = "";
    public String street = "";
    public String streetNumber = "";
    public String detailAddress = "";

    @Override
    public CTGeoAddress clone() {
        try {
            CTGeoAddress copy = (CTGeoAddress) super.clone();
            // Unlike CTCtripCity, the copy gets its own coordinate clone, so a cached address
            // shares no coordinate with callers.
            copy.coordinate = coordinate != null ? coordinate.clone() : null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("country", country);
            json.put("countryCode", countryCode);
            json.put("province", province);
            json.put("city", city);
            json.put("district", district);
            json.put("street", street);
            json.put("streetNumber", streetNumber);
            json.put("detailAddress", detailAddress);
            // Without a coordinate the flat shape carries no latitude or longitude keys.
            if (coordinate != null) {
                json.put("latitude", coordinate.latitude);
                json.put("longitude", coordinate.longitude);
            }
        } catch (JSONException e) {
            // a value JSON cannot hold (NaN) is left out
        }
        return json;
    }

    /** The shape the H5 and CRN bridges hand to pages: the address with its coordinate inside. */
    public JSONObject toJSONObjectForHybrid() {
        JSONObject json = toJSONObject();
        try {
            // formattedAddress is a second key holding the same detailAddress text.
            json.put("formattedAddress", detailAddress);
            if (coordinate != null) {
                json.put("coordinate", coordinate.toJSONObjectForHybrid());
            }
        } catch (JSONException e) {
            // a value JSON cannot hold (NaN) is left out
        }
        return json;
    }

    @Override
    public String toString() {
        return "CTGeoAddress{" + country + " " + province + " " + city + " " + district + " " + street + " " + streetNumber + ", " + detailAddress + "}";
    }
}
