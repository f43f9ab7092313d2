/*
 * Hosts the liveness flow: onCreate prepares a full-screen window, reads token, ext and
 * checkFaceUrl from the launch extras, stores the check URL in the shared static config and picks
 * one UI object. Every later lifecycle, permission, activity-result and back-press callback is
 * handed to that current UI object, which owns the screen. The UI can call switchUi to replace
 * itself, after which callbacks go to the new object, while result data set here outlives such
 * switches.
 */
package com.lantalio.atom.meglive.facekit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lantalio.atom.meglive.facekit.activity.ui.DefaultLivenessUi;
import com.lantalio.atom.meglive.facekit.activity.ui.LivenessUi;
import com.lantalio.atom.meglive.facekit.activity.ui.LivenessUiBase;
import com.lantalio.atom.meglive.facekit.activity.ui.TipsUi;
import com.lantalio.atom.meglive.facelib.constact.ConfigConstants;
import com.lantalio.atom.meglive.facelib.network.model.ProtocolResult;
import com.lantalio.atom.meglive.facelib.util.FaceLibLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OldDetectActivityActivity extends Activity implements LivenessUiBase.UiSwitchListener {

    /**
     * Current UI; every branch of onCreate assigns it and switchUi only replaces it, so it is not
     * null once onCreate returns.
     */
    private LivenessUiBase ui;
    private ProtocolResult.ResultData resultData;

    /**
     * 窗口设置抛出异常时置为true
     */
    public boolean windowSetupFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Any exception from these window calls is swallowed and only recorded in
        // windowSetupFailed, so the activity still starts.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            /*
             *设置系统栏透明
             */
            Window window = getWindow();
            // From API 21 the layout extends under a transparent status bar; on API 19 only the
            // translucent status and navigation flags are set; older versions keep the default
            // bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);

            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            windowSetupFailed = true;
        }


        Bundle extras = getIntent().getExtras();
        String token = null;
        String ext = null;
        String checkFaceUrl = null;
        if (extras != null) {
            token = extras.getString("token");
            ext = extras.getString("ext");
            checkFaceUrl = extras.getString("checkFaceUrl");
        }

        // Log entry only on a fresh start, so recreation after rotation or process restore does
        // not log it twice.
        if (savedInstanceState == null) {
            FaceLibLog.log(this, token, "FaceSDK_Enter", ext, null);
        }
        // Called even when the extra is missing, so a null URL is stored and the debug flag stays
        // as it was.
        ConfigConstants.setCheckFaceUrl(checkFaceUrl);

        // Example: ext of {"hideTips":true} gives LivenessUi; otherwise skipVerify "1" gives
        // TipsUi, and a missing or other skipVerify gives DefaultLivenessUi.
        if (isHideTipsEnabled()) {
            ui = new LivenessUi(this);
        } else {
            boolean isShowProtocol = false;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                isShowProtocol = "1".equals(bundle.getString("skipVerify", "0"));
            }
            ui = isShowProtocol ? new TipsUi(this, this) : new DefaultLivenessUi(this, this);
        }
    }

    public final void setResultData(ProtocolResult.ResultData resultData) {
        this.resultData = resultData;
    }

    public final ProtocolResult.ResultData getResultData() {
        return resultData;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads hideTips from the ext extra parsed as JSON; missing extras, empty ext, a missing key
     * or malformed JSON all yield false.
     */
    private boolean isHideTipsEnabled() {
        boolean flag = false;
        Bundle args = getIntent().getExtras();

        if (args != null) {
            String bizType = args.getString("ext");
            if (!TextUtils.isEmpty(bizType)) {
                try {
                    JSONObject jsonObject = new JSONObject(bizType);
                    if (jsonObject.has("hideTips")) {
                        flag = jsonObject.getBoolean("hideTips");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    @Override
    protected void onResume() {
        ui.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        ui.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ui.onStop();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ui.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ui.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ui.onBackPressed();
    }

    /**
     * 页面切换, 包括同一页面的刷新
     */
    @Override
    public final void switchUi(String uiKey) {
        // Unknown keys leave the current UI in place; a match always builds a fresh instance and
        // resumes it directly, without pausing or stopping the one it replaces.
        if ("liveness_ui".equals(uiKey)) {
            ui = new LivenessUi(this);
            ui.onResume();
        } else if ("tips_ui".equals(uiKey)) {
            ui = new TipsUi(this, this);
            ui.onResume();
        }
    }
}
