package com.baidu.mapapi.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.baidu.mapapi.map.OverlayUtil;
import com.baidu.platform.comapi.bmsdk.animation.BmAccelerateDecelerateInterpolator;
import com.baidu.platform.comapi.bmsdk.animation.BmAccelerateInterpolator;
import com.baidu.platform.comapi.bmsdk.animation.BmAnimationListener;
import com.baidu.platform.comapi.bmsdk.animation.BmAnimationSet;
import com.baidu.platform.comapi.bmsdk.animation.BmAnticipateInterpolator;
import com.baidu.platform.comapi.bmsdk.animation.BmAnticipateOvershootInterpolator;
import com.baidu.platform.comapi.bmsdk.animation.BmBounceInterpolator;
import com.baidu.platform.comapi.bmsdk.animation.BmCycleInterpolator;
import com.baidu.platform.comapi.bmsdk.animation.BmDecelerateInterpolator;
import com.baidu.platform.comapi.bmsdk.animation.BmLinearInterpolator;
import com.baidu.platform.comapi.bmsdk.animation.BmOvershootInterpolator;

/**
 * Groups map animations behind two backends, chosen on every call by
 * OverlayUtil.isOverlayUpgrade(): bmAnimation (a BmAnimationSet) when it is true, bdAnimation
 * otherwise. The constructor fills only the field for the flag value it sees, and each later
 * method reads the flag again, so all of them assume it keeps that value for the set's life.
 * Children added with addAnimation must have been built under the same flag value. Some settings
 * apply to one backend only: setAnimatorSetMode to the legacy one, changeOriginData to the
 * upgraded one.
 */
public class AnimationSet extends Animation {

    /**
     * Only one backend field is created here, so a method taking the other branch would use a
     * field this constructor never set.
     */
    public AnimationSet() {
        if (OverlayUtil.isOverlayUpgrade()) {
            bmAnimation = new BmAnimationSet();
        } else {
            bdAnimation = new com.baidu.mapsdkplatform.comapi.a.d();
        }
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
        if (OverlayUtil.isOverlayUpgrade()) {
            bmAnimation.setAnimationListener(listener);
            // The adapter forwards start and end events to listener, and its null checks let a
            // null listener be passed.
            bmAnimation.setAnimationListener(new BmAnimationListener() {
                @Override
                public void onAnimationStart() {
                    if (listener != null) {
                        listener.onAnimationStart();
                    }
                }

                @Override
                public void onAnimationEnd() {
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }
            });
        } else {
            // On the legacy path the listener is passed to bdAnimation unwrapped.
            bdAnimation.a(listener);
        }
    }

    /**
     * 设置动画播放时长
     *
     * @param duration 播放时长
     */
    @Override
    public void setDuration(long duration) {
        if (OverlayUtil.isOverlayUpgrade()) {
            bmAnimation.setDuration(duration);
        } else {
            bdAnimation.a(duration);
        }
        // c is assigned on both paths, after the backend call.
        c = duration;
    }

