package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;

/**
 * Turns on the editor's MOSAIC tool.
 */
public class CTImageEditMosaicConfig extends CTImageEditBaseConfig {

    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.MOSAIC;
    }
}
