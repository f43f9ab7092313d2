/*
 * Drives one-shot locating through CTLocationManager under Robolectric and checks the static
 * region rules in CTLocationUtil. The first test grants fine-location permission, enables the GPS
 * provider with a last known fix and sets privacy consent, so the Baidu client can answer.
 * Listener events go into one shared list, and the test waits on it by idling the main looper. The
 * first request must give an SDK GCJ-02 domestic coordinate and then the city failure. A second
 * Default request must be answered from the cache with the same latitude. The region test checks
 * fixed coordinates for mainland, Hong Kong, Macau, Taiwan and overseas places.
 */
package ctrip.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import com.baidu.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ctrip.foundation.FoundationContextHolder;

/** One-shot locating through CTLocationManager, the Baidu client and the caches; region rules. */
@RunWith(RobolectricTestRunner.class)
public class CTLocationManagerTest {

    private static final double LAT = 31.2304, LNG = 121.4737; // Shanghai, WGS84 from the platform

    /**
     * Coordinates and failure types arrive in the same list in the order the listener gets them,
     * so the tests read them by position and cast.
     */
    private final List<Object> events = new ArrayList<>();
    private final CTLocationListener listener = new CTLocationListener() {
        @Override
        public void onCoordinateSuccess(CTCoordinate2D coordinate) {
            events.add(coordinate);
        }

        @Override
        public void onLocationFail(CTLocation.CTLocationFailType failType) {
            events.add(failType);
        }
    };

    /**
     * Tries at most 200 rounds of idling the main looper and sleeping 10 ms. It returns without
     * error if the count is not reached, and the indexed reads that follow then fail.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void locatesThroughTheSdkThenAnswersDefaultRequestsFromTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        // The permission grant, the enabled GPS provider and the stored last known fix are what
        // the platform side can report under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(system).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LocationClient.setAgreePrivacy(true);
        CTLocationManager manager = CTLocationManager.getInstance(app);
        // The handler calls proceed for every request, so nothing held back by the pre-location
        // chain delays this test.
        manager.setPreLocationHandler((chain, message, type, allow) -> chain.proceed());

        // Two events are expected: the coordinate first, then the city failure. The returned tag
        // is checked for its "LT:" prefix.
        Object tag = manager.startLocating("test-biz", listener);
        awaitEvents(2);

        assertTrue(String.valueOf(tag).startsWith("LT:"));
        CTCoordinate2D located = (CTCoordinate2D) events.get(0);
        // the SDK answers in GCJ-02, a few hundred metres off the WGS-84 fix inside China
        assertEquals(CTCoordinateType.GCJ02, located.coordinateType);
        assertEquals(CTCountryType.Domestic, located.countryType);
        assertFalse(located.fromCache);
        // The raw point is built longitude first and then latitude. Its distance to the SDK result
        // must fall between 100 and 1000 metres, which shows a datum shift took place and not just
        // a copy.
        double shift = CTLocationUtil.getDistance(new CTCoordinate2D(LNG, LAT), located);
        assertTrue("shift " + shift, shift > 100 && shift < 1000);
        // nothing reverse-geocodes here, so the request ends with the city failure
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity, events.get(1));

        events.clear();
        // With CTLocationType.Default, the fix from the first request is reused: fromCache is true
        // and the latitude matches within 1e-9.
        manager.startLocating("test-biz", listener, CTLocationType.Default);
        awaitEvents(1);
        CTCoordinate2D cached = (CTCoordinate2D) events.get(0);
        assertTrue(cached.fromCache);
        assertEquals(located.latitude, cached.latitude, 1e-9);
    }

    @Test
    public void regionChecksTellMainlandHongKongMacauTaiwanAndAbroadApart() {
        // CTCoordinate2D takes longitude before latitude, as in Beijing's 116.397, 39.909.
        CTCoordinate2D beijing = new CTCoordinate2D(116.397, 39.909);
        CTCoordinate2D hongKong = new CTCoordinate2D(114.17, 22.30);
        CTCoordinate2D macau = new CTCoordinate2D(113.55, 22.19);
        CTCoordinate2D taipei = new CTCoordinate2D(121.56, 25.04);
        CTCoordinate2D xiamen = new CTCoordinate2D(118.09, 24.48);
        CTCoordinate2D tokyo = new CTCoordinate2D(139.69, 35.69);
        CTCoordinate2D ulaanbaatar = new CTCoordinate2D(106.91, 47.92);

        assertTrue(CTLocationUtil.isMainlandLocation(beijing));
        assertTrue(CTLocationUtil.isMainlandLocation(xiamen));
        assertTrue(CTLocationUtil.isHongkongLocation(hongKong));
        assertTrue(CTLocationUtil.isMacauLocation(macau));
        assertTrue(CTLocationUtil.isTaiwanLocation(taipei));
        // Taiwan passes both the Taiwan check and the domestic check, while Hong Kong fails the
        // mainland check.
        assertTrue(CTLocationUtil.isDemosticLocation(taipei));
        assertFalse(CTLocationUtil.isMainlandLocation(hongKong));
        assertTrue(CTLocationUtil.isOverseaLocation(tokyo));
        assertTrue(CTLocationUtil.isOverseaLocation(ulaanbaatar));
        assertEquals(CTHMTType.HONGKONG, hongKong.HMTType);
        assertEquals(CTCountryType.OVERSEA, tokyo.countryType);
        // A coordinate of 0, 0 is rejected as invalid.
        assertFalse(CTLocationUtil.isValidLocation(new CTCoordinate2D(0, 0)));
    }
}
