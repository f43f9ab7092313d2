package ctrip.base.ui.videoeditor.model;

/**
 * One thumb of the trim range bar: its index (0 start, 1 end), its x position in pixels and the
 * matching time in milliseconds.
 */
public class VideoThumbModel {
    private int index;
    private float value;
    private float pos;
    private long time;

    public VideoThumbModel(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getPos() {
        return pos;
    }

    public void setPos(float pos) {
        this.pos = pos;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public VideoThumbModel copy() {
        VideoThumbModel model = new VideoThumbModel(index);
        model.value = value;
        model.pos = pos;
        model.time = time;
        return model;
    }
}
