/*
 * A FrameLayout that hands keyboard and panel switching to a KPSwitchContainer it owns. The
 * container is built in the field initializer with this view, so it exists before any constructor
 * body runs and before the first attach or measure. Each measure pass goes through the container
 * so the active handler can rewrite the height spec. The other public methods delegate unchanged,
 * and this layout also exposes setWindow to choose the handler for a given window.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;

import ctrip.base.ui.emoticonkeyboard.kpswitch.core.KPSwitchContainer;

public class KPSwitchFrameLayout extends FrameLayout {

    private final KPSwitchContainer mKPSwitchContainer = new KPSwitchContainer(this);

    public KPSwitchFrameLayout(Context context) {
        this(context, null);
    }

    public KPSwitchFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KPSwitchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         // Index 0 holds the width spec and index 1 the height spec, as returned by the active
         // handler.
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
     * Replaces whatever handler was chosen before. Without this call, a handler is created on
     * attach only if the view's context is an Activity.
     */
    public void setWindow(Window window) {
        mKPSwitchContainer.setWindow(window);
    }

    public void bindEditText(EditText editText) {
        mKPSwitchContainer.bindEditText(editText);
    }

    public KPSwitchContainer getKPSwitchContainer() {
        return mKPSwitchContainer;
    }
}
