/*
 * Describes a button by its text, a type string and a default flag, as a serializable bean. equals
 * and hashCode cover all three fields, and toString prints them in a different order.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class GuideButtonInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String text;

    /**
     * Starts as false only for the no-arg constructor. The three-argument constructor and
     * setIsDefault can store null, so code reading isIsDefault must check for null before
     * unboxing.
     */
    public Boolean isDefault = false;

    public String type;

    public GuideButtonInfo() {
    }

    /**
     * Takes its arguments as text, type, flag, which is not the order the fields are declared in.
     */
    public GuideButtonInfo(String text, String type, Boolean isDefault) {
        this.text = text;
        this.type = type;
        this.isDefault = isDefault;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean isIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean aDefault) {
        isDefault = aDefault;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Compares the fields with Objects.equals, so a null flag differs from false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        GuideButtonInfo copy = (GuideButtonInfo) o;

        return (Objects.equals(this.text, copy.text)) &&
                (Objects.equals(this.type, copy.type)) &&
                (Objects.equals(this.isDefault, copy.isDefault));
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false. A fresh no-arg instance (text and
     * type null, flag false) therefore hashes to 961 * 31 + 1237 = 31028.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.text == null ? 0 : this.text.hashCode());
        result = prime * result + (this.type == null ? 0 : this.type.hashCode());
        return prime * result + (this.isDefault == null ? 0 : this.isDefault.hashCode());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("text", text)
                          .add("isDefault", isDefault)
                          .add("type", type)
                          .toString();
    }
}
