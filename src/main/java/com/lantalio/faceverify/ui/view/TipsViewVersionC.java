/*
 * Shows the authorization tips panel that appears before face detection, filled from a protocol
 * result through onProtocolResult. The result picks one of three modes: a full consent panel with
 * protocol links, authorize and close buttons, and an optional downgrade button; a button-only
 * panel; or a three-second countdown that hides the panel by itself. onClick handles the three
 * buttons. The countdown runs on a java.util.Timer thread and hands each tick to the activity's UI
 * thread through TipsVersionCCountdownTask. The activity and resultData saved by onProtocolResult
 * are shared by onClick, the link handlers and the countdown, so onProtocolResult must run first.
 */
package com.lantalio.faceverify.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.lantalio.faceverify.R;
import com.lantalio.faceverify.config.ServerConfig;
import com.lantalio.faceverify.data.req.ProtocolParam;
import com.lantalio.faceverify.data.res.ProtocolResult;
import com.lantalio.faceverify.data.res.SignAgreementResult;
import com.lantalio.faceverify.net.HttpResult;
import com.lantalio.faceverify.net.RequestExecutor;
import com.lantalio.faceverify.net.StringHttpCallback;
import com.lantalio.faceverify.ui.DetectActivity;
import com.lantalio.faceverify.utils.PageTracer;
import com.lantalio.faceverify.utils.SdkEnvUtils;
import com.lantalio.faceverify.utils.SignUtils;
import com.lantalio.faceverify.verify.ProtocolCallback;
import com.lantalio.faceverify.web.WebActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Version C tips view.
 */
public class TipsViewVersionC extends FrameLayout implements View.OnClickListener, ProtocolCallback {
    private TextView tipsText;
    /**
     * Package-visible so TipsVersionCCountdownTask can update the displayed seconds.
     */
    TextView timeText;
    private ImageView closeButton;
    private TextView contentText;
    private TextView secureText;
    private TextView authButton;
    private LinearLayout countdownGroup;
    private TextView idNameText;
    private TextView idCodeText;
    private LinearLayout idNameContent;
    private TextView downgradeButton;
    /**
     * Package-visible so the countdown task can cancel it; onCancel also cancels it and clears it.
     */
    Timer timer;
    /**
     * The count starts at 3 and drops once per second: with the first tick at 1 s the display
     * reads 2, then 1, then 0, and the panel is dismissed about 3 s after the countdown starts.
     */
    int remainingSeconds = 3;
    private DetectActivity activity;
    private ProtocolResult.ResultData resultData;

