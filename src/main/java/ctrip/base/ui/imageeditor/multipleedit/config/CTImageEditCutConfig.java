/*
 * Holds the settings for the clip editing mode: it reports CLIP as its mode and supplies the crop
 * scale types to offer, falling back to a fixed default list when none has been set.
 */
package ctrip.base.ui.imageeditor.multipleedit.config;

import ctrip.base.ui.imageeditor.multipleedit.editview.CTMulImageEditMode;
import ctrip.base.ui.imageeditor.multipleedit.editview.clip.CTMulImageClipScaleType;

import java.util.ArrayList;

public class CTImageEditCutConfig extends CTMulImageEditBaseConfig {
    private ArrayList<CTMulImageClipScaleType> clipScaleTypes;

    /**
     * A null list is replaced by the defaults and stored, so later calls return that same list
     * object, and changes a caller makes to it change this config.
     */
    public ArrayList<CTMulImageClipScaleType> getClipScaleTypes() {
        if (this.clipScaleTypes == null) {
            this.clipScaleTypes = getDefaultScaleTypes();
        }
        return this.clipScaleTypes;
    }

    /**
     * Setting null is allowed and brings back a new default list on the next get.
     */
    public void setClipScaleTypes(ArrayList<CTMulImageClipScaleType> clipScaleTypes) {
        this.clipScaleTypes = clipScaleTypes;
    }

    @Override
    public CTMulImageEditMode getMode() {
        return CTMulImageEditMode.CLIP;
    }

    /**
     * Builds a new list on each call, in the order SCALE_ORIGIN, SCALE_11, SCALE_43, SCALE_34.
     */
    private ArrayList<CTMulImageClipScaleType> getDefaultScaleTypes() {
        ArrayList<CTMulImageClipScaleType> scaleTypes = new ArrayList<>();
        scaleTypes.add(CTMulImageClipScaleType.SCALE_ORIGIN);
        scaleTypes.add(CTMulImageClipScaleType.SCALE_11);
        scaleTypes.add(CTMulImageClipScaleType.SCALE_43);
        scaleTypes.add(CTMulImageClipScaleType.SCALE_34);
        return scaleTypes;
    }
}
