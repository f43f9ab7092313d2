/*
 * Serializable value holding a discount's key, status text, promotion id and a flag for whether it
 * is the best one. It is compared field by field in equals and hashCode, so lists of it in
 * DisplayPayway compare by content.
 */
package ctrip.android.pay.foundation.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class DiscountStatusInfo implements Serializable {
    private static final long serialVersionUID = 1;
    public Boolean best;
    public String key;
    public String promotionId;
    public String status;

    public DiscountStatusInfo(String key, String status, Boolean best, String promotionId) {
        // These defaults are overwritten at once by the arguments, so a null argument leaves its
        // field null. Only the no-argument constructor keeps the empty strings and false.
        this.key = "";
        this.best = false;
        this.promotionId = "";
        this.key = key;
        this.status = status;
        this.best = best;
        this.promotionId = promotionId;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the wrapper object, which can be null after the full constructor or setBest(null).
     * Unboxing it in a condition then throws.
     */
    public Boolean isBest() {
        return this.best;
    }

    public void setBest(Boolean best) {
        this.best = best;
    }

    public String getPromotionId() {
        return this.promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public DiscountStatusInfo() {
        this.key = "";
        this.best = false;
        this.promotionId = "";
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Exact class match first, then all four fields through Objects.equals, where two nulls
        // count as equal.
        DiscountStatusInfo other = (DiscountStatusInfo) obj;
        return Objects.equals(this.key, other.key) && Objects.equals(this.status, other.status) && Objects.equals(this.best, other.best) && Objects.equals(this.promotionId, other.promotionId);
    }

    /**
     * Same result as Objects.hash(key, status, best, promotionId). For a default instance: empty
     * strings hash to 0, status is null, and false hashes to 1237. The steps are 31, then 961,
     * then 29791, then (29791 + 1237) * 31 = 961868.
     */
    public int hashCode() {
        int result = 31 + (this.key == null ? 0 : this.key.hashCode());
        int i2 = result * 31;
        int hashCode = this.status == null ? 0 : this.status.hashCode();
        int result2 = (i2 + hashCode) * 31;
        int hashCode2 = this.best == null ? 0 : this.best.hashCode();
        int result3 = (result2 + hashCode2) * 31;
        String str = this.promotionId;
        int hashCode3 = str == null ? 0 : str.hashCode();
        return result3 + hashCode3;
    }

    @Override // java.lang.Object
    public String toString() {
        return MoreObjects.toStringHelper(this).add("key", this.key).add("status", this.status).add("best", this.best).add("promotionId", this.promotionId).toString();
    }
}
