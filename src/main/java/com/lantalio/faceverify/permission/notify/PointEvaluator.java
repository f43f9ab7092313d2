/*
 * Interpolates PointF values in a straight line, each axis on its own: for start (0.25, 0.1), end
 * (0.25, 1) and fraction 0.5 it returns (0.25, 0.55).
 */
package com.lantalio.faceverify.permission.notify;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

class PointEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        PointF startPoint = (PointF) startValue;
        PointF endPoint = (PointF) endValue;
        float x = startPoint.x + fraction * (endPoint.x - startPoint.x);
        float y = startPoint.y + fraction * (endPoint.y - startPoint.y);
        return new PointF(x, y);
    }
}
