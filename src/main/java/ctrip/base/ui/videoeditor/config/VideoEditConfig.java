package ctrip.base.ui.videoeditor.config;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * What the video editor does with one video: trim it (EDIT) or pick its cover (COVER), the
 * allowed length in seconds, whether an album image may be the cover, and the output quality.
 * It travels to the editor as an Intent extra.
 */
public class VideoEditConfig implements Serializable {

    public enum EditType {
        EDIT,
        COVER
    }

    public enum VideoQualityType {
        ORIGINAL,
        COMPRESS
    }

    private String videoPath;
    private boolean isEdit;
    /**
     * Null (neither only trimming nor only the cover) opens the editor's preview page, from
     * which both are reached.
     */
    private EditType editType;
    private int editTimeMaxLenth;
    private int editTimeMinLenth;
    private boolean coverSelectImage;
    private VideoQualityType videoQualityType = VideoQualityType.ORIGINAL;
    private String biztype;
    private String source;
    private String ext;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public EditType getEditType() {
        return editType;
    }

    public void setEditType(EditType editType) {
        this.editType = editType;
    }

    public int getEditTimeMaxLenth() {
        return editTimeMaxLenth;
    }

    public void setEditTimeMaxLenth(int editTimeMaxLenth) {
        this.editTimeMaxLenth = editTimeMaxLenth;
    }

    public int getEditTimeMinLenth() {
        return editTimeMinLenth;
    }

    public void setEditTimeMinLenth(int editTimeMinLenth) {
        this.editTimeMinLenth = editTimeMinLenth;
    }

    public boolean isCoverSelectImage() {
        return coverSelectImage;
    }

    public void setCoverSelectImage(boolean coverSelectImage) {
        this.coverSelectImage = coverSelectImage;
    }

    public VideoQualityType getVideoQualityType() {
        return videoQualityType;
    }

    public void setVideoQualityType(VideoQualityType videoQualityType) {
        this.videoQualityType = videoQualityType;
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

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * The config in the hybrid parameters' form: editType 1 trims, 2 picks the cover;
     * videoQualityType 1 compresses.
     */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        json.put("isEdit", isEdit);
        json.put("editType", editType == EditType.COVER ? 2 : editType == EditType.EDIT ? 1 : 99);
        json.put("editTimeMaxLenth", editTimeMaxLenth);
        json.put("editTimeMinLenth", editTimeMinLenth);
        json.put("isCoverSelectImage", coverSelectImage);
        json.put("videoQualityType", videoQualityType == VideoQualityType.COMPRESS ? 1 : 0);
        return json.toJSONString();
    }
}