    /**
     * 设置动画类型
     *
     * @param interpolator 动画类型
     */
    @Override
    public void setInterpolator(Interpolator interpolator) {
        if (OverlayUtil.isOverlayUpgrade()) {
            // The upgraded backend gets a new Bm interpolator chosen by the runtime type alone,
            // and the first matching instanceof wins. Fields of the passed interpolator are not
            // read.
            if (interpolator instanceof LinearInterpolator) {
                BmLinearInterpolator linearInterpolator = new BmLinearInterpolator();
                bmAnimation.setInterpolator(linearInterpolator);
            } else if (interpolator instanceof CycleInterpolator) {
                BmCycleInterpolator cycleInterpolator = new BmCycleInterpolator();
                bmAnimation.setInterpolator(cycleInterpolator);
            } else if (interpolator instanceof BounceInterpolator) {
                BmBounceInterpolator bounceInterpolator = new BmBounceInterpolator();
                bmAnimation.setInterpolator(bounceInterpolator);
            } else if (interpolator instanceof DecelerateInterpolator) {
                BmDecelerateInterpolator decelerateInterpolator = new BmDecelerateInterpolator();
                bmAnimation.setInterpolator(decelerateInterpolator);
            } else if (interpolator instanceof OvershootInterpolator) {
                BmOvershootInterpolator overshootInterpolator = new BmOvershootInterpolator();
                bmAnimation.setInterpolator(overshootInterpolator);
            } else if (interpolator instanceof AccelerateInterpolator) {
                BmAccelerateInterpolator accelerateInterpolator = new BmAccelerateInterpolator();
                bmAnimation.setInterpolator(accelerateInterpolator);
            } else if (interpolator instanceof AccelerateDecelerateInterpolator) {
                BmAccelerateDecelerateInterpolator bmAccelerateDecelerateInterpolator = new BmAccelerateDecelerateInterpolator();
                bmAnimation.setInterpolator(bmAccelerateDecelerateInterpolator);
            } else if (interpolator instanceof AnticipateInterpolator) {
                BmAnticipateInterpolator anticipateInterpolator = new BmAnticipateInterpolator();
                bmAnimation.setInterpolator(anticipateInterpolator);
            } else if (interpolator instanceof AnticipateOvershootInterpolator) {
                BmAnticipateOvershootInterpolator overshootInterpolator = new BmAnticipateOvershootInterpolator();
                // A type matching none of these, or null, leaves the upgraded backend's
                // interpolator unchanged. The legacy branch below receives the object as passed.
                bmAnimation.setInterpolator(overshootInterpolator);
            }
        } else {
            bdAnimation.a(interpolator);
        }
    }

    /**
     * 取消动画
     */
    @Override
    public void cancel() {
        if (OverlayUtil.isOverlayUpgrade()) {
            // Cancel goes only to the backend picked by the current flag value.
            bmAnimation.cancel();
        } else {
            bdAnimation.b();
        }
    }

    /**
     * 添加Animation到动画组合中
     *
     * @param animation 动画
     */
    public void addAnimation(Animation animation) {
        // A null child is ignored on both paths.
        if (animation == null) {
            return;
        }
        // The upgraded path adds the child's bmAnimation at order index 0, so the child must have
        // been built under the same flag value.
        if (OverlayUtil.isOverlayUpgrade()) {
            ((BmAnimationSet) bmAnimation).a(animation.bmAnimation, 0);
        } else {
            ((com.baidu.mapsdkplatform.comapi.a.d) bdAnimation).a(animation);
        }
    }

    /**
     * 添加Animation到动画组合中
     *
     * @param animation 动画
     * @param order     Animation执行的序号
     */
    public void addAnimation(Animation animation, AnimationOrder order) {
        if (animation == null) {
            return;
        }
        // order.ordinal() becomes the index, for example 1 for the second constant. A null order
        // throws NullPointerException only on this path, since the legacy call ignores order.
        if (OverlayUtil.isOverlayUpgrade()) {
            ((BmAnimationSet) bmAnimation).a(animation.bmAnimation, order.ordinal());
        } else {
            ((com.baidu.mapsdkplatform.comapi.a.d) bdAnimation).a(animation);
        }
    }

    /**
     * 设置动画播放控制方式
     *
     * @param mode 动画播放方式
     */
    public void setAnimatorSetMode(int mode) {
        // This is a no-op under the upgraded backend, and the mode only reaches bdAnimation.
        if (OverlayUtil.isOverlayUpgrade()) {
            return;
        }
        bdAnimation.c(mode);
    }

    /**
     * 设置originData标志，仅在新版覆盖物模式下生效
     */
    public void changeOriginData(boolean originData) {
        // This is the mirror case: legacy sets return without effect.
        if (!OverlayUtil.isOverlayUpgrade()) {
            return;
        }
        ((BmAnimationSet) bmAnimation).changeOriginData(originData);
    }
}
