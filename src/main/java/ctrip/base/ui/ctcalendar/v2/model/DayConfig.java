/*
 * Holds the per-day display settings for one calendar cell: price and label text with their
 * colors, a disable flag, a grey color mode and an info-icon switch. Callers fill it through
 * setters and attach it to a DayModel, where DatePagerDayView reads it when drawing the cell. It
 * can be serialized and copied with clone.
 */
package ctrip.base.ui.ctcalendar.v2.model;

import ctrip.base.ui.ctcalendar.CtripWeekViewBase;

import java.io.Serializable;

/**
 * 一个日历Cell单元，显示信息配置数据传递model
 */
public class DayConfig implements Serializable, Cloneable {
    private static final long serialVersionUID = -7123211212354423481L;

    private String price = "";

    private int priceColor = CtripWeekViewBase.PRICE_DEFAULT;

    private String label = "";

    private int labelColor = CtripWeekViewBase.LABEL_DEFAULT;

    /**
     * Boxed so it has three states: null until setDisable is called, then true or false. For an
     * untouched config, isDisable() returns null, not false.
     */
    private Boolean isDisable = null;

    private int dayDefaultColorType = DAY_DEFAULT_COLOR_TYPE;
    /** 声明号可否选中的DayConfig*/
    private Boolean allowSelectDisable = false;


    /**
     * Defaults to 0, which equals SHOW_CELL_ICON_HIDE; the cell shows its icon only when this is
     * SHOW_CELL_ICON.
     */
    private int infoIconType;

    public static final int SHOW_CELL_ICON_HIDE = 0;

    public static final int SHOW_CELL_ICON = 1;

    public static final int DAY_DEFAULT_COLOR_TYPE = 0;

    public static final int DAY_GREY_COLOR_TYPE = 1;

    public void setDisable(boolean flag) {
        isDisable = flag;
    }

    public void setAllowSelectDisable(boolean flag) {
        allowSelectDisable = flag;
    }

    /**
     * Shallow field copy from Object.clone; the copy shares the same String and Boolean objects.
     */
    @Override
    protected DayConfig clone() throws CloneNotSupportedException {
        return (DayConfig) super.clone();
    }

    public Boolean getAllowSelectDisable() {
        return allowSelectDisable;
    }

    public int getDayDefaultColorType() {
        return dayDefaultColorType;
    }

    public int getInfoIconType() {
        return infoIconType;
    }

    public String getLabel() {
        return label;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public String getPrice() {
        return price;
    }

    public int getPriceColor() {
        return priceColor;
    }

    public Boolean isDisable() {
        return isDisable;
    }

    public void setDayDefaultColorType(int dayDefaultColorType) {
        this.dayDefaultColorType = dayDefaultColorType;
    }

    public void setInfoIconType(int infoIconType) {
        this.infoIconType = infoIconType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceColor(int priceColor) {
        this.priceColor = priceColor;
    }

}
