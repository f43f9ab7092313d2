/*
 * Holds three display title strings with getters, setters, and value-based equals, hashCode and
 * toString over exactly those three fields.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class FinanceExtendDisplay implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 右上角标题
     */
    public String title = "";
    /**
     * 右上角标题样式（0：默认后面加负号；1：后面无负号）
     */
    public String loanTitleStyle = "";
    /**
     * 右下角标题
     */
    public String fundTitle = "";

    /**
     * Stores the arguments as given, so passing null replaces the empty-string defaults with null;
     * only the no-argument constructor keeps the "" defaults.
     */
    public FinanceExtendDisplay(String title, String loanTitleStyle, String fundTitle) {
        this.title = title;
        this.loanTitleStyle = loanTitleStyle;
        this.fundTitle = fundTitle;
    }

    /**
     * Leaves all three titles as empty strings rather than null, so reading code can call String
     * methods on them until a setter or the other constructor stores null.
     */
    public FinanceExtendDisplay() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLoanTitleStyle() {
        return loanTitleStyle;
    }

    public void setLoanTitleStyle(String loanTitleStyle) {
        this.loanTitleStyle = loanTitleStyle;
    }

    public String getFundTitle() {
        return fundTitle;
    }

    public void setFundTitle(String fundTitle) {
        this.fundTitle = fundTitle;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        FinanceExtendDisplay other = (FinanceExtendDisplay) obj;
        // Equal only for exactly the same class with all three titles matching; an empty title and
        // a null title differ, so an object from the no-argument constructor does not equal one
        // built with three nulls.
        return Objects.equals(this.title, other.title)
                && Objects.equals(this.loanTitleStyle, other.loanTitleStyle)
                && Objects.equals(this.fundTitle, other.fundTitle);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each step multiplies by 31 and adds a title's hash, with null adding 0. With all three
        // titles empty each adds 0, so the result is 1 times 31 three times, 29791.
        result = prime * result + ((this.title == null) ? 0 : this.title.hashCode());
        result = prime * result + ((this.loanTitleStyle == null) ? 0 : this.loanTitleStyle.hashCode());
        result = prime * result + ((this.fundTitle == null) ? 0 : this.fundTitle.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("title", title)
                .add("loanTitleStyle", loanTitleStyle)
                .add("fundTitle", fundTitle)
                .toString();
    }
}
