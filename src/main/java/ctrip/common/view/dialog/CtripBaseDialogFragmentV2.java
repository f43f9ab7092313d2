/*
 * Shared base for the dialog fragments that find a serialized builder in their arguments. onCreate
 * rebuilds a model from that builder and applies the back-key and tap-beside settings, and
 * subclasses read the same argument for their own fields. The host keeps a tag set; dismissSelf
 * and onDismiss both drop mDialogTag from it when the host is a CtripBaseActivity. The public
 * callback fields are set from outside and run on cancel, dismiss and stop.
 */
package ctrip.common.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.common.R;

/**
 * Base of the alert and loading dialogs that CtripDialogManager shows. Reads back-key and
 * tap-beside behaviour from the model in its arguments and runs the callbacks the manager hands on.
 */
public class CtripBaseDialogFragmentV2 extends DialogFragment {

    /**
     * The value stored under this key is a CtripDialogExchangeModelBuilder, not the model. This
     * class and its subclasses check for the builder type before use.
     */
    public static final String DIALOG_MODEL_KEY = "CtripHDBaseDialogFragment";

    protected String mDialogTag = "";
    protected CharSequence mTitleTxt = "";
    protected CharSequence mContentTxt = "";
    protected CharSequence msubContentTxt = "";
    protected String mSingleBtnTxt = "";
    protected String mPositiveBtnTxt = "";
    protected String mNegativeBtnTxt = "";
    protected int gravity = -1;
    protected boolean mHasTitle = true;
    protected boolean bIsBackable = true;
    protected boolean bIsSpaceable = true;

    public CtripDialogHandleEvent singleClickCallBack;
    public CtripDialogHandleEvent positiveClickCallBack;
    public CtripDialogHandleEvent negativeClickCallBack;
    public CtripDialogHandleEvent dismissCallBack;
    public CtripDialogHandleEvent onStopCallBack;
    public CtripDialogHandleEvent onCancelCallBack;
    public CtripSingleDialogFragmentCallBack containerSingleCallBack;
    public View.OnClickListener compatibilityListener;
    public View.OnClickListener compatibilityNegativeListener;
    public View.OnClickListener compatibilityPositiveListener;

    /** Taps beside the dialog close it when the model allows. */
    protected View.OnClickListener mSpaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bIsSpaceable) {
                dismissSelf();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the argument check, so every dialog gets the frameless ThemeHolo style,
        // with or without a model. A subclass may set another style after calling super.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeHolo);
        // When there are no arguments, or another type sits under the key, the defaults stay:
        // backable, spaceable and titled.
        if (getArguments() != null && getArguments().getSerializable(DIALOG_MODEL_KEY) instanceof CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) {
            CtripDialogExchangeModel model = ((CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) getArguments().getSerializable(DIALOG_MODEL_KEY)).creat();
            bIsBackable = model.isBackable();
            bIsSpaceable = model.isSpaceable();
            mHasTitle = model.isHasTitle();
            // Back-key cancelling follows the model here. Tap-beside closing is decided separately
            // by bIsSpaceable in mSpaceClickListener.
            setCancelable(bIsBackable);
        }
    }

    public String getDialogTag() {
        return mDialogTag;
    }

    /** Closes the dialog, also after the host saved its state, and forgets its tag. */
    public void dismissSelf() {
        FragmentActivity activity = getActivity();
        // The tag is removed before dismissing, so the host's set drops it even when no fragment
        // manager is attached. onDismiss removes the same tag again.
        if (activity instanceof CtripBaseActivity) {
            ((CtripBaseActivity) activity).getDialogFragmentTags().remove(mDialogTag);
        }
        // Without a fragment manager the fragment is not attached, so no dismiss is tried.
        // dismissAllowingStateLoss also works after the host saved its state.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, from the back key or a touch outside, is followed by dismissal, so
        // dismissCallBack runs after this as well.
        if (onCancelCallBack != null) {
            onCancelCallBack.callBack();
        }
        if (compatibilityListener != null) {
            // The listener receives the fragment's root view, which is null when no view was
            // created.
            compatibilityListener.onClick(getView());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof CtripBaseActivity) {
            ((CtripBaseActivity) activity).getDialogFragmentTags().remove(mDialogTag);
        }
        // Runs for any dismissal that reaches onDismiss, whether it came from a button, a cancel
        // or dismissSelf.
        if (dismissCallBack != null) {
            dismissCallBack.callBack();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs each time the fragment stops, for example when the host goes to the background, not
        // only when the dialog closes.
        if (onStopCallBack != null) {
            onStopCallBack.callBack();
        }
    }
}
