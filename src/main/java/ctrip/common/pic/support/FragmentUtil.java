/*
 * Static helpers for hosting fragments. setContentView gives an activity a full-screen FrameLayout
 * with a random id to act as a container, and load and the add methods commit fragment
 * transactions into a container id. The rest simulate Back, pop the back stack or read the status
 * bar height. Every commit uses commitAllowingStateLoss, so it does not throw after the activity
 * state is saved, but the change may be lost if that state is restored.
 */
package ctrip.common.pic.support;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

import ctrip.common.R;

/**
 * Fragment工具类
 * 
 */
public class FragmentUtil {
	public static int setContentView(Activity activity) {
		int id = FragmentUtil.getRandomId();
		FrameLayout layout = new FrameLayout(activity);
		layout.setId(id);
		// -1 is MATCH_PARENT for both width and height, and the returned id is the one set on this
		// layout.
		activity.setContentView(layout, new FrameLayout.LayoutParams(-1, -1));
		return id;
	}

	public static int getRandomId() {
		// Math.random() is in [0, 1), so the id runs from 0 to 999999; for example, 0.4237 gives
		// 423700.
		final int id = (int) (Math.random() * 1000000);
		return id;
	}

	public static void removeTopFragment(FragmentActivity fragmentActivity) {
		FragmentManager fm = fragmentActivity.getSupportFragmentManager();
		final int backStackEntryCount = fm.getBackStackEntryCount();
		// With an empty back stack there is nothing to pop, so the call is skipped.
		if (backStackEntryCount != 0)
			try {
				fm.popBackStackImmediate();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void doBackKeyPress(Activity activity) {
		// A key-down event is delivered, followed by the matching key-up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public static void doBackKeyPress(Fragment fragment) {
		FragmentUtil.doBackKeyPress(fragment.getActivity());
	}

	public static void load(FragmentActivity fragmentActivity, int layoutId, Fragment fragment) {
		FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
		transaction.replace(layoutId, fragment);
		transaction.commitAllowingStateLoss();
	}

	public static void initFragmentWithAnim(FragmentManager fm, Fragment fragment, String fragmentTag,
			int containerViewId, int enterAnim1, int exitAnim1, int enterAnim2, int exitAnim2) {
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.setCustomAnimations(enterAnim1, exitAnim1, enterAnim2, exitAnim2);
		fragmentTransaction.add(containerViewId, fragment, fragmentTag);
		fragmentTransaction.commitAllowingStateLoss();
	}

	public static void addFragment(FragmentManager fm, Fragment fragment, int containerViewId, String backStackStateName, int customAnimIn, int customAnimOut, int customPopAnimIn, int customPopAnimOut) {
		// Negative animation ids are turned into 0, which means no animation for that slot.
		if (customAnimIn < 0) customAnimIn = 0;
		if (customAnimOut < 0) customAnimOut = 0;
		if (customPopAnimIn < 0) customPopAnimIn = 0;
		if (customPopAnimOut < 0) customPopAnimOut = 0;
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(customAnimIn, customAnimOut, customPopAnimIn, customPopAnimOut);
		
		//隐藏下层Fragment
		Fragment hiddenFragment = fm.findFragmentById(containerViewId);
		if (hiddenFragment != null) {
			// 被隐藏的Fragment若监听回退栈变化，则注册到FragmentManager
			if (hiddenFragment instanceof FragmentManager.OnBackStackChangedListener) {
				fm.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) hiddenFragment);
			}
			ft.hide(hiddenFragment);
		}
		
		ft.add(containerViewId, fragment, backStackStateName);
		// Recording the transaction under the same name lets a pop undo it: the new fragment is
		// removed and the hidden one is shown again, using the pop animations.
		ft.addToBackStack(backStackStateName);
		ft.commitAllowingStateLoss();
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		try {
			// Reads the platform's internal status_bar_height dimen id by reflection; if any step
			// throws, the method returns 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object dimenInstance = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(dimenInstance).toString());
			result = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}
}
