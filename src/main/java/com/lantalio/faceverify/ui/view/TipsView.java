/*
 * Consent overlay shown before face detection. onProtocolResult stores the activity and the
 * server's ResultData, traces the display and fills the texts. It then shows one of two screens:
 * an authorize/close prompt with tappable protocol links, or a countdown when no prompt is needed
 * or the data is null. Tapping authorize may fire a sign-agreement request, then hides the overlay
 * and calls startDetect without waiting for the response. Close ends the activity with result "3",
 * and the downgrade text ends it with error "904". The countdown ticks on a Timer thread and posts
 * TipsCountdownTask to the UI thread; onCancel stops the timer.
 */
package com.lantalio.faceverify.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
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

public class TipsView extends FrameLayout implements View.OnClickListener, ProtocolCallback {
    /**
     * Assigned only in onProtocolResult; clicks and countdown ticks dereference it, so they depend
     * on that call having run first.
     */
    private DetectActivity activity;
    private TextView authButton;
    private TextView contentText;
    private LinearLayout countdownGroup;
    private ImageView closeButton;
    private TextView tipsText;
    /**
     * Holds the countdown number; startCountdown writes the starting value into it.
     */
    TextView timeText;
    private TextView idNameText;
    private TextView secureText;
    /**
     * Data from the last onProtocolResult; when it is null, only the countdown path runs.
     */
    private ProtocolResult.ResultData resultData;
    /**
     * Created by startCountdown and set back to null by onCancel.
     */
    Timer timer;
    /**
     * Value shown when the countdown starts.
     */
    int countdownSeconds = 3;

