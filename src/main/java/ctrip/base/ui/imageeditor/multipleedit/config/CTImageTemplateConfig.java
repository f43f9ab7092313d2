/*
 * Carries the settings for the template editing mode: a list of template categories, an expand
 * flag, a selected identifier string and a nested group of POI sticker edit settings. Every field
 * is a plain property with a getter and setter and no defaults or checks, so values stay null or
 * false until they are set. The mode getter always returns TEMPLATE and is kept out of fastjson
 * serialization.
 */
package ctrip.base.ui.imageeditor.multipleedit.config;

import com.alibaba.fastjson.annotation.JSONField;

import ctrip.base.ui.imageeditor.multipleedit.editview.CTMulImageEditMode;
import ctrip.base.ui.imageeditor.multipleedit.tags.CTAddTagModel;
import ctrip.base.ui.imageeditor.multipleedit.template.model.CTTemplateCategoryModel;
import ctrip.foundation.ProguardKeep;

import java.io.Serializable;
import java.util.List;

@ProguardKeep
public class CTImageTemplateConfig extends CTMulImageEditBaseConfig {
    private List<CTTemplateCategoryModel> categorys;
    private boolean expand;
    private ImagePoiStickerEditConfig imagePoiStickerEditConfig;
    private String selectedIdentifier;

    /**
     * Nested settings object that is itself Serializable; geoPoints is typed only as a list of
     * some Serializable element type, so the actual element class is fixed by whoever calls the
     * setter.
     */
    public static class ImagePoiStickerEditConfig implements Serializable {
        private List<? extends Serializable> geoPoints;
        private String poiStickerEditEventName;
        private String poiStickerEditUrl;
        private List<CTAddTagModel> selectedPois;

        public List<? extends Serializable> getGeoPoints() {
            return this.geoPoints;
        }

        public String getPoiStickerEditEventName() {
            return this.poiStickerEditEventName;
        }

        public String getPoiStickerEditUrl() {
            return this.poiStickerEditUrl;
        }

        public List<CTAddTagModel> getSelectedPois() {
            return this.selectedPois;
        }

        public void setGeoPoints(List<? extends Serializable> geoPoints) {
            this.geoPoints = geoPoints;
        }

        public void setPoiStickerEditEventName(String poiStickerEditEventName) {
            this.poiStickerEditEventName = poiStickerEditEventName;
        }

        public void setPoiStickerEditUrl(String poiStickerEditUrl) {
            this.poiStickerEditUrl = poiStickerEditUrl;
        }

        public void setSelectedPois(List<CTAddTagModel> selectedPois) {
            this.selectedPois = selectedPois;
        }
    }

    /**
     * Excluded from fastjson output so that serialized data has no mode property, since this class
     * fixes the value itself.
     */
    @Override
    @JSONField(serialize = false)
    public CTMulImageEditMode getMode() {
        return CTMulImageEditMode.TEMPLATE;
    }

    public List<CTTemplateCategoryModel> getCategorys() {
        return this.categorys;
    }

    public ImagePoiStickerEditConfig getImagePoiStickerEditConfig() {
        return this.imagePoiStickerEditConfig;
    }

    public String getSelectedIdentifier() {
        return this.selectedIdentifier;
    }

    public boolean isExpand() {
        return this.expand;
    }

    public void setCategorys(List<CTTemplateCategoryModel> categorys) {
        this.categorys = categorys;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * Null is accepted and handed back unchanged by the getter, because nothing here creates a
     * default nested config, so callers must check for null.
     */
    public void setImagePoiStickerEditConfig(ImagePoiStickerEditConfig imagePoiStickerEditConfig) {
        this.imagePoiStickerEditConfig = imagePoiStickerEditConfig;
    }

    public void setSelectedIdentifier(String selectedIdentifier) {
        this.selectedIdentifier = selectedIdentifier;
    }
}
