/*
 * Carries the subtitle text for one month, handed to MonthSelectModel.setSubTiTleConfig and read
 * back by its subTitle method.
 */
package ctrip.base.ui.ctcalendar.v2.model;

import ctrip.foundation.ProguardKeep;

import java.io.Serializable;

/**
 * 指定到某个月的 subTitle 数据来源<br>
 * 此对象，可以指定到每个月的显示标题
 */
@ProguardKeep
public class MonthSubTitleModel implements Serializable, Cloneable {
    private static final long serialVersionUID = -7123211212354464481L;

    public String title;

    public MonthSubTitleModel(String title) {
        this.title = title;
    }

    public MonthSubTitleModel() {
    }

    /**
     * Shallow copy; the clone shares the same title String.
     */
    @Override
    protected MonthSubTitleModel clone() throws CloneNotSupportedException {
        return (MonthSubTitleModel) super.clone();
    }
}
