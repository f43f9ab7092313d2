/*
 * Shows a mini-pay dialog either as a choice between fingerprint and password verification, or as
 * a password entry screen, built on the base dialog's shared layout. The base onCreateView
 * inflates and binds the views and applies the view type; this class then wires the two choice
 * rows. Clicking a row logs the click, calls the row's onPreAnimation, plays an out animation on
 * the identify layout, and calls onAfterAnimation when that animation ends. A one-shot layout
 * listener plays the in animation after the first layout pass, and in password mode it also opens
 * the keyboard. setShowSoftKeyboard(true) makes the next onResume focus the password view once.
 */
package ctrip.android.pay.business.verify.password;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import ctrip.android.pay.business.R;
import ctrip.android.pay.foundation.util.PayAnimationUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.view.DialogAnimationInfo;

public class GiftCardMiniPayDialog extends MiniPayAbstractDialog {

    /**
     * onPreAnimation runs synchronously before the out animation starts; onAfterAnimation runs
     * from that animation's onAnimationEnd.
     */
    public interface OnIdentifyChoiceListener {
        void onPreAnimation();

        void onAfterAnimation();
    }

    private OnIdentifyChoiceListener mChoiceFingerListener;//指纹输入弹窗
    private OnIdentifyChoiceListener mChoicePasswordListener;//密码输入弹窗
    private OnIdentifyChoiceListener mOnIdentifyChoiceListener;
    private View mIdentifyLayout;
    /**
     * A one-shot flag that onResume reads and then clears.
     */
    private boolean mIsShowSoftKeyboard = false;

