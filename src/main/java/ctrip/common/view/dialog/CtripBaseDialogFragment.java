/*
 * Wraps a caller-supplied content view in a clickable frame and shows it as a frameless dialog
 * fragment, logging each lifecycle step. The content view and the id of a dismiss button must be
 * set through setCtripContextView before the fragment's view is created, and onCreateView then
 * wires that button and the frame's space-click handler to dismiss. Cancellation reports to the
 * dismiss listener, while the two dismiss handlers clear that listener first. Title, text, button
 * labels, listeners and gravity are only stored and returned by this class itself. Cancelable
 * state belongs in setCancleable, because onCreate reapplies the stored flag.
 */
package ctrip.common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import ctrip.common.R;
import ctrip.foundation.util.LogUtil;

public class CtripBaseDialogFragment extends DialogFragment {

	protected String mTitleTxt;

	protected String mContentTxt;
	protected String mSingleBtnTxt, mPositiveBtnTxt, mNegativeBtnTxt;
	protected int nTitleIconResID;
	/**
	 * Read in onCreate to set the dialog's cancelable state; it is false by default, so back press
	 * and outside taps do not cancel unless it is changed.
	 */
	protected boolean bIsCancleable = false;
	/**
	 * When true, clicks that reach the wrapping frame dismiss the dialog; the flag is read at
	 * click time, so it may change while the dialog is shown.
	 */
	protected boolean bIsSpaceable = false;
	protected int mGravity;
	/**
	 * Caller-supplied content; it is dropped in onDestroyView, so a recreated view falls back to
	 * the default unless it is set again.
	 */
	private View mCtripContentView;
	/**
	 * Id of the view inside the content that dismisses the dialog when clicked; if no view with
	 * this id is found, nothing is wired.
	 */
	private int load_layout_dail_btn_id;

	protected View.OnClickListener mSingleClickListener;
	protected View.OnClickListener mNegativeClickListener;
	protected View.OnClickListener mPositiveClickListener;
	/**
	 * Invoked from onCancel with the content view as argument; both dismiss handlers below null it
	 * before dismissing, so it no longer fires afterwards.
	 */
	protected View.OnClickListener mDismissClickLister;

