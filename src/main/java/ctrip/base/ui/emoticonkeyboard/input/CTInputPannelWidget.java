/*
 * Builds the input panel of an emoticon keyboard dialog. It stacks a custom area, a top function
 * row (tips, quick replies), the text input row, a bottom function row (selected picture, outside
 * emoji strip) and a switchable keyboard/emoticon panel, using its own measure and layout passes.
 * Key events and text changes in the input pass through a chain of text handlers, and the send
 * button gathers text, mentioned users and the selected image into a result for the send listener,
 * then clears the input. The showType and isForceShowKeyboard flags record the intended mode, and
 * the soft-input callback compares them with the real keyboard state. Several click paths,
 * onDialogShow and onLayout call the trace manager and the height listener directly, so
 * setTraceManager and setOnLayoutListener are expected before the panel is shown and used.
 */
package ctrip.base.ui.emoticonkeyboard.input;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.InputFilterUtil;
import ctrip.android.basecupui.dialog.CtripUIDialog;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.base.widget.CustomLayout;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.EmoticonManager;
import ctrip.base.ui.emoticonkeyboard.emoticon.OnEmoticonClickListener;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.EmoticonConfigModel;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiContextWrapper;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiEmoticonWidget;
import ctrip.base.ui.emoticonkeyboard.emoticon.ui.EmoticonPackageWidget;
import ctrip.base.ui.emoticonkeyboard.input.at.AtTextHandler;
import ctrip.base.ui.emoticonkeyboard.input.at.AtUserInfo;
import ctrip.base.ui.emoticonkeyboard.input.config.AtConfig;
import ctrip.base.ui.emoticonkeyboard.input.config.AtUserText;
import ctrip.base.ui.emoticonkeyboard.input.config.InputConfig;
import ctrip.base.ui.emoticonkeyboard.input.config.QuickReplyConfig;
import ctrip.base.ui.emoticonkeyboard.input.config.TipText;
import ctrip.base.ui.emoticonkeyboard.input.edittext.CTInputEditTextLayout;
import ctrip.base.ui.emoticonkeyboard.input.outemoji.CTInputOutEmojiWidget;
import ctrip.base.ui.emoticonkeyboard.input.pic.CTInputPicGuideWidget;
import ctrip.base.ui.emoticonkeyboard.input.pic.CTInputPicSelectedWidget;
import ctrip.base.ui.emoticonkeyboard.input.quickreply.CTInputQuickReplyWidget;
import ctrip.base.ui.emoticonkeyboard.input.quickreply.QuickReplyAdapter;
import ctrip.base.ui.emoticonkeyboard.input.tips.CTInputTipsWidget;
import ctrip.base.ui.emoticonkeyboard.kpswitch.KPSwitchFrameLayout;
import ctrip.base.ui.emoticonkeyboard.kpswitch.core.KPSwitchContainer;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own click listener, so the switch, send, @ and picture-pick views share one
 * onClick that dispatches on the view id.
 */
public class CTInputPannelWidget extends CustomLayout implements View.OnClickListener {

    /**
     * Holds the emoticon panel and switches between it and the soft keyboard; its isShowPanel and
     * isShowKeyboard answers drive the switch icon, the consistency check and needShowKeyboard.
     */
    private KPSwitchFrameLayout mKPSwitchFrameLayout;
    private ImageView mIvSwitch;
    private FrameLayout mFlCustomContainer;
    private LinearLayout mLlTopFunction;
    private LinearLayout mLlBottomFunction;
    private EmoticonPackageWidget mEmoticonPackageWidget;
    private CTInputTipsWidget mTipsWidget;

    private TextView mTvSend;

    /**
     * These two icons are swapped on mIvSwitch: the emoticon icon while in keyboard mode and the
     * keyboard icon while the panel is up, so the button shows the mode a tap switches to.
     */
    private Drawable mEmoticonDrawable;
    private Drawable mKeyboardDrawable;
    private Activity mActivity;

