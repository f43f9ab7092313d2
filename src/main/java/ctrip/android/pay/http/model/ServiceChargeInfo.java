/*
 * Carries one charge entry: a category code, per-brand charge entries, category status strings, a
 * charge value kept as text and an integer charge type. It is a plain holder with no checks or
 * derived values; equals, hashCode and toString cover all five fields in the same order.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ServiceChargeInfo implements Serializable {
    /**
     * Fixed serial version; changing it breaks deserialization of instances stored under the old
     * value.
     */
    private static final long serialVersionUID = 1L;
    
    public String categoryCode;
    public List<BrandChargeInfo> brandChargeInfos;
    public List<String> categoryStatuses;
    /**
     * Kept as a String, so no parsing or rounding happens here; a missing value stays null.
     */
    public String serviceCharge;
    public Integer serviceChargeType;

    /**
     * Both lists are kept by reference, not copied, so mutating the caller's list after
     * construction changes this object's equality and hash.
     */
    public ServiceChargeInfo(String categoryCode, List<BrandChargeInfo> brandChargeInfos, List<String> categoryStatuses, String serviceCharge, Integer serviceChargeType) {
        this.categoryCode = categoryCode;
        this.brandChargeInfos = brandChargeInfos;
        this.categoryStatuses = categoryStatuses;
        this.serviceCharge = serviceCharge;
        this.serviceChargeType = serviceChargeType;
    }

    /**
     * All fields start null; the setters fill them one at a time.
     */
    public ServiceChargeInfo() {
    }

    public String getCategoryCode() {
        return this.categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public List<BrandChargeInfo> getBrandChargeInfos() {
        return this.brandChargeInfos;
    }

    public void setBrandChargeInfos(List<BrandChargeInfo> brandChargeInfos) {
        this.brandChargeInfos = brandChargeInfos;
    }

    public List<String> getCategoryStatuses() {
        return this.categoryStatuses;
    }

    public void setCategoryStatuses(List<String> categoryStatuses) {
        this.categoryStatuses = categoryStatuses;
    }

    public String getServiceCharge() {
        return this.serviceCharge;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public Integer getServiceChargeType() {
        return this.serviceChargeType;
    }

    public void setServiceChargeType(Integer serviceChargeType) {
        this.serviceChargeType = serviceChargeType;
    }

    /**
     * getClass equality means a subclass never matches; every field uses Objects.equals, so null
     * equals null, and both lists must hold equal elements in the same order.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        ServiceChargeInfo that = (ServiceChargeInfo) obj;
        return Objects.equals(this.categoryCode, that.categoryCode)
                && Objects.equals(this.brandChargeInfos, that.brandChargeInfos)
                && Objects.equals(this.categoryStatuses, that.categoryStatuses)
                && Objects.equals(this.serviceCharge, that.serviceCharge)
                && Objects.equals(this.serviceChargeType, that.serviceChargeType);
    }

    @Override
    public int hashCode() {
        // Each step is 31 * result + field hash, with 0 for null; for example a categoryCode of
        // "A" (hash 65) gives 31 * 1 + 65 = 96 after the first step, and an all-null entry ends at
        // 31^5 = 28629151.
        int result = 1;
        result = 31 * result + (categoryCode == null ? 0 : categoryCode.hashCode());
        result = 31 * result + (brandChargeInfos == null ? 0 : brandChargeInfos.hashCode());
        result = 31 * result + (categoryStatuses == null ? 0 : categoryStatuses.hashCode());
        result = 31 * result + (serviceCharge == null ? 0 : serviceCharge.hashCode());
        result = 31 * result + (serviceChargeType == null ? 0 : serviceChargeType.hashCode());
        return result;
    }

    public String toString() {
        // Field order matches equals and hashCode, with both lists included.
        return MoreObjects.toStringHelper(this).add("categoryCode", categoryCode)
                .add("brandChargeInfos", brandChargeInfos)
                .add("categoryStatuses", categoryStatuses)
                .add("serviceCharge", serviceCharge)
                .add("serviceChargeType", serviceChargeType).toString();
    }
}
