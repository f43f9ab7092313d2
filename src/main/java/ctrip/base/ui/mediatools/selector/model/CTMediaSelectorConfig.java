/*
 * A mutable bag of selector options with no validation: each setter stores its value as given and
 * each getter returns it, so any range rules must be kept by whoever fills it. Fields left unset
 * keep the Java defaults of false, 0 and null, except the pick count.
 */
package ctrip.base.ui.mediatools.selector.model;

import java.util.List;

/**
 * What the media selector shows and how much may be picked. Limits of 0 mean no limit; video
 * size is in MB and times in seconds, as the hybrid parameters give them.
 */
public class CTMediaSelectorConfig {
    private String buChanel;
    private String source;
    private boolean hideCheckBox;
    private int bgColorType;
    /**
     * Starts at 9, the only field with a non-zero default, so a config that never calls
     * setMaxSelectCount still reports nine.
     */
    private int maxSelectCount = 9;
    /**
     * Held as a float so fractional seconds survive; left unset it reads 0, like the other two
     * float limits.
     */
    private float lessTimeLimit;
    private float longTimeLimit;
    private float videoLimitSize;
    private boolean needMediaLocation;
    private boolean cancelLoadDefaultData;
    /**
     * Null until set; the getter returns the same list reference, so changes made through it show
     * up in this config.
     */
    private List<CTMediaSelectorGroupType> groupTypeList;

    public String getBuChanel() {
        return buChanel;
    }

    public void setBuChanel(String buChanel) {
        this.buChanel = buChanel;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isHideCheckBox() {
        return hideCheckBox;
    }

    public void setHideCheckBox(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
    }

    public int getBgColorType() {
        return bgColorType;
    }

    public void setBgColorType(int bgColorType) {
        this.bgColorType = bgColorType;
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public float getLessTimeLimit() {
        return lessTimeLimit;
    }

    public void setLessTimeLimit(float lessTimeLimit) {
        this.lessTimeLimit = lessTimeLimit;
    }

    public float getLongTimeLimit() {
        return longTimeLimit;
    }

    public void setLongTimeLimit(float longTimeLimit) {
        this.longTimeLimit = longTimeLimit;
    }

    public float getVideoLimitSize() {
        return videoLimitSize;
    }

    public void setVideoLimitSize(float videoLimitSize) {
        this.videoLimitSize = videoLimitSize;
    }

    public boolean isNeedMediaLocation() {
        return needMediaLocation;
    }

    public void setNeedMediaLocation(boolean needMediaLocation) {
        this.needMediaLocation = needMediaLocation;
    }

    public boolean isCancelLoadDefaultData() {
        return cancelLoadDefaultData;
    }

    public void setCancelLoadDefaultData(boolean cancelLoadDefaultData) {
        this.cancelLoadDefaultData = cancelLoadDefaultData;
    }

    public List<CTMediaSelectorGroupType> getGroupTypeList() {
        return groupTypeList;
    }

    public void setGroupTypeList(List<CTMediaSelectorGroupType> groupTypeList) {
        this.groupTypeList = groupTypeList;
    }
}
