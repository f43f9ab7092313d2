/*
 * Converts between a fling's start velocity and the distance it travels, using a spline formula.
 * The two public methods are inverses of each other. Scroll friction and a density-dependent
 * coefficient enter both conversions only as their product.
 */
package ctrip.business.cityselectorv2.business.section.common.widget.list

import android.content.Context
import android.hardware.SensorManager
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln

/**
 * The distance a fling of a given speed travels, and the speed that travels a given distance,
 * by the same spline the platform scroller uses.
 */
class CitySelectorFlingHelper(context: Context) {
    private val flingFriction = ViewConfiguration.getScrollFriction()
    private val physicalCoeff = SensorManager.GRAVITY_EARTH * 39.37f * context.resources.displayMetrics.density * 160f * 0.84f

    private fun getSplineDeceleration(velocity: Int): Double =
        ln(INFLEXION * abs(velocity) / (flingFriction * physicalCoeff).toDouble())

    fun getSplineFlingDistance(velocity: Int): Double {
        val l = getSplineDeceleration(velocity)
        val decelMinusOne = DECELERATION_RATE - 1.0
        // The distance is friction·coeff·(0.35·|v|/(friction·coeff))^(D/(D−1)), where D/(D−1) is
        // about 1.74. Doubling the velocity multiplies the distance by about 3.3, and a velocity
        // of 0 gives 0.
        return flingFriction * physicalCoeff * exp(DECELERATION_RATE / decelMinusOne * l)
    }

    fun getVelocityByDistance(distance: Double): Int {
        val decelMinusOne = DECELERATION_RATE - 1.0
        // Undoes the exponent of getSplineFlingDistance, so passing its result back returns the
        // velocity, truncated to Int and non-negative. A distance of 0 gives 0; a negative
        // distance gives NaN, which toInt turns into 0.
        val l = ln(distance / (flingFriction * physicalCoeff)) * decelMinusOne / DECELERATION_RATE
        return abs(exp(l) * flingFriction * physicalCoeff / INFLEXION).toInt()
    }

    companion object {
        private const val INFLEXION = 0.35
        /**
         * About 2.358.
         */
        private val DECELERATION_RATE = ln(0.78) / ln(0.9)
    }
}
