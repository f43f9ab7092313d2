/*
 * Carries one setting as a numeric itemType and a string itemValue, with equals, hashCode and
 * toString computed from both fields.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class BasicItemSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    public BasicItemSetting() {
        super();
    }

    /**
     * 数值描述
     * 16权益状态
     * 18证件展示状态
     */
    public Integer itemType;
    /**
     *  0:初始化(不展示)
     *  1:已展示
     *  2:仅本次展示
     */
    public String itemValue;
    /**
     * Stores both arguments unchecked, and either may be null.
     */
    public BasicItemSetting(Integer itemType, String itemValue) {
        this.itemType = itemType;
        this.itemValue = itemValue;

    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never compares equal.
        if (getClass() != o.getClass()) {
            return false;
        }
        final BasicItemSetting other = (BasicItemSetting)o;
        return Objects.equals(itemType, other.itemType)
                && Objects.equals(itemValue, other.itemValue);
    }

    /**
     * Worked example: itemType 16 and itemValue null give 31*1+16 = 47, then 31*47+0 = 1457. When
     * both fields are null the result is 31*31 = 961.
     */
    @Override
    public int hashCode() {
        int hash = 1;
        hash = 31 * hash + (null == itemType ? 0 : itemType.hashCode());
        hash = 31 * hash + (null == itemValue ? 0 : itemValue.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("itemType", itemType)
                .add("itemValue", itemValue)
                .toString();
    }
}
