package ctrip.android.pay.foundation.listener;

/**
 * Called when a pay view animation has ended.
 */
public interface OnAnimationEndListener {
    void onAnimationEnd();
}
