/*
 * Full-screen input dialog that places a CTInputPannelWidget under a weighted spacer and reports
 * the combined keyboard-plus-panel height to a listener. Config gathers options through chained
 * setters, and build() creates the dialog, whose init wires widget callbacks, soft-input mode and
 * window attributes. Layout callbacks, the consistency timer and dismiss all feed
 * onKeyboardHeightChange. That method is gated by enableNoticeHeightChange, so a nonzero height is
 * reported only once notices are on. As a lifecycle observer, the dialog sets isResume 400 ms
 * after ON_RESUME and re-shows itself or the keyboard, while show, showKeyboard and dismiss manage
 * delayed runnables that dismiss and pause cancel.
 */
package ctrip.base.ui.emoticonkeyboard.input;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.annotation.IntDef;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;
import ctrip.base.ui.emoticonkeyboard.EmoticonMcdConfig;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiContextWrapper;
import ctrip.base.ui.emoticonkeyboard.input.at.AtUserInfo;
import ctrip.base.ui.emoticonkeyboard.input.config.AtConfig;
import ctrip.base.ui.emoticonkeyboard.input.config.InputConfig;
import ctrip.base.ui.emoticonkeyboard.input.config.QuickReplyConfig;
import ctrip.base.ui.emoticonkeyboard.input.config.TipText;
import ctrip.base.ui.emoticonkeyboard.kpswitch.KPSwitchFrameLayout;
import ctrip.base.ui.emoticonkeyboard.kpswitch.core.KPSwitchConfig;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class CTInputPannelDialog extends Dialog implements LifecycleEventObserver {
    /**
     * While false, only a zero height is reported. show and dismiss reset it to false; the
     * consistency callback, or its 300 ms timer, turns it back on.
     */
    private boolean enableNoticeHeightChange;
    /**
     * Static and read once at class load; enableInputAutoHide decides both auto-dismiss and
     * whether a height of 0 is returned.
     */
    public static EmoticonMcdConfig.Config mcdConfig = EmoticonMcdConfig.getConfig();
    /**
     * Re-enables notices and re-checks at once, so a height that was suppressed while notices were
     * off is reported now.
     */
    private Runnable openNoticeHeightChangeRunnable = new Runnable() {
        public void run() {
            enableNoticeHeightChange = true;
            onKeyboardHeightChange();
        }
    };
    /**
     * Last accepted height. It starts at 0, so a first reading of 0 is not reported.
     */
    private int lastPanelHeight = 0;
    /**
     * Created lazily by showKeyboard and cleared when it runs or in dismiss.
     */
    private Runnable mAgainCheckRunnable = null;
    private CTInputPannelWidget mInputPannelWidget;
    private boolean isResume;
    /**
     * Posted 400 ms after ON_RESUME and removed on ON_PAUSE, so isResume becomes true only after
     * the activity has stayed resumed that long.
     */
    private Runnable resumeRunnable = new Runnable() {
        public void run() {
            isResume = true;
        }
    };

    private final EmoticonKeyboardTraceManager mTraceManager;

    private OnSendClickListener mOnSendClickListener;
    private OnPanelHeightChangeListener mOnPanelHeightChangeListener;



    public CTInputPannelDialog(Config config) {
        // The dialog's context wraps the activity in an EmojiContextWrapper, which init looks up
        // again to attach the window.
        super(new EmojiContextWrapper(config.activity), R.style.CTEmoticonKeyboardDialog);
        this.mTraceManager = new EmoticonKeyboardTraceManager(config.bizType, config.pageId, config.tag);
        init(config);
    }

    private void init(final Config config) {

        setOwnerActivity(config.activity);

        // The spacer gets height 0 with weight 1, so it takes all the space the widget leaves and
        // pushes the widget to the bottom. Tapping the spacer dismisses the dialog.
        LinearLayout llParent = new CTInputLinearLayout(getContext(), this);
        llParent.setOrientation(LinearLayout.VERTICAL);

        View topView = new View(getContext());
        // -1 is MATCH_PARENT.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 0);
        lp.weight = 1;
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        llParent.addView(topView, lp);

        mInputPannelWidget = new CTInputPannelWidget(getContext(), this);
        mInputPannelWidget.setTraceManager(mTraceManager);

        mInputPannelWidget.applyConfig(config);
        mInputPannelWidget.setOnSendClickListener(new CTInputPannelWidget.OnSendClickListener() {
            @Override
            public void onClick(InputPannelResult inputInfo) {
                // A listener that returns true keeps the dialog open, and false dismisses it. With
                // no listener set, a send does nothing here.
                if (mOnSendClickListener != null) {
                    if (mOnSendClickListener.onClick(inputInfo)) {
                        return;
                    }
                    dismiss();
                }
            }
        });
        mInputPannelWidget.setOnLayoutListener(new CTInputPannelWidget.OnHeightChangeListener() {
            @Override
            public void onLayout(int height) {
                // Posting moves the height check out of the layout callback and onto a later
                // message.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        onKeyboardHeightChange();
                    }
                });
            }
        });
        mInputPannelWidget.setOnPannelConsistentListener(new CTInputPannelWidget.OnPannelConsistentListener() {
            @Override
            public void onConsistentChange(boolean isChange) {
                // Repeats of the current state are ignored. Going false disables notices and
                // schedules the 300 ms runnable that re-enables them. Going true enables notices
                // at once and cancels that runnable.
                if (enableNoticeHeightChange == isChange) {
                    return;
                }
                ThreadUtils.removeCallback(openNoticeHeightChangeRunnable);
                enableNoticeHeightChange = isChange;
                if (!enableNoticeHeightChange) {
                    ThreadUtils.postDelayed(openNoticeHeightChangeRunnable, 300);
                }
            }
        });
        mInputPannelWidget.setOnConfigurationChangedListener(new CTInputPannelWidget.onConfigurationChangedListener() {
            @Override
            public void onConfigurationChanged(Configuration configuration) {
                // A configuration change while the keyboard is up closes the dialog; with only the
                // panel shown, the dialog stays.
                if (mInputPannelWidget.getKPSwitchFrameLayout().isShowKeyboard()) {
                    dismiss();
                }
            }
        });



        Window window = getWindow();
        // ADJUST_RESIZE makes the keyboard shrink the window, which changes the root's height spec
        // and triggers the container relayout in CTInputLinearLayout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        KPSwitchFrameLayout keyboardRootFrameLayout = mInputPannelWidget.getKPSwitchFrameLayout();
        keyboardRootFrameLayout.setWindow(window);
        ((CTInputLinearLayout) llParent).bindKPSContainer(keyboardRootFrameLayout);
        // The dialog opens with the emoticon panel hidden; show() later picks the keyboard or the
        // panel.
        keyboardRootFrameLayout.hidePanel();

        llParent.addView(mInputPannelWidget);
        setContentView(llParent);

        window.setWindowAnimations(R.style.EmoticonKeyboard_InputDialog);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (config.windowDimAmount != null) {
            layoutParams.dimAmount = config.windowDimAmount;
        }
        // Both set to -1 (MATCH_PARENT) so the window fills the screen and the spacer covers
        // everything above the widget.
        layoutParams.width = -1;
        layoutParams.height = -1;
        window.setAttributes(layoutParams);
        EmojiContextWrapper emojiContextWrapper = null;
        // Dialog may wrap the given context in a theme wrapper, so the EmojiContextWrapper is
        // looked for both directly and one level down.
        if (getContext() instanceof EmojiContextWrapper) {
            emojiContextWrapper = (EmojiContextWrapper) getContext();
        } else if ((getContext() instanceof ContextWrapper) && (((ContextWrapper) getContext()).getBaseContext() instanceof EmojiContextWrapper)) {
            emojiContextWrapper = (EmojiContextWrapper) ((ContextWrapper) getContext()).getBaseContext();
        }
        if (emojiContextWrapper != null) {
            emojiContextWrapper.attach(window);
        }

        // Registers onStateChanged, which drives isResume and re-showing on resume.
        config.activity.getLifecycle().addObserver(this);
    }

    /**
     * An unchanged height is ignored. A zero height is always accepted, and a nonzero one only
     * when notices are on. While notices are off, lastPanelHeight stays unchanged, so a later
     * re-check still sees the difference: for example, last 0 and current 800 with notices off
     * does nothing, then the 300 ms runnable re-checks and reports 800. lastPanelHeight is set
     * before the auto-hide dismiss, so the nested call that dismiss makes returns early.
     */
    private void onKeyboardHeightChange() {
        int panelHeight = getInputPanelHeight();
        if (this.lastPanelHeight == panelHeight) {
            return;
        }
        if (panelHeight == 0 || enableNoticeHeightChange) {
            this.lastPanelHeight = panelHeight;
            // Auto-hide: the height fell to 0 while the activity is resumed, the dialog is showing
            // and the widget reports no other dialog.
            if (mcdConfig.enableInputAutoHide && panelHeight == 0 && isResume && isShowing() && !this.mInputPannelWidget.isOrtherDialogShow()) {
                dismiss();
            }
            if (this.mOnPanelHeightChangeListener != null) {
                this.mOnPanelHeightChangeListener.onPannelHeightChange(lastPanelHeight);
                return;
            }
        }
    }

    public void setInputHint(CharSequence hint) {
        this.mInputPannelWidget.getEtInput().setHint(hint);
    }

    public void setInputText(String text) {
        this.mInputPannelWidget.getEtInput().setText(text);
        // The caret moves to the end only for non-empty text.
        if (text != null && text.length() != 0) {
            this.mInputPannelWidget.getEtInput().setSelection(this.mInputPannelWidget.getEtInput().length());
        }
    }

    public void setInputText(String text, List<AtUserInfo> atUserList) {
        this.mInputPannelWidget.getEtInput().setText(text);
        if (text != null && text.length() != 0) {
            // The at-user list is applied only together with non-empty text; with empty text it is
            // ignored.
            this.mInputPannelWidget.getAtTextHandler().setAtUserList(atUserList);
            this.mInputPannelWidget.getEtInput().setSelection(this.mInputPannelWidget.getEtInput().length());
        }
    }

    public void setInputConfig(InputConfig inputConfig) {
        this.mInputPannelWidget.setInputConfig(inputConfig);
    }

    public void setTipList(List<TipText> tipList) {
        this.mInputPannelWidget.setTipsConfig(tipList);
    }
    private Runnable showImagePickGuideRunnable;
    public void setImagePickGuideText(final String guideText) {
        // Shown 600 ms later. Each call replaces the stored reference that dismiss cancels.
        ThreadUtils.postDelayed(showImagePickGuideRunnable = new Runnable() {
            @Override
            public void run() {
                mInputPannelWidget.setImagePickGuideText(guideText);
            }
        }, 600);
    }

    public void setImageUrl(String imageUrl) {
        // The widget is told whether the dialog is currently showing.
        this.mInputPannelWidget.setImageUrl(imageUrl, isShowing());
    }

    public void setBizType(String bizType) {
        this.mTraceManager.setBizType(bizType);
    }

    public void setPageId(String pageId) {
        this.mTraceManager.setPageId(pageId);
    }

    public void setTag(String tag) {
        this.mTraceManager.setTag(tag);
    }

    public List<AtUserInfo> getAtUserList() {
        return this.mInputPannelWidget.getAtUserList();
    }

    /**
     * Does nothing when not showing. It cancels the keyboard re-check and hides the keyboard
     * first. Any exception from super.dismiss is ignored so the rest still runs. After that,
     * isShowing() is false, so the height reads 0 and is reported if it differs from the last one.
     * Notices are then turned off and the pending guide runnable is cancelled.
     */
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        if (this.mAgainCheckRunnable != null) {
            this.mInputPannelWidget.removeCallbacks(this.mAgainCheckRunnable);
            this.mAgainCheckRunnable = null;
        }
        this.mInputPannelWidget.getKPSwitchFrameLayout().hideKeyboard();
        try {
            super.dismiss();
        } catch (Exception e) {
        }
        onKeyboardHeightChange();
        enableNoticeHeightChange = false;
        if (this.showImagePickGuideRunnable != null) {
            ThreadUtils.removeCallback(this.showImagePickGuideRunnable);
            this.showImagePickGuideRunnable = null;
        }
    }

    /**
     * Keyboard shown: keyboard height plus widget height, e.g. 800 + 120 = 920. Panel shown,
     * auto-hide off, not yet resumed, or keyboard forced: widget height only. Otherwise 0, the
     * value that triggers auto-hide.
     */
    public int getInputPanelHeight() {
        if (isShowing()) {
            if (this.mInputPannelWidget.getKPSwitchFrameLayout().isShowKeyboard()) {
                return KPSwitchConfig.getKeyboardHeight() + this.mInputPannelWidget.getHeight();
            } else if (this.mInputPannelWidget.isShowPannel() || !mcdConfig.enableInputAutoHide || !isResume || this.mInputPannelWidget.isForceShowKeyboard()) {
                return this.mInputPannelWidget.getHeight();
            } else {
                return 0;
            }
        }
        return 0;
    }

    public void show() {
        // Returns without showing when there is no owner activity or it is finishing or destroyed.
        if (isWindowUnavailable()) {
            return;
        }
        // First-show setup runs only when the dialog is hidden. Calling show while already shown
        // just reapplies the show type.
        if (!isShowing()) {
            // Turned off so heights measured while opening are held back until the consistency
            // callback or its timer turns them on.
            this.enableNoticeHeightChange = false;
            this.mTraceManager.traceInputPannelCall();
            this.mInputPannelWidget.onDialogShow();
        }
        switch (this.mShowType) {
            case SHOW_TYPE_KEYBOARD:
                showKeyboard();
                break;
            case SHOW_TYPE_EMOTICON:
                // Touch focus on the input is turned off before the emoticon panel opens.
                this.mInputPannelWidget.getEtInput().setFocusableInTouchMode(false);
                this.mInputPannelWidget.showPanel();
                break;
        }
        super.show();
    }

    /**
     * One instance is reused until it runs or dismiss clears it.
     */
    private void lazyInitAgainCheckRunnable() {
        if (this.mAgainCheckRunnable == null) {
            this.mAgainCheckRunnable = new Runnable() {
                public void run() {
                    if (isShowing() && !mInputPannelWidget.getKPSwitchFrameLayout().isShowKeyboard()) {
                        mInputPannelWidget.showKeyboard();
                    }
                    CTInputPannelDialog.this.mAgainCheckRunnable = null;
                }
            };
        }
    }

    void showKeyboard() {
        this.mInputPannelWidget.requestInputFocus();
        lazyInitAgainCheckRunnable();
        // Focus is requested now. After 150 ms, if the dialog is still showing and the keyboard is
        // not, the widget is asked to show the keyboard again.
        mInputPannelWidget.postDelayed(mAgainCheckRunnable, 150);
    }

    public void showAtList() {
        // When the widget opens the user list page (it returns true), the panel and keyboard are
        // hidden; otherwise the dialog is shown.
        if (this.mInputPannelWidget.getAtTextHandler().openUserListPage(1, true)) {
            this.mInputPannelWidget.getKPSwitchFrameLayout().hidePanelAndKeyboard();
        } else {
            show();
        }
    }

    public void setCustomView(View view) {
        this.mInputPannelWidget.setCustomView(view);
    }

    @Override
    public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        // ON_RESUME: if the widget says to restore the dialog, show it when hidden, or reopen the
        // keyboard unless the panel is up. Otherwise, if the dialog is showing, let the widget
        // show the keyboard if needed. ON_PAUSE clears isResume at once and cancels pending
        // runnables.
        switch (event) {
            case ON_RESUME:
                if (mInputPannelWidget.isResumeDialog()) {
                    if (!isShowing()) {
                        show();
                    } else if (!mInputPannelWidget.getKPSwitchFrameLayout().isShowPanel()) {
                        showKeyboard();
                    }
                } else if (isShowing()) {
                    mInputPannelWidget.showShowKeyboardIfNeed();
                }
                ThreadUtils.postDelayed(resumeRunnable, 400);
                break;
            case ON_PAUSE:
                ThreadUtils.removeCallback(resumeRunnable);
                isResume = false;
                if (this.mAgainCheckRunnable != null) {
                    this.mInputPannelWidget.removeCallbacks(this.mAgainCheckRunnable);
                    break;
                }
                break;
        }
    }

    /**
     * True when the owner activity is missing, finishing or destroyed, so show() never attaches to
     * a dead activity.
     */
    private boolean isWindowUnavailable() {
        Activity activity = getOwnerActivity();
        if (activity == null) {
            return true;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        return false;
    }

    public static Config newConfig(ComponentActivity activity) {
        return new Config(activity);
    }

    public boolean isResume() {
        return this.isResume;
    }

    public void setOnPannelHeightChangeListener(OnPanelHeightChangeListener onPanelHeightChangeListener) {
        this.mOnPanelHeightChangeListener = onPanelHeightChangeListener;
    }

    public interface OnPanelHeightChangeListener {
        void onPannelHeightChange(int height);
    }

    public interface OnSendClickListener {
        boolean onClick(InputPannelResult inputPannelResult);
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.mOnSendClickListener = onSendClickListener;
    }

    /**
     * Builder read by init and by the widget's applyConfig. Defaults: extra emoticons load, and
     * out-emoji and image pick are off.
     */
    public static class Config {
        AtConfig atConfig;
        String bizType;
        List<String> outEmojiCodeList;
        String pageId;
        QuickReplyConfig quickReplyConfig;
        String tag;
        List<TipText> tipList;
        /**
         * A null value keeps the theme's dim amount, because init applies it only when it is set.
         */
        Float windowDimAmount;
        /**
         * Required; it supplies the owner activity, the lifecycle to observe and the wrapped
         * context.
         */
        final ComponentActivity activity;

        boolean isLoadExtraEmoticon = true;
        boolean isShowOutEmoji = false;
        boolean isShowImagePick = false;

        public Config(ComponentActivity activity) {
            this.activity = activity;
        }

        public Config windowDimAmount(float windowDimAmount) {
            this.windowDimAmount = windowDimAmount;
            return this;
        }

        public Config atConfig(AtConfig atConfig) {
            this.atConfig = atConfig;
            return this;
        }

        public Config bizType(String bizType) {
            this.bizType = bizType;
            return this;
        }

        public Config isLoadExtraEmoticon(boolean isLoadExtraEmoticon) {
            this.isLoadExtraEmoticon = isLoadExtraEmoticon;
            return this;
        }

        public Config isShowImagePick(boolean isShowImagePick) {
            this.isShowImagePick = isShowImagePick;
            return this;
        }

        public Config isShowOutEmoji(boolean isShowOutEmoji) {
            this.isShowOutEmoji = isShowOutEmoji;
            return this;
        }

        public Config outEmoticonCodeList(List<String> outEmoticonCodeList) {
            this.outEmojiCodeList = outEmoticonCodeList;
            return this;
        }

        public Config pageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Config quickReplyConfig(QuickReplyConfig quickReplyConfig) {
            this.quickReplyConfig = quickReplyConfig;
            return this;
        }

        public Config tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Config tipList(List<TipText> tipList) {
            this.tipList = tipList;
            return this;
        }

        public CTInputPannelDialog build() {
            return new CTInputPannelDialog(this);
        }
    }

    @IntDef({SHOW_TYPE_KEYBOARD,SHOW_TYPE_EMOTICON})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowType{}
    /**
     * mShowType defaults to the keyboard and is read on every show(), so setShowType affects only
     * later show() calls.
     */
    public static final int SHOW_TYPE_KEYBOARD = 0;
    public static final int SHOW_TYPE_EMOTICON = 1;
    private int mShowType = SHOW_TYPE_KEYBOARD;
    public void setShowType(@ShowType int showType) {
        this.mShowType = showType;
    }
}
