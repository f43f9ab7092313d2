/*
 * Builds a view animation that does not move the view. Instead, on every frame it passes an
 * integer, stepped between two values, to a listener. Each setter stores an offset, a duration, a
 * listener or a view and returns the same provider for chaining. Settings are read when the
 * animation is built, so set them before provideAnimation or start. start wraps the caller's
 * listener so that the attached view's animation is also cleared when it ends.
 */
package ctrip.android.pay.business.anim

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class AnimationProvider {

    private var mValueUpdatedListener: ValueUpdatedListener? = null
    private var mAnimationListener: AnimationListenerAdapter? = null
    private var mView: View? = null

    private var mStartOffset = 0L
    /**
     * Length in milliseconds used when setDuration is not called.
     */
    private var mDuration = 400L

    fun provideAnimation(fromValue: Int, targetValue: Int): Animation {
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                // Linear mix of the two ends: going from 0 to 200 at interpolatedTime 0.25 gives
                // 50.0, and toInt then drops any fraction.
                val current = fromValue + interpolatedTime * (targetValue - fromValue)
                mValueUpdatedListener?.onUpdated(current.toInt())
            }
        }
        animation.startOffset = mStartOffset
        animation.duration = mDuration
        animation.setAnimationListener(mAnimationListener)
        return animation
    }

    fun setStartOffset(startOffset: Long): AnimationProvider {
        mStartOffset = startOffset
        return this
    }

    fun setDuration(duration: Long): AnimationProvider {
        mDuration = duration
        return this
    }

    fun setAnimationValueUpdatedListener(listener: ValueUpdatedListener): AnimationProvider {
        mValueUpdatedListener = listener
        return this
    }

    fun setAnimationListener(listener: AnimationListenerAdapter): AnimationProvider {
        mAnimationListener = listener
        return this
    }

    fun attach(view: View?): AnimationProvider {
        mView = view
        return this
    }

    fun start(fromValue: Int, targetValue: Int) {
        val anim = provideAnimation(fromValue, targetValue)
        // This replaces the listener set in provideAnimation. The wrapper forwards each event to
        // mAnimationListener and adds the clearAnimation step on end.
        anim.setAnimationListener(object : AnimationListenerAdapter() {
            override fun onAnimationStart(animation: Animation?) {
                mAnimationListener?.onAnimationStart(animation)
            }

            override fun onAnimationRepeat(animation: Animation?) {
                mAnimationListener?.onAnimationRepeat(animation)
            }

            override fun onAnimationEnd(animation: Animation?) {
                mAnimationListener?.onAnimationEnd(animation)
                mView?.clearAnimation()
            }
        })
        // With no attached view, the animation never starts and no listener or value update fires.
        mView?.startAnimation(anim)
    }

    interface ValueUpdatedListener {
        fun onUpdated(value: Int)
    }

    abstract class AnimationListenerAdapter : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {}
        override fun onAnimationStart(animation: Animation?) {}
    }
}
