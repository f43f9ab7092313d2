/*
 * Removes a banner view from its activity's decor view, either at once or after a 300 ms
 * slide-out-to-top animation.
 */
package com.lantalio.faceverify.permission.notify;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lantalio.faceverify.R;

class NotifyRemoveTask implements Runnable {

    final PermsNotifyView view;
    final boolean animate;

    NotifyRemoveTask(PermsNotifyView view, boolean animate) {
        this.view = view;
        this.animate = animate;
    }

    @Override
    public void run() {
        if (animate) {
            int duration = 300;
            Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                    R.anim.facelib_notify_slide_out_to_top);
            animation.setDuration(duration);
            view.startAnimation(animation);
            // With animation the view is only detached once the animation ends, so it stays
            // visible while it slides out.
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.decorView.removeView(view);
                }
            });
        } else {
            // Without animation the view is detached at once, as createView needs before it adds a
            // new banner for the same id.
            view.decorView.removeView(view);
        }

    }
}
