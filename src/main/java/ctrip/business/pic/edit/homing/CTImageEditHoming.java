package ctrip.business.pic.edit.homing;

/**
 * Where the edited image sits: offset, scale and rotation, animated back into place by
 * CTImageEditHomingEvaluator.
 */
public class CTImageEditHoming {
    public float x;
    public float y;
    public float scale;
    public float rotate;

    public CTImageEditHoming(float x, float y, float scale, float rotate) {
        set(x, y, scale, rotate);
    }

    public void set(float x, float y, float scale, float rotate) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotate = rotate;
    }
}
