package ctrip.base.ui.mediatools.selector.model;

/**
 * A video of the media selector: a media item with its duration in milliseconds.
 */
public class CTMediaSelectorVideoInfo extends CTMediaSelectorMediaInfo {

    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
