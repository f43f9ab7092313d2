/*
 * Holds source, business type and extension strings for H5 camera calls, with the same fields as
 * CTCameraParams.
 */
package ctrip.base.ui.mediatools.plugin.model;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class HybridCameraParams {

    /**
     * 拍摄接入方标识字段
     */
    public String source;
    /**
     * 拍摄用途type
     */
    public String biztype;
    /**
     * 扩展字段
     */
    public String ext;

}
