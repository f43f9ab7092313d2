/*
 * Holds the settings showNotify reads: the title, the subtitle and the auto-dismiss delay in
 * milliseconds.
 */
package com.lantalio.faceverify.permission.notify;

public class NotifyConfig {
    /**
     * Defaults to five seconds; the manager copies this into its shared delay when the banner's
     * texts are applied.
     */
    private int duration = 5000;
    private String title;
    private String subTitle;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