    public TipsViewVersionC(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public TipsViewVersionC(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TipsViewVersionC(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * All three constructors call this, so the child views are always cached before
     * onProtocolResult uses them.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.facelib_tips_view_layout_c, this);
        tipsText = (TextView) findViewById(R.id.facelib_tips_text);
        timeText = (TextView) findViewById(R.id.facelib_tips_time);
        contentText = (TextView) findViewById(R.id.facelib_tips_content);
        countdownGroup = (LinearLayout) findViewById(R.id.facelib_tips_countdown_group);
        secureText = (TextView) findViewById(R.id.facelib_tips_secure);
        authButton = (TextView) findViewById(R.id.facelib_tips_auth_button);
        closeButton = (ImageView) findViewById(R.id.facelib_tips_close);
        idNameText = (TextView) findViewById(R.id.tv_idName);
        idCodeText = (TextView) findViewById(R.id.tv_idCode);
        idNameContent = (LinearLayout) findViewById(R.id.ll_idName_content);
        downgradeButton = (TextView) findViewById(R.id.facelib_downgrade);
    }

    @Override
    public void onProtocolResult(DetectActivity activity, ProtocolResult.ResultData resultData) {
        this.activity = activity;
        this.resultData = resultData;
        setVisibility(VISIBLE);

        if (this.resultData != null) {
            // These flags are sent with the show event so the tracked data records which mode the
            // panel chose.
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("type", resultData.type);
            properties.put("checkChannel", resultData.checkChannel);
            properties.put("needSignProtocol", resultData.needSignProtocol);
            properties.put("hideTips", resultData.hideTips);
            properties.put("needCheck", resultData.needCheck);
            properties.put("desc", "合规弹窗展示");
            PageTracer.tracePageForCurrent(activity, "o_face_tipsAlert_show", properties);

            // 展示授权描述
            if (!TextUtils.isEmpty(resultData.authDesc)) {
                if (!TextUtils.isEmpty(resultData.maskIdName)) {
                    // Pattern.quote matches the masked name literally, since masks often contain
                    // regex characters such as '*'. For example, "Allow J*n to verify" split on
                    // "J*n" gives ["Allow ", " to verify"], and the name is rebuilt between the
                    // two pieces as a colored span. When the name ends the text, the trailing
                    // empty piece is dropped, so the length is 1 and the plain text is used. Only
                    // the first two pieces are used.
                    String[] parts = resultData.authDesc.split(Pattern.quote(resultData.maskIdName));
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    if (parts.length >= 2) {
                        spannableStringBuilder.append(parts[0]);
                        // isLast is true so no separator follows the name; the null listener gives
                        // the name the link color without a click action.
                        appendLink(spannableStringBuilder, resultData.maskIdName, true, null);
                        spannableStringBuilder.append(parts[1]);
                    } else {
                        spannableStringBuilder.append(resultData.authDesc);
                    }
                    contentText.setText(spannableStringBuilder);
                } else {
                    contentText.setText(resultData.authDesc);
                }
            }
            // 展示授权视觉标签
            if (!TextUtils.isEmpty(resultData.authTag)) {
                secureText.setText(resultData.authTag);
            }
            // 展示实名认证信息
            if (!TextUtils.isEmpty(resultData.maskIdName) && !TextUtils.isEmpty(resultData.maskIdCode)) {
                idNameContent.setVisibility(VISIBLE);
                idNameText.setVisibility(VISIBLE);
                idCodeText.setVisibility(VISIBLE);

                idNameText.setText(resultData.maskIdName);
                idCodeText.setText("（" + resultData.maskIdCode + "）");
            }

            // Consent mode: it shows the agreement text with links, the authorize button and the
            // close button, and hides the countdown.
            if (resultData.shouldShowAuthTip()) {
                // 需要展示合规弹窗的处理
                if (!TextUtils.isEmpty(resultData.downgradeText)) {
                    downgradeButton.setVisibility(VISIBLE);
                    downgradeButton.setOnClickListener(this);
                    downgradeButton.setText(resultData.downgradeText);
                }
                tipsText.setVisibility(VISIBLE);
                authButton.setVisibility(VISIBLE);
                countdownGroup.setVisibility(GONE);
                closeButton.setVisibility(VISIBLE);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // A zero highlight color is transparent, so tapping a protocol link leaves no
                // colored background behind.
                tipsText.setHighlightColor(0);
                // With no protocol entries, the builder stays empty and tipsText is shown with no
                // text.
                if (resultData != null && resultData.protocolInfoList != null && !resultData.protocolInfoList.isEmpty()) {
                    spannableStringBuilder.append(getContext().getString(R.string.facelib_face_auth_agree_tip));
                    for (int i = 0; i < resultData.protocolInfoList.size(); i++) {
                        final ProtocolResult.ProtocolInfo info = resultData.protocolInfoList.get(i);
                        final String title = info.title;
                        // Passing isLast for the final index puts the "、" separator only between
                        // titles; titles A, B and C give the agree prefix followed by "A、B、C".
                        appendLink(spannableStringBuilder, title, i == resultData.protocolInfoList.size() - 1, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = info.url;
                                // The hideHeader=1 query is added once, and a URL that already
                                // contains it is left unchanged. A null URL is passed through to
                                // WebActivity as null.
                                if (url != null && !url.contains("hideHeader=1")) {
                                    url = SdkEnvUtils.appendQuery(url, "hideHeader=1");
                                }

                                PageTracer.sendPageTrace(TipsViewVersionC.this.activity,
                                        TipsViewVersionC.this.resultData.token,
                                        "o_face_qunar_protocol_click",
                                        "title:" + title + "，url:" + url,
                                        null);

                                Intent intent = new Intent(TipsViewVersionC.this.activity, WebActivity.class);
                                intent.putExtra("key_web_url", url);
                                TipsViewVersionC.this.activity.startActivity(intent);
                            }
                        });
                    }
                }
                tipsText.setText(spannableStringBuilder);
                // ClickableSpan.onClick only receives taps when the TextView uses
                // LinkMovementMethod.
                tipsText.setMovementMethod(LinkMovementMethod.getInstance());

                if (!TextUtils.isEmpty(resultData.btnText)) {
                    authButton.setText(resultData.btnText);
                }
                authButton.setOnClickListener(this);
                closeButton.setOnClickListener(this);
            } else if (resultData != null && !TextUtils.isEmpty(resultData.btnText)) {
                tipsText.setVisibility(GONE);
                closeButton.setVisibility(VISIBLE);
                authButton.setVisibility(VISIBLE);
                authButton.setText(resultData.btnText);
                authButton.setOnClickListener(this);
                closeButton.setOnClickListener(this);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) authButton.getLayoutParams();
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.DP_40);
                authButton.setLayoutParams(layoutParams);
            } else {
                startCountdown();
            }
        } else {
            startCountdown();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares against a cached view, so only the three listeners set in
        // onProtocolResult lead to any action here.
        if (v.equals(authButton)) {
            PageTracer.tracePageEvent(activity, "o_face_tipsAlert_auth", "点击合规弹窗授权按钮");
            if (resultData != null) {
                // The sign request is asynchronous. Its callback only records traces, and the
                // panel is hidden and the activity notified without waiting for it.
                if (resultData.needSignProtocol()) {
                    PageTracer.sendPageTrace(activity, resultData.token, "o_face_qunar_sign_agreement", "", null);
                    ProtocolParam protocolParam = new ProtocolParam();
                    protocolParam.token = resultData.token;
                    // The hmac is computed after the token is set, so the signature covers the
                    // token.
                    protocolParam.hmac = SignUtils.signProtocolParam(protocolParam);

                    StringHttpCallback signCallBack = new StringHttpCallback() {
                        @Override
                        public void onSuccess(Object param) {
                            HttpResult result = (HttpResult) param;
                            PageTracer.sendPageTrace(activity, resultData.token, "o_face_qunar_sign_agreement_status", "onMsgSearchComplete", null);

                            // The tag matches the one passed to executeRequest, so only this
                            // request's responses are parsed.
                            if (result.tag.equals("result_fetch_sign_agreement")) {
                                // These replacements unwrap a JSON object that was sent as an
                                // escaped string: {"data":"{\"signResult\":1}"} becomes
                                // {"data":{"signResult":1}}, so data parses as a nested object.
                                if (!TextUtils.isEmpty(result.responseBody)) {
                                    result.responseBody = result.responseBody.replace("\\\"", "\"");
                                    result.responseBody = result.responseBody.replace("\"{", "{");
                                    result.responseBody = result.responseBody.replace("}\"", "}");
                                }

                                SignAgreementResult signAgreementResult = null;
                                try {
                                    signAgreementResult = JSON.parseObject(result.responseBody, SignAgreementResult.class);
                                } catch (Exception e) {
                                    // An unreadable body is treated like a missing result below.
                                }

                                // The result is only traced when parsing produced both the result
                                // and its data; otherwise nothing is recorded.
                                if (signAgreementResult != null && signAgreementResult.data != null) {
                                    PageTracer.sendPageTrace(activity, resultData.token, "o_face_qunar_sign_agreement_result", "signResult=" + signAgreementResult.data.signResult, null);
                                }
                            }
                        }

                        @Override
                        public void onError(HttpResult result) {
                            PageTracer.sendPageTrace(activity, resultData.token, "o_face_qunar_sign_agreement_status", "onNetEnd", null);
                        }

                        @Override
                        public void onFailure(String e) {
                            PageTracer.sendPageTrace(activity, resultData.token, "o_face_qunar_sign_agreement_status", "onNetStart", null);
                        }

                        @Override
                        public void onLoaded(Object result) {
                            PageTracer.sendPageTrace(activity, resultData.token, "o_face_qunar_sign_agreement_status", "onNetError", null);
                        }
                    };
                    RequestExecutor.executeRequest(ServerConfig.getSignAgreementUrl(), protocolParam, "result_fetch_sign_agreement", signCallBack);
                }
            }

            // The panel is hidden before the activity is told, matching the order in dismissTips
            // used when the countdown ends.
            setVisibility(GONE);
            activity.onTipsDismissed();
        } else if (v.equals(closeButton)) {
            PageTracer.tracePageEvent(activity, "o_face_tipsAlert_close", "关闭合规弹窗");
            // Closing ends the activity through finishWithResult with a user-cancel description
            // instead of continuing to detection.
            activity.finishWithResult("3", null, null, "授权弹窗，用户点击取消", "");
        } else if (v.equals(downgradeButton)) {
            PageTracer.tracePageEvent(activity, "o_face_click_downgrade", "点击其他方式验证");
            // The downgrade button ends the activity with its own code and the "other verification
            // method" text. It only responds when onProtocolResult attached the listener, which
            // needs non-empty downgradeText.
            activity.finishWithResult("2", "904", "其他方式验证", "其他方式验证", "");
        }
    }

    /**
     * Shows only the countdown group and starts a Timer whose first tick fires after 1 s, then
     * every 1 s. Timer callbacks run off the UI thread, so each tick is passed to tickCountdown.
     */
    private void startCountdown() {
        tipsText.setVisibility(GONE);
        authButton.setVisibility(GONE);
        countdownGroup.setVisibility(VISIBLE);
        closeButton.setVisibility(GONE);

        // 初始化数字秒数
        timeText.setText(String.valueOf(remainingSeconds));
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                TipsViewVersionC.tickCountdown(TipsViewVersionC.this);
            }
        }, 1000, 1000);
    }

    /**
     * Runs on the Timer thread and only posts a TipsVersionCCountdownTask to the activity's UI
     * thread, where the count and text are changed. It requires activity to have been set by
     * onProtocolResult.
     */
    static void tickCountdown(TipsViewVersionC tipsViewVersionC) {
        synchronized (tipsViewVersionC) {
            tipsViewVersionC.activity.runOnUiThread(new TipsVersionCCountdownTask(tipsViewVersionC));
        }
    }

    /**
     * Called by the countdown task once remainingSeconds reaches zero: it hides the panel and then
     * tells the activity.
     */
    static void dismissTips(TipsViewVersionC tipsViewVersionC) {
        tipsViewVersionC.setVisibility(GONE);
        tipsViewVersionC.activity.onTipsDismissed();
    }

    @Override
    public void onCancel() {
        // Cancelling stops future ticks, and clearing the field makes the countdown task skip its
        // own cancel call.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The span covers the title and its trailing separator. An empty or null title adds nothing,
     * not even the separator. SPAN_EXCLUSIVE_EXCLUSIVE keeps later appended text out of the span,
     * so each link stays limited to its own title.
     */
    private void appendLink(SpannableStringBuilder builder, String protocolTitle, boolean isLast, final OnClickListener clickListener) {
        if (!TextUtils.isEmpty(protocolTitle)) {
            int start = builder.length();
            builder.append(protocolTitle);
            if (!isLast) {
                builder.append("、");
            }
            int end = builder.length();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(getContext(), R.color.facelib_text_color_blue));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (clickListener != null) {
                        clickListener.onClick(widget);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
