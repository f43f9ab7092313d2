/*
 * Keeps process-wide copies of the latest coordinate, address and city, answers region questions
 * about a point, and turns a coordinate into an address and a city. Each cache stores and returns
 * clones, so no caller holds the stored object. The getSDKCached getters return a value only while
 * it is at most five minutes old; the getCached ones return it at any age, with a last-value
 * fallback for coordinate and city. Reverse geocoding runs the platform Geocoder on a new thread
 * and answers on the main looper.
 */
package ctrip.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.location.BDLocation;

import java.util.List;
import java.util.Locale;

import ctrip.foundation.FoundationContextHolder;

/**
 * Location caches, region checks and the reverse geocoding of a coordinate into an address and a
 * city. Geocoding hands on to the platform Geocoder.
 */
public class CTLocationUtil {

    /** A cached coordinate, address or city younger than this answers a cache request. */
    private static final long SDK_CACHE_VALID_MS = 5 * 60 * 1000L;
    /** Force requests closer together than this share one locating (see CTLocationManager). */
    private static final long USE_LOCATION_RATE_DURATION_MS = 30 * 1000L;

    /**
     * Each cached value is paired with the millisecond time it was stored, which the SDK getters
     * compare against SDK_CACHE_VALID_MS.
     */
    private static volatile CTCoordinate2D cachedCoordinate;
    private static volatile long cachedCoordinateTime;
    private static volatile CTGeoAddress cachedGeoAddress;
    private static volatile long cachedGeoAddressTime;
    private static volatile CTCtripCity cachedCtripCity;
    private static volatile long cachedCtripCityTime;
    /**
     * Set alongside the cached coordinate, but read only as the fallback of getCachedCoordinate
     * when the cache is empty.
     */
    private static volatile CTCoordinate2D lastCoordinate;
    private static volatile CTCtripCity lastCity;
    private static volatile CTCoordinate2D mockCoordinate;
    private static volatile boolean sysMockEnable;
    private static volatile boolean needCtripCity = true;

    private static String cityEnv = "";
    private static String cityAppId = "";
    private static String cityCommonParams = "";
    private static Context cityContext;

    public interface LocationRequestCallback {
        void onFinish(CTCoordinate2D coordinate, CTGeoAddress geoAddress, CTCtripCity ctripCity);
    }

    /** Called once at start with the environment, app id and common parameters of city requests. */
    public static void setCtripCityParams(String env, String appId, String commonParams, Context context) {
        cityEnv = env;
        cityAppId = appId;
        cityCommonParams = commonParams;
        // Only the application context is kept, so an Activity passed in is not retained past its
        // life.
        cityContext = context != null ? context.getApplicationContext() : null;
    }

    private static Context context() {
        return cityContext != null ? cityContext : FoundationContextHolder.getContext();
    }

    // ---- caches ----

    public static void setCachedCoordinate(CTCoordinate2D coordinate) {
        if (coordinate == null) {
            return;
        }
        // Stores a copy and the current time; a null coordinate leaves both the value and its age
        // untouched.
        cachedCoordinate = coordinate.clone();
        cachedCoordinateTime = System.currentTimeMillis();
    }

    /** The cached coordinate while it is fresh enough to answer a request, else null; a copy. */
    public static CTCoordinate2D getSDKCachedCoordinate() {
        CTCoordinate2D c = cachedCoordinate;
        // Example: a value stored at t = 0 and read at t = 300000 ms is still returned, because
        // checkOverdue needs strictly more than the valid time; at 300001 ms the read gives null.
        if (c == null || checkOverdue(cachedCoordinateTime, SDK_CACHE_VALID_MS)) {
            return null;
        }
        return c.clone();
    }

    /** The newest coordinate known, however old; a copy, or null if none was ever located. */
    public static CTCoordinate2D getCachedCoordinate() {
        // The cache is checked first, and lastCoordinate only when the cache was never set.
        CTCoordinate2D c = cachedCoordinate != null ? cachedCoordinate : lastCoordinate;
        return c != null ? c.clone() : null;
    }

    public static double getCachedLatitude() {
        CTCoordinate2D c = getCachedCoordinate();
        // Returns 0 when nothing was ever located, giving the 0,0 point that isValidLocation
        // rejects.
        return c != null ? c.latitude : 0;
    }

    public static double getCachedLongitude() {
        CTCoordinate2D c = getCachedCoordinate();
        return c != null ? c.longitude : 0;
    }

    public static CTCountryType getCachedCountryType() {
        CTCoordinate2D c = getCachedCoordinate();
        return c != null && c.countryType != null ? c.countryType : CTCountryType.UNKNOWN;
    }