	protected View.OnClickListener mSpaceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (bIsSpaceable) {
				mDismissClickLister = null;
				dismiss();
			}
		}
	};

	protected View.OnClickListener dismissSelf = new View.OnClickListener() {
		public void onClick(View v) {
			mDismissClickLister = null;
			dismiss();
		}
	};

	public CtripBaseDialogFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run before the dialog is built in onCreateDialog, which is why it sits
		// here; STYLE_NO_FRAME drops the platform frame and ThemeHolo is applied as the theme.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeHolo);
		// Reapplies the stored flag, so a state set through the inherited setCancelable before
		// this point is overwritten; setCancleable keeps both in step.
		setCancelable(bIsCancleable);
		LogUtil.e("-->onCreate");
	}

	@Override
	public void dismiss() {
		// The state-loss variant keeps a dismiss after the activity saved its state from throwing
		// IllegalStateException; every dismiss call in this class goes through here.
		super.dismissAllowingStateLoss();
		LogUtil.e("-->dismiss");
	}

	/**
	 * Defaults to committing with state loss allowed and returns the identifier from the commit.
	 */
	public int show(FragmentTransaction transcation, String tag) {
		return show(transcation, tag, true);
	}

	public int show(FragmentTransaction transcation, String tag, boolean commitAllowingStateLoss) {
		// Adds the fragment with a tag but no container, so it is shown only as a dialog.
		transcation.add(this, tag);

		if (commitAllowingStateLoss) {
			return transcation.commitAllowingStateLoss();
		}
		return transcation.commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.e("-->onActivityCreated");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.e("-->onAttach");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The listener receives the content view, or null once onDestroyView has cleared it.
		if (mDismissClickLister != null) {
			mDismissClickLister.onClick(mCtripContentView);
		}
		LogUtil.e("-->onCancel");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogUtil.e("-->onCreateDialog");
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Detaching lets the same view be added to a new parent later, since addView throws for a
		// view that already has one.
		if (mCtripContentView != null && mCtripContentView.getParent() != null) {
			((ViewGroup) mCtripContentView.getParent()).removeView(mCtripContentView);
		}
		mCtripContentView = null;
		super.onDestroyView();
		LogUtil.e("-->onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.e("-->onDetach");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		LogUtil.e("-->onDismiss");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.e("-->onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.e("-->onStop");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.e("-->onCreateView");
		View target = null;
		// Without a content view, or when not attached to an activity, the default view is used
		// and neither the frame nor the dismiss button is wired.
		if (mCtripContentView == null || getActivity() == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		} else {
			FrameLayout viewGroup = new FrameLayout(getActivity());
			// The clickable frame takes the clicks the content does not consume and routes them to
			// mSpaceClickListener, which dismisses only when bIsSpaceable is true.
			viewGroup.setClickable(true);
			viewGroup.setOnClickListener(mSpaceClickListener);
			// Keeps the content's own layout params, so its size inside the frame follows what the
			// caller set.
			viewGroup.addView(mCtripContentView, mCtripContentView.getLayoutParams());
			target = mCtripContentView.findViewById(load_layout_dail_btn_id);
			if (target != null) {
				target.setOnClickListener(dismissSelf);
			}
			return viewGroup;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e("-->onDestroy");
		// detach the content view from its container
		if (mCtripContentView != null && mCtripContentView.getParent() != null) {
			ViewGroup parent = (ViewGroup) mCtripContentView.getParent();
			parent.removeView(mCtripContentView);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.e("-->onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e("-->onResume");
	}

	/**
	 * Stores the flag for onCreate and applies it at once, so it takes effect whether called
	 * before or after the fragment is created.
	 */
	public void setCancleable(boolean isCancleable) {
		this.bIsCancleable = isCancleable;
		super.setCancelable(isCancleable);
	}

	public String getContentTxt() {
		return mContentTxt;
	}

	/**
	 * Returns the view set through setCtripContextView, or null after onDestroyView.
	 */
	public View getCtripContextView() {
		return mCtripContentView;
	}

	public String getNegativeBtnTxt() {
		return mNegativeBtnTxt;
	}

	public View.OnClickListener getNegativeClickListener() {
		return mNegativeClickListener;
	}

	public String getPositiveBtnTxt() {
		return mPositiveBtnTxt;
	}

	public View.OnClickListener getPositiveClickListener() {
		return mPositiveClickListener;
	}

	public String getSingleBtnTxt() {
		return mSingleBtnTxt;
	}

	public View.OnClickListener getSingleClickListener() {
		return mSingleClickListener;
	}

	public String getTitle() {
		return mTitleTxt;
	}

	public int getTitleIconResID() {
		return nTitleIconResID;
	}

	public View.OnClickListener getmDismissClickLister() {
		return mDismissClickLister;
	}

	public int getmGravity() {
		return mGravity;
	}

	public boolean isCancleable() {
		return bIsCancleable;
	}

	public boolean isSpaceable() {
		return bIsSpaceable;
	}

	public void setContentTxt(String contentTxt) {
		this.mContentTxt = contentTxt;
	}

	/**
	 * Must be called before the fragment's view is created; the id names the view inside the
	 * content that will dismiss the dialog.
	 */
	public void setCtripContextView(View mCtripContextView, int load_layout_dail_btn_id) {
		this.mCtripContentView = mCtripContextView;
		this.load_layout_dail_btn_id = load_layout_dail_btn_id;
	}

	public void setNegativeBtnTxt(String negativeBtnTxt) {
		this.mNegativeBtnTxt = negativeBtnTxt;
	}

	public void setNegativeClickListener(View.OnClickListener mNegativeClickListener) {
		this.mNegativeClickListener = mNegativeClickListener;
	}

	public void setPositiveBtnTxt(String positiveBtnTxt) {
		this.mPositiveBtnTxt = positiveBtnTxt;
	}

	public void setPositiveClickListener(View.OnClickListener mPositiveClickListener) {
		this.mPositiveClickListener = mPositiveClickListener;
	}

	public void setSingleBtnTxt(String singleBtnTxt) {
		this.mSingleBtnTxt = singleBtnTxt;
	}

	public void setSingleClickListener(View.OnClickListener mSingleClickListener) {
		this.mSingleClickListener = mSingleClickListener;
	}

	public void setSpaceable(boolean isSpaceable) {
		this.bIsSpaceable = isSpaceable;
	}

	public void setTitle(String titleTxt) {
		this.mTitleTxt = titleTxt;
	}

	public void setTitleIconResID(int titleIconResID) {
		this.nTitleIconResID = titleIconResID;
	}

	public void setmDismissClickLister(View.OnClickListener mDismissClickLister) {
		this.mDismissClickLister = mDismissClickLister;
	}

	public void setmGravity(int mGravity) {
		this.mGravity = mGravity;
	}

}
