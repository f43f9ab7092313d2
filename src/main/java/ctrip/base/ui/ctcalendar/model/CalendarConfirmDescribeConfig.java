/*
 * A serializable settings holder for a calendar's confirm area. It keeps texts for the start and
 * end dates (the value, a description and a placeholder for each), the confirm button text, two
 * toast messages, a flag for showing the date descriptions, a flag for ignoring default text, and
 * a nested flexible-search config. Each accessor is a plain getter or setter with no validation.
 */
package ctrip.base.ui.ctcalendar.model;

import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleSearchConfig;

import java.io.Serializable;

/**
 * Because the class is Serializable, serializing an instance also serializes a non-null
 * flexibleSearchConfig, and that object must then be Serializable too or serialization throws.
 */
public class CalendarConfirmDescribeConfig implements Serializable {
    private String fromDate;
    private String fromDateDescribe;
    private String fromDatePlaceHolder;
    private String toDate;
    private String toDateDescribe;
    private String toDatePlaceHolder;

    private String confirmText;

    /**
     * This is a boxed Boolean with no initializer, so it stays null until set, and callers that
     * unbox it must handle null.
     */
    private Boolean ignoreDefaultText;

    /**
     * This defaults to true, so the date descriptions are shown unless a caller turns them off;
     * the boxed type still allows null through the setter.
     */
    private Boolean isShowDateDescribe = true;

    private CalendarFlexibleSearchConfig flexibleSearchConfig;

    private String emptySelectedConfirmToast;

    private String notEnoughSelectedConfirmToast;

    public String getConfirmText() {
        return confirmText;
    }

    public String getEmptySelectedConfirmToast() {
        return emptySelectedConfirmToast;
    }

    public CalendarFlexibleSearchConfig getFlexibleSearchConfig() {
        return flexibleSearchConfig;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getFromDateDescribe() {
        return fromDateDescribe;
    }

    public String getFromDatePlaceHolder() {
        return fromDatePlaceHolder;
    }

    public Boolean getIgnoreDefaultText() {
        return ignoreDefaultText;
    }

    /**
     * This returns null if null was passed to setIsShowDateDescribe, not the true default.
     */
    public Boolean getIsShowDateDescribe() {
        return isShowDateDescribe;
    }

    public String getNotEnoughSelectedConfirmToast() {
        return notEnoughSelectedConfirmToast;
    }

    public String getToDate() {
        return toDate;
    }

    public String getToDateDescribe() {
        return toDateDescribe;
    }

    public String getToDatePlaceHolder() {
        return toDatePlaceHolder;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setEmptySelectedConfirmToast(String emptySelectedConfirmToast) {
        this.emptySelectedConfirmToast = emptySelectedConfirmToast;
    }

    public void setFlexibleSearchConfig(CalendarFlexibleSearchConfig flexibleSearchConfig) {
        this.flexibleSearchConfig = flexibleSearchConfig;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setFromDateDescribe(String fromDateDescribe) {
        this.fromDateDescribe = fromDateDescribe;
    }

    public void setFromDatePlaceHolder(String fromDatePlaceHolder) {
        this.fromDatePlaceHolder = fromDatePlaceHolder;
    }

    public void setIgnoreDefaultText(Boolean ignoreDefaultText) {
        this.ignoreDefaultText = ignoreDefaultText;
    }

    public void setIsShowDateDescribe(Boolean isShowDateDescribe) {
        this.isShowDateDescribe = isShowDateDescribe;
    }

    public void setNotEnoughSelectedConfirmToast(String notEnoughSelectedConfirmToast) {
        this.notEnoughSelectedConfirmToast = notEnoughSelectedConfirmToast;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setToDateDescribe(String toDateDescribe) {
        this.toDateDescribe = toDateDescribe;
    }

    public void setToDatePlaceHolder(String toDatePlaceHolder) {
        this.toDatePlaceHolder = toDatePlaceHolder;
    }
}
