/*
 * Pairs a month's Calendar with an optional subtitle config.
 */
package ctrip.base.ui.ctcalendar.v2.model;

import java.util.Calendar;

public class MonthSelectModel {
    public Calendar calendar;

    private MonthSubTitleModel monthConfig;

    public MonthSelectModel() {
    }

    public MonthSelectModel(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Returns null when no MonthSubTitleModel has been set through setSubTiTleConfig, otherwise
     * that model's title.
     */
    public String subTitle() {
        if (monthConfig == null) {
            return null;
        } else {
            return monthConfig.title;
        }
    }

    public void setSubTiTleConfig(MonthSubTitleModel config) {
        monthConfig = config;
    }
}
