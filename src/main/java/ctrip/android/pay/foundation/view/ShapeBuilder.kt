/*
 * Builds a GradientDrawable through chained setters, each of which stores one value and returns
 * the builder. build then applies the stored shape, corner radii, fill colour and stroke to a new
 * drawable.
 */
package ctrip.android.pay.foundation.view

import android.graphics.drawable.GradientDrawable

class ShapeBuilder {

    /**
     * The default 0 is GradientDrawable.RECTANGLE.
     */
    @Shape
    private var mShape: Int = 0

    private var mCornerRadii: FloatArray? = null

    companion object {
        const val TOP_LEFT = 0

        const val TOP_RIGHT = 1

        const val BOTTOM_RIGHT = 2

        const val BOTTOM_LEFT = 3
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class Shape

    @Retention(AnnotationRetention.SOURCE)
    annotation class Corner

    private var mColor: Int = 0

    private var mStrokeWidth: Int = 0

    private var mStrokeColor: Int = 0

    /**
     * Writes the same value to all eight entries, an x and a y radius for each corner, and creates
     * the array on first use.
     */
    fun setCornerRadius(radius: Int): ShapeBuilder {
        if (null == mCornerRadii)
            mCornerRadii = FloatArray(8)

        mCornerRadii?.forEachIndexed { index, _ -> mCornerRadii!![index] = radius.toFloat() }

        return this
    }

    fun build(): GradientDrawable {
        val drawable = GradientDrawable().apply {
            shape = mShape
            // Radii are applied only if setCornerRadius was called; otherwise the drawable keeps
            // its own corner settings.
            mCornerRadii?.apply {
                cornerRadii = this
            }
            setColor(mColor)
            setStroke(mStrokeWidth, mStrokeColor)
        }
        return drawable
    }

    fun setColor(color: Int): ShapeBuilder {
        mColor = color
        return this
    }

    fun setShape(shape: Int): ShapeBuilder {
        mShape = shape
        return this
    }

    fun setStroke(strokeWidth: Int, strokeColor: Int): ShapeBuilder {
        mStrokeWidth = strokeWidth
        mStrokeColor = strokeColor
        return this
    }

}
