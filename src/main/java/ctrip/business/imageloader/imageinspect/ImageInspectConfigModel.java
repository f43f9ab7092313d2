/*
 * Holds the ImageInspect settings that ImageInspectUtils parses from mobile config JSON and passes
 * to its report policies. Field initializers supply the default thresholds, and enable starts
 * false, so inspection stays off unless the config turns it on.
 */
package ctrip.business.imageloader.imageinspect;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class ImageInspectConfigModel {

    /**
     * These are per-instance finals, not statics. They only seed the fields below.
     */
    private final double IMAGE_INSPECT_DEFAULT_RATIO = 3;
    private final double IMAGE_INSPECT_DEFAULT_MIN_RATIO = 0.3;
    private final int IMAGE_INSPECT_DEFAULT_MIN_WIDTH = 100;
    private final int IMAGE_INSPECT_DEFAULT_MIN_HEIGHT = 100;
    private final int IMAGE_INSPECT_DEFAULT_MAX_CACHE = 1000;

    /**
     * ImageInspectUtils does nothing while this is false.
     */
    private boolean enable;
    /**
     * Upper bound: a measured image-to-view ratio above this is reported.
     */
    private double ratio = IMAGE_INSPECT_DEFAULT_RATIO;
    /**
     * Lower bound: a measured ratio below this is reported. The default 0.3 catches images much
     * smaller than their view.
     */
    private double minRatio = IMAGE_INSPECT_DEFAULT_MIN_RATIO;
    /**
     * This and the remaining limits are not read here. They reach SmallPixelPolicy and
     * RepeatPolicy through the model passed to their constructors.
     */
    private int minImageWidth = IMAGE_INSPECT_DEFAULT_MIN_WIDTH;
    private int minImageHeight = IMAGE_INSPECT_DEFAULT_MIN_HEIGHT;
    private int repeatCacheMaxSize = IMAGE_INSPECT_DEFAULT_MAX_CACHE;

    @Override
    public String toString() {
        return "ImageInspectConfigModel{" +
               "enable=" + enable +
               ", ratio=" + ratio +
               ", minRatio=" + minRatio +
               ", minImageWidth=" + minImageWidth +
               ", minImageHeight=" + minImageHeight +
               ", repeatCacheMaxSize=" + repeatCacheMaxSize +
               '}';
    }

    public int getMinImageHeight() {
        return minImageHeight;
    }

    public int getMinImageWidth() {
        return minImageWidth;
    }

    public double getMinRatio() {
        return minRatio;
    }

    public double getRatio() {
        return ratio;
    }

    public int getRepeatCacheMaxSize() {
        return repeatCacheMaxSize;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setMinImageHeight(int minImageHeight) {
        this.minImageHeight = minImageHeight;
    }

    public void setMinImageWidth(int minImageWidth) {
        this.minImageWidth = minImageWidth;
    }

    public void setMinRatio(double minRatio) {
        this.minRatio = minRatio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setRepeatCacheMaxSize(int repeatCacheMaxSize) {
        this.repeatCacheMaxSize = repeatCacheMaxSize;
    }
}
