/*
 * Holds the immutable width and height in pixels of a decoded image, which
 * DrawableInfoListener.onLoadingComplete receives alongside the drawable.
 */
package ctrip.business.imageloader.view;

/** Size of a decoded image, in pixels. */
public class CtripImageInfo {
    private final int width;
    private final int height;

    public CtripImageInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
