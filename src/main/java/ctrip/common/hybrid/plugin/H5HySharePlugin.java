/*
 * Carries page share requests to the native share component and sends the outcome back to the
 * page. shareToPlatform builds one share model from the arguments and shares to a single named
 * platform, while share hands the shareInfos array to H5SharePlugin.callHyShareAction. Both mark
 * the fragment to use H5 back handling, then do the work on the main thread and only when
 * h5Activity is set. getShareResultListener turns a share result into the same ret, data, errmsg,
 * errcode envelope the other plugins use.
 */
package ctrip.common.hybrid.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.foundation.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5HySharePlugin extends H5Plugin {

	public static final String TAG = "HyShare_a";
	
	protected Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * 分享单独平台
	 * shareType:分享平台
	 * imageUrl:分享图片路径
	 * title:分享标题
	 * text:分享文本
	 * linkUrl:分享链接
	 * 
	 * @param cmdString
	 */
	@JavascriptInterface
	public void shareToPlatform(String cmdString) {
		final H5URLCommand cmd = new H5URLCommand(cmdString);
		final JSONObject args = cmd.getArgumentsDict();  
		// h5Fragment must not be null here, and args must not be null when the posted work reads
		// it.
		h5Fragment.isUseH5Back=true;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Each missing field defaults to an empty string.
				String shareType = args.optString("shareType",""),
						imageUrl = args.optString("imageUrl",""),
						 title = args.optString("title",""),
						 text = args.optString("text",""),
						 linkUrl = args.optString("linkUrl",""); 
				JSONObject options = args.optJSONObject("options");
				// The result toast is hidden only when options exists and
				// isDisableShareResultToast is true.
				boolean isDisableShareResultToast = options!=null?options.optBoolean("isDisableShareResultToast"):false;
				CTShareModel shareModel=null;
				//如果imageUrl为base64
				if (!StringUtil.emptyOrNull(imageUrl)&&imageUrl.startsWith("data:")) {
					Bitmap bitmap=CommonUtil.base64ToBitmap(imageUrl);
					shareModel = new CTShareModel(title,text,linkUrl, bitmap);
				}else {
					shareModel = new CTShareModel(title,text,linkUrl, imageUrl);
				}
				shareModel.setShowResultToast(!isDisableShareResultToast);
				CTShare.CTShareType shareTypeT = CTShare.CTShareType.getShareTypeByName(shareType);
				if(h5Activity!=null){
					// The listener replies to this plugin's callback tag, so the page learns the
					// outcome of this single share.
					new CTShare(h5Activity, null).doOneShare(shareModel,
							shareTypeT, getShareResultListener(H5HySharePlugin.this,cmd.getCallbackTagName()));
				}
			}
		});
	}
	
	/**
	 * shareInfos:分享信息，参考前端交互同学定义的JSONArray
	 * options:参数，参考前端交互同学定义的含有参数JSONObject
	 * @param cmdString
	 */
	@JavascriptInterface
	public void share(String cmdString) {
		final H5URLCommand cmd = new H5URLCommand(cmdString);
		final JSONObject args = cmd.getArgumentsDict();  
		h5Fragment.isUseH5Back=true;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				JSONArray shareInfos = args.optJSONArray("shareInfos");
				JSONObject options = args.optJSONObject("options");
				boolean isDisableShareResultToast = options!=null?options.optBoolean("isDisableShareResultToast"):false;
				if (h5Activity!=null) {
					// shareInfos is null when the key is absent; it is passed on as is, along with
					// the toast flag and callback tag.
					H5SharePlugin.callHyShareAction(h5Activity, H5HySharePlugin.this, shareInfos, null, isDisableShareResultToast, cmd.getCallbackTagName());
				}
			}
		});
	}
	
	public static CTShare.CTShareResultListener getShareResultListener(final H5Plugin h5Activity,final String callbackTagName){
		// Without a callback tag or plugin there is nowhere to reply, so a listener that ignores
		// every result is returned.
		if (StringUtil.emptyOrNull(callbackTagName) || h5Activity==null)
			return new CTShare.CTShareResultListener() {
				
				@Override
				public void onShareResultBlock(CTShare.CTShareResult shareResult, CTShare.CTShareType shareType,
						String message) {
				}
			};
		return new CTShare.CTShareResultListener() {
				
				@Override
				public void onShareResultBlock(CTShare.CTShareResult shareResult, CTShare.CTShareType shareType,
						String message) {
					JSONObject dataJsonObject = new JSONObject();  
			        JSONObject templateJsonObject = new JSONObject();  
			        try {
						// The platform name goes into data for both success and failure replies.
						dataJsonObject.put("shareType", shareType.getName());
					} catch (JSONException e) {
						e.printStackTrace();
					}  
					 if (shareResult == CTShare.CTShareResult.CTShareResultSuccess) {  
                         try {  
                        	 templateJsonObject.put("ret", true);  
                        	 templateJsonObject.put("data", dataJsonObject);  
                        	 templateJsonObject.put("errmsg", "");  
                        	 templateJsonObject.put("errcode", 0);  
                         } catch (JSONException e) {  
                             e.printStackTrace();  
                         }  
                         
                         h5Activity.callBackToH5(callbackTagName, templateJsonObject);  
                     }  
                     else {  
                         // The message from the share component is kept unless the result is
                         // cancel, fail or parameter error, which get fixed texts coded -202, -201
                         // and -203; for example a cancel gives ret false, errcode 1 and the -202
                         // text.
                         String errorMessage = message;  
                         if (shareResult == CTShare.CTShareResult.CTShareResultCancel) {  
                             errorMessage = "(-202)分享被取消";  
                         }  
                         else if (shareResult == CTShare.CTShareResult.CTShareResultFail) {  
                             errorMessage = "(-201)分享失败";  
                         }  
                         else if (shareResult == CTShare.CTShareResult.CTShareResultParamError) {  
                             errorMessage = "(-203)分享参数有错误";  
                         }  
                         
                         try {  
                        	 templateJsonObject.put("ret", false);  
                        	 templateJsonObject.put("data", dataJsonObject);  
                        	 templateJsonObject.put("errmsg", errorMessage);  
                        	 templateJsonObject.put("errcode", 1);  
                         } catch (JSONException e) {  
                             e.printStackTrace();  
                         }    
                         h5Activity.callBackToH5(callbackTagName, templateJsonObject);  
                     }  
				}
			};
	}
}
