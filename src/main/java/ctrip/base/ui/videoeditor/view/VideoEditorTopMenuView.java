/*
 * A title bar for the video editor that sits a status-bar spacer above a back button and a
 * localized "complete" button. Setup happens once in the constructor chain: inflate the layout,
 * size the spacer, set the icon and texts, then route both buttons' clicks to this view. Each
 * click is debounced and then passed to the one listener set by the host, if any.
 */
package ctrip.base.ui.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.videoeditor.utils.VideoEditCheckDoubleClick;
import ctrip.foundation.util.DeviceUtil;

public class VideoEditorTopMenuView extends FrameLayout implements View.OnClickListener {
    private View mBackBtn;
    private TextView mCompleteBtn;
    /**
     * May stay null; onClick checks it before every callback, so clicks before a listener is set
     * are dropped.
     */
    private OnTopMenuBtnClickListener mOnTopMenuBtnClickListener;

    public interface OnTopMenuBtnClickListener {
        void onTopBackBtnClick();

        void onTopCompleteBtnClick();
    }

    public VideoEditorTopMenuView(Context context) {
        this(context, null);
    }

    public VideoEditorTopMenuView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The other constructors all chain here, so initView runs exactly once whichever constructor
     * is used.
     */
    public VideoEditorTopMenuView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing true attaches the inflated children directly to this FrameLayout, which is what
        // lets the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.common_videoeditor_top_menu_view, this, true);
        // Makes the spacer as tall as the device status bar, so the buttons sit below it.
        setStatusBarHeight(findViewById(R.id.videoeditor_top_menu_status_bar_height));
        this.mBackBtn = findViewById(R.id.videoeditor_back_btn);
        ((ImageView) findViewById(R.id.videoeditor_back_icon)).setImageResource(MediaToolsResourceManager.getInstance().getWhiteBackIconResId(getContext()));
        this.mCompleteBtn = (TextView) findViewById(R.id.videoeditor_complete_btn);
        this.mCompleteBtn.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCompleteData()));
        this.mBackBtn.setOnClickListener(this);
        this.mCompleteBtn.setOnClickListener(this);
        // The back button is an icon, so it gets the localized "back" text as its content
        // description.
        CTMediaToolsAccessibilityUtil.setViewsAccessibilityButton(this.mBackBtn, this.mCompleteBtn);
        CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(this.mBackBtn, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getBackTextData()));
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view == this.mBackBtn) {
            // Both buttons go through the same static check, and a click it flags as too fast is
            // dropped before reaching the listener.
            if (VideoEditCheckDoubleClick.isFastDoubleClick()) {
                return;
            }
            // The field is read once into a local, so the null check and the call use the same
            // reference.
            OnTopMenuBtnClickListener listener = this.mOnTopMenuBtnClickListener;
            if (listener != null) {
                listener.onTopBackBtnClick();
            }
        } else if (view == this.mCompleteBtn) {
            if (VideoEditCheckDoubleClick.isFastDoubleClick()) {
                return;
            }
            OnTopMenuBtnClickListener listener = this.mOnTopMenuBtnClickListener;
            if (listener != null) {
                listener.onTopCompleteBtnClick();
            }
        }
    }

    /**
     * Returns without change when the view is null or a transparent status bar is not supported,
     * leaving the height from the layout. The view must already have layout params, since their
     * height is written directly.
     */
    public static void setStatusBarHeight(View view) {
        if (view == null || !CtripStatusBarUtil.isTransparentStatusBarSupported()) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = DeviceUtil.getStatusBarHeight(view.getContext());
        view.setLayoutParams(layoutParams);
    }

    /**
     * Replaces any earlier listener, and passing null turns the callbacks off.
     */
    public void setTopMenuClickListener(OnTopMenuBtnClickListener onTopMenuBtnClickListener) {
        this.mOnTopMenuBtnClickListener = onTopMenuBtnClickListener;
    }
}
