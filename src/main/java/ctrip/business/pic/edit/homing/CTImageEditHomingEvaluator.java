/*
 * TypeEvaluator that linearly interpolates x, y, scale and rotate between two CTImageEditHoming
 * values and writes each result into one reused instance.
 */
package ctrip.business.pic.edit.homing;

import android.animation.TypeEvaluator;

public class CTImageEditHomingEvaluator implements TypeEvaluator<CTImageEditHoming> {

    //避免频繁创建对象
    private CTImageEditHoming homing;

    public CTImageEditHomingEvaluator() {
    }

    public CTImageEditHomingEvaluator(CTImageEditHoming homing) {
        this.homing = homing;
    }

    @Override
    public CTImageEditHoming evaluate(float fraction, CTImageEditHoming startValue, CTImageEditHoming endValue) {
        // For example, fraction 0.25 from x 0 to 100 gives 25; rotate is interpolated as a plain
        // number with no angle wrapping.
        float x = startValue.x + (endValue.x - startValue.x) * fraction;
        float y = startValue.y + (endValue.y - startValue.y) * fraction;
        float scale = startValue.scale + (endValue.scale - startValue.scale) * fraction;
        float rotate = startValue.rotate + (endValue.rotate - startValue.rotate) * fraction;
        if (homing == null) {
            homing = new CTImageEditHoming(x, y, scale, rotate);
        } else {
            homing.set(x, y, scale, rotate);
        }
        return homing;
    }
}