    public static CTHMTType getCachedHMTType() {
        CTCoordinate2D c = getCachedCoordinate();
        return c != null && c.HMTType != null ? c.HMTType : CTHMTType.NONE;
    }

    public static void setOrUpdateLastCoordinate(CTCoordinate2D coordinate) {
        if (coordinate != null) {
            lastCoordinate = coordinate.clone();
        }
    }

    public static void setCachedGeoAddress(CTGeoAddress geoAddress) {
        if (geoAddress != null) {
            cachedGeoAddress = geoAddress.clone();
            cachedGeoAddressTime = System.currentTimeMillis();
        }
    }

    public static CTGeoAddress getSDKCachedGeoAddress() {
        CTGeoAddress g = cachedGeoAddress;
        return g == null || checkOverdue(cachedGeoAddressTime, SDK_CACHE_VALID_MS) ? null : g.clone();
    }

    /**
     * Has no last-value fallback, unlike the coordinate and city getters.
     */
    public static CTGeoAddress getCachedGeoAddress() {
        CTGeoAddress g = cachedGeoAddress;
        return g != null ? g.clone() : null;
    }

    public static void setCachedCtripCity(CTCtripCity city) {
        if (city != null) {
            cachedCtripCity = city.clone();
            cachedCtripCityTime = System.currentTimeMillis();
        }
    }

    public static CTCtripCity getSDKCachedCtripCity() {
        CTCtripCity c = cachedCtripCity;
        return c == null || checkOverdue(cachedCtripCityTime, SDK_CACHE_VALID_MS) ? null : c.clone();
    }

    public static CTCtripCity getCachedCtripCity() {
        CTCtripCity c = cachedCtripCity != null ? cachedCtripCity : lastCity;
        return c != null ? c.clone() : null;
    }

    public static void setOrUpdateLastCity(CTCtripCity city) {
        if (city != null) {
            lastCity = city.clone();
        }
    }

    /** True when more than validMs have passed since time (ms). */
    public static boolean checkOverdue(long time, long validMs) {
        return System.currentTimeMillis() - time > validMs;
    }

    public static long getUseLocationRateDuration() {
        return USE_LOCATION_RATE_DURATION_MS;
    }

    public static boolean getNeedCtripCity() {
        return needCtripCity;
    }

    public static CTCoordinate2D getMockCoordinate() {
        CTCoordinate2D c = mockCoordinate;
        return c != null ? c.clone() : null;
    }

    public static boolean getSysMockEnable() {
        return sysMockEnable;
    }

    // ---- checks ----

    public static boolean isLocationServiceAvailable() {
        try {
            // True when either GPS or the network provider is enabled; a missing service or any
            // exception, such as a null context, gives false.
            LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
            return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        } catch (Exception e) {
            return false;
        }
    }

    /** Not null, within the earth's ranges and not the 0,0 an empty fix gives. */
    public static boolean isValidLocation(CTCoordinate2D coordinate) {
        if (coordinate == null) {
            return false;
        }
        double lat = coordinate.latitude, lng = coordinate.longitude;
        // Example: (0, 0) fails the last check, (91, 10) fails the range check, and (31.2, 121.5)
        // passes.
        return !Double.isNaN(lat) && !Double.isNaN(lng) && Math.abs(lat) <= 90 && Math.abs(lng) <= 180
                && !(lat == 0 && lng == 0);
    }

