/*
 * Carries the caller's source identifier, shooting business type and an extension string, handed
 * to a camera component through setParams.
 */
package ctrip.base.ui.mediatools.camera;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CTCameraParams {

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
