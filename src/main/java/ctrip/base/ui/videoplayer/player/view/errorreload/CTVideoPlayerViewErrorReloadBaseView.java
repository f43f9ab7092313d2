/*
 * Abstract error overlay. Each constructor inflates the subclass layout from getLayoutId into this
 * view, then calls onViewInflate so the subclass can bind its views. Because this runs inside the
 * super constructor, subclass fields assigned in onViewInflate must not have initialisers, or
 * those initialisers would overwrite them afterwards. Subclasses turn a status into localised text
 * with getTextWithStatus and report reload taps through callbackWhenReloadBtnClick to the single
 * registered callback.
 */
package ctrip.base.ui.videoplayer.player.view.errorreload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageData;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageManager;

public abstract class CTVideoPlayerViewErrorReloadBaseView extends FrameLayout {
    private View mRootView;
    private OnReloadViewEventCallback mCallback;

    public CTVideoPlayerViewErrorReloadBaseView(Context context) {
        super(context);
        init();
    }

    public CTVideoPlayerViewErrorReloadBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CTVideoPlayerViewErrorReloadBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        onViewInflate();
    }

    protected abstract int getLayoutId();

    protected abstract void onViewInflate();

    public abstract void showTextWithStatus(ErrorReloadStatus status);

    /**
     * NO_NET maps to the check-network text and ERROR to the play-error text; any other status, or
     * null, returns an empty string.
     */
    protected String getTextWithStatus(ErrorReloadStatus status) {
        String text = "";
        if (status == ErrorReloadStatus.NO_NET) {
            text = CTVideoPlayerLanguageManager.getLanguageText(CTVideoPlayerLanguageData.getCheckNetData());
        } else if (status == ErrorReloadStatus.ERROR) {
            text = CTVideoPlayerLanguageManager.getLanguageText(CTVideoPlayerLanguageData.getPlayErrorData());
        }
        return text;
    }

    public interface OnReloadViewEventCallback {
        void onReloadBtnClick();
    }

    /**
     * Holds only one callback, so each call replaces the previous one; passing null stops
     * forwarding.
     */
    public void setOnReloadViewEventCallback(OnReloadViewEventCallback onReloadViewEventCallback) {
        this.mCallback = onReloadViewEventCallback;
    }

    /**
     * Does nothing when no callback has been set.
     */
    protected void callbackWhenReloadBtnClick() {
        if (mCallback != null) {
            mCallback.onReloadBtnClick();
        }
    }
}
