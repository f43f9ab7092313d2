package ctrip.business.imageloader;

/**
 * Rounded display: corner radius (px), border width (px) and border or overlay colour. A radius
 * of at least half the view's size gives a circle.
 */
public class RoundParams {
    private float radius;
    private final float borderWidth;
    private final int borderColor;

    public RoundParams(float radius, float borderWidth, int borderColor) {
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    public RoundParams() {
        this(0f, 0f, 0);
    }

    /** Corner radii (px), clockwise from the top left; the display rounds all corners by the first. */
    public void setCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radius = topLeft;
    }

    public float getRadius() {
        return radius;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }
}
