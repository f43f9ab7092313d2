/*
 * Gives DialogFragment subclasses two helpers. One inflates a dialog layout that fills its parent
 * with equal left and right padding. The other plays an entrance animation once the view has been
 * laid out. The class also hides the soft keyboard on every configuration change, and subclasses
 * keep their entrance settings in mInAnimationInfo.
 */
package ctrip.android.pay.foundation.fragment;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ctrip.android.pay.foundation.util.PayAnimationUtil;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.android.pay.foundation.view.DialogAnimationInfo;
import ctrip.foundation.imm.CtripInputMethodManager;

public abstract class AnimationBaseDialog extends DialogFragment {
    // 弹窗进场动画信息
    protected DialogAnimationInfo mInAnimationInfo;

    /**
     * The layout is inflated with no parent, so the root's XML layout_ attributes are not applied.
     * The FrameLayout params set next supply a match_parent size and centre gravity instead.
     */
    protected View inflateDialog(LayoutInflater inflater, int layoutRes) {
        View mContextView = inflater.inflate(layoutRes, null);
        mContextView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        int paddingLeftAndRight = ViewUtil.INSTANCE.dp2px(10f);
        // The converted 10dp value pads the left and right sides only; top and bottom stay at
        // zero.
        mContextView.setPadding(paddingLeftAndRight, 0, paddingLeftAndRight, 0);
        return mContextView;
    }

    public void startShowAnimation(DialogAnimationInfo animInInfo, final View view) {
        // With no animation info, the view appears without any entrance animation.
        if (animInInfo == null) {
            return;
        }
        // Waiting for a global layout pass means the view has been measured before
        // buildInAnimation receives it.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the animation runs once and not on every
                // later layout pass.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //开始执行进场动画
                Animation buildInAnimation = PayAnimationUtil.INSTANCE.buildInAnimation(view,
                        animInInfo);
                // buildInAnimation may return null, and then nothing is started.
                if (buildInAnimation != null) {
                    view.startAnimation(buildInAnimation);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 配置变化时收起软键盘
        CtripInputMethodManager.hideSoftInput(this);
    }
}
