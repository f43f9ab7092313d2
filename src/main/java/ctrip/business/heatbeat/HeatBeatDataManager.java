package ctrip.business.heatbeat;

import java.nio.charset.StandardCharsets;

import ctrip.business.comm.CommConfig;

/** Heartbeat settings (switch and interval from the SOTP config) and frame parsing. */
public class HeatBeatDataManager {
    public static boolean heatBeatEnable() {
        return CommConfig.getInstance().isHeatBeatEnable();
    }

    /** ms a connection may stay silent before a heartbeat is due */
    public static long heatBeatInteval() {
        return CommConfig.getInstance().getHeatBeatInterval();
    }

    /** the heartbeat in a 6-byte frame, null when it is not one */
    public static HeatBeatData parseHeatBeatData(byte[] data) {
        if (data == null || data.length != 6) return null;
        try {
            return new HeatBeatData(Integer.parseInt(new String(data, StandardCharsets.US_ASCII)));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