    public TipsView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.facelib_tips_view_layout, this);
        this.tipsText = (TextView) findViewById(R.id.facelib_tips_text);
        this.timeText = (TextView) findViewById(R.id.facelib_tips_time);
        this.contentText = (TextView) findViewById(R.id.facelib_tips_content);
        this.countdownGroup = (LinearLayout) findViewById(R.id.facelib_tips_countdown_group);
        this.secureText = (TextView) findViewById(R.id.facelib_tips_secure);
        this.authButton = (TextView) findViewById(R.id.facelib_tips_auth_button);
        this.closeButton = (ImageView) findViewById(R.id.facelib_tips_close);
        this.idNameText = (TextView) findViewById(R.id.tv_idName_tips);
    }

    /**
     * Performs the same two steps as the authorize button: hide the overlay, then start detection.
     */
    static void hideAndNotify(TipsView tipsView) {
        tipsView.setVisibility(View.GONE);
        tipsView.activity.startDetect();
    }

    /**
     * Swaps the prompt for the countdown, shows the starting value at once and schedules a tick
     * every 1000 ms, with the first tick 1000 ms after the start.
     */
    private void startCountdown() {
        this.tipsText.setVisibility(View.GONE);
        // INVISIBLE, not GONE, so the button keeps its layout space while the countdown group shows.
        this.authButton.setVisibility(View.INVISIBLE);
        this.countdownGroup.setVisibility(View.VISIBLE);
        this.closeButton.setVisibility(View.GONE);
        this.timeText.setText(String.valueOf(this.countdownSeconds));
        // A Timer runs its tasks on its own background thread, which is why each tick is sent on
        // to the UI thread.
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                TipsView.tickCountdown(TipsView.this);
            }
        }, 1000L, 1000L);
    }

    static void tickCountdown(TipsView tipsView) {
        // The lock covers only posting the task; the task itself runs later on the UI thread.
        synchronized (tipsView) {
            tipsView.activity.runOnUiThread(new TipsCountdownTask(tipsView));
        }
    }

    @Override
    public void onClick(View view) {
        // Within this class, only authButton, closeButton and secureText are given this listener.
        if (view.equals(this.authButton)) {
            PageTracer.tracePageEvent(this.activity, "o_face_tipsAlert_auth", "点击合规弹窗授权按钮");
            ProtocolResult.ResultData resultData = this.resultData;
            // The sign request is sent only when the server asks for it. Either way, detection
            // starts right away below, without waiting for the response.
            if (resultData != null && resultData.needSignProtocol()) {
                PageTracer.sendPageTrace(this.activity, this.resultData.token, "o_face_qunar_sign_agreement", "", null);
                ProtocolParam protocolParam = new ProtocolParam();
                protocolParam.token = this.resultData.token;
                // The signature is computed after the token is set, so the token is part of what
                // is signed.
                protocolParam.hmac = SignUtils.signProtocolParam(protocolParam);
                StringHttpCallback stringHttpCallback = new StringHttpCallback() {
                    @Override
                    public void onError(HttpResult httpResult) {
                        PageTracer.sendPageTrace(TipsView.this.activity, TipsView.this.resultData.token, "o_face_qunar_sign_agreement_status", "onNetEnd", null);
                    }

                    @Override
                    public void onFailure(String message) {
                        PageTracer.sendPageTrace(TipsView.this.activity, TipsView.this.resultData.token, "o_face_qunar_sign_agreement_status", "onNetStart", null);
                    }

                    @Override
                    public void onLoaded(Object parsed) {
                        PageTracer.sendPageTrace(TipsView.this.activity, TipsView.this.resultData.token, "o_face_qunar_sign_agreement_status", "onNetError", null);
                    }

                    @Override
                    public void onSuccess(Object parsed) {
                        HttpResult httpResult = (HttpResult) parsed;
                        PageTracer.sendPageTrace(TipsView.this.activity, TipsView.this.resultData.token, "o_face_qunar_sign_agreement_status", "onMsgSearchComplete", null);
                        // Ignores results whose tag belongs to a different request.
                        if (!httpResult.tag.equals("result_fetch_sign_agreement")) {
                            return;
                        }
                        if (!TextUtils.isEmpty(httpResult.responseBody)) {
                            // Unescape a JSON object that arrives embedded as a string
                            httpResult.responseBody = httpResult.responseBody.replace("\\\"", "\"");
                            // Example: {"data":"{\"signResult\":1}"} becomes
                            // {"data":{"signResult":1}} once the escaped quotes are turned into
                            // plain quotes and the quotes around the inner braces are dropped.
                            httpResult.responseBody = httpResult.responseBody.replace("\"{", "{");
                            httpResult.responseBody = httpResult.responseBody.replace("}\"", "}");
                        }
                        SignAgreementResult signAgreementResult = null;
                        try {
                            signAgreementResult = JSON.parseObject(httpResult.responseBody, SignAgreementResult.class);
                        } catch (Exception e) {
                            // An unreadable body is treated like a missing result below.
                        }
                        if (signAgreementResult == null || signAgreementResult.data == null) {
                            return;
                        }
                        // The sign result only produces a trace; by this time the overlay has
                        // already moved on to detection.
                        PageTracer.sendPageTrace(TipsView.this.activity, TipsView.this.resultData.token, "o_face_qunar_sign_agreement_result", "signResult=" + signAgreementResult.data.signResult, null);
                    }
                };
                RequestExecutor.executeRequest(ServerConfig.getSignAgreementUrl(), protocolParam, "result_fetch_sign_agreement", stringHttpCallback);
            }
            // Runs whether or not a sign request was sent.
            setVisibility(View.GONE);
            this.activity.startDetect();
        } else if (view.equals(this.closeButton)) {
            PageTracer.tracePageEvent(this.activity, "o_face_tipsAlert_close", "关闭合规弹窗");
            // Result "3" with no error code reports that the user cancelled at the prompt.
            this.activity.finishWithResult("3", null, null, "授权弹窗，用户点击取消", "");
        } else if (view.equals(this.secureText)) {
            ProtocolResult.ResultData resultData2 = this.resultData;
            // Exits with "904" only when a downgrade text was actually provided.
            if (resultData2 != null && !TextUtils.isEmpty(resultData2.downgradeText)) {
                PageTracer.tracePageEvent(this.activity, "o_face_click_downgrade", "点击其他方式验证");
                this.activity.finishWithResult("2", "904", "其他方式验证", "其他方式验证", "");
            }
        }
    }

    @Override
    public void onCancel() {
        // The timer is read into a local and the field is cleared, so a second onCancel does
        // nothing. Timer.cancel stops future ticks, but a tick that is already running may still
        // post its task.
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
    }

    @Override
    public void onProtocolResult(DetectActivity detectActivity, ProtocolResult.ResultData resultData) {
        // Stores the activity that every later click and tick relies on.
        this.activity = detectActivity;
        this.resultData = resultData;
        setVisibility(View.VISIBLE);
        // With null data, all texts and traces are skipped and the countdown starts at once.
        if (this.resultData != null) {
            HashMap hashMap = new HashMap();
            hashMap.put("type", this.resultData.type);
            hashMap.put("checkChannel", this.resultData.checkChannel);
            hashMap.put("needSignProtocol", this.resultData.needSignProtocol);
            hashMap.put("hideTips", this.resultData.hideTips);
            hashMap.put("needCheck", this.resultData.needCheck);
            hashMap.put("desc", "合规弹窗展示");
            PageTracer.tracePageForCurrent(this.activity, "o_face_tipsAlert_show", hashMap);
            if (!TextUtils.isEmpty(this.resultData.authDesc)) {
                this.contentText.setText(this.resultData.authDesc);
            }
            // The downgrade text replaces the secure label and becomes tappable only when the
            // prompt is shown. Otherwise authTag, if present, is shown as plain text.
            if (!TextUtils.isEmpty(this.resultData.downgradeText) && this.resultData.shouldShowAuthTip()) {
                this.secureText.setCompoundDrawables(null, null, null, null);
                this.secureText.setText(this.resultData.downgradeText);
                this.secureText.setOnClickListener(this);
                // The float overload of setTextSize uses sp units.
                this.secureText.setTextSize(14.0f);
            } else if (!TextUtils.isEmpty(this.resultData.authTag)) {
                this.secureText.setText(this.resultData.authTag);
            }
            // Shown only for flow "B" when both the masked name and the masked code are present.
            if ("B".equals(this.resultData.flowType) && !TextUtils.isEmpty(this.resultData.maskIdName) && !TextUtils.isEmpty(this.resultData.maskIdCode)) {
                this.idNameText.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("请确认您是：");
                // Marks where the appended name begins, so the blue span covers only the name and
                // code, not the prefix.
                int length = spannableStringBuilder.length();
                spannableStringBuilder.append(this.resultData.maskIdName + "（" + this.resultData.maskIdCode + "）");
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge
                // does not take on the colour.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.facelib_text_color_blue)), length, spannableStringBuilder.length(), 33);
                this.idNameText.setText(spannableStringBuilder);
            }
            // The prompt path wires up the buttons and links and returns. Any other case falls
            // through to the countdown.
            if (this.resultData.shouldShowAuthTip()) {
                this.tipsText.setVisibility(View.VISIBLE);
                this.authButton.setVisibility(View.VISIBLE);
                this.countdownGroup.setVisibility(View.GONE);
                this.closeButton.setVisibility(View.VISIBLE);
                SpannableStringBuilder protocolBuilder = new SpannableStringBuilder();
                // A highlight colour of 0 is transparent, so tapping a link leaves no coloured
                // background behind.
                this.tipsText.setHighlightColor(0);
                ProtocolResult.ResultData resultData2 = this.resultData;
                if (resultData2 != null && resultData2.protocolInfoList != null && !this.resultData.protocolInfoList.isEmpty()) {
                    protocolBuilder.append(getContext().getString(R.string.facelib_face_auth_agree_tip));
                    for (int index = 0; index < this.resultData.protocolInfoList.size(); index++) {
                        final ProtocolResult.ProtocolInfo protocolInfo = this.resultData.protocolInfoList.get(index);
                        final String title = protocolInfo.title;
                        // isLast is 1 only for the final list item, so a "、" separator follows
                        // every title except the last. For titles A, B and C the text reads A、B、C.
                        int isLast = index != this.resultData.protocolInfoList.size() + (-1) ? 0 : 1;
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url = protocolInfo.url;
                                // Appends hideHeader=1 only when the URL lacks it; a null URL is
                                // passed on to WebActivity unchanged.
                                if (url != null && !url.contains("hideHeader=1")) {
                                    url = SdkEnvUtils.appendQuery(url, "hideHeader=1");
                                }
                                PageTracer.sendPageTrace(TipsView.this.activity, TipsView.this.resultData.token, "o_face_qunar_protocol_click", "title:" + title + "，url:" + url, null);
                                Intent intent = new Intent(TipsView.this.activity, WebActivity.class);
                                int defaultMode = WebActivity.DEFAULT_MODE;
                                intent.putExtra("key_web_url", url);
                                TipsView.this.activity.startActivity(intent);
                            }
                        };
                        // Empty titles add no text and no span, but they still count when deciding
                        // which item is last.
                        if (!TextUtils.isEmpty(title)) {
                            int start = protocolBuilder.length();
                            protocolBuilder.append(title);
                            if (isLast == 0) {
                                protocolBuilder.append("、");
                            }
                            // The span covers the title and its separator, so both respond to a
                            // tap.
                            protocolBuilder.setSpan(new TipsLinkSpan(this, onClickListener), start, protocolBuilder.length(), 33);
                        }
                    }
                }
                this.tipsText.setText(protocolBuilder);
                // LinkMovementMethod is what routes taps on the text to the click spans.
                this.tipsText.setMovementMethod(LinkMovementMethod.getInstance());
                if (!TextUtils.isEmpty(this.resultData.btnText)) {
                    this.authButton.setText(this.resultData.btnText);
                }
                // These listeners are registered only on the prompt path; the countdown path
                // leaves both buttons without this listener.
                this.authButton.setOnClickListener(this);
                this.closeButton.setOnClickListener(this);
                return;
            }
            startCountdown();
            return;
        }
        startCountdown();
    }

    public TipsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public TipsView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }
}
