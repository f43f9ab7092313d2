/*
 * Image-editing config that holds an LBS handler, fixed at construction, and reports NONE as its
 * edit mode instead of a mode of its own.
 */
package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditLBSHandler;
import ctrip.business.pic.edit.CTImageEditMode;

/**
 * 图片编辑LBS配置
 */
public class CTImageEditLBSConfig extends CTImageEditBaseConfig {

    private final CTImageEditLBSHandler mLBSHandler;

    public CTImageEditLBSConfig(CTImageEditLBSHandler handler) {
        this.mLBSHandler = handler;
    }

    public CTImageEditLBSHandler getLBSHandler() {
        return mLBSHandler;
    }

    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.NONE;
    }

}
