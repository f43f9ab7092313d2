package ctrip.common.hybrid.plugin;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.view.h5.view.H5Fragment;
import ctrip.common.MainApplication;

import org.json.JSONObject;

/**
 * 处理业务逻辑的抽象类，实现类继承此类并处理相关的js交互
 */
public abstract class H5BusinessJob {
	
	protected Activity mUseActivity;
	
	public enum eBusinessResultCode{
		BusinessResultCode_Sucess,	//业务处理成功
		BusinessResultCode_Faild,	//业务处理失败
		BusinessResultCode_BusinessCode_Not_Exist	//业务代码不存在
	}

	public  interface BusinessResultListener {
		/**
		 * 
		 * @param resultCode	返回处理结果代码
		 * @param jsonObj	 	返回json数据              
		 * @param message		返回错误信息
		 */
		public void businessResult(eBusinessResultCode resultCode,JSONObject jsonObj, String message);  
	}
	
	/**
	 * h5Fragment传值的处理方法
	 * @param bizCode 前缀通过BizCode匹配js交互分发
	 * @param h5Fragment h5类
	 * @param data 业务参数
	 * @param listener 处理结果回调
	 */
	public void doBusinessJob(String bizCode, H5Fragment h5Fragment, JSONObject data,
			BusinessResultListener listener) {
		if (h5Fragment!=null) {
			mUseActivity = h5Fragment.getActivity();
		}else if (mUseActivity==null) {
			mUseActivity = MainApplication.currentActivity;
		}
	}

	/**
	 * fragment传值的处理方法
	 * @param bizCode 前缀通过BizCode匹配js交互分发
	 * @param fragment fragment
	 * @param data 业务参数
	 * @param listener 处理结果回调
	 */
	public void doBusinessJob(String bizCode, Fragment fragment, JSONObject data,
			BusinessResultListener listener) {
		if (fragment!=null) {
			mUseActivity = fragment.getActivity();
		}else if (mUseActivity==null) {
			mUseActivity = MainApplication.currentActivity;
		}
	}

	/**
	 * Activity传值的处理方法
	 * @param activity 处理的activity类
	 * @param bizCode 前缀通过BizCode匹配js交互分发
	 * @param data 业务参数
	 * @param listener 处理结果回调
	 */
	public void doBusinessJob(final Activity activity, String bizCode, JSONObject data,

			BusinessResultListener listener){
		mUseActivity = activity;
		doBusinessJob(bizCode,(H5Fragment) null, data, listener);
	}
}
