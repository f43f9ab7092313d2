/*
 * Control contract for an animation view: inflate it, play or cancel the animation, and set its
 * progress as a Float.
 */
package ctrip.android.pay.paybase.utils.view

interface ILottieView {
    fun inflate()

    fun playAnimation()

    fun cancelAnimation()

    fun setProgress(progress: Float)
}
