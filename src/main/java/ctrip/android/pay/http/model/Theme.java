/*
 * Holds display settings sent by the server for a page header and button: four colour strings and
 * three flags. Each value is a public mutable field with an accessor pair, and the class does no
 * parsing or validation. equals, hashCode and toString cover the same seven fields in the same
 * order, so any new field must be added to all three.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class Theme implements Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * Boxed Boolean, so each flag has three states (true, false and null when the server sent
     * nothing).
     */
    public Boolean isValid;

    public String headBackColor;

    public String headBodyColor;

    public String buttonBackColor;

    public String buttonBodyColor;

    public Boolean isHideBackButton;

    public Boolean isHideIcon;

    public Theme(Boolean isValid, String headBackColor, String headBodyColor, String buttonBackColor,
                 String buttonBodyColor, Boolean isHideBackButton, Boolean isHideIcon) {
        this.isValid = isValid;
        this.headBackColor = headBackColor;
        this.headBodyColor = headBodyColor;
        this.buttonBackColor = buttonBackColor;
        this.buttonBodyColor = buttonBodyColor;
        this.isHideBackButton = isHideBackButton;
        this.isHideIcon = isHideIcon;
    }

    public Theme() {
    }

    /**
     * Returns the Boolean as held; using it directly in an if statement unboxes it and throws
     * NullPointerException when the value is null.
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

    /**
     * Same runtime class is required, so a subclass instance never equals a Theme. Fields compare
     * through Objects.equals, where two nulls count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass () != obj.getClass ()) {
            return false;
        }
        final Theme other = (Theme)obj;
        return Objects.equals (this.isValid, other.isValid)
                && Objects.equals (this.headBackColor, other.headBackColor)
                && Objects.equals (this.headBodyColor, other.headBodyColor)
                && Objects.equals (this.buttonBackColor, other.buttonBackColor)
                && Objects.equals (this.buttonBodyColor, other.buttonBodyColor)
                && Objects.equals (this.isHideBackButton, other.isHideBackButton)
                && Objects.equals (this.isHideIcon, other.isHideIcon);
    }

    /**
     * A null field adds 0 at each step, so a Theme with all seven fields null hashes to 31 to the
     * power 7, which is 27512614111 and wraps to the int value 1742810335. Boolean fields add 1231
     * for true and 1237 for false.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.isValid == null) ? 0 : this.isValid.hashCode ());
        result = prime * result + ((this.headBackColor == null) ? 0 : this.headBackColor.hashCode ());
        result = prime * result + ((this.headBodyColor == null) ? 0 : this.headBodyColor.hashCode ());
        result = prime * result + ((this.buttonBackColor == null) ? 0 : this.buttonBackColor.hashCode ());
        result = prime * result + ((this.buttonBodyColor == null) ? 0 : this.buttonBodyColor.hashCode ());
        result = prime * result + ((this.isHideBackButton == null) ? 0 : this.isHideBackButton.hashCode ());
        result = prime * result + ((this.isHideIcon == null) ? 0 : this.isHideIcon.hashCode ());
        return result;
    }

    /**
     * Lists all seven fields in declaration order, passing null values through to MoreObjects as
     * they are.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper (this)
                .add ("isValid", this.isValid)
                .add ("headBackColor", this.headBackColor)
                .add ("headBodyColor", this.headBodyColor)
                .add ("buttonBackColor", this.buttonBackColor)
                .add ("buttonBodyColor", this.buttonBodyColor)
                .add ("isHideBackButton", this.isHideBackButton)
                .add ("isHideIcon", this.isHideIcon)
                .toString ();
    }
}
