package ctrip.business.imageloader;

/** Decodes an image down to about this size (pixels) to save memory. */
public class ImageResizeOptions {
    public final int width;
    public final int height;

    public ImageResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
