/*
 * Result handed to TakePhotoCallback after a capture: the photo's path plus its width and height.
 */
package ctrip.base.ui.mediatools.camera;

public class TakePhotoCallbackInfo {

    /**
     * 照片地址
     */
    public String imagePath;
    /**
     * 照片宽度
     */
    public int width;
    /**
     * 照片高度
     */
    public int height;
}
