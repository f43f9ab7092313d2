package ctrip.base.ui.mediatools.styleimpl.resource.type;

/**
 * A separate type from the CameraFlashMode that ICameraOperation.switchFlash takes.
 */
public enum FlashType {
    AUTO,   // 自动闪光
    CLOSE,  // 关闭闪光灯
    OPEN,   // 打开闪光灯
}
