/*
 * Carries obToken and obFee as a serializable bean, and all of equals, hashCode and toString use
 * both fields.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class ObFeeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public ObFeeInfo(String obToken, String obFee) {
        super();
        this.obToken = obToken;
        // The fee is kept as text, so equals compares strings: "5.0" and "5.00" are unequal.
        this.obFee = obFee;
    }
    public  ObFeeInfo() { }

    /** 下面对ObFeeInfo的所有字段进行定义 */
    public  String obToken;

    public String getObToken() {
        return obToken;
    }
    public void setObToken(String obToken) {
        this.obToken = obToken;
    }
    public  String obFee;

    public String getObFee() {
        return obFee;
    }
    public void setObFee(String obFee) {
        this.obFee = obFee;
    }
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // The exact-class check means a subclass instance never equals an ObFeeInfo.
        if (getClass() != o.getClass()) {
            return false;
        }
        ObFeeInfo other = (ObFeeInfo)o;
        return Objects.equals(obToken, other.obToken) && Objects.equals(obFee, other.obFee);
    }
    @Override
    public int hashCode() {
        // If both fields are null, the result goes 31*1+0 = 31, then 31*31+0 = 961. A non-null
        // field adds its String hash at its step.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((obToken == null) ? 0 : obToken.hashCode());
        result = prime * result + ((obFee == null) ? 0 : obFee.hashCode());
        return result;
    }
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("obToken", obToken)
            .add("obFee", obFee)
            .toString();
    }
}
