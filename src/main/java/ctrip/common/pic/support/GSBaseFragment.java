/*
 * Base fragment for screens hosted by GSBaseActivity. Most helpers cast getActivity() to
 * GSBaseActivity and forward to it, so they only work in such an activity. onCreateView stores the
 * inflater and asks the subclass's initView for the root view, and onStart calls initData every
 * time the fragment starts. onBack returns false, so Back passes on to the next fragment or the
 * activity.
 */
package ctrip.common.pic.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.common.MainApplication;
import ctrip.common.ubt.CtripActionLogUtil;
import ctrip.common.view.CtripServiceFragment;

import java.util.List;

/**
 * 
 * Fragment容器类基类
 * 
 */
public abstract class GSBaseFragment extends CtripServiceFragment implements OnBackFragmentListener {
	/** 本地布局View在父控件创建完后才初始化被赋值 */
	protected View _rootView = null;
	/**
	 * Set in onCreateView; null before the first onCreateView call.
	 */
	private LayoutInflater layoutInflater;


	/**
	 * Holds the simple class name once onCreateView has run; empty before that.
	 */
	protected String CLASS_NAME = "";

	public GSBaseFragment() {
	}

	@Deprecated
	public View initView(View inflaterView, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}


	public void finishCurrentActivity() {
		((GSBaseActivity) this.getActivity()).finishCurrentActivity();
	}

	public void excuteActivity(Class<?> cls) {
		Intent intent = new Intent(this.getActivity().getApplicationContext(), cls);
		// A negative request code makes startActivityForResult act like startActivity, so no
		// result comes back to this fragment.
		startActivityForResult(intent, -1);
	}

	protected LayoutInflater layoutInflater() {
		return this.layoutInflater;
	}

	public void onStart() {
		super.onStart();
		initData();
	}


	public void addChildDialogView(View dlg, boolean isCanCelable,boolean isSpaceable, ViewGroup.LayoutParams layoutParams) {
		((GSBaseActivity) this.getActivity()).addChildDialogView(dlg, isCanCelable, isSpaceable, layoutParams);
	}

	/**
	 * 隐藏DialogView
	 */
	public void removeProcessView() {
		// Skips the call when the host is gone or finishing, so a late removal does not touch a
		// dying activity.
		if ((GSBaseActivity) this.getActivity() == null || ((GSBaseActivity) this.getActivity()).isFinishing()) {
			return;
		}

		((GSBaseActivity) this.getActivity()).removeProcessView();
	}

	public void showProcessView(boolean isCancelBack, String bussinessCode, boolean isCanCelable, boolean isSpaceable,
			String msg, OnClickListener cancelListener) {
		((GSBaseActivity) this.getActivity()).showProcessView(isCancelBack, bussinessCode, isCanCelable, isSpaceable,
				msg, cancelListener);
	}

	public void showProcessView(boolean isCancelBack, String bussinessCode, boolean isCanCelable,
			boolean isBussinessCancelable, boolean isSpaceable, String msg, OnClickListener cancelListener) {
		((GSBaseActivity) this.getActivity()).showProcessView(isCancelBack, bussinessCode, isCanCelable,
				isBussinessCancelable, isSpaceable, msg, cancelListener);
	}



	@Override
	public boolean onBack() {
		// false means not handled, so GSBaseActivity goes on to the next fragment or the default
		// Back handling.
		return false;
	}


	public void removeTopFragment(){
		FragmentUtil.removeTopFragment(this.getActivity());
	}

	/**
	 * 隐藏键盘(软键盘)
	 */
	public void hideInputMethodWindows(Object... inputMethodHostEditText) {
		((GSBaseActivity) this.getActivity()).hideInputMethodWindows(inputMethodHostEditText);
	}


	@Deprecated
	public void initData(){}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CLASS_NAME = getClass().getSimpleName();
		this.layoutInflater = inflater;
		// initView gets the current _rootView, which is null on the first call, and its result
		// becomes the new root.
		_rootView = initView(_rootView, container, savedInstanceState);
		if (_rootView == null) {
			return null;
		}
		return _rootView;
	}

	public void cancleOtherSender(String tag, String bussinessCode) {
		this.cancelOtherSession(tag, bussinessCode);
	}

	protected void sendKeyBackEvent() {
		FragmentActivity activity = this.getActivity();
		// A CtripBaseActivity host runs its own onBackPressed; any other activity gets a synthetic
		// Back key-down only, with no key-up.
		if (activity instanceof CtripBaseActivity) {
			((CtripBaseActivity) activity).onBackPressed();
		} else if (activity instanceof Activity) {
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			((Activity) activity).onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
		}
	}

	public String getCtripString(int resId) {
		// Strings are read from MainApplication's instance rather than from the host activity.
		return MainApplication.getInstance().getString(resId);
	}

	public String getCtripString(int resId, Object... formatArgs) {
		return MainApplication.getInstance().getString(resId, formatArgs);
	}

	public Context getAppContext() {
		return MainApplication.getInstance();
	}

	/**
	 * 判断应用是否处于前台
	 */
	protected boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the device

		ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);

		// Goes through the privacy proxy, which may hand back an empty list, in which case this
		// method returns false.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = ActivityManagerProxy.getRunningAppProcesses(activityManager);
		if (appProcesses == null) {
			return false;
		}
		// Only a process named after this package and with foreground importance counts.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(getActivity().getPackageName())
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// Logs the page code each time the fragment becomes visible again through show.
			CtripActionLogUtil.logCode("PageCode");
		}
		super.onHiddenChanged(hidden);
	}

}
