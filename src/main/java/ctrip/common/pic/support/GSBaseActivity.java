/*
 * Base activity that keeps a stack of progress dialog fragments and routes Back presses to its
 * fragments first. Each showProcessView overload builds a PROGRESS dialog model, adds a
 * CtripProcessDialogFragmentV2 to the fragment manager and pushes it onto the stack.
 * removeProcessView dismisses and pops the latest one, so shows and removals pair up in last-in,
 * first-out order. onKeyDown for the Back key and onBackPressed both ask
 * triggeredFragmentOnBackKeyPressed before falling back to the default handling.
 */
package ctrip.common.pic.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.view.h5.util.CheckDoubleClick;
import ctrip.common.R;
import ctrip.common.view.dialog.CtripBaseDialogFragment;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.common.view.dialog.CtripProcessDialogFragmentV2;
import ctrip.common.view.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.common.view.dialog.ViewInDialogFragment;
import ctrip.foundation.FoundationContextHolder;

import java.util.List;
import java.util.Stack;

public class GSBaseActivity extends CtripBaseActivity{
	// 存放所有processView Fragment
	private Stack<CtripProcessDialogFragmentV2> mProcessDialogFragments;
	
	
	public GSBaseActivity(){
		// Created in the constructor so the stack exists before any show or remove call.
		mProcessDialogFragments = new Stack<>();
	}
	
