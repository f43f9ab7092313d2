/*
 * Routes a CTShareModel to one sharing channel per call. WeChat messages are built here and sent
 * through the IWXAPI on a background thread. Weibo, SMS, email, QQ and Qzone shares are packed
 * into intent extras and handed to their entry activities, while the clipboard, image-dialog and
 * system-share paths run directly. A lazily created singleton holds the context taken from
 * FoundationContextHolder plus the cached IWXAPI and Weibo AuthInfo. isShowShareBtWithShareType
 * decides which channels may be offered by checking installed apps, resolvable intents, app ids
 * and the privacy-restricted mode.
 */
package ctrip.business.share.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareImageDialog;
import ctrip.business.share.CTShareModel;
import ctrip.business.share.R;
import ctrip.business.share.qqapi.TencentAuth;
import ctrip.business.share.qqapi.TencentEntryActivity;
import ctrip.business.share.system.EmailEntryActivity;
import ctrip.business.share.system.SMSEntryActivity;
import ctrip.business.share.wbsina.WBSinaAuth;
import ctrip.business.share.wbsina.WBSinaEntryActivity;
import ctrip.business.share.wxapi.WXAuth;
import ctrip.business.systemshare.CTSystemShare;
import ctrip.business.systemshare.CTSystemShareParams;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CTShareUtil {
    /**
     * Minimum getWXAppSupportAPI value shareToWeiXin requires before sending any request; below it
     * the user only gets a not-supported toast.
     */
    private static final int SUPPORT_FRIEND_LINE_LEVEL = 0x21020001;

    /**
     * Created once by getIWXAPI and then reused; callWXApi reads this field again on a background
     * thread.
     */
    private IWXAPI mApi;
    /**
     * Set only by the Weibo cases of isShowShareBtWithShareType, and only when both the consumer
     * key and the redirect URL are non-empty; otherwise it stays null.
     */
    public AuthInfo mAuthInfo = null;
    private static CTShareUtil sInstance;
    private Context mContext;


    /**
     * mContext is captured once at construction, so the first getInstance call needs
     * FoundationContextHolder to already hold a context; if it does not, mContext stays null for
     * the life of this instance.
     */
    private CTShareUtil() {
        if (FoundationContextHolder.getContext() != null) {
            mContext = FoundationContextHolder.getContext();
        }
    }

    /**
     * Creates the WeChat API bound to WXAuth.APP_ID on first use; registering the app id is a
     * separate step done in shareToWeiXin.
     */
    public IWXAPI getIWXAPI() {
        if (mApi == null) {
            mApi = WXAPIFactory.createWXAPI(mContext, WXAuth.APP_ID);
        }
        return mApi;
    }


    /**
     * The first call creates the instance; resetInstance clears it, so the next call rebuilds it
     * with the current context and a new IWXAPI.
     */
    public static CTShareUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CTShareUtil();
        }
        return sInstance;
    }

    /**
     * Builds a WeChat request in one of three shapes and sends it; value true targets the
     * timeline, false a chat session. A non-empty webpage URL takes precedence over any image,
     * then a bitmap or image path gives an image message, and with neither a text message is sent.
     */
    public void shareToWeiXin(CTShareModel shareModel, final boolean value) {
        WXMediaMessage msg = new WXMediaMessage();
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        mApi = getIWXAPI();
        // Registration runs on every share, before the installed check and before the send.
        mApi.registerApp(WXAuth.APP_ID);
        if (!mApi.isWXAppInstalled()) {
            CTUtil.showToast(mContext, "未安装微信");
            return;
        }
        Bitmap bitMap = null;
        bitMap = shareModel.getBitMap();
        String title = shareModel.getTitle();
        String text = shareModel.getMessage();
        String urlStr = shareModel.getWebpageUrl();
        String imageUrl = shareModel.getImageUrl();
        String miniProgramUrl = shareModel.getMiniProgramPath();
        int miniprogramType = StringUtil.toInt(shareModel.getMiniprogramType());
        boolean withShareTicket = shareModel.isWithShareTicket();

        boolean hasWebPage = (!CTUtil.emptyOrNull(urlStr));
        // hasPhoto is true when a bitmap or an image path is present; for example a null bitmap
        // with an empty imageUrl gives false, which leads to a text message when there is also no
        // URL.
        boolean hasPhoto = !(bitMap == null && CTUtil.emptyOrNull(imageUrl));
        // Thumbnail cap in kilobytes: 32 for webpage and image thumbnails, raised to 128 only for
        // mini program cards.
        int maxKb = 32;
        if (hasWebPage) {
            // For webpage shares an existing file at imageUrl becomes the thumbnail; a missing
            // file, or no image at all, falls back to the bundled launcher drawable, and a
            // supplied bitmap is used only when imageUrl is empty.
            if (!CTUtil.emptyOrNull(imageUrl)) {
                File image = new File(imageUrl);
                if (image.exists()) {
                    bitMap = BitmapFactory.decodeFile(imageUrl);
                } else {
                    bitMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.common_share_launcher);
                }
            } else if (bitMap == null) {
                bitMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.common_share_launcher);
            }

            if (bitMap == null) {
                CTUtil.showToast(mContext, "分享的图片不存在");
                return;
            }
            // Mini program cards go only to chat sessions; a timeline share that carries a mini
            // program path is sent as an ordinary webpage message instead.
            if (!CTUtil.emptyOrNull(miniProgramUrl) && !value) {
                maxKb = 128;
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = urlStr;
                // An empty mini program id falls back to a fixed built-in id.
                miniProgramObj.userName = StringUtil.emptyOrNull(shareModel.getMiniProgramID()) ? "gh_36ada103ba97" : shareModel.getMiniProgramID();
                miniProgramObj.path = miniProgramUrl;
                miniProgramObj.withShareTicket = withShareTicket;

                // Types 0, 1 and 2 pass through unchanged; any other number becomes 0.
                switch (miniprogramType) {
                    case 0:
                        miniProgramObj.miniprogramType = 0;
                        break;
                    case 1:
                        miniProgramObj.miniprogramType = 1;
                        break;
                    case 2:
                        miniProgramObj.miniprogramType = 2;
                        break;
                    default:
                        miniProgramObj.miniprogramType = 0;
                        break;
                }
                msg = new WXMediaMessage(miniProgramObj);
            } else {
                WXWebpageObject webpageObj = new WXWebpageObject();
                webpageObj.webpageUrl = urlStr;
                msg = new WXMediaMessage();
                msg.mediaObject = webpageObj;
            }
            try {
                msg.thumbData = CTUtil.bmpToByteArray(bitMap, false);
                int tag = 1;
                // Retries while the encoded bytes exceed the cap, doubling tag each pass (2, 4, 8,
                // ...) and passing it to CTUtil.getBitmap; for example a 100 KB thumbnail is over
                // 32 * 1024 bytes, so it is rebuilt with tag 2. Retries decode from imageUrl,
                // using the location icon when no path was given, rather than the original bitmap.
                while (msg.thumbData.length > maxKb * 1024) {
                    tag *= 2;
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = CTUtil.getLocationIcon(mContext);
                    }
                    msg.thumbData = CTUtil.bmpToByteArray(CTUtil.getBitmap(imageUrl, tag), true);
                }
            } catch (Throwable throwe) {
                throwe.printStackTrace();
            }
            msg.title = title;
            msg.description = text;
            // The transaction is the type prefix followed by the current time in milliseconds.
            req.transaction = buildTransaction("webpage");
            // Recycling happens only after thumbData holds the encoded bytes, since the request
            // carries those bytes and not the bitmap.
            if (bitMap != null && !bitMap.isRecycled()) {
                bitMap.recycle();
            }
        } else if (hasPhoto) {
            try {
                // Image messages need a path; a bitmap with no path reaches this branch but is
                // rejected with a toast.
                if (CTUtil.emptyOrNull(imageUrl)) {
                    CTUtil.showToast(mContext, "分享的图片不存在");
                    return;
                }
                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(imageUrl);
                // When the installed WeChat reports a support level at or above this threshold,
                // the plain path is replaced by a FileProvider content uri, and read permission is
                // granted to the WeChat package; if that step throws, the file path set above is
                // kept.
                if (mApi.getWXAppSupportAPI() >= 654314752) {
                    // Pass the image to WeChat through a FileProvider uri
                    try{
                        File file = new File(imageUrl);
                        Uri uri = FileProvider.getUriForFile(mContext,
                                CTUtil.getFileProviderAuthorities(mContext), file);
                        mContext.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        imgObj.setImagePath(uri.toString());
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
                msg = new WXMediaMessage();
                // The thumbnail starts at tag 1 and shrinks with the same doubling loop as webpage
                // thumbnails, always against a 32 KB cap.
                msg.thumbData = CTUtil.bmpToByteArray(CTUtil.getBitmap(imageUrl, 1), true);
                msg.mediaObject = imgObj;

                int tag = 1;
                while (msg.thumbData.length > 32 * 1024) {
                    tag *= 2;
                    msg.thumbData = CTUtil.bmpToByteArray(CTUtil.getBitmap(imageUrl, tag), true);
                }
            } catch (Exception throwe) {
                throwe.printStackTrace();
            }
            req.transaction = buildTransaction("img");
        } else {
            // With no URL and no image only text is sent; the text is also copied into the
            // description, and the title is set as well.
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;
            msg.title = title;
            req.transaction = buildTransaction("text");
        }
        req.message = msg;
        // The support check runs after the message is fully built, so on older WeChat versions the
        // prepared request is dropped and only a toast appears.
        if (mApi.getWXAppSupportAPI() >= SUPPORT_FRIEND_LINE_LEVEL) {
            req.scene = value ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            callWXApi(req);
        } else {
            CTUtil.showToast(mContext, mContext.getString(R.string.share_sdk_weixin_friend_line_not_support_tip));
        }
    }

    /**
     * Sends off the UI thread and reads mApi at run time, so a null API skips both the send and
     * the logging.
     */
    private void callWXApi(final SendMessageToWX.Req req) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (mApi != null) {
                    mApi.sendReq(req);
                    CTShareLogUtil.startOpenThirdAppLog("wechat");
                    CTShareLogUtil.shareCallWXApiParams(req);
                }
            }
        });
    }

    /**
     * Returns false instead of throwing if creating the API or the check fails; the local variable
     * shadows the field, but getIWXAPI still stores the instance in the field.
     */
    public boolean isWXAppInstalled() {
        try {
            IWXAPI mApi = getIWXAPI();
            return mApi.isWXAppInstalled();
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * A null type yields just the millisecond timestamp.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Passes all Weibo content as extras to WBSinaEntryActivity, which performs the share;
     * super-group parameters are added only for the super-group type. FLAG_ACTIVITY_NEW_TASK is
     * needed because mContext need not be an activity.
     */
    public void shareToSinaWB(CTShareModel shareModel, CTShare.CTShareType shareType) {
        Intent intent = new Intent(mContext, WBSinaEntryActivity.class);
        intent.putExtra("weibo_share_pic_url", shareModel.getImageUrl());
        intent.putExtra("weibo_share_link_url", shareModel.getWebpageUrl());
        intent.putExtra("weibo_share_content", shareModel.getMessage());
        intent.putExtra("weibo_show_result_toast", shareModel.isShowResultToast());
        // 微博超话参数
        if (shareType == CTShare.CTShareType.CTShareTypeWeiboSuperGroup) {
            intent.putExtra("weibo_share_SuperGroupParams", shareModel.getSuperGroupParams());
        }
        if (shareModel.getMultiImagesPath() != null) {
            // The model must hold an ArrayList here, or this cast throws ClassCastException.
            intent.putExtra("weibo_share_pic_list", (ArrayList<String>) shareModel.getMultiImagesPath());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Only the message text and the toast flag reach SMSEntryActivity; title, URL and image are
     * not passed.
     */
    public void shareToSMS(CTShareModel shareModel) {
        Intent intent = new Intent(mContext, SMSEntryActivity.class);
        intent.putExtra("sms_show_result_toast", shareModel.isShowResultToast());
        intent.putExtra("sms_share_content", shareModel.getMessage());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Probes whether any activity can handle an SMS intent: before KitKat it uses the legacy
     * mms-sms type, and from KitKat on a smsto: SENDTO intent. When nothing resolves, the missing
     * channel is logged.
     */
    public boolean isSMSIntentAvailable() {
        PackageManager packageManager = mContext.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (CTUtil.getSDKVersionInt() < Build.VERSION_CODES.KITKAT) {
            i.putExtra("sms_body", "");
            i.setType("vnd.android-dir/mms-sms");
        } else {
            Uri uri = null;
            uri = Uri.parse("smsto:");
            i = new Intent(Intent.ACTION_SENDTO, uri);
            i.putExtra("sms_body", "");
        }
        List<ResolveInfo> list = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        boolean available = (list != null && list.size() > 0);
        if (!available) {
            CTShareLogUtil.logCheckNotInstalled("sms");
        }
        return available;
    }

    public void shareToEmail(CTShareModel shareModel) {
        Intent intent = new Intent(mContext, EmailEntryActivity.class);
        intent.putExtra("email_share_title", shareModel.getTitle());
        intent.putExtra("email_share_content", shareModel.getMessage());
        intent.putExtra("email_share_image_url", shareModel.getImageUrl());
        intent.putExtra("email_share_webpage_url", shareModel.getWebpageUrl());
        intent.putExtra("email_show_result_toast", shareModel.isShowResultToast());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * Probes with a plain/text SEND intent carrying an empty subject and body, and logs when no
     * activity can handle it.
     */
    public boolean isEmailIntentAvailable() {
        PackageManager packageManager = mContext.getPackageManager();
        //首先查看是否可以使用 email 的intent
        Intent testIntent = new Intent(Intent.ACTION_SEND);
        testIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        testIntent.putExtra(Intent.EXTRA_TEXT, "");
        testIntent.setType("plain/text");
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean available = (list != null && list.size() > 0);
        if (!available) {
            CTShareLogUtil.logCheckNotInstalled("Email");
        }
        return available;
    }

    /**
     * Builds a QQ request for TencentEntryActivity: req_type 1 is a link card with title and
     * summary, and 5 is a local image.
     */
    public void shareToQQ(CTShareModel shareModel) {
        if (!CTUtil.isPkgInstalled(mContext, "com.tencent.mobileqq")) {
            CTUtil.showToast(mContext, "未安装QQ");
            return;
        }
        Bitmap bitMap = shareModel.getBitMap();
        String title = shareModel.getTitle();
        String text = shareModel.getMessage();
        String urlStr = shareModel.getWebpageUrl();
        String imageUrl = shareModel.getImageUrl();

        Bundle params = new Bundle();
        Intent intent = new Intent(mContext, TencentEntryActivity.class);
        intent.putExtra("tencent_result_toast", shareModel.isShowResultToast());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // shareWebPage is false only when the URL is empty and an image exists. URL set gives a
        // link card; no URL with imageUrl set gives an image. No URL and no image still gives a
        // link card with defaults. The final text-only branch is reached only with a bitmap and no
        // path.
        boolean shareWebPage = !(CTUtil.emptyOrNull(urlStr) && (bitMap != null || !CTUtil.emptyOrNull(imageUrl)));
        boolean shareImage = !CTUtil.emptyOrNull(imageUrl);
        if (shareWebPage) {
            // A missing URL is replaced by a fixed default URL, and a missing image by the app's
            // location icon.
            urlStr = CTUtil.emptyOrNull(urlStr) ? "http://m.ctrip.com/html5" : urlStr;
            imageUrl = CTUtil.emptyOrNull(imageUrl) ? CTUtil.getLocationIcon(mContext) : imageUrl;
            params.putInt("req_type", 1);
            params.putString("targetUrl", urlStr);
            params.putString("title", title);
            params.putString("summary", text);
            params.putString("imageUrl", imageUrl);
            intent.putExtras(params);
        } else if (shareImage) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", imageUrl);
            intent.putExtras(params);
        } else {
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", text);
            intent.putExtras(params);
        }

        mContext.startActivity(intent);
    }

    /**
     * Qzone always sends a link card: an empty URL becomes a fixed default, and the image list
     * holds imageUrl when present and is otherwise empty.
     */
    public void shareToQzone(CTShareModel shareModel) {
        if (!CTUtil.isPkgInstalled(mContext, "com.tencent.mobileqq")) {
            CTUtil.showToast(mContext, "未安装QQ");
            return;
        }
        shareModel.getBitMap();
        String title = shareModel.getTitle();
        String text = shareModel.getMessage();
        String urlStr = shareModel.getWebpageUrl();
        String imageUrl = shareModel.getImageUrl();

        Bundle params = new Bundle();
        Intent intent = new Intent(mContext, TencentEntryActivity.class);
        intent.putExtra("tencent_result_toast", shareModel.isShowResultToast());
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", text);
        if (CTUtil.emptyOrNull(urlStr)) {
            urlStr = "http://m.ctrip.com";
        }
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (!CTUtil.emptyOrNull(imageUrl)) {
            imageUrls.add(imageUrl);
        }
        params.putString("targetUrl", urlStr);
        params.putStringArrayList("imageUrl", imageUrls);
        intent.putExtras(params);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Copies only the message text; the success toast appears even when the clipboard service is
     * null, and any exception shows the failure toast instead.
     */
    public void shareToClipboard(CTShareModel shareModel) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                clipboardManager.setText(shareModel.getMessage());
            }
            CTUtil.showToast(mContext, mContext.getString(R.string.share_sdk_copy_success_hint));
        } catch (Exception e) {
            CTUtil.showToast(mContext, mContext.getString(R.string.share_sdk_copy_fail_hint));
        }
    }

    /**
     * context must be a FragmentActivity, or the cast below throws ClassCastException. A previous
     * dialog with the same tag is removed in the same transaction, so at most one is shown. An
     * IllegalStateException from show is printed, and no dialog appears.
     */
    public void shareToCreateImage(Context context, CTShareModel shareModel) {
        String imagePath = shareModel.getImageUrl();
        if (CTUtil.emptyOrNull(imagePath)) {
            CTUtil.showToast(context, "生成的图片不存在");
            return;
        }
        CTShareImageDialog dialog = new CTShareImageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("ImagePath", imagePath);
        dialog.setArguments(bundle);
        FragmentActivity activity = (FragmentActivity) context;
        FragmentTransaction ft = activity.getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = activity.getSupportFragmentManager()
                .findFragmentByTag("ShareImageDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        try {
            dialog.show(ft, "ShareImageDialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether a channel's button is shown. privacyMode is true when the privacy-restricted
     * mode is off; it gates QQ, Qzone and both Weibo types but not email, SMS or WeChat. Types not
     * listed in the switch return true.
     */
    public boolean isShowShareBtWithShareType(CTShare.CTShareType type) {
        boolean privacyMode = !CTUtil.isPrivacyRestrictedModeForShareSDK();
        switch (type) {
            case CTShareTypeEmail: {
                return isEmailIntentAvailable();
            }
            case CTShareTypeSMS: {
                return isSMSIntentAvailable();
            }
            case CTShareTypeWeixinCircle:
            case CTShareTypeWeixinFriend: {
                mApi = getIWXAPI();
                // WeChat also needs a non-empty app id, in addition to the app being installed.
                return (mApi.isWXAppInstalled() && !CTUtil.emptyOrNull(WXAuth.APP_ID));
            }
            case CTShareTypeQQ:
            case CTShareTypeQQZone:
                return privacyMode && CTUtil.isPkgInstalled(mContext, "com.tencent.mobileqq") && !CTUtil.emptyOrNull(TencentAuth.QQ_APP_ID);
            case CTShareTypeSinaWeibo: {
                // Weibo types create AuthInfo here once as a side effect. They are shown only when
                // privacyMode is true, external storage exists and the Weibo app is installed,
                // checked through an API built on the current activity.
                if (mAuthInfo == null) {
                    if (!StringUtil.emptyOrNull(WBSinaAuth.CONSUMER_KEY) && !StringUtil.emptyOrNull(WBSinaAuth.REDIRECTURL)) {
                        mAuthInfo = new AuthInfo(mContext, WBSinaAuth.CONSUMER_KEY, WBSinaAuth.REDIRECTURL,
                                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                    }
                }
                if(privacyMode && CTUtil.isSdCardExist()){
                    return WBAPIFactory.createWBAPI(FoundationContextHolder.getCurrentActivity()).isWBAppInstalled();
                }
                return false;
            }
            case CTShareTypeWeiboSuperGroup:{
                if (mAuthInfo == null) {
                    if (!StringUtil.emptyOrNull(WBSinaAuth.CONSUMER_KEY) && !StringUtil.emptyOrNull(WBSinaAuth.REDIRECTURL)) {
                        mAuthInfo = new AuthInfo(mContext, WBSinaAuth.CONSUMER_KEY, WBSinaAuth.REDIRECTURL,
                                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                    }
                }
                if(privacyMode && CTUtil.isSdCardExist()){
                    return WBAPIFactory.createWBAPI(FoundationContextHolder.getCurrentActivity()).isWBAppInstalled();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the system chooser for a text/plain SEND intent; failures to start it are silently
     * ignored.
     */
    private void shareTileMessageToMore(String title, String msg) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // With an empty title, only the message is attached, without a subject.
        if (!TextUtils.isEmpty(title)) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sendIntent.setType("text/plain");
        try {
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(shareIntent);
        } catch (Exception e) {

        }
    }

    //对外提供的系统分享入口
    public void shareInfoToMore(Context context, CTShareModel shareModel, CTSystemShare.OnSystemShareCallback listener) {
        // Files whose MIME type CTSystemShare supports go through it, which requires a
        // FragmentActivity, otherwise the listener receives Fail. Unsupported files fall back to
        // plain title and message text, and in that path the listener is not called.
        CTSystemShareParams shareParams = new CTSystemShareParams(shareModel.getFileUrl(), shareModel.getFileName());
        if (CTSystemShare.isSupportMimeType(shareParams)) {
            if (!(context instanceof FragmentActivity)) {
                if (listener != null) {
                    listener.onResult(CTSystemShare.ShareResult.Fail, "context is not FragmentActivity");
                }
                return;
            }
            new CTSystemShare((FragmentActivity)context).doShare(shareParams, listener);
        } else {
            //fall back to sharing title and message as plain text
            shareTileMessageToMore(shareModel.getTitle(), shareModel.getMessage());
        }
    }


    /**
     * Drops the singleton so the next getInstance builds a new one with a fresh context, API and
     * AuthInfo.
     */
    public void resetInstance() {
        sInstance = null;
    }
}
