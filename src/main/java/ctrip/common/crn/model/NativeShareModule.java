/*
 * Bridges share requests from JavaScript to the CTShare library under the React module name
 * "Share". customShare takes a JSON string holding one entry per share channel. It ORs the
 * channels into a bitmask, collects the custom and template entries, and starts
 * CTShare.doCustomShare with a data source that builds the model for whichever channel the user
 * picks. systemShare shares only the first entry, with an image read from a local file, and
 * oneShare sends a single model to one named channel. Each path does its share work on the UI
 * thread and reports the outcome through the same result listener, which turns CTShare results
 * into callback maps; channel clicks and top-right clicks are broadcast on CtripEventCenter rather
 * than sent to the callback.
 */
package ctrip.common.crn.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.fbreact.specs.NativeShareSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.view.h5.url.H5URL;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareCustomItem;
import ctrip.business.share.CTShareMeta;
import ctrip.business.share.CTShareModel;
import ctrip.business.share.content.bean.CTShareTemplateItem;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:分享
 */

@ReactModule(name = NativeShareModule.NAME)
public class NativeShareModule extends NativeShareSpec {

    public static final String NAME = "Share";

    public NativeShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void customShare(ReadableMap param, final Callback callback) {
        // dataList arrives as a JSON array serialized into a string, so it has to be parsed again
        // here.
        final ShareParams shareParams = ReactNativeJson.convertToPOJO(param, ShareParams.class);

        try {
            // The string is parsed on the calling thread, before the UI hop, so a malformed string
            // is reported to the callback at once as a "customShare" failure.
            final JSONArray dataList = new JSONArray(shareParams.dataList);

            // CTShare shows UI, so the work is posted to the UI thread. The activity is read only
            // when the runnable runs, and if it is null then callShareAction returns without
            // invoking the callback.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callShareAction(getCurrentActivity(), dataList, shareParams.meta, shareParams.businessCode, callback);
                }
            });
        } catch (JSONException e) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("customShare", e.getMessage()));
        }
    }

    /**
     * Shares only the first dataList entry, using an image loaded from disk. Every failure inside
     * the runnable, such as an empty array, a missing required key or a bad meta string, is
     * reported as "Params error".
     */
    public void systemShare(ReadableMap param, Callback callback) {
        final ShareParams shareParams = ReactNativeJson.convertToPOJO(param, ShareParams.class);

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String meta = shareParams.meta;
                    JSONArray dataList = new JSONArray(shareParams.dataList);
                    // On an empty array this throws JSONException, which reaches the catch below.
                    JSONObject jsonObject = dataList.getJSONObject(0);
                    // imageRelativePath, text, title, linkUrl and ext are read with getString and
                    // must be present, while the two mini program keys are optional and default to
                    // "".
                    String imagePath = jsonObject.getString("imageRelativePath");

                    // When the path contains a slash, the whole path is passed to
                    // H5URL.getHybridModleFolderPathByUrl and the text after the first slash is
                    // appended. For "pkg/img/a.png" the result is that folder path followed by
                    // "img/a.png".
                    int index = imagePath.indexOf("/");
                    if (index >= 0) {
                        imagePath = H5URL.getHybridModleFolderPathByUrl(imagePath) + imagePath.substring(index + 1);
                    }
                    String text = jsonObject.getString("text");
                    String title = jsonObject.getString("title");
                    String linkUrl = jsonObject.getString("linkUrl");
                    String miniProgramPath = jsonObject.optString("miniProgramPath","");
                    String miniProgramId = jsonObject.optString("miniProgramID","");
                    String ext = jsonObject.getString("ext");
                    index = imagePath.indexOf("file://");
                    int filePreNum = 7;
                    if (index >= 0) {
                        imagePath = imagePath.substring(index + filePreNum);
                    }
                    // This uses the foundation holder's activity, not the React one. When it is
                    // null nothing is shared and the callback is never called.
                    Activity activity = FoundationContextHolder.getCurrentActivity();
                    if (activity != null) {
                        CTShare shareHelper = new CTShare(activity, null);

                        // BitmapFactory.decodeFile returns null when the file is missing or cannot
                        // be decoded, and the model is then built with a null bitmap.
                        Bitmap realImage = BitmapFactory.decodeFile(imagePath);
                        CTShareModel shareModel = new CTShareModel(title, text, linkUrl, realImage);
                        if (!StringUtil.emptyOrNull(miniProgramPath)) {
                            shareModel.setMiniProgramPath(miniProgramPath, miniProgramId);
                        }
                        shareModel.setExt(ext);

                        shareHelper.setShareMeta(CTShareMeta.parseToCTShareMetaObjectFromJsonString(meta));
                        // The share result reaches JavaScript through the shared listener from
                        // getShareListener.
                        shareHelper.doCommonShare(shareModel, getShareListener(callback));
                    }
                } catch (Exception ex) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("systemShare", "Params error"));
                }
            }
        });

    }

    /**
     * Returns silently when there is no context or no data list, and in that case the callback is
     * never invoked. Otherwise it reads the meta options, configures a CTShare and starts the
     * custom share panel.
     */
    public void callShareAction(Context context, JSONArray dataList, String meta, String businessCode, final Callback callback) {

        if (context == null || dataList == null) {
            return;
        }

        // The bitmask covers every entry in the list and decides which channels the panel offers.
        int shareType = getShareTypeFromShareDataList(dataList);
        boolean isDisableShareResultToast = false;
        String needTopRightButton = "";
        // isDisableShareResultToast is read with optBoolean, so a missing key gives false.
        // needTopRightButton uses getString, so a missing key throws after the toast flag is
        // already set, which leaves the flag in place and needTopRightButton as "".
        if (!StringUtil.isEmpty(meta)) {
            try {
                JSONObject metaJSONObject = new JSONObject(meta);
                isDisableShareResultToast = metaJSONObject.optBoolean("isDisableShareResultToast");
                needTopRightButton = metaJSONObject.getString("needTopRightButton");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Any Throwable raised while CTShare is configured or started is swallowed, and the
        // callback then receives nothing.
        try {
            CTShare shareHelper = new CTShare(context,businessCode);
            ArrayList<CTShareCustomItem> customItemList = getCustomItems(dataList);
            // setCustomShare is called only when at least one entry has the custom share type.
            if (customItemList != null && customItemList.size() > 0) {
                shareHelper.setCustomShare(customItemList);
            }
            shareHelper.setShareMeta(CTShareMeta.parseToCTShareMetaObjectFromJsonString(meta));
            shareHelper.setTemplatesData(getShareTemplateItems(dataList));
            // Channel clicks go to the event center, and the callback is handed only to the result
            // listener.
            shareHelper.setShareClickListener(getShareClickListener(callback));
            shareHelper.setTopRightClickListener(needTopRightButton,getShareTopRightClickListener(callback));
            // The model is not built here: the data source listener builds it later for whichever
            // channel is chosen, and the toast flag from meta goes into every model.
            shareHelper.doCustomShare(getShareDataSourceListener(dataList, isDisableShareResultToast), getShareListener(callback), shareType);
        } catch (Throwable e) {
            //ignore
        }

    }

    /**
     * Returns null for a null list. The listener walks the entries in order and returns the first
     * one whose shareType resolves to the requested channel. Otherwise it returns the last entry
     * named "default" in any letter case, or null when neither exists. Each entry it passes over
     * is still turned into a full model, so a data: image is decoded even for entries that are not
     * picked.
     */
    public static CTShare.CTShareDataSourceListener getShareDataSourceListener(final JSONArray dataList, final boolean isDisableShareResultToast) {

        if (dataList == null) return null;

        return new CTShare.CTShareDataSourceListener() {
            @Override
            public CTShareModel getShareModel(CTShare.CTShareType shareType) {

                CTShareModel defaultModel = null;
                CTShareModel currentModel = null;
                for (int i = 0; i < dataList.length(); i++) {
                    try {
                        JSONObject item = dataList.getJSONObject(i);
                        String title = item.optString("title", "");
                        String content = item.optString("text", "");
                        String clickUrl = item.optString("linkUrl", "");
                        // A value starting with "data:" is treated as an inline base64 image and
                        // decoded to a bitmap. Any other value is passed on as a URL or path
                        // string.
                        String imagePath = item.optString("imageUrl", "");
                        String type = item.optString("shareType", "");
                        String miniProgramPath = item.optString("miniProgramPath","");
                        String miniProgramId = item.optString("miniProgramID","");
                        String miniprogramType = item.optString("miniprogramType","");
                        boolean withShareTicket = item.optBoolean("withShareTicket",false);

                        // optString with no fallback returns "" for a missing key, so ext is never
                        // null here.
                        String ext = item.optString("ext");
                        // The name is mapped to a CTShareType and compared by identity with the
                        // channel the library asks for.
                        CTShare.CTShareType t = CTShare.CTShareType.getShareTypeByName(type);
                        CTShareModel shareModel = null;
                        if (!StringUtil.emptyOrNull(imagePath) && imagePath.startsWith("data:")) {
                            Bitmap bmp = CommonUtil.base64ToBitmap(imagePath);
                            shareModel = new CTShareModel(title, content, clickUrl, bmp);
                        } else {
                            shareModel = new CTShareModel(title, content, clickUrl, imagePath);
                        }
                        // The mini program path and type are set only when they are non-empty,
                        // while the share ticket flag is always set and defaults to false.
                        if (!StringUtil.emptyOrNull(miniProgramPath)) {
                            shareModel.setMiniProgramPath(miniProgramPath, miniProgramId);
                        }
                        if (!StringUtil.emptyOrNull(miniprogramType)) {
                            shareModel.setMiniprogramType(miniprogramType);
                        }
                        shareModel.setWithShareTicket(withShareTicket);
                        shareModel.setShowResultToast(!isDisableShareResultToast);
                        shareModel.setExt(ext);
                        // The scan stops at the first match. With entries [default, WeixinFriend],
                        // tapping WeixinFriend returns the second model and tapping QQ returns the
                        // default model.
                        if (t == shareType) {
                            currentModel = shareModel;
                            break;
                        } else {
                            // A later "default" entry overwrites an earlier one, and a "default"
                            // entry that comes after a direct match is never reached.
                            if ("default".equalsIgnoreCase(type)) {
                                defaultModel = shareModel;
                            }
                        }

                    } catch (JSONException e) {
                        // An entry that is not a JSON object is skipped, and the scan goes on.
                        e.printStackTrace();
                    }
                }
                if (currentModel != null) {
                    return currentModel;
                }

                return defaultModel;
            }
        };
    }

    /**
     * Each tap on a channel is broadcast as "ShareClickEvent" with the channel name under
     * "shareType".
     */
    private CTShare.CTShareClickListener getShareClickListener(final Callback callback) {
        return new CTShare.CTShareClickListener() {
            @Override
            public void doClick(CTShare.CTShareType shareType) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("shareType",String.valueOf(shareType.getName()));
                    CtripEventCenter.getInstance().sendMessage("ShareClickEvent", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Used by customShare, systemShare and oneShare alike. Success produces a success map. Cancel
     * and parameter errors produce failure code -1 with fixed messages, and any other result
     * passes on the library's error message. Each case also attaches the numeric result and
     * channel values as strings.
     */
    private CTShare.CTShareResultListener getShareListener(final Callback callback) {
        return new CTShare.CTShareResultListener() {

            @Override
            public void onShareResultBlock(CTShare.CTShareResult shareResult,
                    CTShare.CTShareType shareType, String errorMessage) {
                WritableNativeMap otherMap = new WritableNativeMap();
                // getValue gives numbers, and String.valueOf turns them into strings, so
                // JavaScript receives for example "0" rather than 0.
                otherMap.putString("shareResult", String.valueOf(shareResult.getValue()));
                otherMap.putString("shareType", String.valueOf(shareType.getValue()));
                switch (shareResult) {
                    case CTShareResultSuccess:
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(),otherMap);
                        break;
                    case CTShareResultCancel:
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "分享被取消"),otherMap);
                        break;
                    case CTShareResultParamError:
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "分享参数有错误"),otherMap);
                        break;
                    default:
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, errorMessage),otherMap);
                        break;
                }
            }
        };
    }

    /**
     * The item code must itself be a JSON object string. It is parsed and broadcast as
     * "ShareTopRightClickEvent", and a code that is not JSON is dropped after its stack trace is
     * printed.
     */
    private CTShare.CTShareTopRightClickListener getShareTopRightClickListener(final Callback callback) {
        return new CTShare.CTShareTopRightClickListener() {
            @Override
            public void doClick(String itemCode) {
                try {
                    JSONObject jsonObject = new JSONObject(itemCode);
                    CtripEventCenter.getInstance().sendMessage("ShareTopRightClickEvent", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Collects the entries whose shareType exactly matches the custom type name, case included,
     * mapped to CTShareCustomItem through JsonUtils. An entry without shareType throws and is
     * skipped. The result may be empty but is never null.
     */
    private ArrayList<CTShareCustomItem> getCustomItems(JSONArray dataList) {
        ArrayList<CTShareCustomItem> list = new ArrayList<CTShareCustomItem>();
        for (int i = 0; i < dataList.length(); i++) {
            try {
                JSONObject item = dataList.getJSONObject(i);
                String shareType = item.getString("shareType");
                if (CTShare.CTShareType.CTShareTypeCustom.getName().equals(shareType)) {
                    CTShareCustomItem shareItem = JsonUtils
                            .parse(item.toString(), CTShareCustomItem.class);
                    if (shareItem != null) {
                        list.add(shareItem);
                    }

                } else {
                    continue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    /**
     * ORs the value of each recognised channel into a mask. The custom and BuildPic names are
     * matched case-sensitively and the others ignore case, while unknown names add nothing. For
     * example, [WeixinFriend, QQ] gives WeixinFriend|QQ.
     */
    public static int getShareTypeFromShareDataList(JSONArray dataList) {

        int shareMask = CTShare.CTShareType.CTShareTypeNone.getValue();
        try {
            for (int i = 0; i < dataList.length(); i++) {
                JSONObject item = dataList.getJSONObject(i);
                String shareType = item.optString("shareType", "");

                if (CTShare.CTShareType.CTShareTypeCustom.getName().equals(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeCustom.getValue();
                } else if (CTShare.CTShareType.CTShareTypeBuildPic.getName().equals(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeBuildPic.getValue();
                } else if (CTShare.CTShareType.CTShareTypeWeixinFriend.getName()
                        .equalsIgnoreCase(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeWeixinFriend.getValue();
                } else if (CTShare.CTShareType.CTShareTypeWeixinCircle.getName()
                        .equalsIgnoreCase(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeWeixinCircle.getValue();
                } else if (CTShare.CTShareType.CTShareTypeSinaWeibo.getName()
                        .equalsIgnoreCase(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeSinaWeibo.getValue();
                } else if (CTShare.CTShareType.CTShareTypeQQ.getName().equalsIgnoreCase(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeQQ.getValue();
                } else if (CTShare.CTShareType.CTShareTypeQQZone.getName()
                        .equalsIgnoreCase(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeQQZone.getValue();
                } else if (CTShare.CTShareType.CTShareTypeSMS.getName().equalsIgnoreCase(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeSMS.getValue();
                } else if (CTShare.CTShareType.CTShareTypeEmail.getName()
                        .equalsIgnoreCase(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeEmail.getValue();
                } else if (CTShare.CTShareType.CTShareTypeCopy.getName()
                        .equalsIgnoreCase(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeCopy.getValue();
                } else if (CTShare.CTShareType.CTShareTypeIMFriend.getName()
                        .equalsIgnoreCase(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeIMFriend.getValue();
                } else if (CTShare.CTShareType.CTShareTypeIMDetail.getName()
                        .equalsIgnoreCase(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeIMDetail.getValue();
                } else if (CTShare.CTShareType.CTShareTypeTemplate.getName()
                        .equalsIgnoreCase(shareType)) {
                    shareMask |= CTShare.CTShareType.CTShareTypeTemplate.getValue();
                } else if ("Default".equalsIgnoreCase(shareType)) {
                    shareMask = CTShare.CTShareType.CTShareTypeNone.getValue();
                    break;
                }
            }
        } catch (Exception e) {
            // A null list or a bad entry lands here, and the bits gathered before the failure are
            // still returned.
            LogUtil.e(e.getMessage());
        }
        return shareMask;
    }

    /**
     * Returns null for a null list and otherwise a possibly empty list of the entries whose
     * shareType exactly matches the template name. Unlike getCustomItems it catches every
     * Exception, so an entry that fails to parse is skipped too.
     */
    public static ArrayList<CTShareTemplateItem> getShareTemplateItems(JSONArray dataList) {
        if (dataList == null) {
            return null;
        }
        ArrayList<CTShareTemplateItem> list = new ArrayList<CTShareTemplateItem>();
        for (int i = 0; i < dataList.length(); i++) {
            try {
                JSONObject item = dataList.getJSONObject(i);
                String shareType = item.getString("shareType");
                if (CTShare.CTShareType.CTShareTypeTemplate.getName().equals(shareType)) {
                    CTShareTemplateItem shareItem = JsonUtils
                            .parse(item.toString(), CTShareTemplateItem.class);
                    if (shareItem != null) {
                        list.add(shareItem);
                    }
                } else {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    @Override
    public void oneShare(ReadableMap param, Callback callback) {
        // The reads and the share are done later on the UI thread by ShareHandle, so exceptions
        // there reach the callback as a failure instead of being thrown back to the bridge.
        ShareHandle shareHandle = new ShareHandle(param, callback);
        ThreadUtils.runOnUiThread(shareHandle);
    }

    /**
     * 分享处理
     */
    private class ShareHandle implements Runnable{

        /**
         * The bridge arguments are kept until run executes on the UI thread.
         */
        private ReadableMap param;
        private Callback callback;

        public ShareHandle(ReadableMap param, Callback callback) {
            this.param = param;
            this.callback = callback;
        }

        @Override
        public void run() {

            try {
                // These seven keys are read without a hasKey check. The mini program keys,
                // withShareTicket, showOpenThirdToast and meta are guarded below and fall back to
                // "" or false.
                String shareType = param.getString("shareType");
                String imageUrl = param.getString("imageUrl");
                String title = param.getString("title");
                String text = param.getString("text");
                String linkUrl = param.getString("linkUrl");
                String businessCode = param.getString("businessCode");
                String ext = param.getString("ext");

                String miniProgramPath = "";
                if(param.hasKey("miniProgramPath")) {
                    miniProgramPath = param.getString("miniProgramPath");
                }
                String miniProgramId = "";
                if(param.hasKey("miniProgramID")) {
                    miniProgramId = param.getString("miniProgramID");
                }
                String miniprogramType = "";
                if(param.hasKey("miniprogramType")) {
                    miniprogramType = param.getString("miniprogramType");
                }
                boolean withShareTicket = false;
                if(param.hasKey("withShareTicket")){
                    withShareTicket = param.getBoolean("withShareTicket");
                }
                boolean showOpenThirdToast = false;
                if(param.hasKey("showOpenThirdToast")){
                    showOpenThirdToast = param.getBoolean("showOpenThirdToast");
                }
                boolean isDisableShareResultToast = false;
                if (param.hasKey("meta")) {
                    ReadableMap readableMap = param.getMap("meta");
                    // Once meta is present, isDisableShareResultToast inside it is read without
                    // its own hasKey check.
                    isDisableShareResultToast = readableMap.getBoolean("isDisableShareResultToast");
                }

                CTShareModel sharemodel = new CTShareModel(title, text, linkUrl, imageUrl);
                // The mini program id and type are applied only together with a non-empty path,
                // and a blank id is passed as "".
                if(!StringUtil.emptyOrNull(miniProgramPath)) {
                    sharemodel.setMiniProgramPath(miniProgramPath, StringUtil.emptyOrNull(miniProgramId) ? "" : miniProgramId);
                    sharemodel.setMiniprogramType(miniprogramType);
                }
                sharemodel.setWithShareTicket(withShareTicket);
                sharemodel.setShowResultToast(!isDisableShareResultToast);
                sharemodel.setExt(ext);
                sharemodel.setShowOpenThirdToast(showOpenThirdToast);
                // The channel is resolved from its name, in the same way as the shareType values
                // of customShare entries.
                CTShare.CTShareType ctShareType = CTShare.CTShareType.getShareTypeByName(shareType);

                // If the foundation holder has no current activity, nothing is shared and the
                // callback is not called.
                Activity activity = FoundationContextHolder.getCurrentActivity();
                if (activity != null) {
                    CTShare ctshare = new CTShare(activity, businessCode);
                    ctshare.doOneShare(sharemodel, ctShareType, getShareListener(callback));
                }

            } catch (Exception e) {
                // Any failure, including a missing required key, is reported as an "oneShare"
                // failure with an empty message.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("oneShare", ""));
            }
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Target type for ReactNativeJson.convertToPOJO. dataList holds a JSON array string, meta a
     * JSON object string, and businessCode is handed to the CTShare constructor.
     */
    @ProguardKeep
    public static class ShareParams {
        public String dataList;
        public String meta;
        public String businessCode;
    }

}
