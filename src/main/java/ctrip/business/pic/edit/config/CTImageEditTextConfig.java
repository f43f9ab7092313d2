package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;

/**
 * Turns on the editor's TEXT tool.
 */
public class CTImageEditTextConfig extends CTImageEditBaseConfig {

    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.TEXT;
    }
}
