/*
 * Launch screen that decides the app's first destination. onCreate drops duplicate launcher
 * starts, shows the privacy dialog on first boot, and sends a push "jurl" straight to the router.
 * Without a jurl, MyHandler polls until the permission step sets hasPermissionFinish, then routes
 * in order: to IntentUriHandlerActivity, then to MainActivity for a stored CRN URL, otherwise to
 * the welfare home H5 page. The permission step is throttled by a timestamp kept in the
 * "CTPermissionHelper_Guard" preferences.
 */
package com.ctrip.b.welfare;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;

import ctrip.android.pushsdkv2.CtripPushMessage;
import ctrip.android.pushsdkv2.utils.PushUtil;
import ctrip.business.CTUsageStatistics;
import ctrip.common.BaseLibInit;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.common.util.BootPermissionUtil;
import ctrip.common.view.dialog.PrivacyPolicyDialog;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class SplashActivity extends FragmentActivity {
    private static final String                     PERMISSION_PHONE                        = Manifest.permission.READ_PHONE_STATE;
    /**
     * Interval between re-checks of hasPermissionFinish in the PERMISSION_HANDLE loop, 1.5
     * seconds.
     */
    private static final long                       DELAY_TIME                              = 1500L;
    private TextView                                versionTv;
    private static final int                        REQUEST_CODE_PHONE                      = 39313;
    private static final int                          REQUEST_CODE_PHONE_STATE = 39314;
    private static final int                        REQUEST_CODE_LOCATION = 39315;
    private static final int                        REQUEST_CODE_STORAGE = 39313;
    private static final int                        REQUEST_CODE = 39316;
    /**
     * Message codes for MyHandler: PERMISSION_HANDLE polls the permission flag and JUMP_HANDLE
     * performs the final navigation.
     */
    private static final int                        PERMISSION_HANDLE                       = 4660;
    private static final int                        JUMP_HANDLE                             = 4661;
    /**
     * Set by requestAllPermissions and read by MyHandler's poll. While it is false the splash
     * keeps waiting.
     */
    private boolean                                 hasPermissionFinish                     = false;
    private boolean isJump = false; //是否从Push消息跳转过来的标记，如果是，不进行首页的跳转。
    private static final String TAG = "SplashActivity";
    /**
     * Null when a push jurl was routed, because then no handler is created.
     */
    private MyHandler handler;
    /**
     * Separate preferences file holding only lastProhibitTime, the millisecond timestamp used by
     * the two-day permission guard.
     */
    private SharedPreferences                       permissionGuardSP                       = FoundationContextHolder.getContext()
            .getSharedPreferences("CTPermissionHelper_Guard", Context.MODE_PRIVATE);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // If the task already has activities below this one, a plain launcher MAIN intent means
        // the app is being resumed from its icon. Finishing returns the user to the existing task
        // instead of restarting the splash flow.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null
                    && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initViews();
        // Push handling runs before the handler is created. If it routed a jurl, it has already
        // finished the activity and set isJump, so no polling starts.
        handlePushMessage(getIntent());
        if (!isJump) {
            handler = new MyHandler(this);
            handler.sendEmptyMessage(PERMISSION_HANDLE);
        }
        // The launch log is sent on every path that reaches this line, including the push route.
        sendLaunchLog();
    }

    private void sendLaunchLog() {
        // Any exception from the statistics call is swallowed so it cannot abort onCreate.
        try {
            CTUsageStatistics.getInstance().sendLaunch("default", "", CTUsageStatistics.getInstance().formatActivityReferer(this));
        } catch (Exception e) {
            //ignor it
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Clearing all pending messages stops the PERMISSION_HANDLE loop from re-posting itself
        // after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void handlePushMessage(Intent intent) {
        CtripPushMessage pushMessage = PushUtil.getPushMessage(intent);
        if (pushMessage != null && pushMessage.getData() != null) {
            String jurl = (String) pushMessage.getData().get("jurl");
            // Only a non-empty jurl counts. A push without one falls through with isJump false and
            // the normal splash flow continues.
            if (!TextUtils.isEmpty(jurl)) {
                isJump = true;
                CTRouter.openUri(this, jurl);
                finish();
                return;
            }
        }
        isJump = false;
    }

    private void initViews() {
        versionTv = (TextView)findViewById(R.id.versionNumber);

        PackageManager manager = getPackageManager();
        try {
            manager.getPackageInfo("com.ctrip.b.welfare", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // On first boot, the permission step waits for the boot-permission tasks (triggered by the
        // dialog's confirm button) and then runs after a further 1000 ms. If consent was already
        // given, the privacy flags are set and the step runs at once.
        if (!BootPermissionUtil.isBootPermissionGranted()){
            BootPermissionUtil.registerBootPermissionGrantedTasksFinishedListener(new BootPermissionUtil.OnBootPermissionGrantedTasksFinishedListener() {

                @Override
                public void onBootPermissionGrantedTasksFinished() {
                    ThreadUtils.postDelayed(() -> requestAllPermissions(), 1000);
                }
            });
            //第一次进入showDialog
            showPolicyDialog();
        } else {
            SDKInitializer.setAgreePrivacy(FoundationContextHolder.getApplication(), true);
            LocationClient.setAgreePrivacy(true);
            requestAllPermissions();
        }
    }

    public void showPolicyDialog() {
        final PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(this);
        privacyPolicyDialog.setClicklistener(new PrivacyPolicyDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {

                // Consent is passed to the map SDK and location client before the boot tasks are
                // executed below.
                SDKInitializer.setAgreePrivacy(FoundationContextHolder.getApplication(), true);
                LocationClient.setAgreePrivacy(true);

                SharedPreferenceUtil.putBoolean("boot_permission_dialog_show", true);
                privacyPolicyDialog.dismiss();
                BootPermissionUtil.executeOnBootPermissionGrantedTasks();
            }

            @Override
            public void doCancel() {
                privacyPolicyDialog.dismiss();
                // Declining exits the whole process, so the app cannot continue without consent.
                System.exit(0);
            }
        });
        privacyPolicyDialog.show();
    }

    //上次记录的时间是否在两天之内
    public boolean permissionGuardProhibit(){
        // The default of -1 means no time was recorded, so the guard is off. For example, a stamp
        // 30 hours old gives a diff of 108,000,000 ms, which is under the 172,800,000 ms limit, so
        // the method returns true.
        long lastProhibitTime = permissionGuardSP.getLong("lastProhibitTime", -1);
        if(lastProhibitTime > 0){
            long diff = System.currentTimeMillis() - lastProhibitTime;
            return diff <= (2 * 24 * 60 * 60 * 1000);
        }
        return false;
    }

    //记录当前时间
    public void updateGuardProhibit() {
        // apply writes asynchronously, but the in-memory value is visible to the next
        // permissionGuardProhibit call immediately.
        permissionGuardSP.edit().putLong("lastProhibitTime", System.currentTimeMillis()).apply();
    }

    /**
     * Returns true when it has started another activity and finished this one, which tells
     * JUMP_HANDLE to skip the home page. It also records in shared preferences, which MainActivity
     * reads, whether this launch carried a CRN private URL.
     */
    private boolean handleCRN() {
        //检查是不是通过CRN地址拉起的
        Intent intent = getIntent();
        String privateUrl = intent.getStringExtra("RN_PRIVATE_URL");
        LogUtil.e(TAG, "crn_private_url: " + privateUrl);
        // The extra arrives URL-encoded; for example, "a%2Fb" decodes to "a/b". A decode failure
        // or a non-CRN URL clears crn_is_from_cli. Any present extra also resets crn_is_app_entry,
        // so only the CLI flag can trigger MainActivity's redirect for this launch.
        if (!StringUtil.isEmpty(privateUrl)) {
            try {
                String url = URLDecoder.decode(privateUrl, "utf-8");
                if (CtripURLUtil.isCRNURL(url)) {
                    SharedPreferenceUtil.putString("crn_private_url", url);
                    SharedPreferenceUtil.putBoolean("crn_is_from_cli", true);
                } else {
                    SharedPreferenceUtil.putBoolean("crn_is_from_cli", false);
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                SharedPreferenceUtil.putBoolean("crn_is_from_cli", false);
            }
            SharedPreferenceUtil.putBoolean("crn_is_app_entry", false);
        } else {
            // Without the extra, the CLI flag is cleared but crn_is_app_entry keeps its stored
            // value.
            SharedPreferenceUtil.putBoolean("crn_is_from_cli", false);
        }
        Uri uri = intent.getData();
        if (uri != null) {
            String uScheme = uri.getScheme();
            String uHost = uri.getHost();
            //检查下是不是从 Native拉起的
            if (uHost != null && uScheme != null && uScheme.equals("ctripxct") && uHost.equals(
                    "wireless")) {
                Intent handlerIntent = new Intent(this, IntentUriHandlerActivity.class);
                handlerIntent.setData(uri);
                startActivity(handlerIntent);
                finish();
                return true;
            }
        }
        if (SharedPreferenceUtil.getBoolean("crn_is_from_cli", false)) { // MainActivity opens the stored CRN page
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return false;
    }

    private void requestAllPermissions() {
        // While the guard is active, the step is marked done without refreshing the timestamp. The
        // two-day window therefore counts from the last unguarded run.
        if (permissionGuardProhibit()) {
            //禁止展示
            hasPermissionFinish = true;
            return;
        }
        updateGuardProhibit();

        hasPermissionFinish = true;
    }

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed splash alive. Messages
     * for a collected activity are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Activity> activityReference;

        MyHandler(Activity activity) {
            // Bound to the main looper, so the flag checks and the navigation run on the UI
            // thread.
            super(activity.getMainLooper());
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = (SplashActivity) activityReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
            case PERMISSION_HANDLE: {
                // If the flag is still false, the check repeats every 1500 ms until it becomes
                // true, and then a single JUMP_HANDLE follows.
                if (activity.hasPermissionFinish) {
                    sendEmptyMessage(JUMP_HANDLE);
                } else {
                    sendEmptyMessageDelayed(PERMISSION_HANDLE, DELAY_TIME);
                }
                break;
            }
            case JUMP_HANDLE: {
                // When handleCRN has already navigated and finished the activity, the home page is
                // skipped.
                if (activity.handleCRN()) {
                    return;
                }
                // Otherwise the welfare home H5 URL opens in a container and the splash finishes.
                String wurl = BaseLibInit.getWelfareHomeH5Url();
                CtripH5Manager.goToH5Container(activity, wurl, "悦途出行", "welfareHome", true);
                activity.finish();
                break;
            }
            }
        }
    }

}
