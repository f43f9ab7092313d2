/*
 * Holds one coordinate as its type tag plus latitude and longitude as BigDecimal, which keeps the
 * decimal digits exactly as given rather than rounding them to binary floating point.
 */
package ctrip.android.pay.foundation.http.model;

import java.io.Serializable;
import java.math.BigDecimal;

import ctrip.android.pay.foundation.util.MoreObjects;

/**
 * A cached location sent with the pay list search.
 */
public class BasicCoordinate implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * All three fields start null, and nothing in this class fills them.
     */
    public String coordinateType;
    public BigDecimal latitude;
    public BigDecimal longitude;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("coordinateType", coordinateType)
                .add("latitude", latitude).add("longitude", longitude).toString();
    }
}
