/*
 * Bundles the list of display pay ways, two Boolean display flags and a FinanceExtendDisplay into
 * a serializable bean. All four fields drive equals, hashCode and toString. Equality therefore
 * also rests on the equals of DisplayPayway elements and of FinanceExtendDisplay.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.DisplayPayway;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class OwnPayDisplayInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Stores the list reference as given, so later changes the caller makes to that list show
     * through here and change equals and hashCode results.
     */
    public OwnPayDisplayInfo(List<DisplayPayway> displayPayways, Boolean showLittleRedDot, Boolean showWalletUseReminder, FinanceExtendDisplay financeExtendDisplay) {
        super();
        this.displayPayways = displayPayways;
        this.showLittleRedDot = showLittleRedDot;
        this.showWalletUseReminder = showWalletUseReminder;
        this.financeExtendDisplay = financeExtendDisplay;
    }
    public  OwnPayDisplayInfo() { }

    /** 下面对OwnPayDisplayInfo的所有字段进行定义 */
    /** 支付方式展示信息 */
    public  List<DisplayPayway> displayPayways;

    public List<DisplayPayway> getDisplayPayways() {
        return displayPayways;
    }
    public void setDisplayPayways(List<DisplayPayway> displayPayways) {
        this.displayPayways = displayPayways;
    }
    /**
     * Three states are possible: null, true or false. isShowLittleRedDot returns the boxed value,
     * so a caller that unboxes it must handle null first. showWalletUseReminder below behaves the
     * same way.
     */
    public  Boolean showLittleRedDot;

    public Boolean isShowLittleRedDot() {
        return showLittleRedDot;
    }
    public void setShowLittleRedDot(Boolean showLittleRedDot) {
        this.showLittleRedDot = showLittleRedDot;
    }
    public  Boolean showWalletUseReminder;

    public Boolean isShowWalletUseReminder() {
        return showWalletUseReminder;
    }
    public void setShowWalletUseReminder(Boolean showWalletUseReminder) {
        this.showWalletUseReminder = showWalletUseReminder;
    }
    public  FinanceExtendDisplay financeExtendDisplay;

    public FinanceExtendDisplay getFinanceExtendDisplay() {
        return financeExtendDisplay;
    }
    public void setFinanceExtendDisplay(FinanceExtendDisplay financeExtendDisplay) {
        this.financeExtendDisplay = financeExtendDisplay;
    }
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // The exact-class check means a subclass instance never equals an OwnPayDisplayInfo.
        if (getClass() != o.getClass()) {
            return false;
        }
        OwnPayDisplayInfo other = (OwnPayDisplayInfo)o;
        // The fields appear here in a different order than in hashCode, which only affects where
        // evaluation stops early.
        return Objects.equals(displayPayways, other.displayPayways) && Objects.equals(showLittleRedDot, other.showLittleRedDot) && Objects.equals(financeExtendDisplay, other.financeExtendDisplay) && Objects.equals(showWalletUseReminder, other.showWalletUseReminder);
    }
    @Override
    public int hashCode() {
        // An instance built with the empty constructor has all four fields null, so the hash runs
        // 31, 961, 29791, 923521.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((displayPayways == null) ? 0 : displayPayways.hashCode());
        result = prime * result + ((showLittleRedDot == null) ? 0 : showLittleRedDot.hashCode());
        result = prime * result + ((showWalletUseReminder == null) ? 0 : showWalletUseReminder.hashCode());
        result = prime * result + ((financeExtendDisplay == null) ? 0 : financeExtendDisplay.hashCode());
        return result;
    }
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("displayPayways", displayPayways)
            .add("showLittleRedDot", showLittleRedDot)
            .add("showWalletUseReminder", showWalletUseReminder)
            .add("financeExtendDisplay", financeExtendDisplay)
            .toString();
    }
}