	/**
	 * 以FragmentLayout方式初始化Fragment
	 * 
	 * @param fragment
	 */
	public void initFragment(GSBaseFragment fragment) {
		// The container id returned by setContentView is not kept here; the fragment is handed to
		// CtripFragmentExchangeController together with its class name.
		FragmentUtil.setContentView(this);
		CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), fragment, fragment.getClass()
				.getName());
	}

	public void addChildDialogView(View dlg, boolean isCanCelable,boolean isSpaceable, ViewGroup.LayoutParams layoutParams) {
		CtripBaseDialogFragment mChildDialog = new CtripBaseDialogFragment();
		mChildDialog.setCancleable(isCanCelable);
		mChildDialog.setSpaceable(isSpaceable);
		mChildDialog.setCtripContextView(dlg, R.id.load_layout_dail_btn);
		dlg.setLayoutParams(layoutParams);
		if (dlg instanceof ViewInDialogFragment) {
			((ViewInDialogFragment) dlg).setBaseDialogFragment(mChildDialog);
		}
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.common_fade_in, R.anim.common_fade_out,R.anim.common_fade_in,R.anim.common_fade_out);
		// Added without a container view or tag; the four fade animations apply to enter, exit and
		// their pop counterparts.
		transaction.add(mChildDialog, null);
		transaction.commitAllowingStateLoss();
	}
	
	public void initView(){};

	protected boolean isImageLoaderStop() {
		return true;
	}


	/**
	 * 隐藏DialogView
	 * 
	 * 
	 */
	public void removeProcessView() {

		// Dismisses the newest dialog before popping it; with a null or empty stack nothing
		// happens, so an extra call is a no-op.
		if (mProcessDialogFragments != null && !mProcessDialogFragments.isEmpty()) {
			mProcessDialogFragments.peek().dismiss();
			mProcessDialogFragments.pop();
		}

	}


	/**
	 * 显示DialogView
	 * 
	 */
	public void showProcessView(boolean isCancelBack, String bussinessCode, boolean isCanCelable,
			boolean isSpaceable, String msg, OnClickListener cancelListener) {
		// The caller's cancelListener is passed in the compatibility-listener slot, with null in
		// the cancelListener slot, so it ends up wired to the dialog's single-button callback.
		showProcessView(isCancelBack, bussinessCode, isCanCelable, isSpaceable, msg, null, cancelListener);
	}

	/**
	 * 显示DialogView
	 */
	public void showProcessView(boolean isCancelBack, String mBussinessCode, boolean isCanCelable,
			boolean isSpaceable, String msg, OnClickListener cancelListener, OnClickListener compatibilityCacnelListener) {

		Bundle bundle = new Bundle();
		CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
				CtripDialogType.PROGRESS, "");
		builder.setBackable(isCancelBack).setSpaceable(isSpaceable).setDialogContext(msg).setCompatibilityCancelListener(compatibilityCacnelListener);

		// The builder itself is stored in the bundle under this key, and the bundle is passed to
		// getInstance.
		bundle.putSerializable("CtripHDBaseDialogFragment", builder);
		
		CtripProcessDialogFragmentV2 mProcessDialogFragment = CtripProcessDialogFragmentV2.getInstance(bundle);
		mProcessDialogFragment.setCancelable(isCanCelable);	
		mProcessDialogFragment.mBussinessCode = mBussinessCode;
		if (compatibilityCacnelListener != null) {
			// The callback ignores the business code it receives and calls the listener with a
			// null View, so the listener must not rely on its argument.
			mProcessDialogFragment.setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
				@Override
				public void onSingleBtnClick(String bussinessCode) {
					compatibilityCacnelListener.onClick(null);
				}
			});
		}

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(mProcessDialogFragment, "CtripProcessDialog");
		transaction.commitAllowingStateLoss();

		
		// Pushed only after the commit is queued, so the next removeProcessView dismisses this
		// dialog.
		mProcessDialogFragments.push(mProcessDialogFragment);
	}

	/**
	 * 显示DialogView
	 * 
	 */
	public void showProcessView(boolean isCancelBack, String bussinessCode, boolean isCanCelable,
			boolean isBussinessCancelable, boolean isSpaceable, String msg, OnClickListener cancelListener) {
		// Same delegation as the six-argument overload: cancelListener moves to the compatibility
		// slot.
		showProcessView(isCancelBack, bussinessCode, isCanCelable, isBussinessCancelable, isSpaceable, msg, null, cancelListener);
	}

	/**
	 * 显示DialogView
	 */
	public void showProcessView(boolean isCancelBack, String mBussinessCode, boolean isCanCelable,
			boolean isBussinessCancelable, boolean isSpaceable, String msg, OnClickListener cancelListener,
			OnClickListener compatibilityCacnelListener) {
		Bundle bundle = new Bundle();
		CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
				CtripDialogType.PROGRESS, "");
		// Differs from the other overload only by also setting the business-cancelable flag on the
		// builder.
		builder.setBackable(isCancelBack).setSpaceable(isSpaceable).setBussinessCancleable(isBussinessCancelable)
				.setDialogContext(msg).setCompatibilityCancelListener(compatibilityCacnelListener);

		bundle.putSerializable("CtripHDBaseDialogFragment", builder);
		CtripProcessDialogFragmentV2 mProcessDialogFragment = CtripProcessDialogFragmentV2.getInstance(bundle);
		mProcessDialogFragment.setCancelable(isCanCelable);
		mProcessDialogFragment.mBussinessCode = mBussinessCode;
		if (compatibilityCacnelListener != null) {
			mProcessDialogFragment.setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
				@Override
				public void onSingleBtnClick(String bussinessCode) {
					compatibilityCacnelListener.onClick(null);
				}
			});
		}

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(mProcessDialogFragment, "CtripProcessDialog");
		transaction.commitAllowingStateLoss();
		mProcessDialogFragments.push(mProcessDialogFragment);
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// initView runs after super.onCreate has returned.
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are also forwarded to ActivityStarter after the default handling.
		ActivityStarter.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key event inside the fast-double-click window is reported as handled and dropped.
		if (CheckDoubleClick.isFastDoubleClick())
			return true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (triggeredFragmentOnBackKeyPressed())
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected boolean triggeredFragmentOnBackKeyPressed() {
		// Walks the fragments from last to first and asks each OnBackFragmentListener to handle
		// Back; the first true consumes it. The walk ends with false at the first invisible
		// fragment, so with [A visible, B hidden], B stops the loop and A is never asked. An empty
		// or null list also gives false.
		List<Fragment> list = CtripFragmentExchangeController.getAllFragments(this);
		if (list != null && !list.isEmpty()) {
			for (int i = list.size() - 1; i >= 0; i--) {
				Fragment fragment = list.get(i);
				if(!fragment.isVisible()){
					return false;
				}
				if (fragment instanceof OnBackFragmentListener) {
					OnBackFragmentListener listener = (OnBackFragmentListener) fragment;
					if (listener.onBack())
						return true;
				}
			}
		} 
		return false;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Uses the same fragment-first rule as onKeyDown, without the double-click check.
		boolean result = triggeredFragmentOnBackKeyPressed();
		if (result)
			return;

		super.onBackPressed();
	}

	public void removeTopChild(){
	}

	public void removeTopFragment(){
		FragmentUtil.removeTopFragment(this);
	}
	/**
	 * 隐藏键盘(软键盘)
	 */
	public void hideInputMethodWindows(Object... inputMethodHostEditText) {
		InputMethodManager imm = (InputMethodManager) FoundationContextHolder.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Null entries are skipped; every other entry is cast to View, so a non-View argument
		// throws ClassCastException.
		for (Object object : inputMethodHostEditText) {
			if (null != object) {
				imm.hideSoftInputFromWindow(((View) object).getWindowToken(), 0);
			}
		}
	}
}
