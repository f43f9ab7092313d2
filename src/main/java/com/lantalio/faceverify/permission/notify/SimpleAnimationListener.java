package com.lantalio.faceverify.permission.notify;

import android.view.animation.Animation;

/**
 * AnimationListener with empty methods, for overriding only what is needed.
 */
class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
