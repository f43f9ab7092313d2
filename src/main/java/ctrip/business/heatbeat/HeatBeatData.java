package ctrip.business.heatbeat;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** A heartbeat frame: 6 ASCII digits, the heartbeat id. */
public class HeatBeatData {
    public int heatBeatId;
    public byte[] data;

    public HeatBeatData(int heatBeatId) {
        this.heatBeatId = heatBeatId;
        this.data = String.format(Locale.US, "%06d", heatBeatId % 1000000).getBytes(StandardCharsets.US_ASCII);
    }
}
