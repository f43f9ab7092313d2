/*
 * A RelativeLayout that hands keyboard and panel switching to a KPSwitchContainer built in its
 * field initializer. Each measure pass goes through that container so the active handler can
 * replace the height spec, and the other methods delegate unchanged. With no setWindow here, a
 * handler exists only after an attach with an Activity context, or after setWindow is called on
 * the object that getKPSwitchContainer returns.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import ctrip.base.ui.emoticonkeyboard.kpswitch.core.KPSwitchContainer;

public class KPSwitchRelativeLayout extends RelativeLayout {

    private final KPSwitchContainer mKPSwitchContainer = new KPSwitchContainer(this);

    public KPSwitchRelativeLayout(Context context) {
        this(context, null);
    }

    public KPSwitchRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KPSwitchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The handler may return an exact height spec in place of the one the parent passed.
        int[] processMeasureSpec = mKPSwitchContainer.processOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(processMeasureSpec[0], processMeasureSpec[1]);
    }

    public void showKeyboard(View editText) {
        mKPSwitchContainer.showKeyboard(editText);
    }

    public void hideKeyboard() {
        mKPSwitchContainer.hideKeyboard();
    }

    public void showPanel() {
        mKPSwitchContainer.showPanel();
    }

    public void hidePanel() {
        mKPSwitchContainer.hidePanel();
    }

    public void hidePanelAndKeyboard() {
        mKPSwitchContainer.hidePanelAndKeyboard();
    }

    public boolean isShowPanel() {
        return mKPSwitchContainer.isShowPanel();
    }

    public boolean isShowKeyboard() {
        return mKPSwitchContainer.isShowKeyboard();
    }

    /**
     * Installs click and focus listeners on editText that open the keyboard, replacing any
     * listeners set earlier.
     */
    public void bindEditText(EditText editText) {
        mKPSwitchContainer.bindEditText(editText);
    }

    public KPSwitchContainer getKPSwitchContainer() {
        return mKPSwitchContainer;
    }
}
