/*
 * Exposes share actions to H5 pages through three JavaScript-callable entry points: a share to one
 * platform, a multi-platform custom share panel, and a system share of a local image. Each entry
 * point parses the command JSON on the calling thread and posts the real work to mHandler. There
 * it builds CTShareModel objects and hands them to a CTShare bound to h5Activity. Results and
 * panel clicks go back to the page through listeners that call callBackToH5 with the command's
 * callback tag. The custom path reads the same dataList three times: once to build a platform
 * bitmask, once to collect custom items, and again each time a platform is picked, to build that
 * platform's model.
 */
package ctrip.common.hybrid.pluginv2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.android.view.h5v2.util.H5V2UrlUtil;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShare.CTShareClickListener;
import ctrip.business.share.CTShare.CTShareDataSourceListener;
import ctrip.business.share.CTShare.CTShareResult;
import ctrip.business.share.CTShare.CTShareResultListener;
import ctrip.business.share.CTShare.CTShareType;
import ctrip.business.share.CTShareCustomItem;
import ctrip.business.share.CTShareModel;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面分享插件
 */
public class H5SharePlugin extends H5Plugin {
    public final static String TAG= "Share_a";


    /**
     * Builds the listener that reports a finished share back to the page. With an empty tag or a
     * null plugin it returns a listener that does nothing, so callers can always pass a non-null
     * listener. Otherwise a success calls back with only the result/platform JSON. Every other
     * result also sends a message coded by the result: cancel gives -202, fail gives -201,
     * parameter error gives -203, and any other value gives -204 followed by the SDK errorMessage.
     * For example, an errorMessage of "timeout" becomes "(-204)timeout".
     */
    private static CTShareResultListener getShareResultListener(final H5Plugin plugin, final String callbackTagName){
        if(StringUtil.emptyOrNull(callbackTagName) || null == plugin){
            return new CTShareResultListener() {
                @Override
                public void onShareResultBlock(CTShare.CTShareResult result, CTShareType type,
                        String errorMessage) {

                }
            };
        }
        return new CTShareResultListener() {
            @Override public void onShareResultBlock(CTShareResult result,
                                                     CTShare.CTShareType type, String errorMessage) {

                // Built before the branch so the success and error callbacks carry the same
                // payload; a failed put is only printed, and the callback still fires with
                // whatever fields were added.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("shareResult", result.getValue());
                    jsonObject.put("shareType",type.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(result== CTShare.CTShareResult.CTShareResultSuccess){
                    plugin.callBackToH5(callbackTagName, jsonObject);
                }else{
                    String message = "";
                    if(result == CTShare.CTShareResult.CTShareResultCancel){
                        message = "(-202)分享被取消";
                    }else if(result== CTShare.CTShareResult.CTShareResultFail){
                        message = "(-201)分享失败";
                    }else if(result== CTShare.CTShareResult.CTShareResultParamError) {
                        message = "(-203)分享参数有错误";
                    }else{
                        message = "(-204)"+errorMessage;
                    }

                    plugin.callBackToH5(callbackTagName, message,jsonObject);
                }
            }
        };
    }

    /**
     * Reports each platform tapped in the share panel under a tag derived from the callback tag,
     * so the page can tell clicks apart from final results; with an empty tag or a null plugin the
     * returned listener ignores clicks.
     */
    private static CTShareClickListener getShareClickListener(final H5Plugin plugin, final String callbackTagName) {
        if (StringUtil.emptyOrNull(callbackTagName) || null == plugin) {
            return new CTShareClickListener() {
                @Override public void doClick(CTShareType type) {
                }
            };
        }
        return new CTShareClickListener() {
            @Override public void doClick(CTShareType type) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("shareType", type.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For example, callback tag "cb_7" yields "cb_7_clicked".
                String tagName = callbackTagName+"_clicked";
                plugin.callBackToH5(tagName, jsonObject);
            }
        };
    }

    /**
     * 根据H5给定的MKShareModelProtocol参数返回CTShareDataSourceListener分享数据源代理。
     * 该方法用于callCustomShare。
     *
     * @param dataList
     *          MKShareModelProtocol参数信息。
     * @return  返回CTShareDataSourceListener分享数据源代理。
     */
    public static CTShareDataSourceListener getShareDataSourceListener(final JSONArray dataList, final boolean isDisableShareResultToast) {
        // A null list yields a null listener rather than an empty one; the callers in this class
        // check for null before they get here.
        if(dataList == null) return null;

        return new CTShareDataSourceListener() {
            // Called once for each platform chosen and re-parses the whole list each time, so
            // base64 images are decoded again on every call. The first entry whose shareType maps
            // to the requested type wins and stops the scan. Otherwise the last "default" entry
            // seen (any case) is the fallback, and null is returned when there is neither. For
            // example, entries [default, WeixinFriend] asked for QQ return the default model.
            @Override public CTShareModel getShareModel(final CTShareType type) {

                CTShareModel resultModel = null;
                CTShareModel defaultShareModel = null;

                for(int i=0;i<dataList.length();i++){
                    try {
                        // An entry that is not a JSON object throws here; the catch skips it and
                        // the scan goes on to the next entry.
                        JSONObject data = dataList.getJSONObject(i);
                        String title = data.optString("title","");
                        String text = data.optString("text","");
                        String url = data.optString("linkUrl","");
                        String imgUrl = data.optString("imageUrl","");
                        String jsonShareType = data.optString("shareType","");
                        String minProgramPath = data.optString("miniProgramPath","");
                        String miniProgramID = data.optString("miniProgramID", "");
                        String miniprogramType = data.optString("miniprogramType", "");

                        CTShareType curType = CTShareType.getShareTypeByName(jsonShareType);

                        CTShareModel model = null;
                        // Images given as data: URIs are decoded locally into a Bitmap; anything
                        // else is passed to the model as an image URL string.
                        if(!StringUtil.emptyOrNull(imgUrl) && imgUrl.startsWith("data:")){
                            Bitmap bitmap = CommonUtil.base64ToBitmap(imgUrl);
                            model = new CTShareModel(title,text,url,bitmap);
                        }else {
                            model = new CTShareModel(title,text,url,imgUrl);
                        }
                        // Mini-program fields are applied only when non-empty, so a missing key
                        // leaves the model's own values untouched.
                        if (!StringUtil.emptyOrNull(minProgramPath)) {
                            model.setMiniProgramPath(minProgramPath, miniProgramID);
                        }
                        if (!StringUtil.emptyOrNull(miniprogramType)) {
                            model.setMiniprogramType(miniprogramType);
                        }
                        // The page's flag turns the SDK result toast off, hence the negation.
                        model.setShowResultToast(!isDisableShareResultToast);

                        if(curType == type){
                            resultModel = model;
                            break;
                        }else if("default".equalsIgnoreCase(jsonShareType)){
                            defaultShareModel = model;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return resultModel!=null?resultModel:defaultShareModel;
            }
        };
    }

    /**
     * H5页面主动调用App单分享的请求,并且支持回调。
     * 该接口适用于H5需要接入Native的Share模块实现微信、微博、QQ、快信、短信等分享。
     * @param jsonString
     */
    @JavascriptInterface
    public void callOneShare(final String jsonString) {
        writeLog(jsonString);

        // Arguments are parsed on the JavaScript bridge thread; the model and the CTShare are
        // built later inside the posted runnable.
        final H5URLCommand cmd = new H5URLCommand(jsonString);
        final JSONObject object = cmd.getArgumentsDict();

        final H5SharePlugin finalThis = this;

        mHandler.post(new Runnable() {
            @Override public void run() {
                // Every field defaults to the empty string, so a missing key gives an empty title,
                // text or link rather than null.
                String shareType = object.optString("shareType","");
                String imgUrl = object.optString("imageUrl","");
                String title = object.optString("title","");
                String text = object.optString("text","");
                String url = object.optString("linkUrl","");
                String bizCode = object.optString("businessCode","");
                String minProgramPath = object.optString("miniProgramPath", "");
                String miniProgramID = object.optString("miniProgramID", "");

                JSONObject meta = cmd.getArgumentsDict().optJSONObject("meta");
                // meta is optional; without it the result toast stays enabled.
                boolean isDisableShareResultToast = meta != null ? meta.optBoolean("isDisableShareResultToast") : false;

                CTShareModel model = null;
                if (!StringUtil.emptyOrNull(imgUrl) && imgUrl.startsWith("data:")) {
                    Bitmap bitmap = CommonUtil.base64ToBitmap(imgUrl);
                    model = new CTShareModel(title,text,url,bitmap);
                }else {
                    model = new CTShareModel(title,text,url,imgUrl);
                }
                if (!StringUtil.emptyOrNull(minProgramPath)) {
                    model.setMiniProgramPath(minProgramPath, miniProgramID);
                }
                model.setShowResultToast(!isDisableShareResultToast);
                // The shareType name picks the single target platform for doOneShare.
                CTShare.CTShareType mShareType = CTShare.CTShareType.getShareTypeByName(shareType);
                // If the page's activity is gone by the time the runnable runs, nothing is shared
                // and no callback is sent.
                if (h5Activity!=null) {
                    new CTShare(h5Activity, bizCode).doOneShare(model, mShareType, getShareResultListener(finalThis,cmd.getCallbackTagName()));
                }
            }
        });
    }


    /**
     * 旅游网：根据shareObjectList的"shareType"，返回对应的分享类型组合掩码。
     *
     * @param shareObjectList
     *          JSONARRAY格式的shareObjectList分享类型数组。
     * @return  整形掩码的分享类型。
     */
    public static int getShareTypeFromShareDataList(final JSONArray shareObjectList) {
        // Starts from the None value and ORs in one bit for each recognised entry, so duplicates
        // do no harm: [WeixinFriend, QQ, QQ] yields None|WeixinFriend|QQ. Custom and BuildPic
        // names must match exactly, while the other platform names ignore case. Unrecognised names
        // add nothing.
        int ret = CTShare.CTShareType.CTShareTypeNone.getValue();
        try {
            for (int i = 0; i < shareObjectList.length(); i++) {
                JSONObject jData = shareObjectList.getJSONObject(i);
                String jShareType = jData.optString("shareType", "");
                if (CTShare.CTShareType.CTShareTypeCustom.getName().equals(jShareType)) {
                    ret |= CTShare.CTShareType.CTShareTypeCustom.getValue();
                } else if (CTShare.CTShareType.CTShareTypeBuildPic.getName().equals(jShareType)) {
                    ret |= CTShare.CTShareType.CTShareTypeBuildPic.getValue();
                } else if (CTShare.CTShareType.CTShareTypeWeixinFriend.getName().equalsIgnoreCase(jShareType)) {
                    ret |= CTShare.CTShareType.CTShareTypeWeixinFriend.getValue();
                } else if (CTShare.CTShareType.CTShareTypeWeixinCircle.getName().equalsIgnoreCase(jShareType)) {
                    ret |= CTShare.CTShareType.CTShareTypeWeixinCircle.getValue();
                } else if (CTShare.CTShareType.CTShareTypeSinaWeibo.getName().equalsIgnoreCase(jShareType)) {
                    ret |= CTShare.CTShareType.CTShareTypeSinaWeibo.getValue();
                } else if (CTShare.CTShareType.CTShareTypeQQ.getName().equalsIgnoreCase(jShareType)) {
                    ret |= CTShare.CTShareType.CTShareTypeQQ.getValue();
                } else if (CTShare.CTShareType.CTShareTypeQQZone.getName().equalsIgnoreCase(jShareType)) {
                    ret |= CTShare.CTShareType.CTShareTypeQQZone.getValue();
                } else if (CTShare.CTShareType.CTShareTypeSMS.getName().equalsIgnoreCase(jShareType)) {
                    ret |= CTShare.CTShareType.CTShareTypeSMS.getValue();
                } else if (CTShare.CTShareType.CTShareTypeEmail.getName().equalsIgnoreCase(jShareType)) {
                    ret |= CTShare.CTShareType.CTShareTypeEmail.getValue();
                } else if (CTShare.CTShareType.CTShareTypeCopy.getName().equalsIgnoreCase(jShareType)) {
                    ret |= CTShare.CTShareType.CTShareTypeCopy.getValue();
                } else if (CTShare.CTShareType.CTShareTypeIMFriend.getName().equalsIgnoreCase(jShareType)) {
                    ret |= CTShare.CTShareType.CTShareTypeIMFriend.getValue();
                } else if (CTShare.CTShareType.CTShareTypeIMDetail.getName().equalsIgnoreCase(jShareType)) {
                    ret |= CTShare.CTShareType.CTShareTypeIMDetail.getValue();
                } else if ("Default".equalsIgnoreCase(jShareType)) {
                    ret = CTShare.CTShareType.CTShareTypeNone.getValue();
                    return ret;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null list or an entry that is not an object, is logged, and
            // the bits gathered up to that point are returned.
            LogUtil.e(e.getMessage());
        }
        return ret;
    }

    /**
     * H5页面主动调用App端自定义多平台分享的请求,并且支持回调。适用于网页/H5需要接入Native的Share模块实现自定义分享。
     * 可以实现微信、微博、QQ、快信、短信等分享。
     * @param jsonString
     */
    @JavascriptInterface
    public void callCustomShare(final String jsonString) {
        writeLog(jsonString);

        final H5URLCommand cmd = new H5URLCommand(jsonString);
        final JSONObject object = cmd.getArgumentsDict();

        final H5SharePlugin finalThis = this;

        mHandler.post(new Runnable() {
            @Override public void run() {
                // dataList may be absent; callShareAction then does nothing and no callback is
                // sent.
                JSONArray dataList = object.optJSONArray("dataList");
                String bizCode = object.optString("businessCode","");

                JSONObject meta = cmd.getArgumentsDict().optJSONObject("meta");
                boolean isDisableShareResultToast = meta != null ? meta.optBoolean("isDisableShareResultToast") : false;

                if (h5Activity != null) {
                    callShareAction(h5Activity, finalThis , dataList, bizCode, isDisableShareResultToast, cmd.getCallbackTagName());
                }
            }
        });
    }


    /**
     * 自定义分享
     * @param context            上下文
     * @param plugin             调用插件
     * @param dataList           参数
     * @param bizCode            bizCode
     * @param toast              小黄条
     * @param temCallbackTagName 回调
     */
    public   static void callShareAction(Context context,H5Plugin plugin, JSONArray dataList, String bizCode, boolean toast,String temCallbackTagName){
        // Computes the platform mask, registers any custom items, wires up the click and result
        // listeners, then starts the custom share with the data-source listener that builds each
        // platform's model on demand.
        if (context != null && dataList!=null){
            int shareType = getShareTypeFromShareDataList(dataList);
            CTShare share = new CTShare(context, bizCode);

            ArrayList<CTShareCustomItem> customItems = getCustomItems(dataList);
            // An empty list is not passed on, so setCustomShare is called only when at least one
            // Custom entry parsed.
            if (customItems != null && customItems.size() > 0) {
                share.setCustomShare(customItems);
            }

            // Clicks report under the tag plus "_clicked"; the final result reports under the tag
            // itself.
            share.setShareClickListener(getShareClickListener(plugin, temCallbackTagName));
            share.doCustomShare(getShareDataSourceListener(dataList, toast), getShareResultListener(plugin,temCallbackTagName), shareType);
        }
    }

    /**
     * 自定义分享，结果由H5HySharePlugin的回调处理
     * @param context               上下文
     * @param plugin                调用插件
     * @param dataList              参数
     * @param bizCode               bizCode
     * @param toast                 小黄条
     * @param temCallbackTagName    回调
     */
    public   static void callHyShareAction(Context context,H5Plugin plugin, JSONArray dataList, String bizCode, boolean toast,String temCallbackTagName){
        // Same flow as callShareAction, except that no custom items are registered and results go
        // through H5HySharePlugin's listener instead of this class's.
        if (context != null && dataList!=null){
            int shareType = getShareTypeFromShareDataList(dataList);
            CTShare share = new CTShare(context, bizCode);
            share.setShareClickListener(getShareClickListener(plugin, temCallbackTagName));
            share.doCustomShare(getShareDataSourceListener(dataList, toast), H5HySharePlugin.getShareResultListener(plugin, temCallbackTagName), shareType);
        }
    }

    /**
     * Collects entries whose shareType is exactly the Custom name and parses them into
     * CTShareCustomItem through JsonUtils. Entries without shareType throw from getString and are
     * skipped, as are those that parse to null. It always returns a list, which may be empty.
     */
    private static ArrayList<CTShareCustomItem> getCustomItems(JSONArray dataList) {
        ArrayList<CTShareCustomItem> items = new ArrayList<>();
        for (int i=0; i< dataList.length();i++) {
            try {
                JSONObject jData = dataList.getJSONObject(i);
                String jShareType = jData.getString("shareType");
                if (CTShare.CTShareType.CTShareTypeCustom.getName().equals(jShareType)) {
                    CTShareCustomItem item = JsonUtils.parse(jData.toString(), CTShareCustomItem.class);
                    if (item != null) {
                        items.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    @JavascriptInterface
    public void callSystemShare(final String jsonString) {
        writeLog(jsonString);

        final H5URLCommand cmd = new H5URLCommand(jsonString);

        final H5SharePlugin finalThis = this;

        mHandler.post(new Runnable() {
            @Override public void run() {
                JSONObject dict = cmd.getArgumentsDict();
                String relativePath = dict.optString("imageRelativePath","");
                String baseFolder = null;

                // A path that contains a slash is treated as module-relative: the text before the
                // first slash resolves to a folder prefix, and the rest is appended to it. For
                // example, "mod/img/a.png" becomes prefix + "img/a.png", and the prefix is kept as
                // baseFolder for the containment check. Without a slash, baseFolder stays null and
                // the path is used as given.
                int position = relativePath.indexOf("/");
                if (position>=0) {
                    String prefixPath = H5V2UrlUtil.getHybridModleFolderPathByUrl(relativePath);
                    String nameExt = relativePath.substring(position + 1);
                    relativePath = prefixPath + nameExt;
                    baseFolder = String.valueOf(prefixPath);
                }

                String text = dict.optString("text","");
                String title = dict.optString("title","");
                String url = dict.optString("linkUrl","");
                String minProgramPath = dict.optString("miniProgramPath","");
                String minProgramID = dict.optString("miniProgramID","");

                //remove file://
                position = relativePath.indexOf("file://");
                if (position>=0) {
                    relativePath = relativePath.substring(position + 7);
                }
                if (baseFolder != null) {
                    position = baseFolder.indexOf("file://");
                    if (position>=0) {
                        baseFolder = baseFolder.substring(position + 7);
                    }
                }

                if(h5Activity!=null) {
                    // The system share passes no business code.
                    CTShare share = new CTShare(h5Activity,null);
                    Bitmap bitmap = null;
                    // A module-relative image is decoded only when its canonical path lies under
                    // the canonical base folder. Otherwise the bitmap stays null and the share
                    // goes ahead without an image. Paths that are not module-relative are decoded
                    // directly, and a file that cannot be decoded also leaves the bitmap null.
                    if (baseFolder == null || isInsideFolder(baseFolder, relativePath)) {
                        bitmap = BitmapFactory.decodeFile(relativePath);
                    }
                    CTShareModel model = new CTShareModel(title,text,url,bitmap);
                    if (!StringUtil.emptyOrNull(minProgramPath)) {
                        model.setMiniProgramPath(minProgramPath, minProgramID);
                    }
                    share.setShareClickListener(getShareClickListener(finalThis, cmd.getCallbackTagName()));
                    share.doCommonShare(model, getShareResultListener(finalThis,cmd.getCallbackTagName()));
                }
            }
        });
    }

    /**
     * Resolves both paths canonically, which removes ".." segments and follows links, then
     * compares them by string prefix; an IOException during resolution counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