    /**
     * Owning dialog; it is used here only to bring the keyboard back in showShowKeyboardIfNeed.
     */
    private CTInputPannelDialog mCTInputPannelDialog;
    private LinearLayout mLlInput;
    private CTInputQuickReplyWidget mQuickReplyWidget;
    private EditText mEtInput;
    private ImageView mIvPicPick;
    private ImageView mIvAt;
    private EmojiContextWrapper mEmojiContextWrapper;
    private CTInputPicGuideWidget mCTInputPicGuideWidget;
    private CTInputPicSelectedWidget mPicSelectedWidget;
    private EmoticonKeyboardTraceManager mTraceManager;
    private CTInputOutEmojiWidget mOutEmoticonWidget;
    private CTInputEditTextLayout mEditTextLayout;
    /**
     * Ordered chain of text handlers: key events and text changes are offered to each in turn
     * until one returns true. Only the @ handler is added, in the constructor.
     */
    private final List<BaseTextHandler> mTextHandlers = new ArrayList<>(1);
    private AtTextHandler mAtTextHandler;
    //输入框最大高度计算时顶部预留的距离
    private int topMargin = EmoticonKeyboardUtils.dp2px(getContext(), 50);
    private OnHeightChangeListener mOnHeightChangeListener;
    private onConfigurationChangedListener mOnConfigurationChangedListener;
    private OnSendClickListener mOnSendClickListener;
    private OnPannelConsistentListener mPannelConsistentListener;
    // 0:显示键盘 1:显示表情面板
    private int showType = 0;
    //用来标记强制显示了键盘
    private boolean isForceShowKeyboard = false;

    /**
     * The @ handler is registered before init() so the key and text listeners installed there
     * already find it in mTextHandlers.
     */
    public CTInputPannelWidget(Context context, CTInputPannelDialog dialog) {
        super(context);
        mAtTextHandler = new AtTextHandler();
        mTextHandlers.add(mAtTextHandler);
        mCTInputPannelDialog = dialog;
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure supplies the width and the height the parent offers; the final height is
        // recomputed below from the children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //先测量宽度，宽度都设置成父布局给的宽
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // The fixed sections are measured first at the full width, so their heights are known
        // before the input row gets what is left.
        measureWidth(mFlCustomContainer, childWidthMeasureSpec);
        measureWidth(mLlTopFunction, childWidthMeasureSpec);
        measureWidth(mLlBottomFunction, childWidthMeasureSpec);
        measureWidth(mKPSwitchFrameLayout, childWidthMeasureSpec);

        //底部功能区没有高度时加大底部间距
        if (mLlBottomFunction.getMeasuredHeight() == 0) {
            LayoutParams llLayoutParams = (LayoutParams) mLlBottomFunction.getLayoutParams();
            llLayoutParams.bottomMargin = EmoticonKeyboardUtils.dp2px(getContext(), 12);
        } else {
            LayoutParams llLayoutParams = (LayoutParams) mLlBottomFunction.getLayoutParams();
            llLayoutParams.bottomMargin = EmoticonKeyboardUtils.dp2px(getContext(), 8);
        }


        //除输入框外其他区域的高度
        int totalHeight =
                mFlCustomContainer.getMeasuredHeight() +
                        mLlTopFunction.getMeasuredHeight() +
                        getMeasureHeightWithMarginBottom(mLlBottomFunction) +
                        mKPSwitchFrameLayout.getMeasuredHeight();


        // Height left for the input row: the offered height minus the fixed sections and
        // topMargin, floored at 0. E.g. offered 800px, sections 500px, topMargin 150px (50dp at
        // 3x) gives 150px; with sections at 700px the raw value is -50 and 0 is used.
        int measureHeight = Math.max(0, getMeasuredHeight() - totalHeight - topMargin);

        //measure一下输入框的，得到它的实际高度
        int inputMeasureHeightSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.AT_MOST);
        // AT_MOST lets the input row wrap its content but caps it at the remaining space, so while
        // the fixed sections fit, the panel stops growing at the offered height minus topMargin.
        mLlInput.measure(childWidthMeasureSpec, inputMeasureHeightSpec);

        //设置好整个布局的大小
        totalHeight = totalHeight + mLlInput.getMeasuredHeight();

