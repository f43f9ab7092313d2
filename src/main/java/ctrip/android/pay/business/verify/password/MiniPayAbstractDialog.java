/*
 * Abstract base dialog fragment for mini-pay verification. It inflates a shared layout, binds its
 * views, wires the password input and the commit, cancel, forget-password and close actions, and
 * drives the in-app number keyboard. onCreateView runs in a fixed order: inflate, initViews,
 * setContentView (which adds the subclass's initContentView view), initDialogViewType(mViewType),
 * then the show animation. The hint and commit text are applied only inside initViews, so their
 * setters take effect only when called before the view is created. Keystrokes typed into a hidden
 * edit text reach the password view through its text watcher. The password view's length callback
 * enables the commit button, and a commit hands the password to PasswordInputCallback.
 */
package ctrip.android.pay.business.verify.password;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.pay.business.R;
import ctrip.android.pay.business.component.PayEditText;
import ctrip.android.pay.foundation.fragment.AnimationBaseDialog;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.Views;
import ctrip.android.pay.foundation.view.TouchControllableLinearLayout;
import ctrip.android.pay.foundation.view.component.SvgSwitcher;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.imm.IMMResult;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

public abstract class MiniPayAbstractDialog extends AnimationBaseDialog {

    /**
     * These constants are the values stored in mViewType and passed to initDialogViewType.
     */
    public static final int View_FOR_PASSWORD = 100;
    public static final int View_FOR_CHOICE = 101;
    public static final int View_FOR_ONE_KEY = 102;

    public interface OnDialogBackListener {
        boolean onCancel();
    }

    /**
     * Each method is called from its button only when a callback is set, and always after the
     * keyboard has been hidden.
     */
    public interface PasswordInputCallback {
        void forgetPassword();

        void cancel();

        void commitPassword(String pwd);
    }

    protected View mRootLayout;
    protected TextView mTitleText;
    protected TextView mSubtitle;

    protected TextView mAmountText;
    protected RelativeLayout mAmountLayout;
    protected View mTitleLayout;

    protected TextView mAgreeWithHold;
    protected TextView mSecondAgreeWithHold;

    protected RelativeLayout mFingerPayLayout;
    protected RelativeLayout mPwdPayLayout;

    protected SVGImageView mCloseBtn;
    protected TextView mCancelBtn;
    protected TextView mCommitBtn;
    protected PayEditText mEditTextForInput;
    //hold dialog类型
    protected int mViewType;
    protected LinearLayout mMiniPayIdentifyLayout;

    protected OnDialogBackListener mOnDialogBackListener;
    protected PasswordInputCallback mPasswordInputCallback;
    protected String hint = null;

    protected View topSpace;
    protected TextView mInputPwdHintText;
    protected LinearLayout mBottomBtnLayout;
    protected LinearLayout mBottomChoiceLayout;
    protected TextView mForgetPwdText;
    protected View.OnClickListener mCloseOnClickListener;
    protected PasswordSecurityView mInputPwdView;
    protected View mTitleDivider;
    protected View mLineDivider;
    /**
     * Read only in onCreate, so setBackable takes effect only when called before the fragment is
     * created.
     */
    protected boolean mIsBackable = true;

    protected TextView tvAgreementCheck;
    protected SvgSwitcher switcher;

    protected TouchControllableLinearLayout llContent;

    /**
     * On the first showSoftInput the keyboard opens without checking isShowKeyBoard; later calls
     * check first.
     */
    private boolean mIsFirstShow = true;
    private View mLayout;
    /**
     * The empty default keeps the commit button text from the layout.
     */
    private String mConfirmText = "";

    private FrameLayout mContentRootView;
    private View mContentView;

