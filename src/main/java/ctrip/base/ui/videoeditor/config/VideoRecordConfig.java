/*
 * Holds the recorder's options as a Serializable bean: saving to the public folder, a countdown
 * flag, the longest and shortest length, a business type, a source tag and the camcorder quality.
 * toJSONString hands only the two flags and the two lengths to fastjson and returns the JSON text;
 * the other three fields are not written to it.
 */
package ctrip.base.ui.videoeditor.config;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * How the recorder records: length limits in seconds (0 leaves the recorder's defaults), a
 * countdown display, saving to the public folder, and the camcorder quality.
 */
public class VideoRecordConfig implements Serializable {

    public enum RecordQuality {
        QUALITY_480P,
        QUALITY_720P,
        QUALITY_1080P
    }

    private boolean isSaveVideo;
    private boolean isCountDown;
    private int videoTimeMaxLenth;
    private int videoTimeMinLenth;
    private String biztype;
    private String source;
    /**
     * Starts at 720p, so a config whose quality is never set still names one; setRecordQuality
     * stores whatever it gets, null included.
     */
    private RecordQuality recordQuality = RecordQuality.QUALITY_720P;

    public boolean isSaveVideo() {
        return isSaveVideo;
    }

    public void setSaveVideo(boolean saveVideo) {
        isSaveVideo = saveVideo;
    }

    public boolean isCountDown() {
        return isCountDown;
    }

    public void setCountDown(boolean countDown) {
        isCountDown = countDown;
    }

    public int getVideoTimeMaxLenth() {
        return videoTimeMaxLenth;
    }

    public void setVideoTimeMaxLenth(int videoTimeMaxLenth) {
        this.videoTimeMaxLenth = videoTimeMaxLenth;
    }

    public int getVideoTimeMinLenth() {
        return videoTimeMinLenth;
    }

    public void setVideoTimeMinLenth(int videoTimeMinLenth) {
        this.videoTimeMinLenth = videoTimeMinLenth;
    }

    public String getBiztype() {
        return biztype;
    }

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public RecordQuality getRecordQuality() {
        return recordQuality;
    }

    public void setRecordQuality(RecordQuality recordQuality) {
        this.recordQuality = recordQuality;
    }

    /**
     * The config in the hybrid parameters' form.
     */
    public String toJSONString() {
        // The keys are the field names as spelled here, so a reader of this JSON must use the same
        // keys; flags stay JSON booleans and lengths stay numbers.
        JSONObject json = new JSONObject();
        json.put("isSaveVideo", isSaveVideo);
        json.put("isCountDown", isCountDown);
        json.put("videoTimeMaxLenth", videoTimeMaxLenth);
        json.put("videoTimeMinLenth", videoTimeMinLenth);
        return json.toJSONString();
    }
}
