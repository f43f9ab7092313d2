/*
 * Callback that asks for a new view height in pixels, with or without animation.
 */
package ctrip.android.pay.view.listener;

/**
 * 省钱卡切换，使用在连接的ScrollView高度上。只支持情景页
 */
public interface UpdateHeightListener {
	void updateViewHeight(int heightPx, boolean isAnimate);
}
