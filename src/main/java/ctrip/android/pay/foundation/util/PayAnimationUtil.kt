/*
 * Builds view animations for pay dialogs and pages. Dialog enter and exit animations are chosen by
 * the numeric anim code in DialogAnimationInfo: 1001–1004 and 1009 build enter animations,
 * 1005–1008 and 1010 build exit ones, and other codes or a null info give null. The overlay and
 * half-screen helpers wrap fades and slides with an optional end callback through withEnd. Two
 * further helpers animate a view's height.
 */
package ctrip.android.pay.foundation.util

import android.content.Context
import android.view.View
import android.animation.ValueAnimator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation

import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.view.DialogAnimationInfo

/**
 * @Description: 动画管理类
 */
object PayAnimationUtil {

    /**
     * buildOutAnimation : 根据动画类型，生成出场动画，弹框出场动画
     */
    fun buildOutAnimation(context: Context, animationInfo: DialogAnimationInfo?): Animation? {
        // Screen size in pixels sets how far the full-screen slides travel.
        val dm = context.resources.displayMetrics
        var out: Animation? = null
        if (animationInfo != null) {
            when (animationInfo.anim) {
                // TranslateAnimation takes fromX, toX, fromY, toY in pixels. 1005 ends at x =
                // -width, off the left edge; 1006 goes right, 1007 up and 1008 down, each by one
                // screen.
                1005 -> out = TranslateAnimation(0f, -dm.widthPixels.toFloat(), 0f, 0f)
                1006 -> out = TranslateAnimation(0f, dm.widthPixels.toFloat(), 0f, 0f)
                1007 -> out = TranslateAnimation(0f, 0f, 0f, -dm.heightPixels.toFloat())
                1008 -> out = TranslateAnimation(0f, 0f, 0f, dm.heightPixels.toFloat())
                1010 -> out = AnimationUtils.loadAnimation(context, R.anim.pay_fast_pay_alpha_out)
            }
            // Code 1010 keeps the timing from its XML; the slides get 300 ms and fillAfter so the
            // view stays off screen once they end.
            if (out != null && animationInfo.anim != 1010) {
                out.duration = 300
                out.fillAfter = true
            }
        }
        return out
    }

    /**
     * buildInAnimation : 根据动画类型，生成入场动画。弹框入场动画
     */
    fun buildInAnimation(dialogView: View, animationInfo: DialogAnimationInfo?): Animation? {
        var `in`: Animation? = null
        if (animationInfo != null) {
            when (animationInfo.anim) {
                // The horizontal entries need the view itself, because its padding sets the
                // overshoot.
                1001, 1002 -> `in` = buildHorizontalInAnimation(dialogView, animationInfo)
                1003, 1004 -> `in` = buildVerticalInAnimation(animationInfo)
                // Without an application object this code yields no animation.
                1009 -> `in` = if (CtripPayInit.application != null) {
                    AnimationUtils.loadAnimation(CtripPayInit.application, R.anim.pay_fast_pay_alpha_in)
                } else {
                    null
                }
            }
        }
        return `in`
    }

    /**
     * buildVerticalInAnimation : 垂直方向移动的 入场动画。包括 top 和 bottom 的入场
     */
    fun buildVerticalInAnimation(animationInfo: DialogAnimationInfo?): Animation? {
        var `in`: Animation? = null

        if (animationInfo != null) {
            if (animationInfo.anim == 1004) {
                // As with 1009, a missing application object leaves in null.
                if (CtripPayInit.application != null) {
                    `in` = AnimationUtils.loadAnimation(CtripPayInit.application, R.anim.pay_fast_pay_bottom_in)
                }
            } else if (animationInfo.anim == 1003) {
                if (CtripPayInit.application != null) {
                    `in` = AnimationUtils.loadAnimation(CtripPayInit.application, R.anim.pay_fast_pay_top_in)
                }
            }
            // Only the loaded animations get here; their XML timing is overridden with 300 ms and
            // fillAfter.
            if (`in` != null) {
                `in`.duration = 300
                `in`.fillAfter = true
            }
        }
        return `in`
    }

