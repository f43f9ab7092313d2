/*
 * Serializable value object pairing a phone number with a list of status strings. Value equality
 * and hashing cover both fields.
 */
package ctrip.android.pay.business.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class AccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * phoneNum
     */
    public String phoneNum;
    /**
     * status
     */
    public List<String> status;

    public AccountInfo(String phoneNum, List<String> status) {
        this.phoneNum = phoneNum;
        this.status = status;
    }

    public AccountInfo() {
    }

    public String getPhoneNum() {
        return this.phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public List<String> getStatus() {
        return this.status;
    }

    public void setStatus(List<String> status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        // getClass() is compared instead of instanceof, so a subclass instance is never equal to
        // an AccountInfo.
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        AccountInfo other = (AccountInfo)obj;
        // The lists are equal only with the same elements in the same order.
        return Objects.equals(phoneNum, other.phoneNum)
            && Objects.equals(status, other.status);
    }

    @Override
    public int hashCode() {
        // For example, with both fields null the hash is (31 + 0) * 31 + 0 = 961. Changing a field
        // while the object is a hash key moves its bucket.
        return (((31 + (phoneNum == null ? 0 : phoneNum.hashCode())) * 31)
                    + (status == null ? 0 : status.hashCode()));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("phoneNum", phoneNum)
            .add("status", status)
            .toString();
    }
}
