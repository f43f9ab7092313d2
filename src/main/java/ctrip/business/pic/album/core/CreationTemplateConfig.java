package ctrip.business.pic.album.core;

import java.io.Serializable;

/**
 * A creation template the album fills: one slot per clip duration (s), the title tip over the
 * slots, and how many images must be picked at least.
 */
public class CreationTemplateConfig implements Serializable {
    private float[] times;
    private String titleTips;
    private int minCount;

    public float[] getTimes() {
        return times;
    }

    public CreationTemplateConfig setTimes(float[] times) {
        this.times = times;
        return this;
    }

    public String getTitleTips() {
        return titleTips;
    }

    public CreationTemplateConfig setTitleTips(String titleTips) {
        this.titleTips = titleTips;
        return this;
    }

    public int getMinCount() {
        return minCount;
    }

    public CreationTemplateConfig setMinCount(int minCount) {
        this.minCount = minCount;
        return this;
    }
}
