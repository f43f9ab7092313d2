/*
 * Holds a signature string, an integer type and a reference number for a third-party payment
 * package. All three fields are public, mutable and may be null. equals, hashCode and toString
 * each cover all three.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class ThirdPayPackage implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 签名串
     */
    public String sig;
    /**
     * A boxed Integer, so it is null when unset. equals compares it by value through
     * Objects.equals, not by reference.
     */
    public Integer type;
    /**
     * 交易单号
     */
    public String referenceno;

    public ThirdPayPackage(String sig, Integer type, String referenceno) {
        this.sig = sig;
        this.type = type;
        this.referenceno = referenceno;
    }

    /**
     * Leaves sig, type and referenceno null until they are set.
     */
    public ThirdPayPackage() {
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getReferenceno() {
        return referenceno;
    }

    public void setReferenceno(String referenceno) {
        this.referenceno = referenceno;
    }

    /**
     * Accepts only the exact same class, then matches sig, type and referenceno, treating two
     * nulls as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ThirdPayPackage other = (ThirdPayPackage) obj;
        return Objects.equals(this.sig, other.sig)
                && Objects.equals(this.type, other.type)
                && Objects.equals(this.referenceno, other.referenceno);
    }

    /**
     * With all three fields null, the result is 31, then 961, then 29791. The field order here
     * matches equals and the constructor.
     */
    @Override
    public int hashCode() {
        int result = 31 + (sig != null ? sig.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (referenceno != null ? referenceno.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sig", sig)
                .add("type", type)
                .add("referenceno", referenceno)
                .toString();
    }
}
