/*
 * Builds a large-remittance prompt with a message and three buttons. The host sets the message and
 * one callback per button, and setting the remittance or other-pay callback also makes that button
 * visible. Every button press goes to one DialogClickListener, which runs the matching callback,
 * if one is set, and then removes the fragment tagged mDialogTag from mFragmentManager.
 */
package ctrip.android.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.pay.R;
import ctrip.android.pay.foundation.util.ViewUtil;

/**大额汇款Dialog
 */
public class PayLargeRemittanceDialog extends LinearLayout {
    public static String DIALOG_TAG = "PayLargeRemittanceDialog";
    /**
     * Set only by the three-argument constructor; the XML constructors leave the manager and the
     * tag null.
     */
    public FragmentManager mFragmentManager;
    public String mDialogTag;
    private TextView mContentView;
    private Button mLargeRemittanceBtn;
    private Button mOtherPaytypeBtn;
    private Button mCloseBtn;

    public PayLargeRemittanceDialog(Context paramContext, FragmentManager fragmentManager, String fragmentTag) {
        super(paramContext);
        mFragmentManager = fragmentManager;
        mDialogTag = fragmentTag;
        initViews(paramContext);
    }


    public PayLargeRemittanceDialog(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initViews(paramContext);
    }

    public PayLargeRemittanceDialog(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        initViews(paramContext);
    }

    private void initViews(Context paramContext) {
        View view = LayoutInflater.from(paramContext).inflate(R.layout.payv2_payment_largeremittance_dialog, null);
        this.mContentView = ((TextView) view.findViewById(R.id.payV2_largeRemittance_dialog_message));
        this.mLargeRemittanceBtn = ((Button) view.findViewById(R.id.payV2_largeremittance_pay_button));
        this.mOtherPaytypeBtn = ((Button) view.findViewById(R.id.payV2_largeremittance_other_paytype_button));
        this.mCloseBtn = ((Button) view.findViewById(R.id.payV2_largeremittance_dialog_close_button));
        // One listener instance serves all three buttons and tells them apart by view id.
        DialogClickListener dialogClickListener = new DialogClickListener();
        this.mLargeRemittanceBtn.setOnClickListener(dialogClickListener);
        this.mOtherPaytypeBtn.setOnClickListener(dialogClickListener);
        this.mCloseBtn.setOnClickListener(dialogClickListener);
        // Full width, wrapped height, centred, with 30dp on each side, taking effect when the host
        // is a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layoutParams.leftMargin = ViewUtil.INSTANCE.dp2px(30.0f);
        layoutParams.rightMargin = ViewUtil.INSTANCE.dp2px(30.0f);
        setLayoutParams(layoutParams);
        addView(view);
    }


    /**
     * The callbacks start null, and pressing a button whose callback is unset only closes the
     * dialog.
     */
    private ButtonClickListener closeBtnListener;
    private ButtonClickListener LargeRemittanceBtnListener;
    private ButtonClickListener otherPayBtnListener;

    /**
     * Replaces the message text in full; a null string shows as empty, as TextView.setText treats
     * null that way.
     */
    public void setContent(String paramString) {
        mContentView.setText(paramString);
    }

    public void setCloseBtnListener(ButtonClickListener paramButtonClickListener) {
        this.closeBtnListener = paramButtonClickListener;
    }

    /**
     * Registering this callback is what makes the remittance button visible. setCloseBtnListener
     * has no such step, so the close button keeps the visibility set in its layout.
     */
    public void setLargeRemittanceBtnListener(ButtonClickListener paramButtonClickListener) {
        showLargeRemittanceBtn();
        LargeRemittanceBtnListener = paramButtonClickListener;
    }

    public void setOtherPayBtnListener(ButtonClickListener paramButtonClickListener) {
        showOtherPayBtn();
        this.otherPayBtnListener = paramButtonClickListener;
    }

    public void showLargeRemittanceBtn() {
        mLargeRemittanceBtn.setVisibility(View.VISIBLE);
    }

    public void showOtherPayBtn() {
        mOtherPaytypeBtn.setVisibility(View.VISIBLE);
    }

    class DialogClickListener implements View.OnClickListener {
        DialogClickListener() {
        }

        @Override
        public void onClick(View paramView) {
            int i = paramView.getId();
            if (i == R.id.payV2_largeremittance_pay_button) {
                if (LargeRemittanceBtnListener != null)
                    LargeRemittanceBtnListener.onButtonClicked();
            } else if (i == R.id.payV2_largeremittance_other_paytype_button) {
                if (otherPayBtnListener != null)
                    otherPayBtnListener.onButtonClicked();
            } else {
                if (i == R.id.payV2_largeremittance_dialog_close_button) {
                    if (closeBtnListener != null)
                        closeBtnListener.onButtonClicked();
                }
            }
            // Runs after the callback on every click, whichever button was pressed and whether or
            // not a callback was set, so each press removes the fragment.
            CtripFragmentExchangeController.removeFragment(mFragmentManager, mDialogTag);
        }
    }

    /**
     * Single no-argument callback, invoked once for each press of the button it is registered for.
     */
    public static abstract interface ButtonClickListener {
        public abstract void onButtonClicked();
    }
}
