/*
 * Takes share content from intent extras, registers with the Weibo SDK, and posts one message made
 * of optional super-group info, images and text. onCreate reads the extras into fields and stops
 * with a toast if the Weibo app is not installed. Otherwise it copies the single image off the UI
 * thread and calls doWeiboShare on the UI thread 500 ms later. The SDK result comes back through
 * onActivityResult, which dispatches it to onComplete, onError or onCancel. Each of those logs,
 * notifies the static shareResultListener, optionally shows a toast, and finishes.
 */
package ctrip.business.share.wbsina;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.SuperGroupObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import ctrip.business.share.CTShare;
import ctrip.business.share.R;
import ctrip.business.share.util.CTShareLogUtil;
import ctrip.business.share.util.CTUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WBSinaEntryActivity extends FragmentActivity implements WbShareCallback {
    public static final String KEY_PIC = "weibo_share_pic";
    public static final String KEY_CONTENT = "weibo_share_content";
    public static final String KEY_LINK_URL = "weibo_share_link_url";
    public static final String KEY_URL = "weibo_share_pic_url";
    public static final String KEY_PIC_LIST = "weibo_share_pic_list";
    public static final String KEY_SUPERGROUPPARAMS = "weibo_share_SuperGroupParams";
    public static final String KEY_RESULT_TOAST = "weibo_show_result_toast";
    /**
     * Static, so it is shared by every instance and set from outside; each result callback reads
     * whatever value it holds at that moment.
     */
    public static CTShare.CTShareResultListener shareResultListener;

    private IWBAPI mWBAPI;
    private String linkUrlWB;
    private String textWB;
    /**
     * Defaults to true when the extra is absent, so results are toasted unless the caller passes
     * false.
     */
    private boolean isShowResultToast;
    private WeiboSuperGroupParams superGroupParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        Log.d("tag","WBSinaEntryActivity onCreate in");
        final String picUrlWB = intent.getStringExtra(KEY_URL);
        // A non-empty list here takes precedence over picUrlWB in doWeiboShare; these paths are
        // shared as given and are never copied.
        picList = intent.getStringArrayListExtra(KEY_PIC_LIST);
        textWB = intent.getStringExtra(KEY_CONTENT);
        linkUrlWB = intent.getStringExtra(KEY_LINK_URL);
        isShowResultToast = intent.getBooleanExtra(KEY_RESULT_TOAST, true);
        // Null when the extra is absent; getSuperGroupObject accepts null and then returns null.
        superGroupParams = (WeiboSuperGroupParams)intent.getSerializableExtra(KEY_SUPERGROUPPARAMS);

        AuthInfo mAuthInfo = new AuthInfo(this, WBSinaAuth.CONSUMER_KEY, WBSinaAuth.REDIRECTURL,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mWBAPI.registerApp(this, mAuthInfo);

        // The check runs after registration, and the early finish happens before any share is
        // started, so no result callback fires and shareResultListener is never notified.
        if (!mWBAPI.isWBAppInstalled()) {
            CTUtil.showToast(this, "未安装微博");
            finish();
            return;
        }

        // The file copy runs on a background thread; its result, possibly null, is handed back to
        // the UI thread with a 500 ms delay before sharing.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final String wbFilePath = copyWBImage(picUrlWB);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doWeiboShare(wbFilePath);
                    }
                }, 500);
            }
        });

    }

    /**
     * Static synchronized, so copies from any instance are serialized into the single shared
     * target path. Returns null for an empty path, a missing source file or a failed copy. If the
     * source already is the target, it returns the target without copying the file onto itself.
     */
    private static synchronized String copyWBImage(String srcImagePath) {
        if (TextUtils.isEmpty(srcImagePath) || !new File(srcImagePath).exists()){
            return null;
        }
        String targetPath = CTUtil.getWBShareImagePath();
        if (srcImagePath.equals(targetPath)) {
            return targetPath;
        }
        return FileUtil.copyFile(srcImagePath, targetPath) ? targetPath : null;
    }

    private void doWeiboShare(String imagePath) {
        WeiboMultiMessage message = new WeiboMultiMessage();

        // Stays null unless the params carry a non-empty superGroup name.
        message.superGroupObject  = getSuperGroupObject(superGroupParams);

        // For example, picList ["a","b"] yields two image URIs and the copied single image is
        // ignored; with no list, a null or empty imagePath leaves multiImageObject null.
        if (picList != null && picList.size() > 0) {
            message.multiImageObject = getMultiImageObject(picList);
        } else {
            File imgFile = !TextUtils.isEmpty(imagePath) ? new File(imagePath) : null;
            message.multiImageObject = imgFile != null ? getMultiImageObject(Arrays.asList(imagePath)) : null;
        }
        // Text is attached only when non-empty; a message may thus carry only images, only text,
        // or neither.
        if (!StringUtil.emptyOrNull(textWB)) {
            TextObject textObject = null;
            textObject = getTextObj(textWB);
            message.textObject = textObject;
        }

        mWBAPI.shareMessage(this, message, false);
        CTShareLogUtil.startOpenThirdAppLog("weibo");

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // doResultIntent routes the returned data to this activity's WbShareCallback methods.
        if (mWBAPI != null) {
            mWBAPI.doResultIntent(data, this);
        }
    }

    @Override
    public void onComplete() {

        UBTLogUtil.logTrace("c_share_result_success", getLogMap());
        UBTLogUtil.logMetric("o_bbz_share_success", System.currentTimeMillis() - CTShare.shareStartTime, getLogMap());

        if (shareResultListener != null) {
            shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultSuccess, CTShare.CTShareType.CTShareTypeSinaWeibo, getString(R.string.share_sdk_success));
        }

        if (isShowResultToast) {
            CTUtil.showToast(this, getString(R.string.share_sdk_success));
        }

        finish();
    }

    /**
     * A fresh map is built on each call. CTShare.dictionary is merged last, so its entries
     * override the three fixed keys. superGroup is logged as "" when no params were passed.
     */
    private Map<String, Object> getLogMap() {
        Map<String, Object> logMap = new HashMap<String, Object>();
        logMap.put("shareResultListener", shareResultListener != null);
        logMap.put("MultiImage", null != picList && picList.size() > 0);
        logMap.put("superGroup", null != superGroupParams ? superGroupParams.superGroup : "");
        if(null != CTShare.dictionary){
            logMap.putAll(CTShare.dictionary);
        }
        return logMap;
    }


    @Override
    public void onError(UiError error) {
        Map<String, Object> map = new HashMap<>();
        if (error != null) {
            String errorInfo = "errorCode:" + error.errorCode
                    + " errorMessage:" + error.errorMessage
                    + " errorDetail:" + error.errorDetail;
            // The error text is put in before getLogMap is merged, so a dictionary entry named
            // error_msg would replace it.
            map.put("error_msg",errorInfo);

        }
        map.putAll(getLogMap());
        UBTLogUtil.logTrace("c_share_result_failed", map);
        UBTLogUtil.logMetric("o_bbz_share_fail", System.currentTimeMillis() - CTShare.shareStartTime, map);
        if (shareResultListener != null) {
            shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultFail, CTShare.CTShareType.CTShareTypeSinaWeibo, getString(R.string.share_sdk_failure));
        }

        if (isShowResultToast) {
            CTUtil.showToast(this, getString(R.string.share_sdk_failure));
        }

        finish();
    }

    @Override
    public void onCancel() {
        // This mutates the shared CTShare.dictionary in place; the removed keys and the cancel
        // shareType therefore also appear in the getLogMap call below and in any later log that
        // reads the dictionary.
        Map dic = CTShare.dictionary;
        dic.remove("tipoff");
        dic.remove("ttype");
        dic.put("shareType",CTShare.CTShareType.CTShareTypeCancel.getName());
        CTShareLogUtil.shareOperationClickLog(dic);
        UBTLogUtil.logMetric("o_bbz_share_cancel", System.currentTimeMillis() - CTShare.shareStartTime, getLogMap());
        if (shareResultListener != null) {
            shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultCancel, CTShare.CTShareType.CTShareTypeSinaWeibo ,getString(R.string.share_sdk_cancel));
        }

        if (isShowResultToast) {
            CTUtil.showToast(this, getString(R.string.share_sdk_cancel));
        }

        finish();
    }


    private List<String> picList;

    //多图
    private MultiImageObject getMultiImageObject(List<String> localPaths) {

        // Each path becomes a FileProvider content URI under this app's authority, with read
        // permission granted to the Weibo package. If any path throws, imageList is left unset and
        // the object is still returned, so no images are shared rather than a partial list.
        MultiImageObject multiImageObject = new MultiImageObject();
        try {
            ArrayList<Uri> uriArray = new ArrayList<>();
            for (String path : localPaths) {
                File file = new File(path);
                Uri uri = FileProvider.getUriForFile(this,
                        CTUtil.getFileProviderAuthorities(this), file);
                grantUriPermission("com.sina.weibo", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uriArray.add(uri);
            }
            multiImageObject.imageList = uriArray;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return multiImageObject;
    }

    /**
     * section and extData are copied as they are, even when null; only superGroup decides whether
     * an object is built.
     */
    private SuperGroupObject getSuperGroupObject(WeiboSuperGroupParams params) {
        SuperGroupObject object = null;
        if(null != params && !TextUtils.isEmpty(params.superGroup)) {
            object = new SuperGroupObject();
            object.sgName  = params.superGroup;
            object.secName = params.section;
            object.sgExtParam = params.extData;
        }
        return object;
    }

    public TextObject getTextObj(String txt) {
        TextObject textObject = new TextObject();
        textObject.text = txt;
        return textObject;
    }

}
