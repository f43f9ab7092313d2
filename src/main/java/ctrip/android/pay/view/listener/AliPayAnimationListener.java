package ctrip.android.pay.view.listener;

import ctrip.android.pay.foundation.listener.OnAnimationEndListener;

/**
 * Dismisses the pay loading view before Alipay starts; the listener runs when it is gone.
 */
public interface AliPayAnimationListener {
    void dissmissPayView(OnAnimationEndListener listener);
}
