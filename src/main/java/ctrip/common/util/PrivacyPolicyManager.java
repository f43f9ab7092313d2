/*
 * Builds the styled consent text for a privacy dialog: string resources are appended in a fixed
 * order, and the policy and service-agreement segments get orange color plus a click handler that
 * opens the matching page through an ACTION_VIEW intent. One lazily created instance holds the two
 * URLs and the three click spans, so every string returned by getSpannableStr shares those span
 * objects.
 */
package ctrip.common.util;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import ctrip.common.BaseLibInit;
import ctrip.common.R;
import ctrip.foundation.FoundationContextHolder;

//配置接口地址 配置弹框文案
public class PrivacyPolicyManager {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile PrivacyPolicyManager instance;

    public static PrivacyPolicyManager getInstance(){
        // The outer check skips locking once the instance exists; the inner one, under the lock,
        // stops two racing threads from both constructing it.
        if (instance==null){
            synchronized(PrivacyPolicyManager.class) {
                if (instance==null) {
                    instance = new PrivacyPolicyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built once per instance from the base URL given by BaseLibInit, with fixed query parameters
     * appended.
     */
    private String serviceProtocolUrl = BaseLibInit.getWelfareLicenseH5Url() + "?type=2&other=2&from=__finish"; //服务协议
    private String privacyPolicyUrl = "https://pages.example/cbp/policy/v2.5.0/policy_guide.html?type=3&other=0&from=__finish"; //隐私政策

    /**
     * Each handler reads its URL field at click time and does nothing when it is empty.
     */
    Clickable serviceClickable = new Clickable(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String serviceProtocol = serviceProtocolUrl;
            if (!TextUtils.isEmpty(serviceProtocol)) {
                jump(serviceProtocol);
            }
        }
    });
    /**
     * Opens the same page as policyClickable; the policy link appears twice in the text, and one
     * span object can be attached at only a single range of a Spannable, so each occurrence needs
     * its own instance.
     */
    Clickable policyClickable0 = new Clickable(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String policy = privacyPolicyUrl;
            if (!TextUtils.isEmpty(policy)) {
                jump(policy);
            }
        }
    });
    Clickable policyClickable = new Clickable(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String policy = privacyPolicyUrl;
            if (!TextUtils.isEmpty(policy)) {
                jump(policy);
            }
        }
    });

    public SpannableStringBuilder getSpannableStr() {
        // 分段设置你要添加的文本内容
        SpannableStringBuilder  spannableStr = new SpannableStringBuilder ();
        SpannableString spannableStr1 = new SpannableString(ResourceUtils.getString(R.string.dialog_privacy_gratitude)); // 隐私概要占位
        spannableStr.append(spannableStr1);

        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#FFFF6600"));
        SpannableString spannableStr2 = new SpannableString(ResourceUtils.getString(R.string.dialog_privacy_tip1)); // 前缀文字
        spannableStr.append(spannableStr2);
        SpannableString  spannableStr31 = new SpannableString(ResourceUtils.getString(R.string.dialog_privacy));
        // Each link segment gets both the click span and an explicit orange color;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its edges.
        spannableStr31.setSpan(policyClickable0, 0, spannableStr31.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr31.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF6600")), 0, spannableStr31.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.append(spannableStr31);

        SpannableString spannableStr4 = new SpannableString(ResourceUtils.getString(R.string.dialog_privacy_tip11)); // 连接词的文字
        spannableStr.append(spannableStr4);

        SpannableString  spannableStr5 = new SpannableString(ResourceUtils.getString(R.string.dialog_privacy_service));
        spannableStr5.setSpan(serviceClickable, 0, spannableStr5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr5.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF6600")), 0, spannableStr5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.append(spannableStr5);

        SpannableString spannableStr6 = new SpannableString(ResourceUtils.getString(R.string.dialog_privacy_and));
        // Dark grey for the joining word between the two links.
        spannableStr6.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")), 0, spannableStr6.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.append(spannableStr6);

        SpannableString  spannableStr7 = new SpannableString(ResourceUtils.getString(R.string.dialog_privacy));
        spannableStr7.setSpan(policyClickable, 0, spannableStr7.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr7.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF6600")), 0, spannableStr7.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.append(spannableStr7);

        SpannableString spannableStr8 = new SpannableString(ResourceUtils.getString(R.string.dialog_privacy_tip2) );
        spannableStr.append(spannableStr8);

        SpannableString spannableStr9 = new SpannableString(ResourceUtils.getString(R.string.dialog_privacy_detail)); // 内容详情描述占位
        spannableStr.append(spannableStr9);

        // The click spans respond only when the TextView showing this text has a movement method
        // such as LinkMovementMethod.
        return spannableStr;
    }

    private void jump(String url) {
        // NEW_TASK lets startActivity run from a non-Activity context, which the held context may
        // be; if no app can handle the URL, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri url2 = Uri.parse(url);
        intent.setData(url2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FoundationContextHolder.getContext().startActivity(intent);
    }


    /**
     * Wraps a plain View.OnClickListener so it can be attached as a clickable text span.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            // Forwards the span click to the wrapped listener.
            mListener.onClick(v);
        }

        /**
         * 重写父类方法，使用链接颜色且不显示下划线。
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // The color comes from the paint's linkColor, that is, the TextView's link color
            // setting.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