    /**
     * The view type is stored before the view exists; the base onCreateView later passes it to
     * initDialogViewType. Values other than View_FOR_CHOICE and View_FOR_PASSWORD leave the layout
     * as inflated.
     */
    public static GiftCardMiniPayDialog newInstance(int viewType) {
        GiftCardMiniPayDialog giftCardMiniPayDialog = new GiftCardMiniPayDialog();
        giftCardMiniPayDialog.mViewType = viewType;
        return giftCardMiniPayDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call must run first, because it binds mFingerPayLayout, mPwdPayLayout and the
        // other fields used below.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // When embedded as a plain fragment rather than a dialog, the view gets a solid
        // background.
        if (!getShowsDialog()) { //不是弹窗模式
            v.setBackgroundColor(getResources().getColor(R.color.pay_fast_pay_bg));
        }
        mIdentifyLayout = v.findViewById(R.id.mini_pay_identify_layout);
        mFingerPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayLogUtil.logAction("c_pay_s_fingerprint");
                // A new animation and listener are built on each click, so the end callback always
                // belongs to the click that started it.
                Animation a = PayAnimationUtil.INSTANCE.buildOutAnimation(getActivity(), new DialogAnimationInfo(1007, false));
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mChoiceFingerListener != null) {
                            mChoiceFingerListener.onAfterAnimation();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // With no listener set, the animation still plays and nothing else happens.
                if (mChoiceFingerListener != null) {
                    mChoiceFingerListener.onPreAnimation();
                }
                startLayoutAnimation(a);
            }
        });
        // Mirrors the fingerprint row, but reports to the password listener and logs a different
        // action.
        mPwdPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayLogUtil.logAction("c_pay_s_password");
                Animation a = PayAnimationUtil.INSTANCE.buildOutAnimation(getActivity(), new DialogAnimationInfo(1007, false));
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mChoicePasswordListener != null) {
                            mChoicePasswordListener.onAfterAnimation();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                if (mChoicePasswordListener != null) {
                    mChoicePasswordListener.onPreAnimation();
                }
                startLayoutAnimation(a);
            }
        });

        // The listener removes itself on its first callback. Without that, every later layout pass
        // would replay the in animation and reopen the keyboard.
        mIdentifyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //移除视图观察者
                mIdentifyLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mViewType == View_FOR_PASSWORD) {
                    showSoftInput();
                }
                Animation in = PayAnimationUtil.INSTANCE.buildVerticalInAnimation(new DialogAnimationInfo(1004, false));
                // The built animation may be null, in which case the layout simply appears without
                // animating.
                if (in != null) {
                    mIdentifyLayout.startAnimation(in);
                }
            }
        });
        return v;
    }

    /**
     * Does nothing until onCreateView has bound mIdentifyLayout.
     */
    public void startLayoutAnimation(Animation animation){
        if (mIdentifyLayout != null) {
            mIdentifyLayout.startAnimation(animation);
        }
    }

    @Override
    public void initDialogViewType(int viewType) {
        mViewType = viewType;
        View miniPayIdentifyLayout = mRootLayout.findViewById(R.id.mini_pay_identify_layout);
        if (viewType == View_FOR_CHOICE) {
            // The cast requires the identify layout's parent to be a LinearLayout; otherwise it
            // throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) miniPayIdentifyLayout.getLayoutParams();
            params.topMargin = 0;
            miniPayIdentifyLayout.setLayoutParams(params);

            mBottomBtnLayout.setVisibility(View.GONE);
            mLineDivider.setVisibility(View.GONE);

            mAmountLayout.setVisibility(View.GONE);
            mForgetPwdText.setVisibility(View.GONE);
            mInputPwdView.setVisibility(View.GONE);

            mCloseBtn.setVisibility(View.VISIBLE);
            mBottomChoiceLayout.setVisibility(View.VISIBLE);
            mInputPwdHintText.setVisibility(View.GONE);

            mTitleDivider.setVisibility(View.GONE);
            ((ViewGroup) mAgreeWithHold.getParent()).setVisibility(View.GONE);
            mTitleText.setText("选择验证方式");
        } else if (viewType == View_FOR_PASSWORD) {
            mAmountLayout.setVisibility(View.GONE);
            mCloseBtn.setVisibility(View.GONE);
            mLineDivider.setVisibility(View.GONE);
            mBottomChoiceLayout.setVisibility(View.GONE);

            mInputPwdView.setVisibility(View.VISIBLE);
            mForgetPwdText.setVisibility(View.VISIBLE);
            mInputPwdHintText.setVisibility(View.VISIBLE);
            // The default hint is set only when none is present, so a hint applied earlier by
            // initViews from setHint is kept.
            if (TextUtils.isEmpty(mInputPwdHintText.getText())) {
                mInputPwdHintText.setText(R.string.pay_password_dialog_hint);
            }
            mBottomBtnLayout.setVisibility(View.VISIBLE);

            mTitleDivider.setVisibility(View.VISIBLE);
            ((ViewGroup) mAgreeWithHold.getParent()).setVisibility(View.GONE);
            mTitleText.setText("输入支付密码");
        }
    }

    @Override
    public View initContentView() {
        // Returning null means the base setContentView adds nothing to the content frame.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsShowSoftKeyboard) {
            showSoftKeyboard();
            // The flag is cleared after one use, so later resumes do not refocus the input.
            mIsShowSoftKeyboard = false;
        }
    }

    public void cleanPassword() {
        // Does nothing before the views are bound.
        if (mInputPwdView != null) {
            mInputPwdView.cleanPassword();
        }
    }

    private void showSoftKeyboard() {
        // Only gives the password view focus and makes it focusable; this does not go through
        // showSoftInput.
        if (mInputPwdView != null) {
            mInputPwdView.requestFocus();
            mInputPwdView.setFocusable(true);
            mInputPwdView.setFocusableInTouchMode(true);

        }
    }

    /**
     * 选择指纹时调用
     */
    public void setChoiceFingerListener(OnIdentifyChoiceListener choiceFingerListener) {
        this.mChoiceFingerListener = choiceFingerListener;
    }

    /**
     * 选择密码时调用
     */
    public void setChoicePasswordListener(OnIdentifyChoiceListener choicePasswordListener) {
        this.mChoicePasswordListener = choicePasswordListener;
    }

    public void setOnIdentifyChoiceListener(OnIdentifyChoiceListener identifyChoiceListener) {
        mOnIdentifyChoiceListener = identifyChoiceListener;
    }

    public void setShowSoftKeyboard(boolean showSoftKeyboard) {
        mIsShowSoftKeyboard = showSoftKeyboard;
    }
}