        // The reported height is the sum of the sections, not the offered height, so the panel is
        // only as tall as its content.
        setMeasuredDimension(getMeasuredWidth(), totalHeight);
    }

    /**
     * Children are stacked top to bottom in the same order their heights were summed in onMeasure,
     * each starting below the previous one; the final height is then passed to the height
     * listener.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //layout每个child
        //第一步，layout FlCustomContainer
        layout(mFlCustomContainer, 0, 0);
        //第二步，layout mLlTopFunction
        layout(mLlTopFunction, 0, topToBottom(mLlTopFunction, mFlCustomContainer));
        //第三步，layout mLlInput
        layout(mLlInput, 0, topToBottom(mLlInput, mLlTopFunction));
        //第四步，layout mLlBottomFunction
        layout(mLlBottomFunction, 0, topToBottom(mLlBottomFunction, mLlInput));
        //第五步，layout 表情包区域
        layout(mKPSwitchFrameLayout, 0, topToBottomWithParams(mKPSwitchFrameLayout, mLlBottomFunction));

        mOnHeightChangeListener.onLayout(getHeight());
    }

    /**
     * Runs once from the constructor: inflates the layout into this view, looks up the child views
     * and wires their listeners.
     */
    private void init() {
        inflate(getContext(), R.layout.emoticon_keyboard_widget_input_pannel, this);
        setBackgroundColor(Color.WHITE);

        // Rounded light-grey background for the edit-text container, with an 8dp corner radius
        // converted to pixels.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F5F5F5"));
        background.setCornerRadius(EmoticonKeyboardUtils.dp2px(getContext(), 8));


        mEditTextLayout = (CTInputEditTextLayout) findViewById(R.id.edit_text_layout);
        mEditTextLayout.setBackground(background);

        mFlCustomContainer = (FrameLayout) findViewById(R.id.fl_custom_container);
        mLlInput = (LinearLayout) findViewById(R.id.ll_input);
        mEtInput = (EditText) findViewById(R.id.et_input);
        mIvPicPick = (ImageView) findViewById(R.id.iv_menu_pic_at);
        mIvAt = (ImageView) findViewById(R.id.iv_menu_at);
        mIvSwitch = (ImageView) findViewById(R.id.iv_menu_keyboard_switch);
        mLlTopFunction = (LinearLayout) findViewById(R.id.ll_top_function);
        mLlBottomFunction = (LinearLayout) findViewById(R.id.ll_bottom_function);
        mKPSwitchFrameLayout = (KPSwitchFrameLayout) findViewById(R.id.kps);
        mEmoticonPackageWidget = (EmoticonPackageWidget) findViewById(R.id.widget_emoticon_package);
        mTvSend = (TextView) findViewById(R.id.tv_send);

        mIvPicPick.setOnClickListener(this);
        mIvAt.setOnClickListener(this);
        mTvSend.setOnClickListener(this);
        mIvSwitch.setOnClickListener(this);

        // The emoticon package widget inserts chosen emoticons into mEtInput; key handling for the
        // input is also registered through this widget.
        mEmoticonPackageWidget.bindEditText(mEtInput);


        mEmoticonPackageWidget.addBindEditTextOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The first handler that returns true consumes the key and later handlers are not
                // asked; returning false lets the normal key handling run.
                for (BaseTextHandler textHandler : mTextHandlers) {
                    if (textHandler.onKeyListener(mEtInput.getText(), keyCode, event)) {
                        return true;
                    }
                }
                return false;
            }
        });


        mAtTextHandler.bindEditText(mEtInput);
        // Tapping the field while the panel is up goes back to keyboard mode and resets showType
        // to 0.
        mEtInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });

        initEtInput();

        // Loaded once and reused by every switch-icon update.
        mEmoticonDrawable = getResources().getDrawable(R.drawable.emoticon_keyboard_input_emoticon_ic);
        mKeyboardDrawable = getResources().getDrawable(R.drawable.emoticon_keyboard_input_keyboard_ic);

        // Runs on each keyboard show or hide: refreshes the switch icon from the panel state,
        // shows or hides the outside emoji strip, and tells the consistency listener whether the
        // real state matches showType.
        mKPSwitchFrameLayout.getKPSwitchContainer().addSoftInputChangedListener(new KPSwitchContainer.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputShowChanged(boolean isSoftInputShowing) {
                if (mKPSwitchFrameLayout.isShowPanel()) {
                    mIvSwitch.setImageDrawable(mKeyboardDrawable);
                } else {
                    mIvSwitch.setImageDrawable(mEmoticonDrawable);
                }

                // A forced show keeps the strip visible while the keyboard is still coming up;
                // once the keyboard is actually reported shown the flag is cleared, so a later
                // hide does hide the strip.
                if (isSoftInputShowing || isForceShowKeyboard) {
                    if (isSoftInputShowing) isForceShowKeyboard = false;
                    showSoftInputFunction();
                } else {
                    hideSoftInputFunction();
                }
                // Consistent means the keyboard is shown with showType 0, or hidden with showType
                // 1. E.g. showPanel sets 1 and the keyboard then hides, giving true; a hide while
                // showType is still 0 gives false.
                boolean isConsistent = isSoftInputShowing ? (showType == 0) : (showType == 1);
                if (mPannelConsistentListener != null)
                    mPannelConsistentListener.onConsistentChange(isConsistent);
            }

            @Override
            public void onKeyboardHeightChange(int height) {

            }
        });
        // Wrapper looked up from this view; it supplies the host activity for the picture widget
        // and stores the dismiss runnable of the picture-pick guide.
        mEmojiContextWrapper = EmojiContextWrapper.getEmojiContextWrapper(this);
    }

    /**
     * The strip exists only after setOutEmoticonCodeList resolved a full row, so a null widget
     * means there is nothing to show; each show is traced.
     */
    private void showSoftInputFunction() {
        if (mOutEmoticonWidget != null) {
            mOutEmoticonWidget.setVisibility(VISIBLE);
            mTraceManager.traceInputPannelOutEmoticonShow();
        }
    }

    private void hideSoftInputFunction() {
        if (mOutEmoticonWidget != null) {
            mOutEmoticonWidget.setVisibility(GONE);
        }
    }

    private void initEtInput() {
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send state is refreshed on every change before the handlers run, so it
                // follows the text even when a handler ends the loop.
                checkSendBtnEnable(s);
                for (BaseTextHandler textHandler : mTextHandlers) {
                    // Handlers receive the live Editable of mEtInput rather than s; the first that
                    // returns true ends the loop.
                    if (textHandler.onTextChanged(mEtInput.getText(), start, before, count)) {
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit closes the picture-pick guide bubble through the runnable stored in the
                // wrapper.
                mEmojiContextWrapper.runGuideDismissRunnable();
            }
        });
    }

    /**
     * Send is enabled when there is text or a visible selected image; e.g. empty text with an
     * image keeps it enabled, empty text without one disables it.
     */
    private void checkSendBtnEnable(CharSequence input) {
        if (input != null && input.length() > 0) {
            mTvSend.setEnabled(true);
            return;
        }
        if (hasImageSelected()) {
            mTvSend.setEnabled(true);
        } else {
            mTvSend.setEnabled(false);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_menu_keyboard_switch) {
            onClickMenuKeyboardSwitch();
        } else if (v.getId() == R.id.tv_send) {
            onClickSend();
        } else if (v.getId() == R.id.iv_menu_at) {
            // Fast repeated taps are ignored, so the user list page or the image pick event is not
            // triggered twice.
            if (EmoticonKeyboardUtils.isFastDoubleClick()) return;
            mTraceManager.traceInputPannelAtBtnClick();
            mAtTextHandler.openUserListPage(3, false);
        } else if (v.getId() == R.id.iv_menu_pic_at) {
            if (EmoticonKeyboardUtils.isFastDoubleClick()) return;
            // Image picking is requested through an event carrying the trace tag and page id; a
            // JSON error is only logged and the event is still sent with the fields already set.
            JSONObject params = new JSONObject();
            try {
                params.put("tag", mTraceManager.getTag());
                params.put("pageid", mTraceManager.getPageId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CtripEventCenter.getInstance().sendMessage("EmojiKeyboardImagePickEvent", params);
            mTraceManager.traceInputPannelPicPickBtnClick();
            // The keyboard is hidden if it is up when picking starts.
            if (mKPSwitchFrameLayout.isShowKeyboard())
                mKPSwitchFrameLayout.hideKeyboard();
        }
    }

    private void onClickMenuKeyboardSwitch() {
        // The panel state is read before switching, so the trace records the mode being left.
        boolean isShowPanel = mKPSwitchFrameLayout.isShowPanel();
        if (mTraceManager != null) {
            mTraceManager.traceKeyboardSwitch(isShowPanel);
        }
        if (isShowPanel) {
            showKeyboard();
            mIvSwitch.setImageDrawable(mEmoticonDrawable);
        } else {
            mIvSwitch.setImageDrawable(mKeyboardDrawable);
            showPanel();
            // The strip is hidden at once because panel mode does not show it; the soft-input
            // callback also hides it once the keyboard goes down, since showPanel cleared the
            // force flag.
            if (mOutEmoticonWidget != null) {
                mOutEmoticonWidget.setVisibility(GONE);
            }
        }
    }

    public boolean isShowPannel() {
        return mKPSwitchFrameLayout.isShowPanel();
    }

    /**
     * The result is built only when a send listener exists, but image and text are cleared in
     * every case. The image is cleared first, so when setText("") runs the TextWatcher, send
     * becomes disabled because neither text nor image remain.
     */
    private void onClickSend() {
        if (mOnSendClickListener != null) {
            InputPannelResult inputPannelResult = new InputPannelResult();
            inputPannelResult.text = mEtInput.getText().toString();
            // Mentioned users are read before the text is cleared.
            inputPannelResult.atUsers = getAtUserList();

            if (hasImageSelected()) {
                inputPannelResult.imageUrl = mPicSelectedWidget.getCurrentImageUrl();
            }

            mOnSendClickListener.onClick(inputPannelResult);
        }
        setImageUrl(null, false);
        mEtInput.setText("");
        if (mTraceManager != null) {
            mTraceManager.traceSendClick();
        }
    }

    /**
     * Applies a full dialog config. setActivity comes first so the @ handler has its activity
     * before setAtConfig runs; the picture-pick button is only made visible here and is not hidden
     * by a later config.
     */
    public void applyConfig(CTInputPannelDialog.Config config) {
        setActivity(config.activity);
        getEmoticonPackageWidget().setLoadExtraEmoticon(config.isLoadExtraEmoticon);

        setTipsConfig(config.tipList);
        setQuickReplyConfig(config.quickReplyConfig);

        // The outside strip is set up only when enabled; an empty or missing code list falls back
        // to the defaults inside setOutEmoticonCodeList.
        if (config.isShowOutEmoji) {
            setOutEmoticonCodeList(config.outEmojiCodeList);
        }


        setAtConfig(config.atConfig);

        if (config.isShowImagePick) {
            mIvPicPick.setVisibility(VISIBLE);
        }
    }

    /**
     * The force flag is set before asking for the keyboard, so the outside strip appears without
     * waiting for the soft-input callback.
     */
    public void showKeyboard() {
        forceShowKeyboard();
        this.showType = 0;
        mKPSwitchFrameLayout.showKeyboard(mEtInput);
    }

    private void forceShowKeyboard() {
        isForceShowKeyboard = true;
        showSoftInputFunction();
    }

    /**
     * Focuses the input without asking the switch layout for the keyboard; the force flag and
     * showType 0 mark keyboard mode so the next soft-input callback keeps the strip visible.
     */
    public void requestInputFocus() {
        forceShowKeyboard();
        mEtInput.setFocusable(true);
        mEtInput.setFocusableInTouchMode(true);
        mEtInput.requestFocus();
        this.showType = 0;
    }

    /**
     * Clearing the force flag lets the soft-input callback hide the outside strip once the
     * keyboard goes down.
     */
    public void showPanel() {
        this.isForceShowKeyboard = false;
        this.showType = 1;
        mKPSwitchFrameLayout.showPanel();
    }

    /**
     * Passes the trace manager to every text handler and to the widgets that exist now; quick
     * reply and selected-picture widgets created later receive it when they are created.
     */
    public void setTraceManager(EmoticonKeyboardTraceManager traceManager) {
        mTraceManager = traceManager;

        for (BaseTextHandler textHandler : mTextHandlers) {
            textHandler.setTraceManager(mTraceManager);
        }
        mEmoticonPackageWidget.setTraceManager(traceManager, false);
        if (mQuickReplyWidget != null) {
            mQuickReplyWidget.setTraceManager(mTraceManager);
        }
        if (mPicSelectedWidget != null) {
            mPicSelectedWidget.setTraceManager(mTraceManager);
        }
    }

    private void setActivity(ComponentActivity activity) {
        mActivity = activity;
        mAtTextHandler.setActivity(activity);
    }

    /**
     * Replaces any previous custom view; null just leaves the container empty.
     */
    public void setCustomView(View view) {
        mFlCustomContainer.removeAllViews();
        if (view != null)
            mFlCustomContainer.addView(view);
    }

    /**
     * Null or empty tips remove the tips widget. Otherwise it is created once, inserted at index 0
     * so it sits above the quick replies in the top row, and given the new tips.
     */
    public void setTipsConfig(List<TipText> tips) {
        if (tips == null || tips.isEmpty()) {
            if (mTipsWidget != null) {
                mLlTopFunction.removeView(mTipsWidget);
                mTipsWidget = null;
            }
        } else {
            if (mTipsWidget == null) {
                mTipsWidget = new CTInputTipsWidget(getContext());
                mTipsWidget.setOnCloseClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards against a second close tap after the widget was already removed.
                        if (mTipsWidget == null) return;
                        if (mTraceManager != null) {
                            mTraceManager.traceInputPannelTipsCloseClick();
                        }
                        mLlTopFunction.removeView(mTipsWidget);
                        mTipsWidget = null;
                    }
                });
                mLlTopFunction.addView(mTipsWidget, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            mTipsWidget.setTips(tips);
        }
    }

    public void setQuickReplyConfig(QuickReplyConfig quickReplyConfig) {
        if (quickReplyConfig == null) {
            return;
        }
        // Works on a copy, so converting the plain string list does not change the caller's
        // config.
        QuickReplyConfig finalConfig = quickReplyConfig.copy();

        // The plain list is converted only when the V2 list is absent; e.g. two strings become two
        // AtUserText entries, while a non-null V2 list wins even if it is empty.
        if (finalConfig.quickReplyListV2 == null && finalConfig.quickReplyList != null) {
            finalConfig.quickReplyListV2 = new ArrayList<>();
            for (String replyText : finalConfig.quickReplyList) {
                finalConfig.quickReplyListV2.add(new AtUserText(replyText));
            }
        }

        // With no entries the method returns without touching an existing quick reply widget,
        // which keeps its earlier items.
        if (finalConfig.quickReplyListV2 == null || finalConfig.quickReplyListV2.isEmpty()) {
            return;
        }

        if (mQuickReplyWidget == null) {
            mQuickReplyWidget = new CTInputQuickReplyWidget(getContext());
            mQuickReplyWidget.setOnItemClickListener(new QuickReplyAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, AtUserText quickReplyText, CharSequence insertText) {
                    // The chosen reply is inserted at the cursor position; a selected range is not
                    // replaced.
                    int selectionStart = mEtInput.getSelectionStart();
                    mEtInput.getText().insert(selectionStart, insertText);
                }
            });
            mLlTopFunction.addView(mQuickReplyWidget, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mQuickReplyWidget.setTraceManager(mTraceManager);
        mQuickReplyWidget.setQuickReplyConfig(finalConfig);
    }

    /**
     * Filters are reset on each call so repeated calls do not stack length limits; the filters
     * from InputFilterUtil.addInputFilter are added back before the optional length filter.
     */
    public void setInputConfig(final InputConfig inputConfig) {
        mEditTextLayout.setInputConfig(inputConfig);
        //先重置长度限制
        mEtInput.setFilters(new InputFilter[0]);
        InputFilterUtil.addInputFilter(mEtInput);

        if (inputConfig == null) {
            return;
        }
        final int maxLength = inputConfig.maxLength;
        // A maxLength of 0 blocks all input; negative values leave the length unlimited.
        if (maxLength >= 0) {
            InputFilter[] inputFilters = new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength) {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // LengthFilter returns null when the edit fits and a shortened or
                            // empty sequence when it was cut, so only a cut edit shows the toast.
                            // E.g. maxLength 10 with 8 characters present: pasting 5 keeps 2 and
                            // shows the toast.
                            CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                            if (result != null) {
                                final String exceedMaxLengthToast = inputConfig.exceedMaxLengthToast;
                                if (!TextUtils.isEmpty(exceedMaxLengthToast)) {
                                    // The toast is handed to ThreadUtils.post instead of being
                                    // shown inside filter, which runs while the text is being
                                    // changed.
                                    ThreadUtils.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.showToast(exceedMaxLengthToast);
                                        }
                                    });
                                }
                            }
                            return result;
                        }
                    }
            };
            InputFilterUtil.addInputFilterWithFilters(mEtInput, inputFilters);
        }

    }

    public void setAtConfig(final AtConfig atConfig) {

        // The @ button is hidden when no config is given or the handler rejects it; otherwise
        // isShowAtBtn decides.
        if (atConfig == null || !mAtTextHandler.setAtConfig(atConfig)) {
            mIvAt.setVisibility(GONE);
            return;
        }

        if (atConfig.isShowAtBtn) {
            mIvAt.setVisibility(VISIBLE);
        } else {
            mIvAt.setVisibility(GONE);
        }
    }


    public List<AtUserInfo> getAtUserList() {
        return mAtTextHandler.getAtUserList();
    }

    public boolean isShowPicPickBtn() {
        return mIvPicPick.getVisibility() == VISIBLE;
    }


    /**
     * 设置选图按钮引导文字
     */
    public void setImagePickGuideText(String guide) {
        // An empty guide, or a hidden pick button, only closes a guide already shown through the
        // stored runnable.
        if (mEmojiContextWrapper == null) {
            return;
        }
        if (TextUtils.isEmpty(guide) || mIvPicPick.getVisibility() == GONE) {
            mEmojiContextWrapper.runGuideDismissRunnable();
            return;
        }

        if (mCTInputPicGuideWidget == null) {
            mCTInputPicGuideWidget = new CTInputPicGuideWidget(getContext());
        }
        mCTInputPicGuideWidget.show(mIvPicPick, guide);

        // The runnable stored in the wrapper closes the bubble on the next text edit or empty
        // guide call and traces the hide; the widget is dropped, so a later guide builds a new
        // one.
        mEmojiContextWrapper.setGuideDismissRunnable(new Runnable() {
            @Override
            public void run() {
                if (mCTInputPicGuideWidget != null) {
                    mCTInputPicGuideWidget.dismiss();
                    mCTInputPicGuideWidget = null;
                }
                if (mTraceManager != null) {
                    mTraceManager.traceInputPannelPicPickGuideHide();
                }
            }
        });

        if (mTraceManager != null) {
            mTraceManager.traceInputPannelPicPickGuideShow();
        }

    }

    /**
     * An empty url hides the picture widget and re-checks send from the current text. A url
     * creates the widget on first use at index 0 of the bottom row, above the outside strip, then
     * shows it and enables send; placeAnim is passed through to the widget.
     */
    public void setImageUrl(String url, boolean placeAnim) {
        if (TextUtils.isEmpty(url)) {
            if (mPicSelectedWidget != null) {
                mPicSelectedWidget.setImageUrl(null, placeAnim, this);
                mPicSelectedWidget.setVisibility(GONE);
            }
            checkSendBtnEnable(mEtInput.getText());
            return;
        }
        if (mPicSelectedWidget == null) {
            // Created with the wrapper's activity rather than this view's context.
            mPicSelectedWidget = new CTInputPicSelectedWidget(mEmojiContextWrapper.getActivity());
            mPicSelectedWidget.setTraceManager(mTraceManager);
            mPicSelectedWidget.getIvDelete().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting clears the image with placeAnim true, unlike the clearing after
                    // send.
                    setImageUrl(null, true);
                    mTraceManager.traceInputPannelPicDeleteClick();
                }
            });
            mLlBottomFunction.addView(mPicSelectedWidget, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mPicSelectedWidget.setImageUrl(url, placeAnim, this);
        mPicSelectedWidget.setVisibility(VISIBLE);
        mTvSend.setEnabled(true);
    }


    /**
     * 设置底部表情包
     */
    public void setOutEmoticonCodeList(List<String> list) {
        if (list == null || list.isEmpty()) {
            list = getDefaultOutEmoticonCodeList();
        }
        EmoticonManager manager = EmoticonManager.getInstance();
        // Collects the first MIN_SPAN_COUNT codes that resolve to known emoticons, skipping
        // unknown ones; e.g. with a span count of 4, codes A, unknown, B, C, D yield A, B, C, D.
        List<Emoticon> emoticons = new ArrayList<>(EmojiEmoticonWidget.MIN_SPAN_COUNT);
        for (String code : list) {
            Emoticon emoticon = manager.getEmoticon(code);
            if (emoticon != null) {
                emoticons.add(emoticon);
            }
            if (emoticons.size() == EmojiEmoticonWidget.MIN_SPAN_COUNT) {
                break;
            }
        }
        // Fewer resolved emoticons than a full row means the strip is neither created nor updated.
        if (emoticons.size() != EmojiEmoticonWidget.MIN_SPAN_COUNT) {
            return;
        }
        if (mOutEmoticonWidget == null) {
            mOutEmoticonWidget = new CTInputOutEmojiWidget(getContext());
            mLlBottomFunction.addView(mOutEmoticonWidget);
        }
        mOutEmoticonWidget.setData(emoticons);
        // A tap on the strip inserts through the package widget, as a tap inside the panel does,
        // then traces the code.
        mOutEmoticonWidget.setOnEmoticonClickListener(new OnEmoticonClickListener() {
            @Override
            public void onEmoticonClick(Emoticon emoticon) {
                mEmoticonPackageWidget.onEmoticonClick(emoticon);
                if (mTraceManager != null) {
                    mTraceManager.traceInputPannelOutEmoticonClick(emoticon.code);
                }
            }
        });
    }


    /**
     * Delegates to the @ handler's isJumpSelectAtUser.
     */
    public boolean isResumeDialog() {
        return getAtTextHandler().isJumpSelectAtUser();
    }


    /**
     * Configured defaults are used only when they fill at least a full row; otherwise the fixed
     * list of eight codes is returned.
     */
    public static List<String> getDefaultOutEmoticonCodeList() {
        EmoticonManager manager = EmoticonManager.getInstance();
        EmoticonConfigModel config = manager.getConfig();
        if (config.defaultOutEmoticons != null && config.defaultOutEmoticons.size() >= EmojiEmoticonWidget.MIN_SPAN_COUNT) {
            return config.defaultOutEmoticons;
        }
        List<String> result = new ArrayList<>(8);
        result.add("[Happy]");
        result.add("[Joyful]");
        result.add("[Laugh]");
        result.add("[Tongue]");
        result.add("[Askance]");
        result.add("[Grin]");
        result.add("[Trick]");
        result.add("[JoyTears]");
        return result;
    }


    /**
     * Reports exposure for each optional section present when the dialog opens; the
     * selected-picture event is sent only when the pick button is visible as well.
     */
    public void onDialogShow() {
        if (getOutEmoticonWidget() != null) {
            mTraceManager.traceInputPannelOutEmoticonCall();
        }
        if (getQuickReplyWidget() != null) {
            mTraceManager.traceInputPannelQuickReplyCall();
        }
        if (getTipsWidget() != null) {
            mTraceManager.traceInputPannelTipsShow();
        }
        if (isShowPicPickBtn()) {
            mTraceManager.traceInputPannelPicPickBtnShow();
            if (hasImageSelected()) {
                mTraceManager.traceInputPannelPicSelectedShow();
            }
        }
    }

    /**
     * A selected image counts only while its widget is visible, which setImageUrl with an empty
     * url turns off.
     */
    public boolean hasImageSelected() {
        return mPicSelectedWidget != null && mPicSelectedWidget.getVisibility() == VISIBLE;
    }

    /**
     * The keyboard is wanted only in keyboard mode, with the panel down and no confirm dialog over
     * the panel.
     */
    public boolean needShowKeyboard() {
        //在表情包 不显示
        if (this.showType != 0) return false;
        //面板显示 不显示键盘
        KPSwitchFrameLayout kpSwitchFrameLayout = getKPSwitchFrameLayout();
        if (kpSwitchFrameLayout.isShowPanel()) {
            return false;
        }
        //其他弹窗在显示时不显示键盘
        return !isOrtherDialogShow();
    }


    /**
     * Called once a dialog over the panel (the picture replace prompt) has closed: the keyboard
     * comes back if the panel was in keyboard mode.
     */
    public void updateViewVisible(boolean isPanelVisible) {
        // When the panel is not visible the keyboard is left as it is.
        if (isPanelVisible) {
            showShowKeyboardIfNeed();
        }
    }

    public void showShowKeyboardIfNeed() {
        boolean needShowKeyboard = needShowKeyboard();
        if (needShowKeyboard) {
            // Goes through the owning dialog rather than this widget's showKeyboard.
            mCTInputPannelDialog.showKeyboard();
        }
    }


    /**
     * 判断其他弹窗是否在显示
     */
    public boolean isOrtherDialogShow() {
        // The only other dialog checked is the selected-picture widget's update confirm dialog; no
        // widget or no dialog means none is showing.
        if (mPicSelectedWidget == null) {
            return false;
        }
        CtripUIDialog dialog = mPicSelectedWidget.getUpdateConfirmDialog();
        if (dialog == null) {
            return false;
        } else {
            return dialog.isShow();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (BaseTextHandler textHandler : mTextHandlers) {
            textHandler.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (BaseTextHandler textHandler : mTextHandlers) {
            textHandler.onDetachedFromWindow();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a configuration change the confirm dialog is dismissed while the keyboard is up and
        // resized otherwise; the outside listener is told afterwards.
        if (mPicSelectedWidget != null) {
            CtripUIDialog dialog = mPicSelectedWidget.getUpdateConfirmDialog();
            if (dialog != null) {
                KPSwitchFrameLayout kpSwitchFrameLayout = getKPSwitchFrameLayout();
                if (kpSwitchFrameLayout.isShowKeyboard()) {
                    dialog.dismiss();
                } else {
                    dialog.refreshWindowSize();
                }
            }
        }
        if (mOnConfigurationChangedListener != null) {
            mOnConfigurationChangedListener.onConfigurationChanged(newConfig);
        }
    }

    public AtTextHandler getAtTextHandler() {
        return mAtTextHandler;
    }

    public EmoticonPackageWidget getEmoticonPackageWidget() {
        return mEmoticonPackageWidget;
    }

    public EditText getEtInput() {
        return mEtInput;
    }

    public KPSwitchFrameLayout getKPSwitchFrameLayout() {
        return mKPSwitchFrameLayout;
    }

    public CTInputOutEmojiWidget getOutEmoticonWidget() {
        return mOutEmoticonWidget;
    }

    public CTInputQuickReplyWidget getQuickReplyWidget() {
        return mQuickReplyWidget;
    }

    public CTInputTipsWidget getTipsWidget() {
        return mTipsWidget;
    }

    public boolean isForceShowKeyboard() {
        return isForceShowKeyboard;
    }

    public void setOnConfigurationChangedListener(onConfigurationChangedListener onConfigurationChangedListener) {
        mOnConfigurationChangedListener = onConfigurationChangedListener;
    }

    public void setOnLayoutListener(OnHeightChangeListener onLayoutListener) {
        mOnHeightChangeListener = onLayoutListener;
    }


    public void setOnPannelConsistentListener(OnPannelConsistentListener listener) {
        this.mPannelConsistentListener = listener;
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        mOnSendClickListener = listener;
    }

    /**
     * 监听面板布局高度
     */
    public interface OnHeightChangeListener {
        void onLayout(int height);
    }

    public interface onConfigurationChangedListener {
        void onConfigurationChanged(Configuration newConfig);
    }

    /**
     * 监听点击发送按钮
     */
    public interface OnSendClickListener {
        void onClick(InputPannelResult result);
    }

    /**
     * Sets the intended mode directly: 0 for keyboard, 1 for the emoticon panel, the values the
     * consistency check and needShowKeyboard compare against.
     */
    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Receives true when the real keyboard state matches showType and false otherwise, on each
     * keyboard show or hide.
     */
    public interface OnPannelConsistentListener {
        void onConsistentChange(boolean isConsistent);
    }
}
