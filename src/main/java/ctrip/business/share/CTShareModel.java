/*
 * Carries one share's content and prepares it for a channel: formatWithShareType adjusts the
 * message, then either reports right away or first caches images to local files. Every outcome is
 * sent as a Handler message whose arg1 is 1 after a finished download, 2 after a failed one and 3
 * when no download was needed. setHandler must therefore be called before formatWithShareType. The
 * constructors add an s_guid parameter to eligible links, using the guid created for this
 * instance.
 */
package ctrip.business.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import ctrip.business.share.filledownload.CTShareFileDownloadCallback;
import ctrip.business.share.filledownload.CTShareFileDownloadManager;
import ctrip.business.share.util.CTShareConfig;
import ctrip.business.share.util.CTUtil;
import ctrip.business.share.wbsina.WeiboSuperGroupParams;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 功能描述：分享实体
 */
public class CTShareModel {
    public static final boolean SHOWOPENTHIRDTOAST_DEFAULT = false;
    public static final boolean withshareticket_default = false;
    /**
     * 标题
     */
    private String title;
    /**
     * 内容
     */
    private String message;
    /**
     * 网页地址
     */
    private String webpageUrl;
    /**
     * 图片地址
     */
    private String imageUrl;
    /**
     * 最终分享的图片
     */
    private Bitmap bitMap;
    private Handler mHandler;
    private String dialogKey;

    /**
     * 是否显示分享的结果Toast
     */
    private boolean showResultToast = true;

    /**
     * 扩展信息
     */
    private String ext;

    /**
     * 分享唯一标识，会以 s_guid 参数拼接到分享链接上
     */
    private String guid = UUID.randomUUID().toString();
    private String fileUrl;
    private String fileName;
    private boolean withShareTicket = false;
    private boolean showOpenThirdToast = false;


    // 超级话题的参数
    private WeiboSuperGroupParams superGroupParams;
    /**
     * Remote images for a multi-image Weibo share; at most the first nine are downloaded.
     */
    private List<String> multiImagesUrl;
    //存放本地的缓存路径
    private List<String> multiImagesPath;

    private String miniProgramID;

    private String miniProgramPath;

    private String miniprogramType;

    /**
     * Every new model starts with the nine channels from initDefaultChannelTypes.
     */
    private List<CTShare.CTShareType> mCustomChannelTypes;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getDialogKey() {
        return dialogKey;
    }

    public void setDialogKey(String dialogKey) {
        this.dialogKey = dialogKey;
    }

    public boolean isShowOpenThirdToast() {
        return showOpenThirdToast;
    }

    public void setShowOpenThirdToast(boolean showOpenThirdToast) {
        this.showOpenThirdToast = showOpenThirdToast;
    }

    public boolean isWithShareTicket() {
        return withShareTicket;
    }

    public void setWithShareTicket(boolean withShareTicket) {
        this.withShareTicket = withShareTicket;
    }

    /**
     * Never returns null: a null guid comes back as "".
     */
    public String getGuid() {
        if (guid == null) {
            return "";
        }
        return guid;
    }

    public CTShareModel(String title, String message, String url, String imageUrl) {
        this.title = title;
        this.message = message;
        // The stored link may differ from the one passed in, because handleUrl can append s_guid.
        this.webpageUrl = handleUrl(url);
        this.imageUrl = imageUrl;
        mCustomChannelTypes = initDefaultChannelTypes();
    }

    public CTShareModel(String title, String message, String url,
                        Bitmap bitmap) {
        this.title = title;
        this.message = message;
        this.webpageUrl = handleUrl(url);
        this.bitMap = bitmap;
        mCustomChannelTypes = initDefaultChannelTypes();
    }

    @Override
    public String toString() {
        return "CTShareModel title:" + title + " message:" + message + " webpageUrl:" + webpageUrl + " imageUrl:" + imageUrl + " bitmap:" + bitMap;
    }

    /**
     * Returns a new, mutable list on each call, holding nine channel types in display order.
     */
    public static List<CTShare.CTShareType> initDefaultChannelTypes() {
        List<CTShare.CTShareType> list = new ArrayList<>();
        list.add(CTShare.CTShareType.CTShareTypeWeixinFriend);
        list.add(CTShare.CTShareType.CTShareTypeWeixinCircle);
        list.add(CTShare.CTShareType.CTShareTypeSinaWeibo);
        list.add(CTShare.CTShareType.CTShareTypeQQ);
        list.add(CTShare.CTShareType.CTShareTypeQQZone);
        list.add(CTShare.CTShareType.CTShareTypeSMS);
        list.add(CTShare.CTShareType.CTShareTypeEmail);
        list.add(CTShare.CTShareType.CTShareTypeCopy);
        list.add(CTShare.CTShareType.CTShareTypeOSMore);
        return list;
    }

