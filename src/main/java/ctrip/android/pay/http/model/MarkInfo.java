/*
 * Holds four lists of string tags about a user and the payment types it supports, as a
 * serializable bean. The constructor and setters store the caller's lists by reference, so later
 * changes to those lists show up here and change equals and hashCode. For that reason an instance
 * used as a HashMap key must not have its lists changed.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class MarkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<String> userFrom;

    public List<String> userStatus;

    /**
    * long payment way type
    */
    public List<String> supportPayInfos;

    public List<String> otherTags;

    public MarkInfo() {
    }

    public MarkInfo(List<String> userFrom, List<String> userStatus, List<String> supportPayInfos, List<String> otherTags) {
        this.userFrom = userFrom;
        this.userStatus = userStatus;
        this.supportPayInfos = supportPayInfos;
        this.otherTags = otherTags;
    }

    public List<String> getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(List<String> userFrom) {
        this.userFrom = userFrom;
    }

    public List<String> getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(List<String> userStatus) {
        this.userStatus = userStatus;
    }

    public List<String> getSupportPayInfos() {
        return supportPayInfos;
    }

    public void setSupportPayInfos(List<String> supportPayInfos) {
        this.supportPayInfos = supportPayInfos;
    }

    public List<String> getOtherTags() {
        return otherTags;
    }

    public void setOtherTags(List<String> otherTags) {
        this.otherTags = otherTags;
    }

    /**
     * Compares the lists with List.equals, which requires the same size and the same elements in
     * the same order, so ["a","b"] and ["b","a"] are unequal. A null list and an empty list are
     * also unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        MarkInfo copy = (MarkInfo) o;

        return (Objects.equals(this.userFrom, copy.userFrom)) &&
                (Objects.equals(this.userStatus, copy.userStatus)) &&
                (Objects.equals(this.supportPayInfos, copy.supportPayInfos)) &&
                (Objects.equals(this.otherTags, copy.otherTags));
    }

    /**
     * Under the List contract an empty list hashes to 1 while null counts as 0, so those two cases
     * hash apart; with all four lists null the result is 31^4 = 923521.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.userFrom == null ? 0 : this.userFrom.hashCode());
        result = prime * result + (this.userStatus == null ? 0 : this.userStatus.hashCode());
        result = prime * result + (this.supportPayInfos == null ? 0 : this.supportPayInfos.hashCode());
        return prime * result + (this.otherTags == null ? 0 : this.otherTags.hashCode());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("userFrom", userFrom)
                          .add("userStatus", userStatus)
                          .add("supportPayInfos", supportPayInfos)
                          .add("otherTags", otherTags)
                          .toString();
    }
}
