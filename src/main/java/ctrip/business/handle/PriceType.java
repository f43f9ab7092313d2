/*
 * Wraps one long amount in cents, with a display string in whole currency units and a copy by
 * clone.
 */
package ctrip.business.handle;

import java.io.Serializable;
import java.math.BigDecimal;

import ctrip.foundation.ProguardKeep;

/** An amount in cents (1/100 of the currency unit). */
@ProguardKeep
public class PriceType implements Cloneable, Serializable {
    public long priceValue;

    public PriceType() {
    }

    public PriceType(long priceValue) {
        this.priceValue = priceValue;
    }

    public long getPriceValue() {
        return priceValue;
    }

    public void setPriceValue(long priceValue) {
        this.priceValue = priceValue;
    }

    /** the amount in currency units without trailing zeros: 12345 gives "123.45", 1200 gives "12" */
    public String getPriceValueForDisplay() {
        // Scale 2 puts the decimal point two digits in, and stripping removes trailing zeros, so
        // 1250 gives "12.5" and -5 gives "-0.05".
        return BigDecimal.valueOf(priceValue, 2).stripTrailingZeros().toPlainString();
    }

    @Override
    public PriceType clone() {
        try {
            return (PriceType) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class is Cloneable, so super.clone does not throw here. The catch only satisfies
            // the checked exception.
            return new PriceType(priceValue);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(priceValue);
    }
}