    /**
     * 按不同的分享渠道，分享内容不同，同时拼接了分享链接。分享渠道枚举值见：CTShare.CTShareType
     */
    public void formatWithShareType(Context context, CTShare.CTShareType type) {
        // Text-based channels get the link appended directly to the message, for example "Hi " and
        // "U" become "Hi U". Each call appends again, so a model should be formatted only once.
        switch (type) {
            case CTShareTypeSinaWeibo:
            case CTShareTypeWeiboSuperGroup:
            case CTShareTypeSMS:
            case CTShareTypeCopy:
            case CTShareTypeOSMore:
            case CTShareTypeEmail:
                if (!CTUtil.emptyOrNull(webpageUrl)) {
                    message = message + webpageUrl;
                }
                break;
            default:
                break;
        }
        // 这些渠道需要先把分享图片缓存到本地
        switch (type.ordinal()) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                fetchImageToDiskCache(context, type);
                break;
            default:
                sendShareMessage(3);
        }
    }

    public void setMiniProgramPath(String path) {
        setMiniProgramPath(path, "");
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public void setMiniProgramPath(String path, String miniProgramID) {
        this.miniProgramPath = path;
        this.miniProgramID = miniProgramID;
    }


    public String getMiniprogramType() {
        return miniprogramType;
    }

    public void setMiniprogramType(String miniprogramType) {
        this.miniprogramType = miniprogramType;
    }

    public String getMiniProgramID() {
        return miniProgramID;
    }

    public void fetchImageToDiskCache(final Context context, final CTShare.CTShareType type) {
        // The multi-image path is taken only for SinaWeibo with a non-empty URL list; any other
        // case uses the single bitmap or imageUrl.
        if (type == CTShare.CTShareType.CTShareTypeSinaWeibo && getMultiImagesUrl() != null && getMultiImagesUrl().size() > 0) {
            final ProgressDialog mProgressDialog = new ProgressDialog(context, R.style.CtripProgressDialog);
            // The context is cast to Activity here and in the callbacks, so callers must pass an
            // Activity.
            showDialog("加载中...", (Activity) context, mProgressDialog);

            List<String> urlList = getMultiImagesUrl();

            // 按需裁剪
            if (urlList.size() > 9) {
                // subList gives a view of the first nine URLs; the caller's list is not trimmed.
                urlList = urlList.subList(0, 9);
            }

            CTShareFileDownloadManager.startDownloadImages(urlList, type, new CTShareFileDownloadCallback() {
                @Override
                public void onResult(List<String> result) {
                    dismissDialog((Activity) context, mProgressDialog);
                    // A null result counts as failure (arg1 2); otherwise the local paths replace
                    // multiImagesPath and the result is 1.
                    if (result != null) {
                        multiImagesPath = result;
                        sendShareMessage(1);
                    } else {
                        sendShareMessage(2);
                    }
                }
            });
        } else {
            final String shareRootPath = CTUtil.getShareRootPath(context);
            // An in-memory bitmap comes before imageUrl: it is written to a timestamped jpg that
            // becomes the new imageUrl, and since nothing is downloaded the result is 3.
            if (bitMap != null) {
                String tmpFilePath = shareRootPath + "shareFileTemp_" + System.currentTimeMillis() + ".jpg";
                CTUtil.saveMyBitmap(tmpFilePath, bitMap);
                if (new File(tmpFilePath).exists()) {
                    setImageUrl(tmpFilePath);
                }
                sendShareMessage(3);
            } else if (!CTUtil.emptyOrNull(imageUrl)) {
                final ProgressDialog mProgressDialog = new ProgressDialog(context, R.style.CtripProgressDialog);
                CTShareConfig.IShareConfigSource configSource = CTShareConfig.getInstance().getShareConfigSource();
                // GIF URLs go through the disk-cache download; other URLs are loaded as bitmaps
                // and saved under an md5-based name.
                if (imageUrl.endsWith(".gif")) {
                    showDialog("加载中...", (Activity) context, mProgressDialog);
                    configSource.fetchToDiskCache(imageUrl, new CTShareConfig.ImageDownloadListener() {
                        @Override
                        public void onSuccess(File file) {
                            String filePathName = file.getAbsolutePath();
                            // 下载的缓存文件扩展名为cnt时，转存为jpg
                            Bitmap tmpBitmap = BitmapFactory.decodeFile(filePathName);
                            // Only a decodable file with the cnt extension is copied to a jpg in
                            // the share folder; anything else is shared from its cache path as is.
                            if (tmpBitmap != null && file.getName().endsWith(".cnt")) {
                                filePathName = shareRootPath + "shareFileTemp_" + file.getName().replace("cnt", "jpg");
                                File filePathNameFile = new File(filePathName);
                                if (!filePathNameFile.exists()) {
                                    CTUtil.saveMyBitmap(filePathName, tmpBitmap);
                                }
                            }
                            setImageUrl(filePathName);
                            sendShareMessage(1);
                            dismissDialog((Activity) context, mProgressDialog);
                        }

                        @Override
                        public void onFail(Throwable e) {
                            sendShareMessage(2);
                            dismissDialog((Activity) context, mProgressDialog);
                        }
                    });
                } else {
                    // The name comes from the URL's md5, so a second share of the same URL reuses
                    // the file and skips the download (result 3).
                    final String finalShareAbsolutePath = shareRootPath + "shareFileTemp_" + CTUtil.md5(imageUrl) + ".jpg";
                    File shareFile = new File(finalShareAbsolutePath);
                    if (!shareFile.exists()) {
                        configSource.loadBitmap(imageUrl, new CTShareConfig.ImageLoadListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, ImageView view) {
                                showDialog("加载中...", (Activity) context, mProgressDialog);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, ImageView view, Throwable throwable) {
                                // On failure the image URL is cleared, so the channel shares
                                // without an image.
                                CTShareModel.this.setImageUrl(null);
                                sendShareMessage(2);
                                dismissDialog((Activity) context, mProgressDialog);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                                // If saving fails, imageUrl keeps the remote URL, but the result
                                // is still 1.
                                if (loadedImage != null) {
                                    CTUtil.saveMyBitmap(finalShareAbsolutePath, loadedImage);
                                    if (new File(finalShareAbsolutePath).exists()) {
                                        CTShareModel.this.setImageUrl(finalShareAbsolutePath);
                                    }
                                }
                                sendShareMessage(1);
                                dismissDialog((Activity) context, mProgressDialog);
                            }
                        });
                    } else {
                        setImageUrl(finalShareAbsolutePath);
                        sendShareMessage(3);
                    }
                }
            } else {
                sendShareMessage(3);
            }
        }
    }

    private void dismissDialog(Activity context, Dialog dialog) {
        // Skipped when the activity is gone or finishing; any exception from dismiss is swallowed.
        if (context != null && !context.isFinishing() && dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception titleDesc) {
            }
        }
    }

    private void showDialog(String showTypes, Activity context, Dialog dialog) {
        if (context != null && !context.isFinishing() && dialog != null) {
            try {
                dialog.show();
            } catch (Exception titleDesc) {
            }
        }
    }

    private void sendShareMessage(int what) {
        // Needs mHandler from setHandler; the result code travels in arg1.
        Message m = mHandler.obtainMessage();
        m.arg1 = what;
        m.sendToTarget();
    }

    /**
     * 为携程链接拼接 s_guid 参数
     *
     * @param url
     * @return
     */
    private String handleUrl(String url) {
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            // Only links that CTUtil recognises get the parameter; any exception, such as a null
            // or malformed URL, also returns the input unchanged.
            if (!CTUtil.isCtripURL(url)) {
                return url;
            }
            //如果传入的是短链接，则原样返回
            if (host.equalsIgnoreCase("t.cn") || host.equalsIgnoreCase("t.ctrip.cn")) {
                return url;
            }
            //如果传入的url 带上自己的s_guid 则url 不做任何改变
            if (url.contains("s_guid")) {
                return url;
            }

            // Picks the separator from whether a query exists: "a?b=1" becomes
            // "a?b=1&s_guid=<guid>", and "a" becomes "a?s_guid=<guid>".
            if (url.contains("?")) {
                return url + "&s_guid=" + getGuid();
            } else {
                return url + "?s_guid=" + getGuid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public Bitmap getBitMap() {
        return bitMap;
    }

    public void setBitMap(Bitmap bitMap) {
        this.bitMap = bitMap;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }


    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }


    public boolean isShowResultToast() {
        return showResultToast;
    }

    public void setShowResultToast(boolean showResultToast) {
        this.showResultToast = showResultToast;
    }


    public List<String> getMultiImagesPath() {
        return multiImagesPath;
    }

    public List<String> getMultiImagesUrl() {
        return multiImagesUrl;
    }

    public void setMultiImagesUrl(List<String> multiImagesUrl) {
        this.multiImagesUrl = multiImagesUrl;
    }

    public WeiboSuperGroupParams getSuperGroupParams() {
        return superGroupParams;
    }

    public void setSuperGroupParams(WeiboSuperGroupParams superGroupParams) {
        this.superGroupParams = superGroupParams;
    }


}
