/*
 * Holds a located city as plain public fields: the country and province names, lists of city and
 * district entries, and the recommended places. toJSONObject writes the names and lists, with
 * districts under their own keys. toJSONObjectForHybrid adds the two current-city recommendations
 * when they are set. clone gives cached copies their own lists.
 */
package ctrip.android.location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's city for a coordinate: country, province, the cities and districts it lies in, and
 * the places the city selectors recommend (hotel and guide lists).
 */
public class CTCtripCity implements Serializable, Cloneable {

    public static class CityEntity implements Serializable {
        public String CityName = "";
        public String CityID = "";
    }

    public static class RecommendPosition implements Serializable {
        public int geoID;
        public int geoCategoryID;
        public String geoCName = "";
        public String geoEName = "";
        public String recReason;

        JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("geoID", geoID);
                json.put("geoCategoryID", geoCategoryID);
                json.put("geoCName", geoCName);
                json.put("geoEName", geoEName);
                // A null recReason removes the key in org.json, so the object then has four keys.
                json.put("recReason", recReason);
            } catch (JSONException e) {
                // a value JSON cannot hold (NaN) is left out
            }
            return json;
        }
    }

    public String CountryName = "";
    public String ProvinceName = "";
    public ArrayList<CityEntity> CityEntities = new ArrayList<>();
    public ArrayList<CityEntity> DistrictEntities = new ArrayList<>();
    public RecommendPosition HtlCurrentCity;
    public RecommendPosition GsCurrentCity;
    /**
     * Reachable only through the getters, which return these lists themselves, not copies, so
     * changes made through them alter this object.
     */
    private List<RecommendPosition> circleRecommendList = new ArrayList<>();
    private List<RecommendPosition> circleRecommendMapList = new ArrayList<>();

    public List<RecommendPosition> getCircleRecommendList() {
        return circleRecommendList;
    }

    public List<RecommendPosition> getCircleRecommendMapList() {
        return circleRecommendMapList;
    }

    @Override
    public CTCtripCity clone() {
        try {
            // The four lists are new, but their entries and the two RecommendPosition fields are
            // still shared with the original, so editing an entry changes both.
            CTCtripCity copy = (CTCtripCity) super.clone();
            copy.CityEntities = new ArrayList<>(CityEntities);
            copy.DistrictEntities = new ArrayList<>(DistrictEntities);
            copy.circleRecommendList = new ArrayList<>(circleRecommendList);
            copy.circleRecommendMapList = new ArrayList<>(circleRecommendMapList);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads CityName and CityID from every entry but writes them under the given keys, so district
     * entries come out as DistrictName and DistrictID.
     */
    private static JSONArray entities(List<CityEntity> list, String nameKey, String idKey) throws JSONException {
        JSONArray array = new JSONArray();
        for (CityEntity entity : list) {
            JSONObject json = new JSONObject();
            json.put(nameKey, entity.CityName);
            json.put(idKey, entity.CityID);
            array.put(json);
        }
        return array;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("CountryName", CountryName);
            json.put("ProvinceName", ProvinceName);
            // Neither recommend list is written, in this shape or in the hybrid one.
            json.put("CityEntities", entities(CityEntities, "CityName", "CityID"));
            json.put("DistrictEntities", entities(DistrictEntities, "DistrictName", "DistrictID"));
        } catch (JSONException e) {
            // a value JSON cannot hold (NaN) is left out
        }
        return json;
    }

    /** The shape the H5 and CRN bridges hand to pages, with the recommended places. */
    public JSONObject toJSONObjectForHybrid() {
        JSONObject json = toJSONObject();
        try {
            // Each recommendation is written only when set, so a page may see either key, both or
            // neither.
            if (HtlCurrentCity != null) {
                json.put("HtlCurrentCity", HtlCurrentCity.toJSONObject());
            }
            if (GsCurrentCity != null) {
                json.put("GsCurrentCity", GsCurrentCity.toJSONObject());
            }
        } catch (JSONException e) {
            // a value JSON cannot hold (NaN) is left out
        }
        return json;
    }

    @Override
    public String toString() {
        // Shows only the first city entry, or nothing when the list is empty.
        return "CTCtripCity{" + CountryName + " " + ProvinceName + " " + (CityEntities.isEmpty() ? "" : CityEntities.get(0).CityName) + "}";
    }
}
