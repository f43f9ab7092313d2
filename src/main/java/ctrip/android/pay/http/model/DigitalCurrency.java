/*
 * Groups a list of third-party brand entries under a numeric subtype as a serializable value
 * object. Equality and hashing depend on the list contents, so they change whenever that list is
 * mutated.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 数字货币
 *
 */
public class DigitalCurrency implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * 品牌列表
     */
    public List<ThirdPartyInfo> brandList;
    /**
     * 子类型
     */
    public Integer subType;
    
    /**
     * Keeps the caller's list reference, so later changes to that list show up in this object.
     */
    public DigitalCurrency(List<ThirdPartyInfo> brandList, Integer subType) {
        this.brandList = brandList;
        this.subType = subType;
    }

    public DigitalCurrency() {
    }

    public List<ThirdPartyInfo> getBrandList() {
        return brandList;
    }

    public void setBrandList(List<ThirdPartyInfo> brandList) {
        this.brandList = brandList;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DigitalCurrency other = (DigitalCurrency) obj;
        // The lists are compared by List.equals, meaning the same size and pairwise-equal
        // ThirdPartyInfo elements in the same order.
        return Objects.equals(brandList, other.brandList) && Objects.equals(subType, other.subType);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For example, with a null list and subType 2, this gives 31 * (31 * 1 + 0) + 2 = 963, and
        // with both fields null it gives 961.
        result = prime * result + ((brandList == null) ? 0 : brandList.hashCode());
        result = prime * result + ((subType == null) ? 0 : subType.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("brandList", brandList)
                .add("subType", subType)
                .toString();
    }


}
