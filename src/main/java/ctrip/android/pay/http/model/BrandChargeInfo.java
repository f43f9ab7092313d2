/*
 * Describes one card brand's charge terms: ids, a name, a list of status codes and a service
 * charge with its type, each a public field with a matching getter and setter. equals, hashCode
 * and toString all cover the same six fields in the same order. As a result, two instances holding
 * equal values work the same as map keys, as long as neither is changed after insertion.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class BrandChargeInfo implements Serializable {
    /**
     * Java serialization checks this id when reading, so changing it makes previously written
     * instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    public BrandChargeInfo() {
        super();
    }
    public String brandId;
    public String bankCode;
    public String brandName;
    /**
     * BRAND_UNVALIDATED(1,"U","未通过"),
     * BRAND_INBUSINESS(2,"B","未营业"),
     * BRAND_VALIDPERIOD(4,"P","未在有效期"),
     * BRAND_NSCCTRIP(8,"N","非本平台营业")
     * */
    public List<String> brandStatuses;
    /** 服务费，如果是百分比模式则为百分号前数字 余费均为服务费金额*/
    public String serviceCharge;
    /** 服务费类型（0是 1否）*/
    public Integer serviceChargeType;

    /**
     * Assigns every argument as given with no checks. brandStatuses is kept by reference, so later
     * changes the caller makes to that list also change this object's equality and hash.
     */
    public BrandChargeInfo(String brandId, String bankCode, String brandName, List<String> brandStatuses, String serviceCharge, Integer serviceChargeType) {
        this.brandId = brandId;
        this.bankCode = bankCode;
        this.brandName = brandName;
        this.brandStatuses = brandStatuses;
        this.serviceCharge = serviceCharge;
        this.serviceChargeType = serviceChargeType;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public List<String> getBrandStatuses() {
        return brandStatuses;
    }

    public void setBrandStatuses(List<String> brandStatuses) {
        this.brandStatuses = brandStatuses;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    /**
     * The value is a boxed Integer that may be null, and unboxing a null into an int throws
     * NullPointerException.
     */
    public Integer getServiceChargeType() {
        return serviceChargeType;
    }

    public void setServiceChargeType(Integer serviceChargeType) {
        this.serviceChargeType = serviceChargeType;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument gives false instead of throwing.
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        final BrandChargeInfo other = (BrandChargeInfo)o;
        // Objects.equals treats two nulls as a match, and list comparison respects order, so
        // brandStatuses ["U","B"] and ["B","U"] are not equal.
        return Objects.equals(brandId, other.brandId)
                && Objects.equals(bankCode, other.bankCode)
                && Objects.equals(brandName, other.brandName)
                && Objects.equals(brandStatuses, other.brandStatuses)
                && Objects.equals(serviceCharge, other.serviceCharge)
                && Objects.equals(serviceChargeType, other.serviceChargeType);
    }

    @Override
    public int hashCode() {
        // Each field multiplies the running value by 31 and adds its hash, or 0 for null. With
        // every field null, the result is 31 raised to the sixth power, 887503681, which still
        // fits in an int. Keep this list in step with equals.
        int hash = 1;
        hash = 31 * hash + (null == brandId ? 0 : brandId.hashCode());
        hash = 31 * hash + (null == bankCode ? 0 : bankCode.hashCode());
        hash = 31 * hash + (null == brandName ? 0 : brandName.hashCode());
        hash = 31 * hash + (null == brandStatuses ? 0 : brandStatuses.hashCode());
        hash = 31 * hash + (null == serviceCharge ? 0 : serviceCharge.hashCode());
        hash = 31 * hash + (null == serviceChargeType ? 0 : serviceChargeType.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("brandId", brandId)
                .add("bankCode", bankCode)
                .add("brandName", brandName)
                .add("brandStatuses", brandStatuses)
                .add("serviceCharge", serviceCharge)
                .add("serviceChargeType", serviceChargeType)
                .toString();
    }
}
