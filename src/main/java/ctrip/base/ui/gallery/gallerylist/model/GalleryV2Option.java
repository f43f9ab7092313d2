/*
 * Holds the classified gallery's settings. The nested Builder fills one instance through chained
 * setters, and build hands back that same object. Fields that are not set keep their defaults: 4:3
 * aspect ratio, all three show flags on, everything else null.
 */
package ctrip.base.ui.gallery.gallerylist.model;

import java.util.ArrayList;

/**
 * Settings of the classified gallery page, made by its Builder.
 */
public class GalleryV2Option {

    /**
     * Aspect-ratio choices for the images.
     */
    public enum ImageAspectRatioType {
        Type43, TypeR6
    }

    public String galleryTitle;
    public String buChanel;
    public String pageId;
    public String crnBottomViewUrl;
    /**
     * Defaults to Type43 unless the Builder sets it.
     */
    public ImageAspectRatioType aspectRatioType = ImageAspectRatioType.Type43;
    /**
     * The three show flags default to true, so the counts and the second level are on unless
     * turned off.
     */
    public boolean showFirstNumber = true;
    public boolean showSecond = true;
    public boolean showSecondNumber = true;
    public String bottomInfo;
    public String bottomInfoUrl;
    /**
     * The list is kept as the Builder was given it.
     */
    public ArrayList<GalleryV2ImageItem> items;
    public String imageBrowserConfigs;

    /**
     * Each setter writes straight into one option and returns the Builder for chaining.
     */
    public static class Builder {
        /**
         * A single instance is created with the Builder and shared by every build call.
         */
        private final GalleryV2Option option = new GalleryV2Option();

        public Builder setGalleryTitle(String galleryTitle) {
            option.galleryTitle = galleryTitle;
            return this;
        }

        public Builder setBuChanel(String buChanel) {
            option.buChanel = buChanel;
            return this;
        }

        public Builder setPageId(String pageId) {
            option.pageId = pageId;
            return this;
        }

        public Builder setCrnBottomViewUrl(String crnBottomViewUrl) {
            option.crnBottomViewUrl = crnBottomViewUrl;
            return this;
        }

        public Builder setAspectRatioType(ImageAspectRatioType aspectRatioType) {
            option.aspectRatioType = aspectRatioType;
            return this;
        }

        public Builder setShowFirstNumber(boolean showFirstNumber) {
            option.showFirstNumber = showFirstNumber;
            return this;
        }

        public Builder setShowSecond(boolean showSecond) {
            option.showSecond = showSecond;
            return this;
        }

        public Builder setShowSecondNumber(boolean showSecondNumber) {
            option.showSecondNumber = showSecondNumber;
            return this;
        }

        public Builder setBottomInfo(String bottomInfo) {
            option.bottomInfo = bottomInfo;
            return this;
        }

        public Builder setBottomInfoUrl(String bottomInfoUrl) {
            option.bottomInfoUrl = bottomInfoUrl;
            return this;
        }

        public Builder setItems(ArrayList<GalleryV2ImageItem> items) {
            option.items = items;
            return this;
        }

        public Builder setImageBrowserConfigs(String imageBrowserConfigs) {
            option.imageBrowserConfigs = imageBrowserConfigs;
            return this;
        }

        /**
         * Returns the Builder's own instance, so setter calls made after build also change the
         * option already returned, and building twice gives the same object.
         */
        public GalleryV2Option build() {
            return option;
        }
    }
}
