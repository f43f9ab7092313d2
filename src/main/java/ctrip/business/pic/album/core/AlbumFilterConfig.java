/*
 * A serializable set of camera options. It is filled by chained setters, each returning this, and
 * the camera reads it back through the getters. showFilter and setReturnOrigin take no argument
 * and only switch their flag on. Fields that are never set stay null or false.
 */
package ctrip.business.pic.album.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * How the camera is opened: the system camera or the filter camera (with filters, aspect ratios
 * and a mask image or CRN mask page), whether the unfiltered original is returned too, a preview
 * after the shot, the album settings for picking instead, and the caller's business type,
 * source, extra data and log fields.
 */
public class AlbumFilterConfig implements Serializable {

    /** Aspect ratios the filter camera offers (width:height). */
    public enum RATIO_STATE {
        /**
         * A list of these picks which ratios are offered; if none is set, ratioStates stays null.
         */
        RATIO_3_4, RATIO_16_9
    }

    /**
     * True picks the system camera instead of the filter camera.
     */
    private boolean systemCamera;
    private boolean showFilter;
    /**
     * When true, the unfiltered photo comes back along with the filtered one.
     */
    private boolean returnOriginImage;
    private ArrayList<RATIO_STATE> ratioStates;
    private ArrayList<String> filters;
    /**
     * There are two ways to overlay the camera: a plain image by URL, or a CRN page by URL in the
     * next field.
     */
    private String cameraMaskImageUrl;
    private String cameraMaskCRNUrl;
    /**
     * Null means no preview page after the shot.
     */
    private ImageTakePreConfig imageTakePreConfig;
    /**
     * Album settings used when the user picks from the album instead of shooting.
     */
    private AlbumConfig imageSelectedConfigs;
    /**
     * Boxed so that null can mean no request code is set.
     */
    private Integer startRequestCode;
    private String bizType;
    private String source;
    private String ext;
    /**
     * Extra fields for the camera's logs, held as passed and not copied.
     */
    private Map<String, Object> logMap;

    public boolean isSystemCamera() {
        return systemCamera;
    }

    public AlbumFilterConfig setSystemCamera(boolean systemCamera) {
        this.systemCamera = systemCamera;
        return this;
    }

    public boolean isShowFilter() {
        return showFilter;
    }

    public AlbumFilterConfig showFilter() {
        this.showFilter = true;
        return this;
    }

    public boolean isReturnOriginImage() {
        return returnOriginImage;
    }

    public AlbumFilterConfig setReturnOrigin() {
        this.returnOriginImage = true;
        return this;
    }

    public ArrayList<RATIO_STATE> getRatioStates() {
        return ratioStates;
    }

    /**
     * Stores the list as passed, so later changes to that list show through.
     */
    public AlbumFilterConfig setRatioState(ArrayList<RATIO_STATE> ratioStates) {
        this.ratioStates = ratioStates;
        return this;
    }

    public ArrayList<String> getFilters() {
        return filters;
    }

    public String getCameraMaskImageUrl() {
        return cameraMaskImageUrl;
    }

    public AlbumFilterConfig setCameraMaskImageUrl(String cameraMaskImageUrl) {
        this.cameraMaskImageUrl = cameraMaskImageUrl;
        return this;
    }

    public String getCameraMaskCRNUrl() {
        return cameraMaskCRNUrl;
    }

    public AlbumFilterConfig setCameraMaskCRNUrl(String cameraMaskCRNUrl) {
        this.cameraMaskCRNUrl = cameraMaskCRNUrl;
        return this;
    }

    public ImageTakePreConfig getImageTakePreConfig() {
        return imageTakePreConfig;
    }

    public AlbumFilterConfig setImageTakePreConfig(ImageTakePreConfig imageTakePreConfig) {
        this.imageTakePreConfig = imageTakePreConfig;
        return this;
    }

    public AlbumConfig getImageSelectedConfigs() {
        return imageSelectedConfigs;
    }

    public AlbumFilterConfig setImageSelectedConfigs(AlbumConfig imageSelectedConfigs) {
        this.imageSelectedConfigs = imageSelectedConfigs;
        return this;
    }

    /** When set, the camera answers through onActivityResult with this request code. */
    public Integer getStartRequestCode() {
        return startRequestCode;
    }

    public String getBizType() {
        return bizType;
    }

    public AlbumFilterConfig setBizType(String bizType) {
        this.bizType = bizType;
        return this;
    }

    public String getSource() {
        return source;
    }

    public AlbumFilterConfig setSource(String source) {
        this.source = source;
        return this;
    }

    public String getExt() {
        return ext;
    }

    public AlbumFilterConfig setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public Map<String, Object> getLogMap() {
        return logMap;
    }

    public AlbumFilterConfig setLogMap(Map<String, Object> logMap) {
        this.logMap = logMap;
        return this;
    }
}
