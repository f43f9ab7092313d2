/*
 * Shows an instruction text page under a title bar; the text and the title choice arrive through
 * the fragment arguments. newInstance attaches the bundle, onCreate reads KEY_INSTRUCTION and
 * KEY_IS_GURANTEE from it, and onCreateView uses them to pick the title string and fill the
 * message.
 */
package ctrip.android.pay.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.pay.R;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.common.view.CtripBaseFragment;
import ctrip.foundation.util.StringUtil;

/**
 * 担保说明Fragment
 */
public class PayGuranteeInstructionFragment extends CtripBaseFragment {

    public static final String KEY_INSTRUCTION = "KEY_INSTRUCTION";
    public static final String KEY_IS_GURANTEE = "KEY_IS_GURANTEE";

    /**
     * Starts empty, but Bundle.getString returns null when the key is absent, so this may be null
     * after onCreate; onCreateView checks for both cases.
     */
    String instruction = "";
    private boolean isGurantee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            instruction = bundle.getString(KEY_INSTRUCTION);
            isGurantee = bundle.getBoolean(KEY_IS_GURANTEE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.pay_gurantee_instruction_layout_v2, null);
        CtripTitleView ctvTitle = (CtripTitleView)mView.findViewById(R.id.payv2_ctvTitle);
        ctvTitle.setLeftButtonIconfontColor(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_333333));
        // A true flag selects the guarantee title; otherwise, including when no arguments were
        // given, the card payment title is used.
        if (isGurantee) {
            ctvTitle.setTitleText(R.string.pay_creditcard_guarantee_instruction);
        }
        else {
            ctvTitle.setTitleText(R.string.pay_card_pay_explain);
        }
        TextView tvTitle = (TextView)mView.findViewById(R.id.payv2_tvMessage);
        // Empty or null text leaves the message view as the layout defines it.
        if (!StringUtil.emptyOrNull(instruction)) {
            tvTitle.setText(instruction);
        }

        return mView;
    }

    public static PayGuranteeInstructionFragment newInstance(Bundle bundle) {
        PayGuranteeInstructionFragment mFragment = new PayGuranteeInstructionFragment();
        mFragment.setArguments(bundle);
        return mFragment;
    }
}
