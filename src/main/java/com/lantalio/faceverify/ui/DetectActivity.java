/*
 * Runs one verification as a chain of callbacks on this activity: onCreate checks the extras and
 * starts the agreement query, onProtocol either goes straight to detection or shows a tips view,
 * startDetect gates on the camera permission, runVerifier hands off to FaceVerifyManager, and
 * checkFace sends the verifier's delta for a server check. Every exit goes through
 * finishWithResult, whose isFinishing guard makes the first result win. The face data paths are
 * fields because only the passed check fills them; every other exit sends them empty.
 */
package com.lantalio.faceverify.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.lantalio.faceverify.R;
import com.lantalio.faceverify.cameraperm.PermissionCallback2;
import com.lantalio.faceverify.cameraperm.PermissionRequester;
import com.lantalio.faceverify.config.ServerConfig;
import com.lantalio.faceverify.data.info.LiveDetectData;
import com.lantalio.faceverify.data.info.VerifyInfo;
import com.lantalio.faceverify.data.req.CheckFaceParam;
import com.lantalio.faceverify.data.req.ProtocolParam;
import com.lantalio.faceverify.data.res.BaseResult;
import com.lantalio.faceverify.data.res.ProtocolResult;
import com.lantalio.faceverify.net.HttpResult;
import com.lantalio.faceverify.net.RequestExecutor;
import com.lantalio.faceverify.net.StringHttpCallback;
import com.lantalio.faceverify.ui.view.ConfirmDialog;
import com.lantalio.faceverify.ui.view.ProgressView;
import com.lantalio.faceverify.ui.view.TipsView;
import com.lantalio.faceverify.ui.view.TipsViewVersionC;
import com.lantalio.faceverify.utils.PageTracer;
import com.lantalio.faceverify.utils.SignUtils;
import com.lantalio.faceverify.verify.FaceVerifyManager;
import com.lantalio.faceverify.verify.ProtocolCallback;
import com.lantalio.faceverify.verify.ResultCallback2;
import com.lantalio.faceverify.verify.VerifyListener;

/**
 * Entry of the face verification SDK. It reads the caller's extras, asks the server for the
 * agreement and channel, shows the consent dialog, checks the camera permission, runs the
 * channel's verifier, has the server check its result and finishes with status 1 (passed),
 * 2 (failed) or 3 (cancelled) plus the error code, message, tips and face data lookups.
 */
public class DetectActivity extends Activity {

