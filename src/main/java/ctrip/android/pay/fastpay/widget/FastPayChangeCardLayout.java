/*
 * A RelativeLayout whose touch interception can be switched on from outside, so that it can take
 * whole gestures away from its children.
 */
package ctrip.android.pay.fastpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class FastPayChangeCardLayout extends RelativeLayout {

	public boolean isNeedIntercept= false;
	
	public FastPayChangeCardLayout(Context context) {
		this(context, null);
	}

	public FastPayChangeCardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the flag is set every event is claimed, so children stop getting touches, and a
		// child already tracking the gesture receives ACTION_CANCEL.
		if (isNeedIntercept) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setIsNeedIntercept(boolean isNeedIntercept) {
		this.isNeedIntercept = isNeedIntercept;
	}
}
