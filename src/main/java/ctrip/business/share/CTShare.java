/*
 * Shows a share panel or starts a single-channel share, records analytics fields for each step,
 * and hands the chosen content to the matching channel. doCommonShare and doCustomShare reset the
 * static dictionary, log an init event and open CTShareDialog through openShareWindow. A tap in
 * the dialog leads to startToShare, while doOneShare goes through an optional confirmation dialog,
 * a privacy dialog and a WeChat toast before reaching it. startToShare stores the type, model,
 * listener and IM id in fields and attaches mHandler to the model. When mHandler later gets a
 * download state, shareFromShareType reads those fields and dispatches. The static dictionary and
 * shareStartTime are shared by every instance.
 */
package ctrip.business.share;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import ctrip.android.basecupui.blocktoast.BlockToastManager;
import ctrip.business.share.content.CTShareContentDataManager;
import ctrip.business.share.content.bean.CTShareTemplateItem;
import ctrip.business.share.qqapi.TencentAuth;
import ctrip.business.share.qqapi.TencentEntryActivity;
import ctrip.business.share.system.EmailEntryActivity;
import ctrip.business.share.system.SMSEntryActivity;
import ctrip.business.share.util.CTShareConfig;
import ctrip.business.share.util.CTShareLogUtil;
import ctrip.business.share.util.CTShareUtil;
import ctrip.business.share.util.CTUtil;
import ctrip.business.share.wbsina.WBSinaAuth;
import ctrip.business.share.wbsina.WBSinaEntryActivity;
import ctrip.business.share.wxapi.WXAuth;
import ctrip.business.share.wxapi.WXBaseEntryActivity;
import ctrip.business.systemshare.CTSystemShare;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTShare {
    /**
     * Keys under which share details are written into dictionary for the logging calls. Some are
     * read back later, such as SHARETYPE in the cancel and click logs.
     */
    private static String BUSINESSCODE = "businessCode", CLIENTID = "clientId", GUID = "s_guid", SHARETYPE = "shareType";
    private static String SHARETITLE = "shareTitle", SHAREMESSAGE = "shareMessage", SHAREIMAGEURL = "shareImageUrl", BUCUSTOMURL = "buCustomUrl";
    private static String URL = "shareWebpageUrl", MINIPROGRAMID = "miniProgramId", MINIPROGRAMPATH = "miniProgramPath";
    private static String SHAREMETHOD = "shareMethod", TIPOFF = "tipoff", TTYPE = "ttype";
    /**
     * Set at the start of every share entry point and subtracted from the current time to give the
     * elapsed-time value passed to UBTLogUtil.logMetric.
     */
    public static long shareStartTime;
    /**
     * One static map shared by every CTShare instance. Each entry point puts or removes keys in
     * it, so a log reflects whatever the most recent call left there.
     */
    public static HashMap<String, String> dictionary = new HashMap<>();

    /**
     * Download states that mHandler reads from Message.arg1. The handler dispatches the share on
     * any of the three, so a failed or skipped download still shares.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int DOWNLOAD_NOT = 3;

    /**
     * Given to CTShareDialog; called when the user dismisses the panel with its cancel control.
     */
    public interface ShareCancelButtonClickedListener {
        void onCancelButtonClicked();
    }

    /**
     * The View form reads the channel, IM id and custom item fields from the view's tags. The Map
     * form is used for template items and carries the keys "imID" and "CTShareTemplateItem".
     */
    public interface ShareItemButtonSelectedListener {
        void onItemButtonSelected(View shareItemView);
        //模板item点击回调
        void onItemButtonSelected(CTShareType shareType, Map<String, Object> resultMap);
    }

    /**
     * Receives the outcome, the channel it is reported under and a message, for example
     * CTShareResultCancel with CTShareTypeCancel and "用户点击取消" when a dialog is declined.
     */
    public interface CTShareResultListener {
        public void onShareResultBlock(CTShareResult shareResult, CTShareType shareType, String errorMessage);
    }

    //模板item点击已发生并且点击回调不为空回调
    public interface CTShareTemplateItemClickListener {
        public void doTemplateItemClick(CTShareTemplateItem shareTemplateItem);
    }

    //自定义中自定义item点击已发生并且点击回调不为空回调
    public interface CTCustomItemClickListener {
        public void doCustomItemClick(CTShareCustomItem shareCustomItem);
    }

    /**
     * Used by doCustomShare to build the content only after the user has picked a channel. If it
     * returns null, startToShare shows a toast and stops.
     */
    public interface CTShareDataSourceListener {
        public CTShareModel getShareModel(CTShareType shareType);
    }

    /**
     * Called at the end of shareFromShareType for every channel, including types that take no
     * action there.
     */
    public interface CTShareClickListener {
        public void doClick(CTShareType shareType);
    }

    /**
     * Receives the title string passed back by the dialog's top-right button.
     */
    public interface CTShareTopRightClickListener{
        public void doClick(String shareTitle);
    }

    /**
     * Results reported to CTShareResultListener; getValue exposes the integer code of each one.
     */
    public enum CTShareResult {
        CTShareResultNone(0),
        CTShareResultSuccess(1),
        CTShareResultFail(2),
        CTShareResultParamError(3),
        CTShareResultCancel(4);

        private int value;

        private CTShareResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each channel has a name and a bit value. The name is used for logging and for
     * getShareTypeByName, and the bit is tested against the shareTypes mask in openShareWindow.
     * For example, a mask of 0x6000 contains both Custom (0x2000) and Template (0x4000), so both
     * item lists are passed to the dialog.
     */
    public enum CTShareType {
        CTShareTypeNone("None", 0x0),            //未选择分享
        CTShareTypeCustom("CustomList", 0x2000),     //自定义，防止与现有的渠道分享冲突，故从13位开始
        CTShareTypeBuildPic("BigImg", 0x1000),     //构建大图分享
        CTShareTypeWeixinFriend("WeixinFriend", 0x1),   //微信好友
        CTShareTypeWeixinCircle("WeixinCircle", 0x2),   //微信朋友圈
        CTShareTypeQQ("QQ", 0x8),               //QQ好友
        CTShareTypeQQZone("QQZone", 0x10),       //QQ空间
        CTShareTypeSinaWeibo("SinaWeibo", 0x4),    //新浪微博
        CTShareTypeWeiboSuperGroup("WeiboSuperGroup",  0x8000),
        CTShareTypeIMFriend("IM", 0x400),         //IM好友
        CTShareTypeEmail("Email", 0x40),        //邮件
        CTShareTypeSMS("SMS", 0x20),          //短信
        CTShareTypeCopy("Copy", 0x80),               //复制
        CTShareTypeOSMore("OSMore", 0x100),          //更多
        CTShareTypeCancel("Cancel", 0x200),             //取消
        CTShareTypeIMDetail("IMList", 0x800),//IM朋友的列表弹出页
        CTShareTypeTemplate("Template", 0x4000);//模板

        private String name;
        private int value;

        private CTShareType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Matches the name without regard to case, so "weixinfriend" returns
         * CTShareTypeWeixinFriend. A null or unknown name matches nothing and gives
         * CTShareTypeNone.
         */
        public static CTShareType getShareTypeByName(String name) {
            for (CTShareType type : CTShareType.values()) {
                if (type.getName().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return CTShareTypeNone;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }
    }

    private Context mContext;
    private String mClientID;
    /**
     * These four fields plus imID are written by startToShare and read later by shareFromShareType
     * when mHandler fires. They hold the most recent selection only.
     */
    private CTShareType mShareType;
    private CTShareModel mShareModel;
    private CTShareResultListener mShareResultListener;
    private CTShareClickListener mShareClickListener;
    private CTShareTopRightClickListener mTopRightClickListener;
    /**
     * Holds the IM id taken from the tapped item. The value "imID_more" is treated specially both
     * in logging and in the IMDetail branch.
     */
    private String imID;

    //-----------业务码---------------//
    private String mBusinessCode;
    private CTCustomItemClickListener mCustomItemClickListener;
    private CTShareTemplateItemClickListener mTemplateItemClickListener;
    /**
     * Set through setCustomShare and passed to the dialog only when the Custom bit is in the mask.
     */
    private ArrayList<CTShareCustomItem> mCustomItems;
    private ArrayList<CTShareTemplateItem> mTemplateItems;
    /**
     * Filled from view tags on every item tap in doCustomShare and read by the Custom branch and
     * the BUCUSTOMURL log field. doCommonShare does not reset it, so its values persist between
     * shares.
     */
    private CTShareCustomItem mCurrentCustomItem = new CTShareCustomItem();
    /**
     * Replaced only when a template tap's result map holds an item; otherwise the previous item
     * remains.
     */
    private CTShareTemplateItem mCurrentTemplateItem = new CTShareTemplateItem();

    private CTShareMeta mCTShareMeta;//调用方携带的信息


    //-------------促销活动层---------------//
    private CTSharePromoModel mPromoModel;
    private String mPromoID;

    //------------右上角标签访问----------------//
    private CTTopRightModel mTopRightModel;


    /**
     * Order matters. mBusinessCode is assigned before getPromoModel, which matches promotions
     * against it, and the config check comes first so a missing setup is signalled before the
     * config-dependent steps run.
     */
    public CTShare(Context context, String businessCode) {
        mContext = context;
        mBusinessCode = businessCode;
        //先检查下分享是否初始化
        checkShareInit();
        CTUtil.mkShareDir(mContext);
        //设置第三方平台的配置
        set3rdData();
        mPromoModel = getPromoModel();
    }

    /**
     * Shows a toast only and does not stop construction. getPromoModel then fails inside its try
     * block and the promo model ends up null.
     */
    private void checkShareInit() {
        CTShareConfig.IShareConfigSource configSource = CTShareConfig.getInstance().getShareConfigSource();
        if (configSource == null) {
            CTUtil.showToast(mContext, "分享未初始化");//分享未初始化，请调用CTShareConfig进行初始化
        }
    }

    //这里动态设置一遍
    private void set3rdData() {
        // Reads the app's manifest meta-data into the static auth fields of each platform. Only
        // NameNotFoundException is handled here; it is printed, and the fields keep their previous
        // values.
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            String wxAppId = applicationInfo.metaData.getString("WX_APP_ID");

            // The WX_APP_ID meta-data (when present) is Base64-decoded and then passed through
            // EncodeUtil.Decode. The other keys are read as plain strings.
            WXAuth.APP_ID = wxAppId == null ? "" : new String(EncodeUtil.Decode(Base64.decode(wxAppId, Base64.NO_WRAP)));
            // The QQ app id and the Weibo consumer key go through removeMetaPrefix, while the QQ
            // key and the Weibo redirect URL are used exactly as stored.
            TencentAuth.QQ_APP_ID = removeMetaPrefix(applicationInfo.metaData.getString("QQ_APP_ID"));
            TencentAuth.QQ_APP_KEY = applicationInfo.metaData.getString("QQ_APP_KEY");

            WBSinaAuth.CONSUMER_KEY = removeMetaPrefix(applicationInfo.metaData.getString("XLWB_APP_ID"));
            WBSinaAuth.REDIRECTURL = applicationInfo.metaData.getString("XLWB_APP_REDIRECT_URL");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies only when the value starts with "metaPrefix", and then removes every occurrence of
     * it, so "metaPrefix12345" becomes "12345". Null and other values are returned unchanged.
     */
    private String removeMetaPrefix(String src) {
        if (src != null && src.startsWith("metaPrefix")) {
            return src.replace("metaPrefix", "");
        }
        return src;
    }

    /**
     * Scans the "Prolist" array from the mobile config and returns a model for the first entry
     * whose business code list contains this instance's code. It returns null when there is no
     * match, no array, or any exception, such as a missing key in a matching entry.
     */
    public CTSharePromoModel getPromoModel() {
        try {
            JSONArray array = CTShareConfig.getInstance().getShareConfigSource().getPromoFromMobileConfig().optJSONArray("Prolist");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    CTSharePromoModel promoModel = new CTSharePromoModel();
                    promoModel.bizCodeList = promoModel.getBizCodesList(jsonObject.getString("businesscode"));
                    // getBizCodesList turns the "businesscode" string into a list, and a null list
                    // counts as no match.
                    if (promoModel.bizCodeList != null && promoModel.bizCodeList.contains(mBusinessCode)) {
                        promoModel.promoID = jsonObject.getString("proId");
                        promoModel.shareLayerImg = jsonObject.getString("SharelayerImg");
                        promoModel.shareBoxImg = jsonObject.getString("ShareboxImg");
                        promoModel.shareBoxNote = jsonObject.getString("ShareboxNote");
                        return promoModel;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }


    /**
     * Shows the full panel with one fixed model for every channel. The mask passed on is 0, so
     * custom and template items are never put into the dialog from here.
     */
    public void doCommonShare(final CTShareModel shareModel, final CTShareResultListener listener) {
        shareStartTime = System.currentTimeMillis();
        //业务码
        dictionary.put(BUSINESSCODE, mBusinessCode);
        dictionary.put(CLIENTID, getClientID());
        dictionary.put(SHAREMETHOD, "doCommonShare");
        // The map is static, so keys left by an earlier share are removed before logging. "event",
        // SHARETYPE, TIPOFF and TTYPE would otherwise leak into this init log.
        dictionary.remove("event");
        dictionary.remove(SHARETYPE);
        dictionary.remove(TIPOFF);
        dictionary.remove(TTYPE);
        // TIPOFF marks that a top-right model was set through setTopRightClickListener.
        if (mTopRightModel != null) {
            dictionary.put(TIPOFF, "1");
        }
        // "event" is set only when the caller's meta carries a custom activity.
        if (mCTShareMeta != null && mCTShareMeta.customActivity != null) {//第二层业务统计,
            dictionary.put("event", "1");
        }
        CTShareLogUtil.shareInitLog(dictionary, mTemplateItems);


        ShareItemButtonSelectedListener selectedListener = new ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(View shareItemView) {
                // Missing tags fall back to CTShareTypeNone and an empty IM id.
                CTShareType shareType = shareItemView.getTag(R.id.share_type) != null ? (CTShareType) shareItemView.getTag(R.id.share_type) : CTShareType.CTShareTypeNone;
                String selectedImId = shareItemView.getTag(R.id.share_im_id) != null ? (String) shareItemView.getTag(R.id.share_im_id) : "";
                startToShare(shareType, shareModel, listener, selectedImId, false);
            }

            // Template taps are not handled in this mode; only doCustomShare fills in this
            // callback.
            @Override
            public void onItemButtonSelected(CTShareType shareType, Map<String, Object> resultMap) {

            }
        };

        openShareWindow(selectedListener, shareModel, listener, 0);
    }


    /**
     * Shares to one channel without the panel. SHARETYPE is set at once so the cancel logs in the
     * dialogs below carry the intended channel. BigImg is logged as "BuildPic" and CustomList as
     * "Custom", and a null type is logged as an empty string.
     */
    public void doOneShare(final CTShareModel shareModel, final CTShareType shareType, final CTShareResultListener listener) {
        shareStartTime = System.currentTimeMillis();
        //业务码
        dictionary.put(BUSINESSCODE, mBusinessCode);
        dictionary.put(CLIENTID, getClientID());
        dictionary.put(SHAREMETHOD, "doOneShare");
        if (shareType != null) {
            if (shareType.getName().equals("BigImg")) {
                dictionary.put(SHARETYPE, "BuildPic");
            } else if (shareType.getName().equals("CustomList")) {
                dictionary.put(SHARETYPE, "Custom");
            } else {
                dictionary.put(SHARETYPE, shareType.getName());
            }
        } else {
            dictionary.put(SHARETYPE, "");
        }
        dictionary.remove(TIPOFF);
        dictionary.remove(TTYPE);

        // Only WeChat, Weibo, QQ, SMS and email get a display name. An empty name skips the
        // confirmation dialog entirely.
        String dialogThirdAppName = "";
        switch (shareType == null ? CTShareType.CTShareTypeNone : shareType) {
            case CTShareTypeWeixinCircle:
            case CTShareTypeWeixinFriend: {
                dialogThirdAppName = "微信";
                break;
            }
            case CTShareTypeSinaWeibo:
            case CTShareTypeWeiboSuperGroup: {
                dialogThirdAppName = "新浪微博";
                break;
            }
            case CTShareTypeQQ:
            case CTShareTypeQQZone: {
                dialogThirdAppName = "QQ";
                break;
            }
            case CTShareTypeSMS: {
                dialogThirdAppName = "短信";
                break;
            }
            case CTShareTypeEmail: {
                dialogThirdAppName = "邮件";
                break;
            }
            default:
                break;
        }
        // The provider decides whether to show the dialog. If it returns false, the share goes
        // ahead with showThirdAppDialog false, so the WeChat toast check can still apply later.
        if (!TextUtils.isEmpty(dialogThirdAppName) && shareModel != null) {
            boolean isShow = FoundationLibConfig.getBaseInfoProvider().showOneShareThirdAppDialog(
                    mContext, shareType.name, dialogThirdAppName, shareModel.getDialogKey(), new FoundationLibConfig.DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            // Passing true means the user has already confirmed, so
                            // doOneShareFilterForOpenThird skips its WeChat toast.
                            doOneShareFilterForPrivacy(shareModel, shareType, listener, true);
                        }

                        @Override
                        public void onNegativeClick() {
                            // A declined confirmation logs a cancel with the model's GUID and
                            // elapsed time, then reports CTShareResultCancel. startToShare is
                            // never reached in this case.
                            dictionary.put(SHARETYPE, CTShareType.CTShareTypeCancel.getName());
                            dictionary.put(GUID, shareModel.getGuid());
                            //获取系统时间差
                            UBTLogUtil.logMetric("o_bbz_share_cancel", System.currentTimeMillis() - shareStartTime, dictionary);
                            CTShareLogUtil.shareInitOneLog(dictionary);
                            if (listener != null) {
                                listener.onShareResultBlock(CTShareResult.CTShareResultCancel, CTShareType.CTShareTypeCancel, "用户点击取消");
                            }
                        }
                    });
            if (!isShow) {
                doOneShareFilterForPrivacy(shareModel, shareType, listener, false);
            }
        } else {
            doOneShareFilterForPrivacy(shareModel, shareType, listener, false);
        }
    }

    /**
     * Inserts the privacy dialog before the rest of the flow. It runs only when a base info
     * provider exists and isNeedShowPrivacyDialog returns true; otherwise it continues at once.
     */
    private void doOneShareFilterForPrivacy(final CTShareModel shareModel, final CTShareType shareType,
                                            final CTShareResultListener listener, final boolean showThirdAppDialog) {
        if (FoundationLibConfig.getBaseInfoProvider() != null && isNeedShowPrivacyDialog(shareType)) {
            // The dialog is posted to the UI thread, so its callbacks, and the share that follows
            // a positive click, run there.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Declining here logs the cancel without a GUID or metric, unlike the
                    // confirmation dialog's negative path.
                    FoundationLibConfig.getBaseInfoProvider().showPrivacyDialog(new FoundationLibConfig.PrivacyDialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            doOneShareFilterForOpenThird(shareModel, shareType, listener, showThirdAppDialog);
                        }

                        @Override
                        public void onNegativeClick() {
                            dictionary.put(SHARETYPE, CTShareType.CTShareTypeCancel.getName());
                            CTShareLogUtil.shareInitOneLog(dictionary);
                            if (listener != null) {
                                listener.onShareResultBlock(CTShareResult.CTShareResultCancel, CTShareType.CTShareTypeCancel, "用户点击取消");
                            }
                        }
                    });
                }
            });
        } else {
            doOneShareFilterForOpenThird(shareModel, shareType, listener, showThirdAppDialog);
        }
    }

    /**
     * Returns true only in the SDK's privacy-restricted mode, and then only for Weibo, Weibo super
     * group, QQ and QQ Zone. WeChat, SMS, email and the other types are never gated.
     */
    private static boolean isNeedShowPrivacyDialog(CTShareType shareType) {
        if (!CTUtil.isPrivacyRestrictedModeForShareSDK()) {
            return false;
        }

        if (shareType == CTShareType.CTShareTypeSinaWeibo
                || shareType == CTShareType.CTShareTypeWeiboSuperGroup
                || shareType == CTShareType.CTShareTypeQQ
                || shareType == CTShareType.CTShareTypeQQZone) {
            return true;
        }

        return false;
    }

    /**
     * For WeChat channels, when the model asks for the open-app toast and no confirmation dialog
     * was shown, the app must be installed. If it is not, a toast is shown and the method returns
     * without notifying the listener. Otherwise the share starts when the block toast is
     * dismissed.
     */
    private void doOneShareFilterForOpenThird(final CTShareModel shareModel, final CTShareType shareType,
                                              final CTShareResultListener listener, final boolean showThirdAppDialog) {
        if (shareModel != null && shareModel.isShowOpenThirdToast() && !showThirdAppDialog
                && (shareType == CTShareType.CTShareTypeWeixinCircle || shareType == CTShareType.CTShareTypeWeixinFriend)) {
            if (!CTShareUtil.getInstance().isWXAppInstalled()) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CTUtil.showToast(mContext, "未安装微信");
                    }
                });
                return;
            }
            BlockToastManager.showBlockToast(mContext, CTUtil.getOpenWXToastText(), new BlockToastManager.OnBlockToastStatusListener() {
                @Override
                public void onDismiss() {
                    startToShare(shareType, shareModel, listener, "", true);
                }
            });
        } else {
            startToShare(shareType, shareModel, listener, "", true);
        }
    }

    /**
     * Same as the three-argument form with a mask of 0, so no custom or template items reach the
     * dialog.
     */
    public void doCustomShare(CTShareDataSourceListener shareDataSourceListener, CTShareResultListener shareResultListener) {
        doCustomShare(shareDataSourceListener, shareResultListener, 0);
    }

    //自定义分享
    public void doCustomShare(final CTShareDataSourceListener shareDataSourceListener, final CTShareResultListener listener, int shareTypes) {
        // Custom share: the model comes from the data source only after a channel is picked, and
        // the mask chooses which extra item lists the dialog gets. The reset and init logging
        // match doCommonShare.
        shareStartTime = System.currentTimeMillis();
        //业务码
        dictionary.put(BUSINESSCODE, mBusinessCode);
        dictionary.put(CLIENTID, getClientID());
        dictionary.put(SHAREMETHOD, "doCustomShare");
        dictionary.remove("event");
        dictionary.remove(SHARETYPE);
        dictionary.remove(TIPOFF);
        dictionary.remove(TTYPE);
        if (mTopRightModel != null) {
            dictionary.put(TIPOFF, "1");
        }
        if (mCTShareMeta != null && mCTShareMeta.customActivity != null) {//第二层业务统计,
            dictionary.put("event", "1");
        }
        CTShareLogUtil.shareInitLog(dictionary, mTemplateItems);


        ShareItemButtonSelectedListener selectedListener = new ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(View shareItemView) {
                CTShareType shareType = shareItemView.getTag(R.id.share_type) != null ? (CTShareType) shareItemView.getTag(R.id.share_type) : CTShareType.CTShareTypeNone;
                String selectedImId = shareItemView.getTag(R.id.share_im_id) != null ? (String) shareItemView.getTag(R.id.share_im_id) : "";
                // The custom item tags are copied into mCurrentCustomItem before startToShare. The
                // BUCUSTOMURL log and the Custom branch of shareFromShareType both read this
                // field, and missing tags become empty strings.
                mCurrentCustomItem.customType = shareItemView.getTag(R.id.share_custom_item_type) != null ? (String) shareItemView.getTag(R.id.share_custom_item_type) : "";
                mCurrentCustomItem.customLink = shareItemView.getTag(R.id.share_custom_item_link) != null ? (String) shareItemView.getTag(R.id.share_custom_item_link) : "";
                mCurrentCustomItem.customIcon = shareItemView.getTag(R.id.share_custom_item_icon) != null ? (String) shareItemView.getTag(R.id.share_custom_item_icon) : "";
                mCurrentCustomItem.customTitle = shareItemView.getTag(R.id.share_custom_item_title) != null ? (String) shareItemView.getTag(R.id.share_custom_item_title) : "";
                CTShareModel shareModel = shareDataSourceListener.getShareModel(shareType);
                startToShare(shareType, shareModel, listener, selectedImId, false);
            }

            @Override
            public void onItemButtonSelected(CTShareType shareType, Map<String, Object> resultMap) {
                // Template taps deliver the IM id and the item through the map rather than through
                // view tags.
                String selectedImId = (String) resultMap.get("imID");
                CTShareTemplateItem item = (CTShareTemplateItem) resultMap.get("CTShareTemplateItem");
                if (item != null) {
                    mCurrentTemplateItem = item;
                }

                CTShareModel shareModel = shareDataSourceListener.getShareModel(shareType);
                startToShare(shareType, shareModel, listener, selectedImId, false);
            }
        };

        // No model is passed here, so the dialog's cancel log has no GUID, since the model is only
        // known per channel.
        openShareWindow(selectedListener, null, listener, shareTypes);
    }


    /**
     * Nothing happens unless the context is an Activity, because the dialog needs its
     * FragmentManager. In that case no result callback fires either.
     */
    private void openShareWindow(final ShareItemButtonSelectedListener shareItemButtonSelectedListener, final CTShareModel shareModel, final CTShareResultListener listener, int shareTypes) {
        if (mContext == null) {
            return;
        }

        if (mContext instanceof Activity) {
            final CTShareDialog shareDialog = new CTShareDialog();
            Bundle args = new Bundle();
            // The dialog receives the channel mask, the promo model, and the optional top-right,
            // custom, template and meta data.
            args.putInt("shareTypes", shareTypes);
            args.putSerializable("promoModel", mPromoModel);
            if (mTopRightModel != null) {
                args.putSerializable("topRightModel", mTopRightModel);
            }

            // A bit is tested with a mask-and-compare. For example, 0x2000 & 0x2000 equals 0x2000,
            // so a non-empty custom list is attached.
            if ((shareTypes & CTShareType.CTShareTypeCustom.getValue()) == CTShareType.CTShareTypeCustom.getValue()) {
                if (mCustomItems != null && mCustomItems.size() > 0) {
                    args.putSerializable("customItems", mCustomItems);
                }
            }
            if ((shareTypes & CTShareType.CTShareTypeTemplate.getValue()) == CTShareType.CTShareTypeTemplate.getValue()) {
                if (!CTUtil.isEmptyCollection(mTemplateItems)) {
                    // Templates go through filterTemplateData before being handed to the dialog.
                    args.putSerializable("shareTemplateItems", CTShareContentDataManager.filterTemplateData(mTemplateItems));
                }
            }
            if (mCTShareMeta != null) {//传递给弹窗的分享实体
                args.putSerializable("CT_Share_Meta_key", mCTShareMeta);
            }
            shareDialog.setArguments(args);

            // On cancel, SHARETYPE becomes "Cancel", the tipoff and template keys are dropped, and
            // the click log and cancel metric are written before the listener hears
            // CTShareResultCancel.
            shareDialog.setShareCancelButtonClickedListener(new ShareCancelButtonClickedListener() {
                @Override
                public void onCancelButtonClicked() {
                    dictionary.put(SHARETYPE, CTShareType.CTShareTypeCancel.getName());
                    if (shareModel != null) {
                        dictionary.put(GUID, shareModel.getGuid());
                    }
                    dictionary.remove(TIPOFF);
                    dictionary.remove(TTYPE);
                    CTShareLogUtil.shareOperationClickLog(dictionary);
                    //获取系统时间差
                    UBTLogUtil.logMetric("o_bbz_share_cancel", System.currentTimeMillis() - shareStartTime, dictionary);

                    listener.onShareResultBlock(CTShareResult.CTShareResultCancel, CTShareType.CTShareTypeCancel, "收起浮层");

                }
            });

            // The caller's top-right listener runs first; then SHARETYPE "tipoff" is logged
            // through the common click log.
            shareDialog.setTopRightClickListener(new CTShareTopRightClickListener() {
                @Override
                public void doClick(String shareTitle) {
                    //使用方点击回调
                    if (mTopRightClickListener != null) {
                        mTopRightClickListener.doClick(shareTitle);
                    }
                    //通用log
                    dictionary.put(SHARETYPE, "tipoff");
                    CTShareLogUtil.shareOperationClickLog(dictionary);
                }
            });

            // Wraps the caller's selection listener so the dialog is dismissed after each tap is
            // forwarded.
            shareDialog.setShareItemButtonSelectedListener(new ShareItemButtonSelectedListener() {
                @Override
                public void onItemButtonSelected(View shareItemView) {
                    shareItemButtonSelectedListener.onItemButtonSelected(shareItemView);
                    shareDialog.dismiss();

                }

                @Override
                public void onItemButtonSelected(CTShareType shareType, Map<String, Object> resultMap) {
                    shareItemButtonSelectedListener.onItemButtonSelected(shareType, resultMap);
                    shareDialog.dismiss();

                }
            });

            // Any fragment already tagged "ShareDialog" is removed in its own transaction before
            // the new one is shown, so two panels do not stack.
            FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
            Fragment prev = ((Activity) mContext).getFragmentManager().findFragmentByTag("ShareDialog");
            if (null != prev) {
                ft.remove(prev);
                ft.commit();
            }

            shareDialog.show(((Activity) mContext).getFragmentManager(), "ShareDialog");
        }
    }

    /**
     * Checks the input, records the channel and content in the dictionary and the share fields,
     * then logs the click. A null type or model shows "内容为空，分享失败" and returns without notifying
     * the listener.
     */
    private void startToShare(CTShareType shareType, CTShareModel shareModel, CTShareResultListener listener, String imID, boolean isOneShare) {
        Log.d("CTShare", "startToShare: " + shareModel);
        if (shareType == null || shareModel == null) {
            CTUtil.showToast(mContext, "内容为空，分享失败");
            return;
        }

        if (shareType.getName().equals("BigImg")) {
            dictionary.put(SHARETYPE, "BuildPic");
        } else if (shareType.getName().equals("CustomList")) {
            dictionary.put(SHARETYPE, "Custom");
        } else {
            dictionary.put(SHARETYPE, shareType.getName());
        }
        // The "imID_more" item overrides the mapped channel name in the log.
        if ("imID_more".equals(imID)) {
            dictionary.put(SHARETYPE, "CTShareTypeIMMore");
        }

        mShareType = shareType;
        mShareModel = shareModel;
        mShareResultListener = listener;
        this.imID = imID;

        //分享由mHandler收到下载状态后发起
        mShareModel.setHandler(mHandler);
        // No channel is contacted in this method. The handler is attached before
        // formatWithShareType, and dispatch happens only when mHandler receives a state message.
        mShareModel.formatWithShareType(mContext, mShareType);

        dictionary.put(SHARETITLE, shareModel.getTitle());
        dictionary.put(SHAREMESSAGE, shareModel.getMessage());
        dictionary.put(SHAREIMAGEURL, shareModel.getImageUrl());
        dictionary.put(URL, shareModel.getWebpageUrl());
        dictionary.put(GUID, shareModel.getGuid());
        dictionary.put(MINIPROGRAMID, shareModel.getMiniProgramID());
        dictionary.put(MINIPROGRAMPATH, shareModel.getMiniProgramPath());

        // Logs the link of the last tapped custom item, which may be left over from an earlier
        // custom share.
        dictionary.put(BUCUSTOMURL, mCurrentCustomItem.customLink);     //自定义

        // TTYPE is cleared and then set only for template shares, so other channels never log a
        // stale template type.
        dictionary.remove(TTYPE);
        if (mShareType.equals(CTShareType.CTShareTypeTemplate)) {
            dictionary.put(TTYPE, mCurrentTemplateItem != null ? mCurrentTemplateItem.templateType : null);
        }

        dictionary.remove(TIPOFF);
        // Panel taps are logged as operation clicks and single-channel shares as one-share init
        // logs.
        if (!isOneShare) {
            CTShareLogUtil.shareOperationClickLog(dictionary);
        } else {
            CTShareLogUtil.shareInitOneLog(dictionary);
        }

    }

    /**
     * Dispatches the stored model to the channel in mShareType. For app-based channels, the
     * listener and type are handed over through static fields of the entry classes, and those
     * classes report the result. Custom, template and IM results are reported from here.
     */
    private void shareFromShareType() {
        CTShareConfig.IShareConfigSource configSource = CTShareConfig.getInstance().getShareConfigSource();
        switch (mShareType) {
            case CTShareTypeWeixinCircle:
            case CTShareTypeWeixinFriend:
                WXBaseEntryActivity.shareTypeEnum = mShareType;
                WXBaseEntryActivity.shareResultListener = mShareResultListener;
                WXBaseEntryActivity.isShowResultToast = mShareModel.isShowResultToast();
                // The same WeChat call covers both channels, and this flag chooses the moments
                // feed over a chat.
                boolean isShare2Circle = mShareType == CTShareType.CTShareTypeWeixinCircle;
                CTShareUtil.getInstance().shareToWeiXin(mShareModel, isShare2Circle);
                break;
            case CTShareTypeSinaWeibo:
            case CTShareTypeWeiboSuperGroup:
                WBSinaEntryActivity.shareResultListener = mShareResultListener;
                CTShareUtil.getInstance().shareToSinaWB(mShareModel, mShareType);
                break;
            case CTShareTypeQQ:
                TencentEntryActivity.shareTypeEnum = mShareType;
                TencentEntryActivity.shareResultListener = mShareResultListener;
                CTShareUtil.getInstance().shareToQQ(mShareModel);
                break;
            case CTShareTypeQQZone:
                TencentEntryActivity.shareTypeEnum = mShareType;
                TencentEntryActivity.shareResultListener = mShareResultListener;
                CTShareUtil.getInstance().shareToQzone(mShareModel);
                break;
            case CTShareTypeEmail:
                EmailEntryActivity.shareTypeEnum = mShareType;
                EmailEntryActivity.shareResultListener = mShareResultListener;
                CTShareUtil.getInstance().shareToEmail(mShareModel);
                break;
            case CTShareTypeSMS:

                SMSEntryActivity.shareTypeEnum = mShareType;
                SMSEntryActivity.shareResultListener = mShareResultListener;
                CTShareUtil.getInstance().shareToSMS(mShareModel);
                break;
            // A custom item with a link is opened through the config source; otherwise the
            // caller's listener gets the item. Success is reported at once either way, without
            // waiting for any outcome.
            case CTShareTypeCustom:
                if (!StringUtil.emptyOrNull(mCurrentCustomItem.customLink)) {
                    configSource.doCustomOnClick(mContext, mCurrentCustomItem.customLink);
                } else {
                    if (mCustomItemClickListener != null) {
                        mCustomItemClickListener.doCustomItemClick(mCurrentCustomItem);
                    }
                }

                UBTLogUtil.logMetric("o_bbz_share_success", System.currentTimeMillis() - shareStartTime, dictionary);
                mShareResultListener.onShareResultBlock(CTShareResult.CTShareResultSuccess, CTShareType.CTShareTypeCustom, "");

                break;
            case CTShareTypeBuildPic:
                CTShareImageDialog.shareTypeEnum = mShareType;
                CTShareImageDialog.shareResultListener = mShareResultListener;
                CTShareUtil.getInstance().shareToCreateImage(mContext, mShareModel);
                break;
            // Copy does not call the result listener in this branch.
            case CTShareTypeCopy:

                CTShareUtil.getInstance().shareToClipboard(mShareModel);
                break;
            case CTShareTypeIMFriend:
                // An empty id asks the IM share to let the user pick a recipient.
                configSource.doIMOnClick(mContext, mShareModel, new CTShareConfig.CTIMShareResultListener() {
                    @Override
                    public void onIMShareResultBlock(CTShareResult result, String errorMessage) {

                        // Toasts and traces appear only when the model requests result toasts. The
                        // success metric and the listener call happen for every result.
                        if (mShareModel.isShowResultToast()) {
                            switch (result) {
                                case CTShareResultSuccess:
                                    UBTLogUtil.logTrace("c_share_special_im_success", dictionary);
                                    break;
                                case CTShareResultFail:
                                    CTUtil.showToast(mContext, "分享未成功");
                                    UBTLogUtil.logTrace("c_share_special_im_fail", dictionary);
                                    break;
                                case CTShareResultCancel:
                                    CTUtil.showToast(mContext, "分享已取消");
                                    UBTLogUtil.logTrace("c_share_special_im_cancel", dictionary);
                                    break;
                                default:
                                    UBTLogUtil.logTrace("c_share_special_im_fail", dictionary);
                                    break;
                            }
                        }
                        UBTLogUtil.logMetric("o_bbz_share_success", System.currentTimeMillis() - shareStartTime, dictionary);
                        mShareResultListener.onShareResultBlock(result, CTShareType.CTShareTypeIMFriend, errorMessage);
                    }
                }, "");
                break;
            case CTShareTypeIMDetail:

                // "imID_more" is replaced by an empty id, while a real contact id is passed on.
                // Results are reported as CTShareTypeIMFriend, not IMDetail.
                String detailImID = "imID_more".equals(imID) ? "" : imID;
                configSource.doIMOnClick(mContext, mShareModel, new CTShareConfig.CTIMShareResultListener() {
                    @Override
                    public void onIMShareResultBlock(CTShareResult result, String errorMessage) {
                        if (mShareModel.isShowResultToast()) {
                            switch (result) {
                                case CTShareResultSuccess:
                                    UBTLogUtil.logTrace("c_share_special_im_success", dictionary);
                                    break;
                                case CTShareResultFail:
                                    CTUtil.showToast(mContext, "分享未成功");
                                    UBTLogUtil.logTrace("c_share_special_im_fail", dictionary);
                                    break;
                                case CTShareResultCancel:
                                    CTUtil.showToast(mContext, "分享已取消");
                                    UBTLogUtil.logTrace("c_share_special_im_cancel", dictionary);
                                    break;
                                default:
                                    UBTLogUtil.logTrace("c_share_special_im_fail", dictionary);
                                    break;
                            }
                        }
                        UBTLogUtil.logMetric("o_bbz_share_success", System.currentTimeMillis() - shareStartTime, dictionary);
                        mShareResultListener.onShareResultBlock(result, CTShareType.CTShareTypeIMFriend, errorMessage);

                    }
                }, detailImID);
                break;
            // The system share's result is reduced to success or fail, and the chosen channel name
            // is passed in place of an error message.
            case CTShareTypeOSMore:
                CTShareUtil.getInstance().shareInfoToMore(mContext, mShareModel, new CTSystemShare.OnSystemShareCallback() {
                    @Override
                    public void onResult(CTSystemShare.ShareResult result, String shareChannelName) {
                        if (mShareResultListener != null) {
                            CTShareResult shareResult;
                            if (result == CTSystemShare.ShareResult.Success) {
                                shareResult = CTShareResult.CTShareResultSuccess;
                            } else {
                                shareResult = CTShareResult.CTShareResultFail;
                            }
                            mShareResultListener.onShareResultBlock(shareResult, CTShareType.CTShareTypeOSMore, shareChannelName);
                        }
                    }
                });
                break;

            // Mirrors the custom case, using the current template item's link or the template
            // listener, and reports success immediately.
            case CTShareTypeTemplate:

                if (!StringUtil.emptyOrNull(mCurrentTemplateItem.templateLinkUrl)) {
                    configSource.doCustomOnClick(mContext, mCurrentTemplateItem.templateLinkUrl);
                } else {
                    if (mTemplateItemClickListener != null) {
                        mTemplateItemClickListener.doTemplateItemClick(mCurrentTemplateItem);
                    }
                }
                mShareResultListener.onShareResultBlock(CTShareResult.CTShareResultSuccess, CTShareType.CTShareTypeTemplate, "");
                break;

            // None, Cancel and any other type take no action.
            default:

                break;
        }

        // Runs after every branch, even when nothing was shared.
        if (mShareClickListener != null) {
            mShareClickListener.doClick(mShareType);
        }
    }




    /**
     * 收到下载状态后发起分享
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The download state arrives in arg1; values other than the three constants are
            // ignored and no share is dispatched.
            int downloadState = msg.arg1;
            if (downloadState == DOWNLOAD_SUCCESS || downloadState == DOWNLOAD_FAIL || downloadState == DOWNLOAD_NOT) {
                //分享给第三方
                shareFromShareType();
            }
        }
    };

    public String getClientID() {
        return mClientID;
    }

    public void setClientID(String clientID) {
        mClientID = clientID;
    }

    public void setCustItemClickListener(CTCustomItemClickListener listener) {
        mCustomItemClickListener = listener;
    }

    public void setCustomShare(ArrayList<CTShareCustomItem> items) {
        mCustomItems = items;
    }

    public void setShareClickListener(CTShareClickListener listener) {
        mShareClickListener = listener;
    }

    /**
     * The title is parsed as JSON into the top-right model only when it is not empty. An empty
     * title leaves any earlier model in place, while the listener is always replaced.
     */
    public void setTopRightClickListener(String shareTitle, CTShareTopRightClickListener listener) {
        if (!StringUtil.emptyOrNull(shareTitle)) {
            mTopRightModel = JsonUtils.parse(shareTitle, CTTopRightModel.class);
        }
        mTopRightClickListener = listener;
    }

    public void setShareMeta(CTShareMeta meta) {
        mCTShareMeta = meta;
    }


    public void setShareTemplateItemClickListener(CTShareTemplateItemClickListener listener) {
        mTemplateItemClickListener = listener;
    }


    public void setTemplatesData(ArrayList<CTShareTemplateItem> templateItems) {
        mTemplateItems = templateItems;
    }

    /**
     * Delegates to CTShareUtil to decide whether the button for this channel should be shown.
     */
    public boolean isThirdAppInstallWithShareType(CTShareType shareType) {
        return CTShareUtil.getInstance().isShowShareBtWithShareType(shareType);
    }

}
