package ctrip.android.pay.view;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.pay.R;
import ctrip.android.pay.foundation.activity.PayBaseActivity;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.foundation.FoundationContextHolder;

public class PayUtil {
	
	
	public static boolean isAlipayWalletInstalled(){
		boolean isAlipayInstalled = false;
		try{
			PackageInfo pi = FoundationContextHolder.context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
			if(null != pi && pi.versionCode >= 37)
				isAlipayInstalled = true;
		}
		catch(Exception e){
		}
		return isAlipayInstalled;
	}
	
    public static void showProcess(FragmentActivity activity, String text) {
    	if(activity == null || TextUtils.isEmpty(text) || !(activity instanceof CtripBaseActivity)) {
    		return;
    	}
    	CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, text);
    	builder.setBussinessCancleable(false);
    	CtripDialogManager.showDialogFragment(
    			activity.getSupportFragmentManager(), builder.creat(),  null, activity);
    }
	
    public static void goFinishPayActivity(Activity tempActivity, final String tag) {
    	
    	Activity activity = null;
    	if (tempActivity == null) {
    		activity = FoundationContextHolder.getCurrentActivity();
    	} else {
    		activity = tempActivity;
    	}
    	
    	if(activity instanceof FragmentActivity) {
	    	showProcess((FragmentActivity) activity, tag);
	    	final Activity finalActivity = activity;
	    	new Handler().postDelayed(new Runnable() {
	    		@Override
	    		public void run() {
	    			CtripFragmentExchangeController.removeFragment(((FragmentActivity)finalActivity).getSupportFragmentManager(), tag);
	    			if(tempActivity != null) {
	    				closeActivity(tempActivity);
	    			} else {
	    				closePayActivity();
	    			}
				}
			}, 1500);
    	}
	}

    /**
     * Close the corresponding Activity
     */
    public static boolean closePayActivity(){
        Activity curActivity = FoundationContextHolder.getCurrentActivity();
        if (isPayActivity(curActivity)) {
            closeActivity(curActivity);
            return true;
        }
		if (curActivity != null) {
			PayLogUtil.payLogDevTrace("o_pay_currentactivity_isnot_payactivity",
					curActivity.getClass().getSimpleName());
		}
        //get the current activity on the top in background
        FragmentActivity topActivity = CtripPayInit.INSTANCE.getCurrentFragmentActivity();
        if(isPayActivity(topActivity)){
            closeActivity(topActivity);
            return true;
        }
		if (topActivity != null) {
			PayLogUtil.payLogDevTrace("o_pay_topactivity_isnot_payactivity",
					topActivity.getClass().getSimpleName());
		}
        return false;
    }

    private static boolean isPayActivity(Activity curActivity) {
        return (curActivity instanceof PayBaseActivity);
    }
    
    public static boolean closeActivity(Activity curActivity) {
        if (curActivity instanceof CtripBaseActivity && !curActivity.isFinishing()) {
            ((CtripBaseActivity)curActivity).finishCurrentActivity();
            curActivity.overridePendingTransition(R.anim.common_anim_window_in, R.anim.common_anim_window_close_out);
            return true;
        }
        return false;
    }
    
    
}
