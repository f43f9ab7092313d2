/*
 * Supplies the per-activity hooks that the base activity calls into, most of which do nothing
 * here. When an activity is created, it may save production as the network environment and may
 * overlay a floating debug button that opens a debug screen. That choice rests on the environment
 * read from manifest metadata and on the build type read from the package build time. Resume
 * records the current activity globally, Back pops the fragment back stack or finishes the
 * activity, and activity results are forwarded to CtripActivityResultManager.
 */
package ctrip.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.debug.CtripFloatDebugView;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.env.Package;
import ctrip.android.basebusiness.env.Package.ePackageBuildType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ubt.UBTPageInfo;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;

public class ActivityShadow implements
        ctrip.android.basebusiness.activity.ActivityShadow {
    /**
     * Public, and getDialogFragmentTags returns this same list, so other code edits it in place.
     */
    public ArrayList<String> dialogFragmentTags = new ArrayList<String>();

    @Override
    public Object supportBaseDataByType(int type) {
        return null;
    }

    @Override
    public void onCreate(CtripBaseActivity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(CtripBaseActivity activity, Bundle savedInstanceState) {
        initDebugView(activity);
    }

    private void initDebugView(final Activity activity) {
        // The button stays hidden only for a PRD environment on an MCD build. Example:
        // CTRIP_ENV=FAT with a build time containing BUILD gives FAT and MCD, so the button is
        // added; an empty CTRIP_ENV with the same build time gives PRD and MCD, so none is added.
        boolean isPrdEnvEnvType = getEnvType() == Env.eNetworkEnvType.PRD;
        boolean isPrdEnvPackageType = getPackageBuildType() == ePackageBuildType.MCD;

        if(isPrdEnvEnvType){
            // A PRD reading is saved as the network environment whether or not the button is shown
            // later.
            Env.saveNetworkEnv(Env.eNetworkEnvType.PRD);
        }
        if (!isPrdEnvEnvType || !isPrdEnvPackageType) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup mDecor = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
                    CtripFloatDebugView floatView = new CtripFloatDebugView(activity, R.drawable.ic_launcher);
                    floatView.setImageMargin(DeviceUtil.getScreenHeight() - DeviceUtil.getPixelFromDip(180),
                            DeviceUtil.getScreenWidth() - DeviceUtil.getPixelFromDip(50));
                    // Index getChildCount() appends after every existing child, so the button
                    // draws above the page content.
                    mDecor.addView(floatView, mDecor.getChildCount());
                    floatView.setOnOpenListener(new CtripFloatDebugView.OnOpenListener() {
                        @Override
                        public void onOpen() {
                            Intent intent = new Intent();
                            // Started by class name, so if no such activity is declared in the
                            // app, startActivity throws ActivityNotFoundException.
                            intent.setClassName(activity, "ctrip.android.debug.DebugEnterActivity");
                            activity.startActivity(intent);
                        }
                    });
                }
            });
        }
    }

    /**
     * Maps the CTRIP_ENV metadata value, ignoring case, to an environment: missing or empty means
     * PRD, FAT, UAT, BAOLEI and PRD match their names, and any other value, or a failed package
     * lookup, leaves NONE.
     */
    private Env.eNetworkEnvType getEnvType() {
        Context context = FoundationContextHolder.getContext();
        Env.eNetworkEnvType type = Env.eNetworkEnvType.NONE;

        try {
            LogUtil.e("ENV", type + ", isMCDPackage");
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);// 通过CTRIP_ENV读取env类型
            String envStr = info.metaData.getString("CTRIP_ENV");
            if (StringUtil.emptyOrNull(envStr))
                type = Env.eNetworkEnvType.PRD;
            else if (envStr.equalsIgnoreCase(Env.eNetworkEnvType.FAT.getName()))
                type = Env.eNetworkEnvType.FAT;
            else if (envStr.equalsIgnoreCase(Env.eNetworkEnvType.UAT.getName()))
                type = Env.eNetworkEnvType.UAT;
            else if (envStr.equalsIgnoreCase(Env.eNetworkEnvType.BAOLEI.getName()))
                type = Env.eNetworkEnvType.BAOLEI;
            else if (envStr.equalsIgnoreCase("PRD"))
                type = Env.eNetworkEnvType.PRD;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * Derives the build type from the package build time text: BUILD wins over TEST when both
     * appear, TEST alone gives DEV, and otherwise the result is DEV unless the ROBOLECTRIC
     * environment variable equals TRUE in any case, which gives UNITTEST. Example: "TEST_BUILD"
     * gives MCD.
     */
    private static ePackageBuildType getPackageBuildType() {
        String packageBuildTime = Package.getPackageBuildTime();
        ePackageBuildType packageType = ePackageBuildType.DEV;

        if (StringUtil.isNotEmpty(packageBuildTime) && packageBuildTime.contains("BUILD")) {
            packageType = ePackageBuildType.MCD;
        } else if (StringUtil.isNotEmpty(packageBuildTime) && packageBuildTime.contains("TEST")) {
            packageType = ePackageBuildType.DEV;
        } else {
            if (System.getenv("ROBOLECTRIC") != null && System.getenv("ROBOLECTRIC").equalsIgnoreCase("TRUE")) {
                packageType = ePackageBuildType.UNITTEST;
            }
        }
        return packageType;
    }

    @Override
    public void saveUserRecord(CtripBaseActivity activity) {
    }

    @Override
    public void onResume(CtripBaseActivity currentActivity) {
        // Written on each resume, so the static field holds the most recently resumed activity.
        MainApplication.currentActivity=currentActivity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return null;
    }

    @Override
    public boolean onKeyDown(CtripBaseActivity activity, int keyCode,
                             KeyEvent event) {
        // Back is always consumed by returning true; other keys return false so the activity's
        // normal key handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {   // 按下的如果是BACK
            int size = dialogFragmentTags.size();
            if (size > 0) {
                // Scans the tags newest first and stops at the first one whose fragment is found
                // in the fragment manager.
                for (int i = size - 1; i >= 0; i--) {
                    String tag = dialogFragmentTags.get(i);
                    if (activity.getSupportFragmentManager().findFragmentByTag(tag)!=null)
                        break;
                }
            }
            // With nothing on the back stack, Back logs the c_back code and finishes the activity
            // instead of popping.
            if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {  //回退栈为空
                LogUtil.logCode("c_back");
                activity.finishCurrentActivity();
                return true;
            }
            try {
                // Pops one entry synchronously; any exception it throws, such as after state has
                // been saved, is logged and Back is still reported as handled.
                activity.getSupportFragmentManager().popBackStackImmediate();
            } catch (Exception e) {
                LogUtil.e("CtripActivityShadow", "onKeyDown getSupportFragmentManager ", e);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onOptionsItemSelected(CtripBaseActivity activity,
                                      MenuItem menuItem) {

    }


    @Override
    public void goHome(CtripBaseActivity activity, int cloud) {

    }


    @Override
    public void onPrepareOptionsMenu(CtripBaseActivity activity, Menu menu) {

    }


    @Override
    public void onPause(CtripBaseActivity activity) {

    }


    @Override
    public Bundle onSaveInstanceState(CtripBaseActivity activity,
                                      Bundle outState) {
        return null;
    }


    @Override
    public void onWindowFocusChanged(CtripBaseActivity activity,
                                     boolean hasFocus) {

    }


    @Override
    public void onOptionsMenuClosed(CtripBaseActivity activity, Menu menu) {

    }


    @Override
    public void onCreateOptionsMenu(CtripBaseActivity activity, Menu menu) {

    }

    @Override
    public void onActivityStarted(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityRestart(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityResumed(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityPaused(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityStopped(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityDestroyed(CtripBaseActivity activity) {

    }

    @Override
    public void onConfigurationChanged(CtripBaseActivity activity,
                                       Configuration config) {

    }

    @Override
    public UBTPageInfo getUBTPageInfo() {
        return null;
    }

    @Override
    public void onActivityResult(CtripBaseActivity activity, int requestCode,
                                 int resultCode, Intent data) {
        // Every result reaches the shared manager; its boolean return is dropped here.
        ctrip.common.CtripActivityResultManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onFinish(CtripBaseActivity activity) {

    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    @Override
    public int getPageViewId() {
        // Reports zero as the page view id for every activity using this shadow.
        return 0;
    }

    @Override
    public void setNeedRemoveCacheBean(boolean needRemoveCacheBean) {

    }

    @Override
    public ArrayList<String> getDialogFragmentTags() {
        return dialogFragmentTags;
    }


}