    public Context context;
    private VerifyInfo verifyInfo;
    private FrameLayout root;
    private ProgressView progressView;
    /**
     * Set only when a tips view was added, so onDestroy can cancel it; stays null when tips are
     * hidden.
     */
    private ProtocolCallback tipsView;
    private PermissionRequester permissionRequester;
    /**
     * Start empty so that every exit except a passed check reports "" for both paths.
     */
    private String faceDataPath = "";
    private String faceDataPathV2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new FrameLayout(this);
        progressView = new ProgressView(this);
        progressView.setVisibility(View.GONE);
        progressView.setBackgroundResource(R.color.facelib_mask);
        // These paddings are raw pixels, not density-scaled units.
        progressView.setPadding(40, 30, 40, 30);
        root.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        setContentView(root);
        FaceVerifyManager manager = FaceVerifyManager.getInstance();
        manager.attachActivity(this);
        manager.readVerifyInfo(getIntent().getExtras());
        verifyInfo = manager.getVerifyInfo();
        // A missing or invalid info ends at once with status 2 and code 900; the return keeps
        // tracing and both queries from running.
        if (verifyInfo == null || !verifyInfo.isValid()) {
            finishWithResult("2", "900", "PARAM_ERROR", "token为空", "");
            return;
        }
        PageTracer.tracePageEvent(this, "o_face_sdk_enter", "进入人脸SDK");
        // Started before the agreement query, so that later failure paths can read tips through
        // getErrorTips.
        ErrorCodeMapper.getInstance().loadErrorCodeMappings(this, verifyInfo);
        queryProtocol();
    }

    private void queryProtocol() {
        progressView.showProgress("加载中");
        ProtocolParam param = new ProtocolParam();
        param.token = verifyInfo.token;
        param.sdkSupportChannels = verifyInfo.sdkSupportChannels;
        // The hmac is filled last, once token and channels are in the param that signProtocolParam
        // receives.
        param.hmac = SignUtils.signProtocolParam(param);
        RequestExecutor.executeRequest(ServerConfig.getQueryAgreementUrl(), param, "result_fetch_protocol", new StringHttpCallback() {
            @Override
            public void onSuccess(Object parsed) {
                // A parse error and a non-zero returnCode both end in onProtocol(null), the same
                // as a failed request, so detection can still go ahead.
                ProtocolResult result = null;
                try {
                    result = JSON.parseObject(((HttpResult) parsed).responseBody, ProtocolResult.class);
                } catch (Exception e) {
                    PageTracer.tracePageEvent(DetectActivity.this, "o_face_parse_protocol_error", e.getLocalizedMessage());
                }
                onProtocol(result != null && result.isSuccess() ? result.data : null);
            }

            @Override
            public void onLoaded(Object parsed) {
                // Without the agreement the caller's own data is used and the countdown shows.
                PageTracer.tracePageEvent(DetectActivity.this, "o_face_req_protocol_error", "查询协议失败");
                onProtocol(null);
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onError(HttpResult respData) {
            }
        });
    }

    void onProtocol(ProtocolResult.ResultData data) {
        progressView.setVisibility(View.GONE);
        // The user may have left while the query ran; no view is added to a finishing activity.
        if (isFinishing()) {
            return;
        }
        // Server values replace the caller's only when the query succeeded and parsed.
        if (data != null) {
            verifyInfo.readFetchInitData(data);
        }
        // Checked after the merge above, so it reflects any server values.
        if (verifyInfo.shouldHideTips()) {
            startDetect();
            return;
        }
        // Flow type "C" picks TipsViewVersionC; null data or any other type picks TipsView. Both
        // are cast to ProtocolCallback below, so any new view type must implement it.
        View view = data != null && "C".equals(data.flowType) ? new TipsViewVersionC(this) : new TipsView(this);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tipsView = (ProtocolCallback) view;
        tipsView.onProtocolResult(this, data);
    }

    /**
     * Entry for the tips view's dismissal; it only begins the permission step.
     */
    public void onTipsDismissed() {
        startDetect();
    }

    public void startDetect() {
        // A new requester on each call; onRequestPermissionsResult forwards to the latest one.
        permissionRequester = new PermissionRequester(this, new PermissionCallback2() {
            @Override
            public void onPermissionGranted() {
                runVerifier();
            }

            @Override
            public void onPermissionDenied() {
                finishWithResult("2", "902", "NO_CAMERA_PERMISSION", "没有相机权限", ErrorCodeMapper.getInstance().getErrorTips("902"));
            }
        });
        permissionRequester.checkPermissions();
    }

    private void runVerifier() {
        final FaceVerifyManager manager = FaceVerifyManager.getInstance();
        manager.initVerifier(this);
        manager.startVerify(this, new VerifyListener() {
            @Override
            public void onVerifyFinish(LiveDetectData data) {
                // Three outcomes: success goes on to the server check, a user cancel finishes with
                // status 3 and no tips, and any other failure is reported to ErrorCodeMapper
                // before finishing with status 2 and its tips.
                if (data.success) {
                    checkFace(data);
                } else if (manager.isUserCancel(data)) {
                    finishWithResult("3", data.errorCode, "USER_CANCEL", data.errorMessage, "");
                } else {
                    ErrorCodeMapper.getInstance().reportVerifyFailure(DetectActivity.this, data.errorCode);
                    finishWithResult("2", data.errorCode, "DETECT_FAIL", data.errorMessage, ErrorCodeMapper.getInstance().getErrorTips(data.errorCode));
                }
            }
        });
    }

    private void checkFace(LiveDetectData data) {
        progressView.showProgress("校验中");
        CheckFaceParam param = new CheckFaceParam();
        param.token = verifyInfo.token;
        // faceToken and channel come from verifyInfo, which readFetchInitData may have filled from
        // the agreement reply.
        param.faceToken = verifyInfo.faceToken;
        param.channel = verifyInfo.channel;
        param.delta = data.delta;
        RequestExecutor.executeRequest(ServerConfig.getCheckFaceUrl(), param, "result_check_face", new StringHttpCallback() {
            @Override
            public void onSuccess(Object parsed) {
                progressView.setVisibility(View.GONE);
                BaseResult result = null;
                try {
                    result = JSON.parseObject(((HttpResult) parsed).responseBody, BaseResult.class);
                } catch (Exception e) {
                    // An unreadable body is treated as a failed check below.
                }
                // Only returnCode "0" passes; the face data lookups are fetched first and stored
                // in the fields, so finishWithResult puts them in the result extras with status 1.
                if (result != null && result.isSuccess()) {
                    FaceVerifyManager.getInstance().dispatchResult(DetectActivity.this, new ResultCallback2() {
                        @Override
                        public void onResult(String path, String pathV2) {
                            faceDataPath = path;
                            faceDataPathV2 = pathV2;
                            finishWithResult("1", null, null, null, "");
                        }
                    });
                } else {
                    // A null result, from an unreadable body, finishes with an empty code and
                    // message, and the tips lookup gets "".
                    String code = result == null ? "" : result.returnCode;
                    finishWithResult("2", code, "CHECK_FACE_FAIL", result == null ? "" : result.returnMessage, ErrorCodeMapper.getInstance().getErrorTips(code));
                }
            }

            @Override
            public void onLoaded(Object parsed) {
                // A network failure offers a retry; the parsed HttpResult is handed to the retry
                // listener, and cancel goes to RetryCancelListener.
                progressView.setVisibility(View.GONE);
                new ConfirmDialog().setMessage2("网络异常，校验人脸信息失败，是否重试？")
                        .setPositiveButton("重试", new ConfirmClickListener(DetectActivity.this, (HttpResult) parsed))
                        .setNegativeButton("取消", new RetryCancelListener(DetectActivity.this))
                        .showDialog(getFragmentManager());
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onError(HttpResult respData) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Null until startDetect runs; results arriving before then are ignored.
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back at any stage ends with status 3 and no error code.
        finishWithResult("3", null, null, "用户取消", "");
    }

    public void finishWithResult(String status, String errorCode, String errorType, String errorMessage, String errTips) {
        // First call wins: if back is pressed while a check reply arrives, the later call returns
        // here because finish has already run.
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("status", status);
        data.putExtra("errorCode", errorCode);
        data.putExtra("errorType", errorType);
        data.putExtra("errorMessage", errorMessage);
        // Null or empty tips become "", so the caller never reads null for errTips; the other
        // error extras may be null.
        data.putExtra("errTips", TextUtils.isEmpty(errTips) ? "" : errTips);
        data.putExtra("faceDataPath", faceDataPath);
        data.putExtra("faceDataPathV2", faceDataPathV2);
        // RESULT_OK is used for every status, so the caller must read "status" to tell pass, fail
        // and cancel apart.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the tips view, if one was shown, before the manager is told this activity is
        // gone.
        if (tipsView != null) {
            tipsView.onCancel();
        }
        FaceVerifyManager.getInstance().onActivityDestroy(this);
        super.onDestroy();
    }
}
