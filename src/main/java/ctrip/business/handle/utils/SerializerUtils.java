package ctrip.business.handle.utils;

import java.math.BigDecimal;

/** Conversions used when filling serialized beans. */
public class SerializerUtils {
    /** "12.34" (currency units) as cents, 1234; throws NumberFormatException for non-numbers */
    public static long toDecimalLong(String amount) {
        return new BigDecimal(amount.trim()).movePointRight(2).longValueExact();
    }
}
