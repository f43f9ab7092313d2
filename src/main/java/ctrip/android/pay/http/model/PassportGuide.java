/*
 * Holds three strings, pwdSetToken, pageSource and passWordPayGuideInterval, as a serializable
 * bean. All three are used by equals, hashCode and toString, with two nulls counted as equal.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class PassportGuide implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The parameter order (token, pageSource, interval) differs from the order in which the fields
     * are declared. All three are Strings, so swapping two arguments compiles without any error.
     */
    public PassportGuide(String pwdSetToken, String pageSource, String passWordPayGuideInterval) {
        super();
        this.pwdSetToken = pwdSetToken;
        this.pageSource = pageSource;
        this.passWordPayGuideInterval = passWordPayGuideInterval;
    }
    public  PassportGuide() { }

    /** 下面对PassportGuide的所有字段进行定义 */
    public  String pwdSetToken;

    public String getPwdSetToken() {
        return pwdSetToken;
    }
    public void setPwdSetToken(String pwdSetToken) {
        this.pwdSetToken = pwdSetToken;
    }
    /**
     * Kept as a String and never parsed here, so equality compares the text exactly.
     */
    public  String passWordPayGuideInterval;

    public String getPassWordPayGuideInterval() {
        return passWordPayGuideInterval;
    }
    public void setPassWordPayGuideInterval(String passWordPayGuideInterval) {
        this.passWordPayGuideInterval = passWordPayGuideInterval;
    }
    public  String pageSource;

    public String getPageSource() {
        return pageSource;
    }
    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // The exact-class check keeps subclass instances from ever equalling a PassportGuide.
        if (getClass() != o.getClass()) {
            return false;
        }
        PassportGuide other = (PassportGuide)o;
        return Objects.equals(pwdSetToken, other.pwdSetToken) && Objects.equals(pageSource, other.pageSource) && Objects.equals(passWordPayGuideInterval, other.passWordPayGuideInterval);
    }
    @Override
    public int hashCode() {
        // For pwdSetToken "a" (hash 97) with the other two fields null, the result is 31+97 = 128,
        // then 128*31 = 3968, then 3968*31 = 123008.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((pwdSetToken == null) ? 0 : pwdSetToken.hashCode());
        result = prime * result + ((pageSource == null) ? 0 : pageSource.hashCode());
        result = prime * result + ((passWordPayGuideInterval == null) ? 0 : passWordPayGuideInterval.hashCode());
        return result;
        }
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("pwdSetToken", pwdSetToken)
            .add("pageSource", pageSource)
            .add("passWordPayGuideInterval", passWordPayGuideInterval)
            .toString();
        }
}
