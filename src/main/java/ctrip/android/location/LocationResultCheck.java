/*
 * Flags implausible jumps between consecutive location fixes. One shared instance remembers the
 * last fix and its timestamp, and each call to checkLocationDistanceAbnormal compares the new fix
 * against them. The time window, minimum distance and per-hour distance thresholds come from the
 * remote "locationConfig" model, and no check runs while any of them is missing or not positive. A
 * pair of fixes that is close in time but farther apart than the per-hour limit allows is sent as
 * a dev trace holding both fixes. Every completed comparison then moves the stored fix forward.
 */
package ctrip.android.location;

import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LocationResultCheck {

    private static final String tag = "LocationResultCheck";

    /**
     * Timestamp in milliseconds of the stored fix, as the comparison with the seconds config times
     * 1000 shows; -1 before the first call.
     */
    private long lastLocationTs = -1;
    private CTCoordinate2D lastCoordinate;

    /**
     * 比较位置上报秒数的配置。单位：秒
     */
    private long timeDifferenceConfig = -1;

    /**
     * 最小距离配置。距离小于该值时不上报。
     */
    private long minDistanceConfig = -1;

    /**
     * 每小时距离阈值配置。
     */
    private long distancePerHourConfig = -1;

    private boolean hasReadConfig;

    /**
     * The holder class builds the singleton lazily on first getInstance, and JVM class
     * initialization creates it only once.
     */
    private static class LocationResultCheckHolder {
        private static final LocationResultCheck INSTANCE = new LocationResultCheck();
    }

    public static LocationResultCheck getInstance() {
        return LocationResultCheckHolder.INSTANCE;
    }


    /**
     * 根据上一次坐标和本次坐标，判断时间，距离，速度。
     */
    public void checkLocationDistanceAbnormal(CTCoordinate2D coordinate, long locationTs) {
        try {

            // With no earlier fix, no current fix or a cached fix, there is nothing fresh to
            // compare, so the call only resets the baseline. Storing a null fix sends the next
            // call down this branch again.
            if (lastCoordinate == null || coordinate == null || coordinate.fromCache) {
                recordLastLocationResult(coordinate, locationTs);
                return;
            }

            getAbnormalCheckConfig();

            //计算距离配置无效则直接返回。
            if (minDistanceConfig <= 0 || timeDifferenceConfig <= 0 || distancePerHourConfig <= 0) {
                // Unlike the other early exits this one records nothing, so the baseline stays at
                // the earlier fix while the config is unusable.
                return;
            }

            long timeDiff = locationTs - lastLocationTs;

            //时间无效则直接记录当前的坐标、时间戳，不做后续操作
            if (timeDiff > timeDifferenceConfig * 1000 || timeDiff <= 0) {
                // With a 60-second window, fixes more than 60000 ms apart, or with equal or
                // reversed timestamps, only replace the baseline.
                recordLastLocationResult(coordinate, locationTs);
                return;
            }

            double distance = CTLocationUtil.getDistance(lastCoordinate, coordinate);

            if (distance < minDistanceConfig) {
                recordLastLocationResult(coordinate, locationTs);
                return;
            }

            //比较每小时距离
            if (distance < timeDiff * 1.0 / 1000.0 / 3600.0 * distancePerHourConfig) {
                // The allowed distance is elapsed hours times the per-hour limit. For example,
                // 30000 ms with a limit of 300000 gives 30000/1000/3600*300000 = 2500, so a jump
                // of 2000 passes and a jump of 5000 goes on to be reported.
                recordLastLocationResult(coordinate, locationTs);
                return;
            }

            // The observed rate per hour goes into the report; continuing the example, 5000 over
            // 30000 ms is 5000 / 0.00833 = 600000.
            double distancePerH = distance / (timeDiff * 1.0 / 1000.0 / 3600.0);

            Map<String, Object> ext = new HashMap<>();

            ext.put("type", "CTLocationAbnormalTypeDistance");

            if (lastCoordinate != null) {
                ext.put("lastLatitude", String.valueOf(lastCoordinate.latitude));
                ext.put("lastLongitude", String.valueOf(lastCoordinate.longitude));
                ext.put("lastProvider", lastCoordinate.provider);
                ext.put("lastAccuracy", String.valueOf(lastCoordinate.accuracy));
            }
            ext.put("lastTS", lastLocationTs);

            if (coordinate != null) {
                ext.put("latitude", String.valueOf(coordinate.latitude));
                ext.put("longitude", String.valueOf(coordinate.longitude));
                ext.put("provider", coordinate.provider);
                ext.put("accuracy", String.valueOf(coordinate.accuracy));
            }
            ext.put("currentTS", locationTs);
            ext.put("timeDifference", String.valueOf(timeDiff));
            ext.put("distance", String.format(Locale.US, "%.2f", distance));
            ext.put("speed", String.format(Locale.US, "%.2f", distancePerH));
            ext.put("timeDifferenceConfig", String.valueOf(timeDifferenceConfig));
            ext.put("minDistanceConfig", String.valueOf(minDistanceConfig));
            ext.put("distancePerHourConfig", String.valueOf(distancePerHourConfig));

            UBTLogUtil.logDevTrace("o_location_abnormal", ext);
            recordLastLocationResult(coordinate, locationTs);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * hasReadConfig is set only once the category model is found, so a missing model means the
     * read is tried again on the next check. A missing "abnormalConfig" key makes getJSONObject
     * throw before the flag is set, so that case is also retried. Threshold keys that are absent
     * default to -1, which disables checking.
     */
    private void getAbnormalCheckConfig() {
        if (FoundationLibConfig.getBaseInfoProvider() == null) {
            return;
        }

        if (hasReadConfig) {
            return;
        }

        try {

            JSONObject locationConfig = FoundationLibConfig.getBaseInfoProvider().getMobileConfigModelByCategory("locationConfig");

            if (locationConfig != null) {

                JSONObject abnormalConfig = locationConfig.getJSONObject("abnormalConfig");

                if (abnormalConfig != null) {
                    timeDifferenceConfig = abnormalConfig.optLong("timeDifference", -1);
                    minDistanceConfig = abnormalConfig.optLong("minDistance", -1);
                    distancePerHourConfig = abnormalConfig.optLong("distancePerHour", -1);
                }
                hasReadConfig = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void recordLastLocationResult(CTCoordinate2D coordinate, long locationTs) {
        lastCoordinate = coordinate;
        lastLocationTs = locationTs;
    }
}