    /**
     * buildHorizontalInAnimation : 水平方向移动的 入场动画。包括 left 和 right 的入场
     */
    fun buildHorizontalInAnimation(dialogView: View?, animationInfo: DialogAnimationInfo?): AnimationSet {
        var futureAnim: Animation? = null
        var cutOutAnim: Animation? = null
        // Without an application the width is 0, so the slide starts where it ends.
        val dm = CtripPayInit.application?.getResources()?.getDisplayMetrics()
        val animationSet = AnimationSet(false)
        val screenWidth = dm?.widthPixels ?: 0
        if (dialogView != null && animationInfo != null) {
            var deviation: Float
            //入场动画类型
            when (animationInfo.anim) {
                1001 -> {
                    //从左边入场
                    deviation = dialogView.paddingRight.toFloat()  //偏移量是否带有弹簧效果
                    if (animationInfo.isWithElastic) {
                        //将View推向右边
                        cutOutAnim = TranslateAnimation(-screenWidth.toFloat(), deviation, 0f, 0f)
                        //将View推向左边，直到到达规定的位置(左边)
                        futureAnim = TranslateAnimation(deviation, 0f, 0f, 0f)
                    } else {
                        cutOutAnim = TranslateAnimation(-screenWidth.toFloat(), 0f, 0f, 0f)
                    }
                }
                1002 -> {
                    //从右边入场
                    deviation = (-dialogView.paddingLeft).toFloat() //偏移量是否带有弹簧效果
                    if (animationInfo.isWithElastic) {
                        //将View推向左边
                        cutOutAnim = TranslateAnimation(screenWidth.toFloat(), deviation, 0f, 0f)
                        //将View推向右边，直到到达规定的位置(右边)
                        futureAnim = TranslateAnimation(deviation, 0f, 0f, 0f)
                    } else {
                        cutOutAnim = TranslateAnimation(screenWidth.toFloat(), 0f, 0f, 0f)
                    }
                }
            }

            // The set was made with AnimationSet(false), so each child keeps its own interpolator.
            if (cutOutAnim != null) {
                cutOutAnim.duration = 300
                cutOutAnim.fillAfter = true
                animationSet.addAnimation(cutOutAnim)

            }
            if (futureAnim != null) {
                // The settle step lasts 10 ms and starts at 300 ms, right after the slide.
                futureAnim.duration = 10
                futureAnim.startOffset = 300
                animationSet.addAnimation(futureAnim)

            }
        }

        // The set is empty when the view or info is null, or the code is neither 1001 nor 1002.
        return animationSet
    }

    /**
     * The page under a new overlay fades out in the given time; onEnd runs when it is gone.
     */
    @JvmStatic
    @JvmOverloads
    fun buildOverlayCloseAnimation(depth: Long, onEnd: (() -> Unit)? = null): Animation =
        withEnd(AlphaAnimation(1f, 0f).apply { duration = depth }, onEnd)

    /**
     * The page under a closed overlay fades back in.
     */
    @JvmStatic
    @JvmOverloads
    fun buildOverlayOpenAnimation(depth: Long, onEnd: (() -> Unit)? = null): Animation =
        withEnd(AlphaAnimation(0f, 1f).apply { duration = depth }, onEnd)

    /**
     * A half screen leaving downwards; onEnd runs when it is out of sight.
     */
    @JvmStatic
    @JvmOverloads
    fun buildHalfCloseAnimation(context: Context?, onEnd: (() -> Unit)? = null): Animation {
        // With no context, a code-built slide moves the view down by its own height over 250 ms.
        val animation = if (context != null) AnimationUtils.loadAnimation(context, R.anim.common_anim_window_close_out)
        else TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f).apply { duration = 250 }
        return withEnd(animation, onEnd)
    }

    /**
     * Grows or shrinks the view's height from one value to another.
     */
    @JvmStatic
    fun expandAnimation(view: View?, fromHeight: Int, toHeight: Int) {
        // A null view starts no animator.
        view ?: return
        // Interpolates whole pixel heights over 200 ms; fromHeight 0 to toHeight 300 opens the
        // view.
        val animator = ValueAnimator.ofInt(fromHeight, toHeight).setDuration(200)
        animator.addUpdateListener {
            // A view without layout params is left unchanged while the animator still runs.
            view.layoutParams?.let { params ->
                params.height = it.animatedValue as Int
                // Assigning the params back triggers a new layout with the height.
                view.layoutParams = params
            }
        }
        animator.start()
    }

    /**
     * An animation that grows the view's height from 0 to height, starting after startOffset.
     */
    fun createExpandAnimation(view: View, height: Int, duration: Long, startOffset: Long): Animation {
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: android.view.animation.Transformation?) {
                // interpolatedTime runs from 0 to 1, so height 200 at 0.5 sets 100 px.
                view.layoutParams.height = (height * interpolatedTime).toInt()
                view.requestLayout()
            }

            // Tells the framework that the view's bounds change while this runs.
            override fun willChangeBounds(): Boolean = true
        }
        animation.duration = duration
        // The growth waits startOffset ms after start() before it begins.
        animation.startOffset = startOffset
        return animation
    }

    /**
     * A listener set here replaces any listener already on the animation; without onEnd the
     * animation is returned as is.
     */
    private fun withEnd(animation: Animation, onEnd: (() -> Unit)?): Animation {
        if (onEnd != null) {
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) = onEnd()
            })
        }
        return animation
    }
}