    private void hideKeyboard() {
        hideSoftInput();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-frame style and the cancelable flag are applied only when the fragment is shown
        // as a dialog.
        if (getShowsDialog()) { //作为弹窗弹出
            setStyle(STYLE_NO_FRAME, R.style.ThemeHolo);
            setCancelable(mIsBackable);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before setContentView, which needs mContentRootView.
        // initDialogViewType comes after both, because subclasses touch the bound fields.
        View root = inflateDialog(inflater, R.layout.pay_layout_mini_pay_dialog);
        mRootLayout = root;
        initViews(root);
        setContentView();
        initDialogViewType(mViewType);
        startShowAnimation(mInAnimationInfo, mRootLayout);
        return mRootLayout;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back-press or outside-touch cancellation notifies the listener after the superclass has
        // handled the cancel.
        super.onCancel(dialog);
        if (mOnDialogBackListener != null) {
            mOnDialogBackListener.onCancel();
        }
    }

    public void showSoftInput() {
        // From the second call on, the keyboard is opened only when the height heuristic in
        // isShowKeyBoard says it is not already up.
        if (mIsFirstShow) {
            mIsFirstShow = false;
            showSoft();
        } else {
            if (isShowKeyBoard()) {
                //软键盘已经弹出
                PayLogUtil.payLogDevTrace("o_pay_minipay_alreadyShow_softInput");
            } else {
                showSoft();
            }
        }
    }

    /**
     * The inner edit text is a PayNumberKeyboardEditText, so this opens the app's number
     * keyboard, not the system IME.
     */
    private void showSoft() {
        //弹出软键盘
        mEditTextForInput.getmEditText().requestFocus();
        mEditTextForInput.getmEditText().setCtripKeyboard(true, 1, null);
        mEditTextForInput.getmEditText().showCtripKeyboard();
        PayLogUtil.payLogDevTrace("o_pay_minipay_show_softInput", "attached:" + mEditTextForInput.isAttachedToWindow());
    }


    /**
     * Asks the system input method to show for the given field and receives the outcome in
     * IMMResult. After 500 ms the outcome is read, logged and acted on. new Handler() needs a
     * Looper on the calling thread; without one it throws, and the catch below swallows it.
     */
    public void showSoftInputInLocal(final EditText editText) {
        try {
            Handler handler = new Handler();
            //弹出软键盘
            final InputMethodManager imm = (InputMethodManager) FoundationContextHolder.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            final IMMResult immResult = new IMMResult();
            imm.showSoftInput(editText, 0, immResult);

            handler.postDelayed(new Runnable() {
                public void run() {
                    int result = immResult.getResult();
                    // The raw result code is logged as a metric before the decision below.
                    LogUtil.logMetrics("o_pay_softInput_result", result, null);

                    // RESULT_SHOWN and RESULT_UNCHANGED_SHOWN leave the keyboard alone; any other
                    // result, such as RESULT_UNCHANGED_HIDDEN or RESULT_HIDDEN, toggles it.
                    if (result != InputMethodManager.RESULT_SHOWN
                            && result != InputMethodManager.RESULT_UNCHANGED_SHOWN) {
                        //恢复初始状态
                        imm.toggleSoftInput(0, 0);
                    }
                }
            }, 500);
            // Focus is requested after the show request has been sent.
            editText.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideSoftInput() {
        // Does nothing before initViews has bound the input.
        if (mEditTextForInput == null) {
            return;
        }
        mEditTextForInput.getmEditText().clearFocus();
        mEditTextForInput.getmEditText().hideCustomerKeyboard();
    }

    private void initViews(View root) {
        mLayout = root.findViewById(R.id.layout);
        llContent = (TouchControllableLinearLayout) Views.findViewById(root, R.id.mini_pay_identify_layout_content);

        topSpace = root.findViewById(R.id.topSpace);
        mBottomBtnLayout = (LinearLayout) root.findViewById(R.id.bottom_btn_ll);
        mTitleText = (TextView) root.findViewById(R.id.title);
        mSubtitle = (TextView) root.findViewById(R.id.subtitle);
        mContentRootView = (FrameLayout) root.findViewById(R.id.flContent);
        mForgetPwdText = (TextView) root.findViewById(R.id.forget_pwd);
        mAmountText = (TextView) root.findViewById(R.id.amount_text);
        mCloseBtn = (SVGImageView) root.findViewById(R.id.close_btn);
        mCancelBtn = (TextView) root.findViewById(R.id.cancel_btn);
        mCommitBtn = (TextView) root.findViewById(R.id.commit_btn);

        // The text from setCommitBtnText is applied only here, once per view creation.
        if (!TextUtils.isEmpty(mConfirmText)) {
            mCommitBtn.setText(mConfirmText);
        }

        mTitleDivider = root.findViewById(R.id.title_divider);
        mFingerPayLayout = (RelativeLayout) root.findViewById(R.id.finger_pay_rl);
        mPwdPayLayout = (RelativeLayout) root.findViewById(R.id.pwd_pay_rl);
        mEditTextForInput = (PayEditText) root.findViewById(R.id.edit_text_show_input);
        mLineDivider = root.findViewById(R.id.change_card_bottom_line_divider);

        mInputPwdHintText = (TextView) root.findViewById(R.id.input_pwd_hint_text);
        // The hint from setHint is applied only here; a later setHint call does not change an
        // existing view.
        if (!StringUtil.emptyOrNull(hint)) {
            mInputPwdHintText.setText(hint);
        }
        mAgreeWithHold = (TextView) root.findViewById(R.id.agree_open_withhold);
        mSecondAgreeWithHold = (TextView) root.findViewById(R.id.second_agree_open_withhold);
        mBottomChoiceLayout = (LinearLayout) root.findViewById(R.id.bottom_choice_layout);

        mAmountLayout = (RelativeLayout) root.findViewById(R.id.amount_layout);
        mInputPwdView = (PasswordSecurityView) root.findViewById(R.id.password_input_view);
        mTitleLayout = root.findViewById(R.id.title_layout);
        mMiniPayIdentifyLayout = root.findViewById(R.id.mini_pay_identify_layout);

        // Characters typed into the hidden edit text reach the password view through its watcher,
        // which is why both views must be bound before this line.
        mEditTextForInput.getmEditText().addTextChangedListener(mInputPwdView.getmTextWatcher());

        mInputPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInput();
            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayLogUtil.logDevTrace("o_pay_mini_dialog_commit", null);
                // A commit is ignored unless the password length is valid. With no callback set,
                // nothing happens and the keyboard stays open.
                if (!mInputPwdView.isCorrectPasswordLength()) {
                    return;
                }
                if (mPasswordInputCallback != null) {
                    hideKeyboard();
                    mPasswordInputCallback.commitPassword(mInputPwdView.getPassword());
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayLogUtil.logDevTrace("o_pay_mini_dialog_cancel", null);
                if (mPasswordInputCallback != null) {
                    hideKeyboard();
                    mPasswordInputCallback.cancel();
                }
            }
        });

        //忘记密码
        mForgetPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPasswordInputCallback != null) {
                    hideKeyboard();
                    mPasswordInputCallback.forgetPassword();
                }
            }
        });

        //x按钮
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayLogUtil.logDevTrace("o_pay_mini_dialog_close", null);
                if (mCloseOnClickListener != null) {
                    mCloseOnClickListener.onClick(v);
                }
            }
        });

        // The length callback keeps the commit button's enabled state and text style (full or
        // faded) in step with whether the password length is valid.
        mInputPwdView.setPasswordLengthCallback(new PasswordSecurityView.PasswordLengthCallback() {
            @Override
            public void passwordLengthCorrect() {
                mCommitBtn.setEnabled(true);
                mCommitBtn.setTextAppearance(FoundationContextHolder.context, R.style.pay_text_17_ffffff);
            }

            @Override
            public void passwordLengthIncorrect() {
                mCommitBtn.setEnabled(false);
                mCommitBtn.setTextAppearance(FoundationContextHolder.context, R.style.pay_text_17_ffffff_a40);
            }

            @Override
            public void passwordFirstInput() {
            }
        });

        switcher = root.findViewById(R.id.pay_switcher_agreement_check);
        tvAgreementCheck = root.findViewById(R.id.pay_tv_agreement_check);
    }

    public void setContentView() {
        // Does nothing when the layout has no content frame, and adds nothing when initContentView
        // returns null.
        if (mContentRootView == null) {
            return;
        }

        mContentView = initContentView();
        if (mContentView != null) {
            mContentRootView.addView(mContentView);
        }
    }

    private void setBackgroundForVersion(View v, Drawable drawable) {
        v.setBackground(drawable);
    }

    /**
     * 检测软键盘弹出
     */
    public boolean isShowKeyBoard() {
        // The keyboard is treated as shown when the root view's bottom exceeds the visible frame's
        // bottom by more than 100 dp. For example, at density 3 with root bottom 2400 and frame
        // bottom 1500, the difference is 900, above 300, so the method returns true. It needs
        // mLayout, so it works only after onCreateView.
        Rect r = new Rect();
        mLayout.getRootView().getWindowVisibleDisplayFrame(r);

        DisplayMetrics dm = mLayout.getRootView().getResources().getDisplayMetrics();
        float density = dm.density;
        int screenHeight = mLayout.getRootView().getBottom();
        int heightDiff = screenHeight - r.bottom;
        if (heightDiff > 100 * density) {
            //软键盘已经弹出
            return true;
        } else {
            //软键盘未弹出
            return false;
        }
    }

    @Override
    public void dismiss() {
        PayLogUtil.logDevTrace("o_pay_mini_dialog_dismiss", null);
        // The fragment's tag is removed from the activity's dialog tag list before dismissing.
        // dismissAllowingStateLoss does not throw when called after the activity state has been
        // saved.
        if (getActivity() instanceof CtripBaseActivity) {
            CtripBaseActivity baseActivity = (CtripBaseActivity) getActivity();
            baseActivity.getDialogFragmentTags().remove(getTag());
        }
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        PayLogUtil.logDevTrace("o_pay_mini_dialog_destroy", null);
        super.onDestroy();
    }

    public void setBackable(boolean isBackable) {
        mIsBackable = isBackable;
    }

    public void setCloseBtnOnClickListener(View.OnClickListener closeOnClickListener) {
        mCloseOnClickListener = closeOnClickListener;
    }

    public void setCommitBtnText(String confirmText) {
        mConfirmText = confirmText;
    }

    public void setHint(String hintText) {
        this.hint = hintText;
    }

    public abstract View initContentView();

    public abstract void initDialogViewType(int viewType);

    public void setOnDialogBackListener(OnDialogBackListener backListener) {
        this.mOnDialogBackListener = backListener;
    }

    public void setPasswordInputCallback(PasswordInputCallback passwordCallback) {
        this.mPasswordInputCallback = passwordCallback;
    }
}
