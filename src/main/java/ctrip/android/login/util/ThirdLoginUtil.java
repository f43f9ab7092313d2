/*
 * Opens a WeChat mini program from the app. openMiniProgram checks that WeChat is installed.
 * openMiniProgramActionFilter then picks an activity and uses the third-app jump config to decide
 * whether to launch at once, after a block toast, or after a confirm dialog. openMiniProgramAction
 * builds and sends the WXLaunchMiniProgram request and logs the jump. The singleton reads the
 * WeChat app id from manifest metadata when it is first built and stores it in the static
 * WECHAT_APP_ID, which the lazily created IWXAPI uses.
 */
package ctrip.android.login.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basecupui.blocktoast.BlockToastManager;
import ctrip.android.basecupui.dialog.CtripUIDialog;
import ctrip.android.basecupui.dialog.CtripUIDialogConfig;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.android.view.h5v2.util.ThirdAppJumpSchemaUtils;
import ctrip.business.share.util.CTShareUtil;
import ctrip.business.share.util.CTUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class ThirdLoginUtil {
    /**
     * JVM class initialization builds the instance once, on the first getInstance call, and that
     * is also when the app id is read.
     */
    private static final class InstanceHolder {
        static final ThirdLoginUtil instance = new ThirdLoginUtil();
    }

    public static ThirdLoginUtil getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 默认小程序 原始id（gh开头）
     */
    public static final String DEFAULT_WX_PROGRAM_ID = "YOUR_WX_PROGRAM_ID";

    private IWXAPI mAPI = null;
    public static String WECHAT_APP_ID = "";

    private ThirdLoginUtil() {
        // Needs a current activity at this moment, because getWechatAppId reads the package
        // information through it.
        WECHAT_APP_ID = getWechatAppId();
    }

    private String getWechatAppId() {
        String appId = "";
        try {
            // The WX_APP_ID metadata string is Base64-decoded and then passed through
            // EncodeUtil.Decode, and the resulting bytes become the id using the platform default
            // charset.
            ApplicationInfo appInfo = FoundationContextHolder.getCurrentActivity().getPackageManager().getApplicationInfo(FoundationContextHolder.getCurrentActivity().getPackageName(), PackageManager.GET_META_DATA);
            String encStr = appInfo.metaData.getString("WX_APP_ID");
            byte[] bytes = EncodeUtil.Decode(Base64.decode(encStr, Base64.NO_WRAP));
            appId = new String(bytes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appId;
    }

    private IWXAPI getWXAPI() {
        // Created once and reused, with WECHAT_APP_ID as it was when the singleton was built.
        if (mAPI == null) {
            mAPI = WXAPIFactory.createWXAPI(FoundationContextHolder.getContext(), WECHAT_APP_ID);
        }
        return mAPI;
    }

    public void openMiniProgram(Activity activity, String userName, String path, int miniprogramType) {
        // Passes an empty business flag, so the logged jump URL gets no ignore parameter.
        openMiniProgram(activity, userName, path, miniprogramType, "");
    }

    /**
     * @param activity                 当前页面
     * @param userName                 小程序原始id
     * @param path                     小程序路径
     * @param miniprogramType          小程序版本  // 可选打开 开发版，体验版和正式版
     *                                 WXMiniProgramTypeRelease = 0,
     *                                 WXMiniProgramTypeTest = 1,
     *                                 WXMiniProgramTypePreview = 2,
     *                                 其他值按正式版处理
     * @param collectionIgnoreDialog   业务标识，用于判断是否忽略跳转确认弹窗
     */
    public void openMiniProgram(Activity activity, String userName, String path, int miniprogramType, String collectionIgnoreDialog) {
        // Checked here so the toast shows early; openMiniProgramAction checks again because it may
        // run later, after a toast or a dialog.
        if (CTShareUtil.getInstance().isWXAppInstalled()) {
            openMiniProgramActionFilter(activity, userName, path, miniprogramType, collectionIgnoreDialog);
        } else {
            CommonUtil.showToast("您未安装微信，请先安装微信客户端");
        }
    }


    /**
     * 根据跳转配置和业务标识，决定直接打开小程序、先提示再打开，或弹出确认框后打开
     */
    private void openMiniProgramActionFilter(final Activity activity, final String userName, final String path, final int miniprogramType, final String collectionIgnoreDialog) {
        Activity effectiveActivity = activity;
        // A missing or finishing caller activity is swapped for the current one; if that one is
        // unusable too, nothing opens and no message is shown.
        if (activity == null || activity.isFinishing()) {
            effectiveActivity = FoundationContextHolder.getCurrentActivity();
        }
        if (effectiveActivity == null || effectiveActivity.isFinishing()) {
            return;
        }
        ThirdAppJumpSchemaUtils.ThirdAppJumpDataConfig config = ThirdAppJumpSchemaUtils.getEffectiveThirdAppJumpConfig();
        // 无有效跳转配置
        if (config == null) {
            // Without a config the launch still happens: a block toast shows first, and the mini
            // program opens when the toast is dismissed.
            BlockToastManager.showBlockToast(effectiveActivity, CTUtil.getOpenWXToastText(), new BlockToastManager.OnBlockToastStatusListener() {
                @Override
                public void onDismiss() {
                    openMiniProgramAction(userName, path, miniprogramType, collectionIgnoreDialog);
               }
            });
            return;
        }
        if (ThirdAppJumpSchemaUtils.ignoreWeiXinMiniAppDialog(collectionIgnoreDialog, config)){
            openMiniProgramAction(userName, path, miniprogramType, collectionIgnoreDialog);
        } else {
            final Activity requestActivity = effectiveActivity;
            // The dialog is posted 500 ms later, so the activity is checked again when the task
            // runs, and it may again fall back to the current activity or stop.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity dialogActivity = requestActivity;
                    if (dialogActivity == null || dialogActivity.isFinishing()) {
                        dialogActivity = FoundationContextHolder.getCurrentActivity();
                    }
                    if (dialogActivity == null || dialogActivity.isFinishing()) {
                        return;
                    }
                    CtripUIDialogConfig dialogConfig = new CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL);
                    dialogConfig.setTitle("提示");
                    dialogConfig.setText(ThirdAppJumpSchemaUtils.getConfirmDialogText("微信"));
                    dialogConfig.setPrimaryBtnText("允许");
                    dialogConfig.setMinorBtn0Text("取消");
                    dialogConfig.setPrimaryBtnClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
                        @Override
                        public void onClick() {
                            openMiniProgramAction(userName, path, miniprogramType, collectionIgnoreDialog);
                        }
                    });
                    // Cancel runs no action, so nothing is opened.
                    dialogConfig.setMinorBtn0ClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
                    CtripUIDialog ctripUIDialog = new CtripUIDialog(dialogActivity, dialogConfig);
                    ctripUIDialog.show();
                }
            }, 500l);
        }
    }


    private void openMiniProgramAction(String userName, String path, int miniprogramType, String collectionIgnoreDialog) {
        if (CTShareUtil.getInstance().isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = StringUtil.emptyOrNull(userName) ? DEFAULT_WX_PROGRAM_ID : userName; // 填小程序原始id
            req.path = path;
            // 0 正式版，1 开发版，2 体验版
            if (miniprogramType == 0
                    || miniprogramType == 1
                    || miniprogramType == 2) {
                req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
            } else {
                req.miniprogramType = 0;// 其他值按正式版打开
            }
            getWXAPI().sendReq(req);
            // The URL records the caller's miniprogramType, not the clamped one: type 5 launches
            // with 0 but is logged as type=5. path is inserted as given, without URL encoding.
            String jumpUrl=  String.format("ctrip://wireless/login/openMiniProgram?path=%s&type=%d",path,miniprogramType );
            // A non-empty business flag is appended under the ignore-alert key; for example, flag
            // "abc" adds "&<key>=abc" to the URL logged as "weixin_miniapp".
            if (TextUtils.isEmpty(collectionIgnoreDialog)){
                ThirdAppJumpSchemaUtils.thirdAppJumpLog(jumpUrl, "weixin_miniapp",  null);
            } else {
                ThirdAppJumpSchemaUtils.thirdAppJumpLog(jumpUrl+ "&"+ThirdAppJumpSchemaUtils.ignore_jump_app_alert_key+"="+collectionIgnoreDialog, "weixin_miniapp",  null);
            }
        } else {
            CommonUtil.showToast("您未安装微信，请先安装微信客户端");
        }
    }


}
