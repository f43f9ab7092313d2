/*
 * Exposes two share entry points to page JavaScript and turns share outcomes into callbacks.
 * shareToPlatform builds one CTShareModel from the request fields and shares it to a single named
 * platform. share passes a shareInfos array to H5SharePlugin.callHyShareAction instead. Both parse
 * the request on the calling thread, then share on the main thread through mHandler, and skip the
 * share when no activity is attached. getShareResultListener maps a CTShareResult to a ret, data,
 * errmsg and errcode envelope sent through the plugin's callBackToH5.
 */
package ctrip.common.hybrid.pluginv2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.foundation.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5HySharePlugin extends H5Plugin{

    public static final String TAG = "HyShare_a";
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    //分享到指定平台
    @JavascriptInterface
    public void shareToPlatform(String json) {
        final H5URLCommand h5URLCommand = new H5URLCommand(json);
        // Read before posting, so the runnable works on arguments that are already parsed.
        final JSONObject options = h5URLCommand.getArgumentsDict();
        // Captured so the result listener can call back to the page through this plugin instance.
        final H5Plugin h5Plugin = H5HySharePlugin.this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String shareType = options.optString("shareType", "");
                String imageUrl = options.optString("imageUrl", "");
                String title = options.optString("title", "");
                String text = options.optString("text", "");
                String linkUrl = options.optString("linkUrl", "");
                JSONObject shareSettings = options.optJSONObject("options");
                // The result toast is shown unless options.isDisableShareResultToast is true; a
                // missing options object keeps it on.
                boolean isDisableToast = shareSettings != null ? shareSettings.optBoolean("isDisableShareResultToast") : false;
                CTShareModel shareModel = null;
                // A data: URL such as data:image/png;base64,... is decoded into a Bitmap for the
                // model; any other value, empty included, is passed on as an image URL string.
                if(!StringUtil.emptyOrNull(imageUrl) && imageUrl.startsWith("data:")){//图片Base64编码
                    Bitmap bitmap = CommonUtil.base64ToBitmap(imageUrl);
                    shareModel = new CTShareModel(title,text,linkUrl,bitmap);
                }else{
                    shareModel = new CTShareModel(title,text,linkUrl,imageUrl);
                }
                // Uses the toast setting worked out above, whichever of the two model constructors
                // was used.
                shareModel.setShowResultToast(!isDisableToast);
                // Looks up the target platform from the shareType name sent by the page.
                CTShare.CTShareType shareTypeEnum = CTShare.CTShareType.getShareTypeByName(shareType);
                // When no activity is attached, the share is dropped and no callback reaches the
                // page.
                if(h5Activity != null)
                    new CTShare(h5Activity,null).doOneShare(shareModel,shareTypeEnum,getShareResultListener(h5Plugin,h5URLCommand.getCallbackTagName()));
            }
        });
    }
    @JavascriptInterface
    public void share(String json) {
        final H5URLCommand h5URLCommand = new H5URLCommand(json);
        final JSONObject options = h5URLCommand.getArgumentsDict();
        final H5Plugin h5Plugin = H5HySharePlugin.this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // shareInfos and options may each be absent, in which case null or the default is
                // passed on.
                JSONArray shareParamsArray = options.optJSONArray("shareInfos");
                JSONObject shareSettings = options.optJSONObject("options");
                boolean isDisableToast = shareSettings != null ? shareSettings.optBoolean("isDisableShareResultToast") : false;
                if(h5Activity != null){
                    // Passes the same toast flag and callback tag, leaving the per-item share work
                    // and the callback to callHyShareAction.
                    H5SharePlugin.callHyShareAction(h5Activity, h5Plugin, shareParamsArray, null, isDisableToast, h5URLCommand.getCallbackTagName());
                }
            }
        });
    }

    //把分享结果回调给 H5；无回调名或插件时返回空实现
    public static CTShare.CTShareResultListener getShareResultListener(final H5Plugin mH5Plugin,final String callbackTagName){
        // An empty or null tag, or a null plugin, gets a listener that ignores results, so callers
        // can always pass the returned listener along.
        if(StringUtil.emptyOrNull(callbackTagName) || mH5Plugin == null){
            return new CTShare.CTShareResultListener() {
                @Override
                public void onShareResultBlock(CTShare.CTShareResult result, CTShare.CTShareType shareType, String message) {
                    //do nothing
                }
            };
        }else{
            return new CTShare.CTShareResultListener() {
                @Override
                public void onShareResultBlock(CTShare.CTShareResult result, CTShare.CTShareType shareType, String message) {
                    JSONObject data = new JSONObject();
                    JSONObject obj = new JSONObject();
                    try {
                        // The platform name goes into data for success and failure alike.
                        data.put("shareType", shareType.getName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only CTShareResultSuccess counts as success; every other result takes the
                    // failure path below.
                    if (result == CTShare.CTShareResult.CTShareResultSuccess) {//分享成功
                        try {
                            obj.put("ret", true);
                            obj.put("data", data);
                            obj.put("errmsg", "");
                            obj.put("errcode", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mH5Plugin.callBackToH5(callbackTagName, obj);
                    } else {//分享失败
                        // Results other than cancel, fail or parameter error keep the message
                        // supplied by CTShare as errmsg.
                        String errmsg = message;
                        if (result == CTShare.CTShareResult.CTShareResultCancel) {//分享被取消
                            // The numeric codes live only in the errmsg text; for example, a
                            // cancel sends ret false, errcode 1 and an errmsg starting with
                            // (-202).
                            errmsg = "(-202)分享被取消";
                        } else if (result == CTShare.CTShareResult.CTShareResultFail) {
                            errmsg = "(-201)分享失败";
                        } else if (result == CTShare.CTShareResult.CTShareResultParamError) {
                            errmsg = "(-203)分享参数有错误";
                        }
                        try {
                            obj.put("ret", false);
                            obj.put("data", data);
                            obj.put("errmsg", errmsg);
                            // Every non-success result uses errcode 1 together with ret false,
                            // whatever its specific cause.
                            obj.put("errcode", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mH5Plugin.callBackToH5(callbackTagName, obj);
                    }
                }
            };
        }
    }

}
