/*
 * Stores display settings for a header and a button: a validity flag, four color strings and two
 * hide flags. The class only holds these values; it never parses the colors or acts on the flags.
 * The Boolean getters use an isIsX naming and return the boxed value, so each flag is tri-state:
 * true, false, or null when never set. equals, hashCode and toString cover the same seven fields
 * in one order.
 */
package ctrip.android.payv2.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class Theme implements Serializable{
    private static final long serialVersionUID = 1L;
    public Boolean isValid;

    public String headBackColor;

    public String headBodyColor;

    public String buttonBackColor;

    public String buttonBodyColor;

    public Boolean isHideBackButton;

    public Boolean isHideIcon;

    /**
     * Stores each argument in its matching field. The four color Strings sit next to each other,
     * as do the two trailing Booleans, so swapped arguments compile unnoticed.
     */
    public Theme(Boolean isValid, String headBackColor, String headBodyColor, String buttonBackColor, String buttonBodyColor, Boolean isHideBackButton, Boolean isHideIcon) {
        this.isValid = isValid;
        this.headBackColor = headBackColor;
        this.headBodyColor = headBodyColor;
        this.buttonBackColor = buttonBackColor;
        this.buttonBodyColor = buttonBodyColor;
        this.isHideBackButton = isHideBackButton;
        this.isHideIcon = isHideIcon;
    }

    /**
     * Leaves all seven fields null, so every flag reads as null rather than false.
     */
    public Theme() {
    }

    /**
     * Returns the stored boxed value. Auto-unboxing a null here throws NullPointerException;
     * Boolean.TRUE.equals(isIsValid()) reads null as false instead.
     */
    public Boolean isIsValid() {
        return isValid;
    }

    public void setIsValid(Boolean isValid) {
        this.isValid = isValid;
    }

    public String getHeadBackColor() {
        return headBackColor;
    }

    /**
     * No format check happens here; any string, including an empty one or null, is accepted and
     * kept as given.
     */
    public void setHeadBackColor(String headBackColor) {
        this.headBackColor = headBackColor;
    }

    public String getHeadBodyColor() {
        return headBodyColor;
    }

    public void setHeadBodyColor(String headBodyColor) {
        this.headBodyColor = headBodyColor;
    }

    public String getButtonBackColor() {
        return buttonBackColor;
    }

    public void setButtonBackColor(String buttonBackColor) {
        this.buttonBackColor = buttonBackColor;
    }

    public String getButtonBodyColor() {
        return buttonBodyColor;
    }

    public void setButtonBodyColor(String buttonBodyColor) {
        this.buttonBodyColor = buttonBodyColor;
    }

    public Boolean isIsHideBackButton() {
        return isHideBackButton;
    }

    public void setIsHideBackButton(Boolean isHideBackButton) {
        this.isHideBackButton = isHideBackButton;
    }

    public Boolean isIsHideIcon() {
        return isHideIcon;
    }

    public void setIsHideIcon(Boolean isHideIcon) {
        this.isHideIcon = isHideIcon;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass of Theme never equals a plain Theme.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final Theme other = (Theme) obj;
        // Nulls match each other, so two Themes built with the no-argument constructor are equal.
        return (Objects.equals(isValid, other.isValid) &&
                Objects.equals(headBackColor, other.headBackColor) &&
                Objects.equals(headBodyColor, other.headBodyColor) &&
                Objects.equals(buttonBackColor, other.buttonBackColor) &&
                Objects.equals(buttonBodyColor, other.buttonBodyColor) &&
                Objects.equals(isHideBackButton, other.isHideBackButton) &&
                Objects.equals(isHideIcon, other.isHideIcon));
    }

    @Override
    public int hashCode() {
        // With all seven fields null the fold yields 31^7, which wraps in int to 1742810335. A set
        // flag adds Boolean's hash at its position: 1231 for true and 1237 for false.
        int hash = 1;
        hash = hash * 31 + (isValid == null ? 0 : isValid.hashCode());
        hash = hash * 31 + (headBackColor == null ? 0 : headBackColor.hashCode());
        hash = hash * 31 + (headBodyColor == null ? 0 : headBodyColor.hashCode());
        hash = hash * 31 + (buttonBackColor == null ? 0 : buttonBackColor.hashCode());
        hash = hash * 31 + (buttonBodyColor == null ? 0 : buttonBodyColor.hashCode());
        hash = hash * 31 + (isHideBackButton == null ? 0 : isHideBackButton.hashCode());
        hash = hash * 31 + (isHideIcon == null ? 0 : isHideIcon.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        // Prints all seven fields in the order equals uses; the layout comes from
        // MoreObjects.toStringHelper.
        return MoreObjects.toStringHelper(this)
                .add("isValid", isValid)
                .add("headBackColor", headBackColor)
                .add("headBodyColor", headBodyColor)
                .add("buttonBackColor", buttonBackColor)
                .add("buttonBodyColor", buttonBodyColor)
                .add("isHideBackButton", isHideBackButton)
                .add("isHideIcon", isHideIcon)
                .toString();
    }
}
