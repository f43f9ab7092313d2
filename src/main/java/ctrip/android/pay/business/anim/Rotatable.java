/*
 * Flips a root view around its Y axis and shows the front or the back side depending on the angle
 * reached. Builder collects the root and the two sides, and construction sets a camera distance
 * scaled by screen density. rotate() animates rotationY to an absolute target. On every frame and
 * at the end, the current rotationY is read into currentYRotation and the visibility of the two
 * sides is toggled, so the side switches mid-flip as the angle crosses 90 degrees.
 */
package ctrip.android.pay.business.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class Rotatable {
    /**
     * frontView and backView are toggled between VISIBLE and GONE as the root turns, so both must
     * be set through Builder.sides before any rotation.
     */
    private View rootView, backView, frontView;
    /**
     * Last rotationY read from rootView, in degrees; only swapViews uses it.
     */
    private float currentYRotation = 0.0f;

    private Rotatable(Builder builder) {
        this.rootView = builder.root;
        this.backView = builder.backView;
        this.frontView = builder.frontView;
        float scale = rootView.getContext().getResources().getDisplayMetrics().density;
        // Camera distance grows with density, so a density of 3 gives 30000.
        rootView.setCameraDistance(10000 * scale);
    }

    public void rotate(float rotation, int duration) {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.setInterpolator(new LinearInterpolator());

        List<Animator> animList = new ArrayList<Animator>();
        animList.add(getAnimatorForProperty(View.ROTATION_Y, rotation));
        set.playTogether(animList);

        set.start();
    }

    private Animator getAnimatorForProperty(Property property, float rotation) {
        // With a single value, ofFloat animates from the view's current rotationY to rotation, so
        // rotation is an absolute angle, not an offset.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, property, rotation);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateRotationValues();
                swapViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateRotationValues();
                swapViews();
            }
        });
        return animator;
    }

    private void updateRotationValues() {
        currentYRotation = rootView.getRotationY();
    }

    private void swapViews() {
        boolean front = isInFrontArea(currentYRotation);
        frontView.setVisibility(front ? View.VISIBLE : View.GONE);
        backView.setVisibility(front ? View.GONE : View.VISIBLE);
    }

    private boolean isInFrontArea(float rotationDeg) {
        // Front shows strictly between -90 and 90, and within 270..360 or -360..-270; e.g. 45 and
        // 300 show the front, while 90 and 180 show the back.
        return (rotationDeg <= -270f && rotationDeg >= -360f) || (rotationDeg > -90f && rotationDeg < 90f) || (rotationDeg >= 270f && rotationDeg <= 360f);
    }

    public static class Builder {
        private View root;
        private View frontView, backView;

        public Builder(View root) {
            this.root = root;
        }

        public Builder sides(View frontView, View backView) {
            this.frontView = frontView;
            this.backView = backView;
            return this;
        }

        public Rotatable build() {
            return new Rotatable(this);
        }
    }
}
