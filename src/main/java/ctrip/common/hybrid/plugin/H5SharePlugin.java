/*
 * Bridges share requests from web pages to the native CTShare component and reports outcomes back
 * to the page through callBackToH5. Each of the three JavaScript entry points parses its JSON
 * argument with H5URLCommand, then posts the work through mHandler. That work builds CTShareModel
 * objects and starts a single-channel, multi-channel or system-image share. The multi-channel path
 * turns a dataList array into three things: a channel bitmask, optional custom items, and a data
 * source listener that builds the model for whichever channel the user picks. Result and click
 * listeners carry the page's callback tag, falling back to do-nothing listeners when there is no
 * tag or plugin.
 */
package ctrip.common.hybrid.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.business.share.CTShare;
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

public class H5SharePlugin extends H5Plugin {
    public static final String TAG = "Share_a";

    public H5SharePlugin() {
    }

    public H5SharePlugin(H5Fragment h5Fragment) {
        super(h5Fragment);
    }

    public H5SharePlugin(H5WebView h5WebView) {
        super(h5WebView);
    }

    /**
     * Builds the listener that turns a share outcome into a page callback. Success calls back with
     * only the data object. Every other outcome also passes a message with a negative code, and
     * the library's own message text is used only for an unrecognised result, which becomes
     * "(-204)" followed by that text. When the tag is empty or the plugin is null, a listener that
     * ignores results is returned, so the listener handed to CTShare is never null.
     */
    private static CTShare.CTShareResultListener getShareResultListener(final H5Plugin h5Plugin, final String callbackTagName) {
        if (!StringUtil.emptyOrNull(callbackTagName) && h5Plugin != null) {
            return new CTShare.CTShareResultListener() {
                @Override
                public void onShareResultBlock(CTShare.CTShareResult result, CTShare.CTShareType type, String message) {
                    String errorMessage;
                    JSONObject resultData = new JSONObject();
                    try {
                        // A JSON failure here is only printed; the callback still goes out with
                        // whatever fields were set.
                        resultData.put("shareResult", result.getValue());
                        resultData.put("shareType", type.getName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (result == CTShare.CTShareResult.CTShareResultSuccess) {
                        h5Plugin.callBackToH5(callbackTagName, resultData);
                        return;
                    }
                    if (result == CTShare.CTShareResult.CTShareResultCancel) {
                        errorMessage = "(-202)分享被取消";
                    } else if (result == CTShare.CTShareResult.CTShareResultFail) {
                        errorMessage = "(-201)分享失败";
                    } else if (result == CTShare.CTShareResult.CTShareResultParamError) {
                        errorMessage = "(-203)分享参数有错误";
                    } else {
                        errorMessage = "(-204)" + message;
                    }
                    h5Plugin.callBackToH5(callbackTagName, errorMessage, resultData);
                }
            };
        }
        return new CTShare.CTShareResultListener() {
            @Override
            public void onShareResultBlock(CTShare.CTShareResult result, CTShare.CTShareType type, String message) {
            }
        };
    }

    /**
     * Follows the same fallback rule as the result listener. When a channel is tapped, the page is
     * called back on the tag with "_clicked" appended, so tag "cb1" becomes "cb1_clicked",
     * carrying only the channel name.
     */
    private static CTShare.CTShareClickListener getShareClickListener(final H5Plugin h5Plugin, final String callbackTagName) {
        if (!StringUtil.emptyOrNull(callbackTagName) && h5Plugin != null) {
            return new CTShare.CTShareClickListener() {
                @Override
                public void doClick(CTShare.CTShareType type) {
                    JSONObject clickData = new JSONObject();
                    try {
                        clickData.put("shareType", type.getName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    h5Plugin.callBackToH5(callbackTagName + "_clicked", clickData);
                }
            };
        }
        return new CTShare.CTShareClickListener() {
            @Override
            public void doClick(CTShare.CTShareType type) {
            }
        };
    }

    /**
     * Returns null when dataList is null. Otherwise the listener re-reads the array on every
     * getShareModel call, rebuilding each model (and decoding any data-URL image) until it reaches
     * the first entry whose type equals the requested channel. With no match it falls back to the
     * last entry whose shareType is "default" in any letter case, or to null. Entries that are not
     * JSON objects are printed and skipped.
     */
    public static CTShare.CTShareDataSourceListener getShareDataSourceListener(final JSONArray dataList, final boolean disableResultToast) {
        if (dataList != null) {
            return new CTShare.CTShareDataSourceListener() {
                @Override
                public CTShareModel getShareModel(CTShare.CTShareType type) {
                    CTShareModel matchedModel = null;
                    // used when no entry matches the requested type
                    CTShareModel defaultModel = null;
                    for (int i = 0; i < dataList.length(); i++) {
                        try {
                            JSONObject shareItem = dataList.getJSONObject(i);
                            String title = shareItem.optString("title", "");
                            String text = shareItem.optString("text", "");
                            String linkUrl = shareItem.optString("linkUrl", "");
                            String imageUrl = shareItem.optString("imageUrl", "");
                            String shareType = shareItem.optString("shareType", "");
                            String miniProgramPath = shareItem.optString("miniProgramPath", "");
                            String miniProgramID = shareItem.optString("miniProgramID", "");
                            String miniprogramType = shareItem.optString("miniprogramType", "");
                            CTShare.CTShareType shareTypeByName = CTShare.CTShareType.getShareTypeByName(shareType);
                            CTShareModel shareModel;
                            // Images given as a "data:" URL are decoded to a Bitmap; any other
                            // value, including an empty one, is handed over as a URL string.
                            if (StringUtil.emptyOrNull(imageUrl) || !imageUrl.startsWith("data:")) {
                                shareModel = new CTShareModel(title, text, linkUrl, imageUrl);
                            } else {
                                Bitmap bitmap = CommonUtil.base64ToBitmap(imageUrl);
                                shareModel = new CTShareModel(title, text, linkUrl, bitmap);
                            }
                            if (!StringUtil.emptyOrNull(miniProgramPath)) {
                                // The program ID is only set together with a non-empty path.
                                shareModel.setMiniProgramPath(miniProgramPath, miniProgramID);
                            }
                            if (!StringUtil.emptyOrNull(miniprogramType)) {
                                shareModel.setMiniprogramType(miniprogramType);
                            }
                            shareModel.setShowResultToast(!disableResultToast);
                            // A match ends the loop at once, so any default entry seen earlier is
                            // ignored and later entries are never built.
                            if (shareTypeByName == type) {
                                matchedModel = shareModel;
                                break;
                            }
                            if ("default".equalsIgnoreCase(shareType)) {
                                defaultModel = shareModel;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return matchedModel != null ? matchedModel : defaultModel;
                }
            };
        }
        return null;
    }

    /**
     * Shares one model to the one channel named by shareType. JavaScript interface methods are
     * called off the UI thread, so only parsing happens here and the share itself is posted
     * through mHandler. The result reaches the page under the command's callback tag.
     */
    @JavascriptInterface
    public void callOneShare(String param) {
        writeLog(param);
        final H5URLCommand h5URLCommand = new H5URLCommand(param);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (this.h5Fragment != null) {
            this.h5Fragment.isUseH5Back = true;
        }
        final H5SharePlugin h5SharePlugin = this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String shareType = argumentsDict.optString("shareType", "");
                String imageUrl = argumentsDict.optString("imageUrl", "");
                String title = argumentsDict.optString("title", "");
                String text = argumentsDict.optString("text", "");
                String linkUrl = argumentsDict.optString("linkUrl", "");
                String businessCode = argumentsDict.optString("businessCode", "");
                String miniProgramPath = argumentsDict.optString("miniProgramPath", "");
                String miniProgramID = argumentsDict.optString("miniProgramID", "");
                JSONObject meta = h5URLCommand.getArgumentsDict().optJSONObject("meta");
                // A missing meta object or flag leaves result toasts on, since optBoolean defaults
                // to false.
                boolean disableResultToast = meta != null ? meta.optBoolean("isDisableShareResultToast") : false;
                // Uses the same data-URL rule as the data source listener: a "data:" value is
                // decoded to a Bitmap, anything else is passed as a URL.
                CTShareModel shareModel = (StringUtil.emptyOrNull(imageUrl) || !imageUrl.startsWith("data:")) ? new CTShareModel(title, text, linkUrl, imageUrl) : new CTShareModel(title, text, linkUrl, CommonUtil.base64ToBitmap(imageUrl));
                if (!StringUtil.emptyOrNull(miniProgramPath)) {
                    shareModel.setMiniProgramPath(miniProgramPath, miniProgramID);
                }
                shareModel.setShowResultToast(!disableResultToast);
                CTShare.CTShareType shareTypeByName = CTShare.CTShareType.getShareTypeByName(shareType);
                // If the activity is gone when the runnable runs, nothing is shared and no
                // callback is sent.
                if (H5SharePlugin.this.h5Activity != null) {
                    new CTShare(H5SharePlugin.this.h5Activity, businessCode).doOneShare(shareModel, shareTypeByName, H5SharePlugin.getShareResultListener(h5SharePlugin, h5URLCommand.getCallbackTagName()));
                }
            }
        });
    }

    /**
     * Builds the channel bitmask passed to doCustomShare by OR-ing each entry type's value onto
     * CTShareTypeNone; for example, entries WeixinFriend and QQ give None | WeixinFriend | QQ.
     * Custom and BuildPic names must match exactly, the rest ignore case, and unknown names add
     * nothing. A "Default" entry anywhere ends the scan and returns None alone. Any exception,
     * such as from a non-object entry or a null array, is logged, and the bits gathered so far are
     * returned.
     */
    public static int getShareTypeFromShareDataList(JSONArray dataList) {
        int value = CTShare.CTShareType.CTShareTypeNone.getValue();
        try {
            for (int i = 0; i < dataList.length(); i++) {
                String shareType = dataList.getJSONObject(i).optString("shareType", "");
                if (CTShare.CTShareType.CTShareTypeCustom.getName().equals(shareType)) {
                    value |= CTShare.CTShareType.CTShareTypeCustom.getValue();
                } else if (CTShare.CTShareType.CTShareTypeBuildPic.getName().equals(shareType)) {
                    value |= CTShare.CTShareType.CTShareTypeBuildPic.getValue();
                } else if (CTShare.CTShareType.CTShareTypeWeixinFriend.getName().equalsIgnoreCase(shareType)) {
                    value |= CTShare.CTShareType.CTShareTypeWeixinFriend.getValue();
                } else if (CTShare.CTShareType.CTShareTypeWeixinCircle.getName().equalsIgnoreCase(shareType)) {
                    value |= CTShare.CTShareType.CTShareTypeWeixinCircle.getValue();
                } else if (CTShare.CTShareType.CTShareTypeSinaWeibo.getName().equalsIgnoreCase(shareType)) {
                    value |= CTShare.CTShareType.CTShareTypeSinaWeibo.getValue();
                } else if (CTShare.CTShareType.CTShareTypeQQ.getName().equalsIgnoreCase(shareType)) {
                    value |= CTShare.CTShareType.CTShareTypeQQ.getValue();
                } else if (CTShare.CTShareType.CTShareTypeQQZone.getName().equalsIgnoreCase(shareType)) {
                    value |= CTShare.CTShareType.CTShareTypeQQZone.getValue();
                } else if (CTShare.CTShareType.CTShareTypeSMS.getName().equalsIgnoreCase(shareType)) {
                    value |= CTShare.CTShareType.CTShareTypeSMS.getValue();
                } else if (CTShare.CTShareType.CTShareTypeEmail.getName().equalsIgnoreCase(shareType)) {
                    value |= CTShare.CTShareType.CTShareTypeEmail.getValue();
                } else if (CTShare.CTShareType.CTShareTypeCopy.getName().equalsIgnoreCase(shareType)) {
                    value |= CTShare.CTShareType.CTShareTypeCopy.getValue();
                } else if (CTShare.CTShareType.CTShareTypeIMFriend.getName().equalsIgnoreCase(shareType)) {
                    value |= CTShare.CTShareType.CTShareTypeIMFriend.getValue();
                } else if (CTShare.CTShareType.CTShareTypeIMDetail.getName().equalsIgnoreCase(shareType)) {
                    value |= CTShare.CTShareType.CTShareTypeIMDetail.getValue();
                } else if ("Default".equalsIgnoreCase(shareType)) {
                    return CTShare.CTShareType.CTShareTypeNone.getValue();
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return value;
    }

    /**
     * Opens the multi-channel share panel described by the dataList argument, with the same
     * threading and toast flag as callOneShare. The work is handed to callShareAction only once
     * the activity is known to exist.
     */
    @JavascriptInterface
    public void callCustomShare(String param) {
        writeLog(param);
        final H5URLCommand h5URLCommand = new H5URLCommand(param);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (this.h5Fragment != null) {
            this.h5Fragment.isUseH5Back = true;
        }
        final H5SharePlugin h5SharePlugin = this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONArray dataList = argumentsDict.optJSONArray("dataList");
                String businessCode = argumentsDict.optString("businessCode", "");
                JSONObject meta = h5URLCommand.getArgumentsDict().optJSONObject("meta");
                boolean disableResultToast = meta != null ? meta.optBoolean("isDisableShareResultToast") : false;
                if (H5SharePlugin.this.h5Activity != null) {
                    H5SharePlugin.callShareAction(H5SharePlugin.this.h5Activity, h5SharePlugin, dataList, businessCode, disableResultToast, h5URLCommand.getCallbackTagName());
                }
            }
        });
    }

    /**
     * Does nothing without a context or dataList. The bitmask, custom items and data source are
     * all derived from the same array. Custom items are set only when at least one exists, and the
     * click listener is installed before doCustomShare starts the share.
     */
    public static void callShareAction(Context context, H5Plugin h5Plugin, JSONArray dataList, String businessCode, boolean disableResultToast, String callbackTagName) {
        if (context != null && dataList != null) {
            int shareTypeFromShareDataList = getShareTypeFromShareDataList(dataList);
            CTShare share = new CTShare(context, businessCode);
            ArrayList<CTShareCustomItem> customItems = getCustomItems(dataList);
            if (customItems != null && customItems.size() > 0) {
                share.setCustomShare(customItems);
            }
            share.setShareClickListener(getShareClickListener(h5Plugin, callbackTagName));
            share.doCustomShare(getShareDataSourceListener(dataList, disableResultToast), getShareResultListener(h5Plugin, callbackTagName), shareTypeFromShareDataList);
        }
    }

    /**
     * Follows the same flow as callShareAction, except that no custom items are registered and
     * results go through H5HySharePlugin's listener instead of this class's.
     */
    public static void callHyShareAction(Context context, H5Plugin h5Plugin, JSONArray dataList, String businessCode, boolean disableResultToast, String callbackTagName) {
        if (context != null && dataList != null) {
            int shareTypeFromShareDataList = getShareTypeFromShareDataList(dataList);
            CTShare share = new CTShare(context, businessCode);
            share.setShareClickListener(getShareClickListener(h5Plugin, callbackTagName));
            share.doCustomShare(getShareDataSourceListener(dataList, disableResultToast), H5HySharePlugin.getShareResultListener(h5Plugin, callbackTagName), shareTypeFromShareDataList);
        }
    }

    /**
     * Collects entries whose shareType is exactly the Custom name, each parsed whole into a
     * CTShareCustomItem by JsonUtils; a null parse result is dropped. getString throws when
     * shareType is missing, so such entries are printed and skipped. The method never returns
     * null: an array with no custom entries gives an empty list.
     */
    private static ArrayList<CTShareCustomItem> getCustomItems(JSONArray dataList) {
        ArrayList<CTShareCustomItem> items = new ArrayList<>();
        for (int i = 0; i < dataList.length(); i++) {
            try {
                JSONObject shareItem = dataList.getJSONObject(i);
                if (CTShare.CTShareType.CTShareTypeCustom.getName().equals(shareItem.getString("shareType"))) {
                    CTShareCustomItem item = JsonUtils.parse(shareItem.toString(), CTShareCustomItem.class);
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

    private static boolean isInHybridModuleFolder(String path) {
        String base = H5URL.getHybridModleFolderPath();
        if (base == null) {
            base = "";
        }
        int schemeIndex = base.indexOf("file://");
        if (schemeIndex >= 0) {
            base = base.substring(schemeIndex + 7);
        }
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shares a local image, with text and link, through doCommonShare with no business code. The
     * image path is resolved against the hybrid module folder and loaded with BitmapFactory. The
     * same callback tag is used for click and result callbacks.
     */
    @JavascriptInterface
    public void callSystemShare(String param) {
        writeLog(param);
        final H5URLCommand h5URLCommand = new H5URLCommand(param);
        final H5SharePlugin h5SharePlugin = this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
                String imagePath = argumentsDict.optString("imageRelativePath", "");
                // resolve the path relative to the hybrid module folder
                int slashIndex = imagePath.indexOf("/");
                // Everything up to and including the first slash is dropped and the rest is
                // appended to the folder path; for example, "mod/img/a.png" becomes the folder
                // path followed by "img/a.png".
                if (slashIndex >= 0) {
                    imagePath = H5URL.getHybridModleFolderPath() + imagePath.substring(slashIndex + 1);
                }
                String text = argumentsDict.optString("text", "");
                String title = argumentsDict.optString("title", "");
                String linkUrl = argumentsDict.optString("linkUrl", "");
                String miniProgramPath = argumentsDict.optString("miniProgramPath", "");
                String miniProgramID = argumentsDict.optString("miniProgramID", "");
                // The folder path may be a file URL, so the scheme is stripped to leave a plain
                // file path for the folder check and for decodeFile.
                int fileSchemeIndex = imagePath.indexOf("file://");
                if (fileSchemeIndex >= 0) {
                    imagePath = imagePath.substring(fileSchemeIndex + 7);
                }
                // A resolved path outside the folder is blanked, so decodeFile yields no bitmap
                // and the model is built with null.
                if (slashIndex >= 0 && !H5SharePlugin.isInHybridModuleFolder(imagePath)) {
                    imagePath = "";
                }
                if (H5SharePlugin.this.h5Activity != null) {
                    CTShare share = new CTShare(H5SharePlugin.this.h5Activity, null);
                    CTShareModel shareModel = new CTShareModel(title, text, linkUrl, BitmapFactory.decodeFile(imagePath));
                    if (!StringUtil.emptyOrNull(miniProgramPath)) {
                        shareModel.setMiniProgramPath(miniProgramPath, miniProgramID);
                    }
                    share.setShareClickListener(H5SharePlugin.getShareClickListener(h5SharePlugin, h5URLCommand.getCallbackTagName()));
                    share.doCommonShare(shareModel, H5SharePlugin.getShareResultListener(h5SharePlugin, h5URLCommand.getCallbackTagName()));
                }
            }
        });
    }
}
