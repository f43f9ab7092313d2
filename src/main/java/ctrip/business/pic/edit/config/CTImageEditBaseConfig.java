package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;

/**
 * One tool the single-image editor offers.
 */
public abstract class CTImageEditBaseConfig {
    public abstract CTImageEditMode getMode();
}
