/*
 * Loading dialog built on CtripBaseDialogFragmentV2. onCreate reads the tag, tip text and cancel
 * flag from the builder in the arguments. onCreateView inflates the spinner layout and wires the
 * cancel button. A cancel tap closes the dialog first, then runs singleClickCallBack, then
 * notifies one CtripSingleDialogFragmentCallBack, taken in order from the explicit callback, the
 * target fragment and the host activity.
 */
package ctrip.common.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.common.R;

/**
 * Loading dialog: a spinner with the model's text and, when the business allows it, a cancel
 * button that closes the dialog and tells the single-button callback.
 */
public class CtripProcessDialogFragmentV2 extends CtripBaseDialogFragmentV2 {

    /**
     * Public so a caller can set it before onCreate. It is filled from the model's tag only while
     * it is still null.
     */
    public String mBussinessCode;
    private CtripSingleDialogFragmentCallBack singleDialogFragmentCallBack;
    private boolean bIsBussinessCancelable;

    /** The tip under the spinner, for a dialog built without an exchange model. */
    public void setContentText(CharSequence text) {
        mContentTxt = text;
    }

    public static CtripProcessDialogFragmentV2 getInstance(Bundle bundle) {
        CtripProcessDialogFragmentV2 fragment = new CtripProcessDialogFragmentV2();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setSingleDialogFragmentCallBack(CtripSingleDialogFragmentCallBack callBack) {
        this.singleDialogFragmentCallBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already applied the style and back-key settings. This reads the same
        // builder again for the fields the base does not handle.
        if (getArguments() != null && getArguments().getSerializable(DIALOG_MODEL_KEY) instanceof CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) {
            CtripDialogExchangeModel model = ((CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) getArguments().getSerializable(DIALOG_MODEL_KEY)).creat();
            mDialogTag = model.getTag();
            if (mBussinessCode == null) {
                mBussinessCode = model.getTag();
            }
            // When a model is present, this replaces any text given earlier through
            // setContentText.
            mContentTxt = model.getDialogContext();
            bIsBussinessCancelable = model.isBussinessCancleable();
            if (model.getDialogType() == CtripDialogType.CLICKABLE_PROGRESS) {
                // For CLICKABLE_PROGRESS this replaces the base's STYLE_NO_FRAME with
                // STYLE_NO_INPUT. The dialog window then takes no touches, so they reach the page
                // below.
                setStyle(STYLE_NO_INPUT, R.style.ThemeHolo);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_process_load_data_layout, container, false);
        // Taps anywhere on the root go to mSpaceClickListener, which dismisses only when the model
        // was spaceable.
        view.setOnClickListener(mSpaceClickListener);
        TextView tip = view.findViewById(R.id.process_tip);
        // Null or empty text keeps the tip the layout already has.
        if (!TextUtils.isEmpty(mContentTxt)) {
            tip.setText(mContentTxt);
        }
        View cancel = view.findViewById(R.id.process_btn_cancel);
        // The click listener is attached even when the button is hidden. GONE is what keeps it
        // from being tapped.
        cancel.setVisibility(bIsBussinessCancelable ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target fragment and activity are read before dismissSelf, since the fragment
                // may no longer be attached after it is dismissed.
                Fragment fragment = getTargetFragment();
                FragmentActivity activity = getActivity();
                dismissSelf();
                if (singleClickCallBack != null) {
                    singleClickCallBack.callBack();
                }
                // Only one listener gets onSingleBtnClick, chosen in this order.
                // singleClickCallBack above runs regardless.
                if (singleDialogFragmentCallBack != null) {
                    singleDialogFragmentCallBack.onSingleBtnClick(mDialogTag);
                } else if (fragment instanceof CtripSingleDialogFragmentCallBack) {
                    ((CtripSingleDialogFragmentCallBack) fragment).onSingleBtnClick(mDialogTag);
                } else if (activity instanceof CtripSingleDialogFragmentCallBack) {
                    ((CtripSingleDialogFragmentCallBack) activity).onSingleBtnClick(mDialogTag);
                }
            }
        });
        return view;
    }
}
