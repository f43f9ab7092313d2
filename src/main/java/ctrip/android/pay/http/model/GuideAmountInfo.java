/*
 * Pairs a display text with an amount held as text, as a serializable bean. equals and hashCode
 * compare both strings exactly, so amounts written differently, such as "5" and "5.00", are not
 * equal.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 *
 * @describe 引导消费金额相关信息
 * @field amountName 文案
 * @field amountValue 权益付实际生效优惠金额
 */
public class GuideAmountInfo implements Serializable {

    /**
     * Keeping this value fixed keeps earlier serialized instances readable.
     */
    private static final long serialVersionUID = 1L;

    /**
    * 文案
    */
    public String amountName;

    /**
    * 权益付实际生效优惠金额
    */
    public String amountValue;

    /**
     * Leaves both fields null, so callers reading amountValue must allow for null.
     */
    public GuideAmountInfo() {
    }

    public GuideAmountInfo(String amountName, String amountValue) {
        this.amountName = amountName;
        this.amountValue = amountValue;
    }

    public String getAmountName() {
        return amountName;
    }

    public void setAmountName(String amountName) {
        this.amountName = amountName;
    }

    public String getAmountValue() {
        return amountValue;
    }

    public void setAmountValue(String amountValue) {
        this.amountValue = amountValue;
    }

    /**
     * Matches only the exact same class, then compares both strings with Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        GuideAmountInfo copy = (GuideAmountInfo) o;

        return (Objects.equals(this.amountName, copy.amountName)) &&
               (Objects.equals(this.amountValue, copy.amountValue));
    }

    /**
     * With both fields null, the result is 31 * 31 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.amountName == null ? 0 : this.amountName.hashCode());
        return prime * result + (this.amountValue == null ? 0 : this.amountValue.hashCode());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("amountName", amountName)
                          .add("amountValue", amountValue)
                          .toString();
    }
}
