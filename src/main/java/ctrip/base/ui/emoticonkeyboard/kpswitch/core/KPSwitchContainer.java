/*
 * Owns a host ViewGroup, the handler that drives its keyboard and panel switching, and the list of
 * soft-input listeners the handlers notify. The handler is chosen lazily, on the first attach or
 * through setWindow, from the window's full-screen, translucent-status and fitsSystemWindows
 * flags. Show, hide and state calls go to that handler and do nothing, or return false, while no
 * handler exists. bindEditText wires an EditText so that tapping or focusing it opens the
 * keyboard.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class KPSwitchContainer {

    final ViewGroup mContainer;
    private BaseKPSwitchHandler mKPSwitchHandler;

    /**
     * Handlers read this list directly and iterate it with for-each, so a listener must not add or
     * remove listeners from inside a callback. Duplicates are allowed, and each entry is notified
     * separately.
     */
    List<OnSoftInputChangedListener> mOnSoftInputChangedListener = new ArrayList<>();

    public KPSwitchContainer(ViewGroup container) {
        mContainer = container;
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The existing handler is told first. A handler that init creates below is not
                // told, so it must register what it needs when it is constructed.
                if (mKPSwitchHandler != null) {
                    mKPSwitchHandler.onViewAttachedToWindow();
                }
                init();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mKPSwitchHandler != null) {
                    mKPSwitchHandler.onViewDetachedFromWindow();
                }
            }
        });
    }

    /**
     * Creates a handler only once, and only when the host's context is itself an Activity. A view
     * whose context is a wrapper gets none until setWindow is called.
     */
    public void init() {
        if (mKPSwitchHandler != null) {
            return;
        }

        Context context = mContainer.getContext();
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity == null) {
            return;
        }

        setWindow(activity.getWindow());
    }

    /**
     * Needs a handler, so the host must first have been attached with an Activity context or given
     * a window.
     */
    public int[] processOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        return mKPSwitchHandler.processOnMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setWindow(Window window) {
        if (window == null) {
            return;
        }

        // Full-screen windows, and translucent-status windows that don't fit system windows, get
        // KPSwitchFSHandler; all others get KPSwitchHandler. Each call builds a new handler and
        // drops the state of the old one.
        if (ViewUtils.isFullScreen(window) || (ViewUtils.isTranslucentStatus(window) && !ViewUtils.isFitsSystemWindows(window))) {
            mKPSwitchHandler = new KPSwitchFSHandler(this, window);
        } else {
            mKPSwitchHandler = new KPSwitchHandler(this, window);
        }
    }

    public void showKeyboard(Activity activity) {
        if (mKPSwitchHandler == null) {
            return;
        }
        mKPSwitchHandler.showKeyboard(activity);
    }

    public void showKeyboard(View currentFocus) {
        if (mKPSwitchHandler == null) {
            return;
        }
        mKPSwitchHandler.showKeyboard(currentFocus);
    }

    public void hideKeyboard() {
        if (mKPSwitchHandler == null) {
            return;
        }
        mKPSwitchHandler.hideKeyboard();
    }

    public void showPanel() {
        if (mKPSwitchHandler == null) {
            return;
        }
        mKPSwitchHandler.showPanel();
    }

    public void hidePanel() {
        if (mKPSwitchHandler == null) {
            return;
        }
        mKPSwitchHandler.hidePanel();
    }

    public void hidePanelAndKeyboard() {
        if (mKPSwitchHandler == null) {
            return;
        }
        mKPSwitchHandler.hidePanelAndKeyboard();
    }

    public boolean isShowKeyboard() {
        if (mKPSwitchHandler == null) {
            return false;
        }
        return mKPSwitchHandler.isShowKeyboard();
    }

    public boolean isShowPanel() {
        if (mKPSwitchHandler == null) {
            return false;
        }
        return mKPSwitchHandler.isShowPanel();
    }

    public void bindEditText(EditText editText) {
        // setOnClickListener and setOnFocusChangeListener replace any listeners set earlier on
        // this EditText.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(v);
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus opens the keyboard; losing focus does nothing here.
                if (hasFocus) {
                    showKeyboard(v);
                }
            }
        });
    }

    public void addSoftInputChangedListener(OnSoftInputChangedListener softInputChangedListener) {
        mOnSoftInputChangedListener.add(softInputChangedListener);
    }

    public void removeSoftInputChangedListener(OnSoftInputChangedListener softInputChangedListener) {
        // Removes only the first matching entry.
        mOnSoftInputChangedListener.remove(softInputChangedListener);
    }

    /**
     * Callbacks that handlers send when the keyboard height or keyboard visibility changes.
     */
    public interface OnSoftInputChangedListener {
        void onKeyboardHeightChange(int keyboardHeight);
        void onSoftInputShowChanged(boolean showing);
    }
}
