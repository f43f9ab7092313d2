/*
 * Builds an Animation that moves a view's height linearly from fromHeight to targetHeight by
 * reporting each intermediate height to the UpdateHeightListener. The duration comes from an
 * integer resource, and the optional end listener is notified when the animation finishes.
 */
package ctrip.android.pay.view.utils

import android.content.Context
import android.view.animation.Animation
import android.view.animation.Transformation
import ctrip.android.pay.R
import ctrip.android.pay.foundation.listener.OnAnimationEndListener
import ctrip.android.pay.view.listener.UpdateHeightListener

fun liftAnimation(context: Context, fromHeight: Int, targetHeight: Int, listener: UpdateHeightListener, endListener: OnAnimationEndListener?): Animation {
    val animation: Animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The height change is the difference scaled by the interpolated time and truncated
            // toward zero by toInt; for example, from 100 to 300 at 0.5 gives 100 + 100 = 200, and
            // from 300 to 100 at 0.25 gives 300 − 50 = 250.
            val height = (targetHeight - fromHeight) * interpolatedTime
            listener.updateViewHeight(fromHeight + height.toInt(), false)
        }
    }
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
        }
        override fun onAnimationEnd(animation: Animation) {
            endListener?.onAnimationEnd()
        }
        override fun onAnimationRepeat(animation: Animation) {
        }
    })
    animation.duration = context.resources.getInteger(R.integer.pay_amintion_time).toLong()
    return animation
}