    /** Great-circle distance in metres. */
    public static double getDistance(CTCoordinate2D from, CTCoordinate2D to) {
        // Haversine formula on a sphere of this radius in metres; neither argument may be null.
        double r = 6378137.0;
        double lat1 = Math.toRadians(from.latitude), lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Clamping to 1 keeps asin defined when rounding pushes the root just above 1. Example:
        // two points one degree of latitude apart give about 111,319 m.
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static boolean inBox(double lat, double lng, double south, double north, double west, double east) {
        // All four edges are inclusive, so a point on a border counts as inside.
        return lat >= south && lat <= north && lng >= west && lng <= east;
    }

    static CTHMTType getHMTType(double lat, double lng) {
        // Regions are tried in this order, and the first match is returned.
        if (inBox(lat, lng, 22.10, 22.22, 113.52, 113.60)) {
            return CTHMTType.MACAU;
        }
        // The upper edge slopes up 0.25 degree of latitude per degree of longitude from 22.505 at
        // 114.0. So at longitude 114.2 the limit is 22.555: latitude 22.53 gives NONE at 114.0 but
        // HONGKONG at 114.2.
        if (inBox(lat, lng, 22.15, 22.57, 113.83, 114.44) && lat <= 22.505 + (lng - 114.0) * 0.25) {
            return CTHMTType.HONGKONG;
        }
        // Inside the outer box a point must lie east of 119.8 or south of 23.8, and outside the
        // north-west corner box; e.g. (23.5, 119.5) passes and (24.5, 119.0) does not.
        if (inBox(lat, lng, 21.85, 26.40, 118.10, 122.10) && (lng > 119.8 || lat < 23.8)
                && !inBox(lat, lng, 24.40, 26.40, 118.10, 119.80)) {
            return CTHMTType.TAIWAN;
        }
        return CTHMTType.NONE;
    }

    /**
     * China with Hong Kong, Macau and Taiwan: a coarse outline of boxes (the land between 73.5 and
     * 135 E, 18 and 53.6 N, less Mongolia, the Korean peninsula and mainland South-East Asia).
     */
    static boolean isInChina(double lat, double lng) {
        // Hong Kong, Macau and Taiwan count as domestic before any other test runs.
        if (getHMTType(lat, lng) != CTHMTType.NONE) {
            return true;
        }
        if (!inBox(lat, lng, 18.0, 53.6, 73.5, 135.1)) {
            return false;
        }
        // Removes points above a floor of 42.6 that rises west of 96 by 0.8 per degree and east of
        // 111 by 0.45, but keeps the corner east of 116 and north of 48. Example: (45, 100) is
        // removed, while (44, 90) stays because its floor is 42.6 + 6 × 0.8 = 47.4.
        if (inBox(lat, lng, 41.6, 52.0, 87.7, 119.9)
                && lat > 42.6 + (lng < 96 ? (96 - lng) * 0.8 : lng < 111 ? 0 : (lng - 111) * 0.45)
                && !(lng > 116.0 && lat > 48.0)) {
            return false; // Mongolia
        }
        if (inBox(lat, lng, 33.0, 43.0, 124.3, 131.0) && lat < 42.3) {
            return false; // Korean peninsula
        }
        if (lat < 21.5 && lng < 108.0) {
            return false; // Vietnam, Laos, Myanmar
        }
        if (lat < 27.0 && lng < 97.5) {
            return false; // India, Bangladesh, Myanmar
        }
        if (lat > 49.5 && lng < 116.0) {
            return false; // Russia, Kazakhstan
        }
        // A point that passes every cut ends here; this last cut drops the south-west corner below
        // 35.5 and west of 80. Example: (44, 90) reaches this line and returns true.
        return !(lat < 35.5 && lng < 80.0);
    }

    public static boolean isDemosticLocation(CTCoordinate2D coordinate) {
        // Both this and isOverseaLocation return false for null, so they are not each other's
        // negation there.
        return coordinate != null && isInChina(coordinate.latitude, coordinate.longitude);
    }

    public static boolean isOverseaLocation(CTCoordinate2D coordinate) {
        return coordinate != null && !isInChina(coordinate.latitude, coordinate.longitude);
    }

    public static boolean isMainlandLocation(CTCoordinate2D coordinate) {
        // Null is handled because isDemosticLocation fails first and short-circuits the HMT
        // lookup.
        return isDemosticLocation(coordinate) && getHMTType(coordinate.latitude, coordinate.longitude) == CTHMTType.NONE;
    }

    public static boolean isTaiwanLocation(CTCoordinate2D coordinate) {
        return coordinate != null && getHMTType(coordinate.latitude, coordinate.longitude) == CTHMTType.TAIWAN;
    }

    public static boolean isHongkongLocation(CTCoordinate2D coordinate) {
        return coordinate != null && getHMTType(coordinate.latitude, coordinate.longitude) == CTHMTType.HONGKONG;
    }

    public static boolean isMacauLocation(CTCoordinate2D coordinate) {
        return coordinate != null && getHMTType(coordinate.latitude, coordinate.longitude) == CTHMTType.MACAU;
    }

    // ---- conversion and geocoding ----

    /** A Baidu SDK fix as a coordinate, typed by the SDK's coordinate system. */
    public static CTCoordinate2D getCoordinateFromLocation(BDLocation location) {
        // Locale.ROOT keeps the lowercasing independent of the device language; a null type
        // becomes empty and ends as UNKNOWN.
        String coorType = location.getCoorType() == null ? "" : location.getCoorType().toLowerCase(Locale.ROOT);
        // Any name starting with bd09 maps to BD09LL; e.g. GCJ02 lowercases to gcj02 and maps to
        // GCJ02.
        CTCoordinateType type = coorType.startsWith("bd09") ? CTCoordinateType.BD09LL
                : "gcj02".equals(coorType) ? CTCoordinateType.GCJ02
                : "wgs84".equals(coorType) ? CTCoordinateType.WGS84 : CTCoordinateType.UNKNOWN;
        // The SDK radius becomes the accuracy, and the constructor runs the region checks on the
        // fix.
        CTCoordinate2D coordinate = new CTCoordinate2D(location.getLongitude(), location.getLatitude(), location.getRadius(), type);
        // The provider records the SDK location type, e.g. baidu_161 for a network fix.
        coordinate.provider = "baidu_" + location.getLocType();
        coordinate.source = "baidu";
        coordinate.setAltitude(location.getAltitude());
        coordinate.setTimestampFromUpdate(System.currentTimeMillis());
        return coordinate;
    }

    /**
     * Reverse-geocodes the coordinate off the main thread and answers on it: the address, and the
     * city when needCtripCity (both null when nothing is found).
     */
    public static void getCtripCityFromCoordinate(String bizType, long sequenceId, final CTCoordinate2D coordinate,
                                                  final boolean needGeoAddress, final boolean needCtripCity,
                                                  final LocationRequestCallback callback) {
        // Bound to the main looper, so the callback runs there whichever thread called this.
        final Handler main = new Handler(Looper.getMainLooper());
        // A new thread is started for each call because getFromLocation blocks while it looks up
        // the address.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CTGeoAddress geoAddress = null;
                CTCtripCity city = null;
                try {
                    Address address = null;
                    if (coordinate != null && Geocoder.isPresent()) {
                        // Asks for at most one result, with Chinese names; an empty or null list
                        // leaves address null.
                        List<Address> found = new Geocoder(context(), Locale.CHINA).getFromLocation(coordinate.latitude, coordinate.longitude, 1);
                        address = found != null && !found.isEmpty() ? found.get(0) : null;
                    }
                    if (address != null) {
                        if (needGeoAddress) {
                            geoAddress = toGeoAddress(coordinate, address);
                        }
                        if (needCtripCity) {
                            city = toCtripCity(address);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a geocoder I/O error, still ends in a callback with a
                    // null address and city.
                    LocationLogUtil.d("reverse geocoding failed: " + e);
                }
                final CTGeoAddress finalGeo = geoAddress;
                final CTCtripCity finalCity = city;
                // The callback always follows, with the original coordinate, even when nothing was
                // found or no geocoder is present.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinish(coordinate, finalGeo, finalCity);
                        }
                    }
                });
            }
        }, "CTLocationGeocode").start();
    }

    private static String text(String s) {
        // Null becomes empty, keeping the empty-string defaults of the model fields.
        return s == null ? "" : s;
    }

    static CTGeoAddress toGeoAddress(CTCoordinate2D coordinate, Address address) {
        CTGeoAddress geo = new CTGeoAddress();
        // The address gets its own copy, so later changes to the caller's coordinate do not reach
        // it.
        geo.coordinate = coordinate != null ? coordinate.clone() : null;
        geo.country = text(address.getCountryName());
        geo.countryCode = text(address.getCountryCode());
        geo.province = text(address.getAdminArea());
        // Locality is preferred, and the sub-admin area is used when locality is empty.
        geo.city = text(!TextUtils.isEmpty(address.getLocality()) ? address.getLocality() : address.getSubAdminArea());
        geo.district = text(address.getSubLocality());
        geo.street = text(address.getThoroughfare());
        geo.streetNumber = text(address.getSubThoroughfare());
        // getMaxAddressLineIndex is -1 when the address has no lines, so the first line is read
        // only when one exists.
        geo.detailAddress = text(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "");
        return geo;
    }

    static CTCtripCity toCtripCity(Address address) {
        // Falls back from locality to sub-admin area to admin area; e.g. with only an admin area,
        // the province name is also used as the city name.
        String cityName = !TextUtils.isEmpty(address.getLocality()) ? address.getLocality() : address.getSubAdminArea();
        if (TextUtils.isEmpty(cityName)) {
            cityName = address.getAdminArea();
        }
        if (TextUtils.isEmpty(cityName)) {
            // With no usable name the result is null, which the caller passes on as no city.
            return null;
        }
        CTCtripCity city = new CTCtripCity();
        city.CountryName = text(address.getCountryName());
        city.ProvinceName = text(address.getAdminArea());
        // The entry has a name only and its CityID stays empty; a district entry is added only
        // when a sub-locality exists.
        CTCtripCity.CityEntity entity = new CTCtripCity.CityEntity();
        entity.CityName = cityName;
        city.CityEntities.add(entity);
        if (!TextUtils.isEmpty(address.getSubLocality())) {
            CTCtripCity.CityEntity district = new CTCtripCity.CityEntity();
            district.CityName = address.getSubLocality();
            city.DistrictEntities.add(district);
        }
        return city;
    }
}
