/*
 * Launches a withholding-agreement signing in Alipay or WeChat from a PayAgreementSignedModel
 * carried in the intent, then reports the outcome through the static sSignResultCallback once the
 * user comes back. onCreate checks the intent, the model type and the signature, stores the brand
 * and opens the wallet; any failure goes through exception(), which reports a numeric code and
 * finishes. The onResume right after launch is skipped, and a later resume picks the handler by
 * brand: Alipay reads the URI stored by onNewIntent, and WeChat reports onUnknown unless its
 * point-withholding callback has already reported. processFinish clears the callback before
 * finishing.
 */
package ctrip.android.pay.light;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import ctrip.android.pay.business.business.sign.PayWithholding;
import ctrip.android.pay.business.common.model.PayAgreementSignedModel;
import ctrip.android.pay.business.listener.OnResultByNumber;
import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.light.common.callback.IAgreementSignedResult;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.foundation.util.StringUtil;

import java.io.Serializable;

public class PayAgreementSignedActivity extends CtripPayBaseActivity2 {
    /**
     * Codes passed to sSignResultCallback.exception, one for each stage that can fail: missing
     * intent, wrong model, empty signature, wallet not opened, unknown brand, WeChat needing an
     * upgrade.
     */
    public static final int PAY_EXCEPTION_CODE_INTENT = 1;
    public static final int PAY_EXCEPTION_CODE_MODEL = 2;
    public static final int PAY_EXCEPTION_CODE_URL = 3;
    public static final int PAY_EXCEPTION_CODE_START = 4;
    public static final int PAY_EXCEPTION_CODE_BRAND_ID = 5;
    public static final int PAY_EXCEPTION_CODE_WECHAR_UPGRADE = 6;

    /**
     * Static so the caller can set it before starting this screen; processFinish and a finishing
     * onDestroy clear it, so a result goes to the listener at most once per signing.
     */
    public static IAgreementSignedResult sSignResultCallback;

    /**
     * Data of the intent delivered through onNewIntent; only handleAliPaySign reads it.
     */
    private Uri mAliPayResultUri;
    /**
     * The wallet is opened inside onCreate, so the onResume that follows onCreate comes before the
     * user returns and must not report a result.
     */
    private boolean mIsFirst = true;

    private String brandId = "";

    /**
     * Set to false once the point-withholding callback has reported, so the next resume does not
     * report a second time.
     */
    private boolean isShouldHandleWeChat = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            exception(PAY_EXCEPTION_CODE_INTENT);
            return;
        }
        Serializable model = intent.getSerializableExtra("THIRD_PAY_SIGN_MODEL");
        if (!(model instanceof PayAgreementSignedModel)) {
            exception(PAY_EXCEPTION_CODE_MODEL);
            return;
        }

        PayAgreementSignedModel signedModel = (PayAgreementSignedModel) model;
        String sign = signedModel.getSignature();
        if (StringUtil.emptyOrNull(sign)) {
            exception(PAY_EXCEPTION_CODE_URL);
            return;
        }

        // 保存创建此Activity的支付方式内部标识
        brandId = signedModel.getBrandId();

        // A screen the system rebuilt has sent the user to the wallet already; its next resume is
        // the user's return.
        if (savedInstanceState != null) {
            mIsFirst = false;
            return;
        }

        // Brand matching ignores case; a brand other than these two is reported with
        // PAY_EXCEPTION_CODE_BRAND_ID.
        if ("AlipayQuick".equalsIgnoreCase(signedModel.getBrandId())) {
            if (!PayWithholding.openAlipayWithholding(this, sign)) {
                exception(PAY_EXCEPTION_CODE_START);
            }
        } else if ("WechatQuick".equalsIgnoreCase(signedModel.getBrandId())) {
            boolean isPointWithholding = false;
            // Bit 0 of subType selects point withholding: subType 3 gives 3 & 1 = 1, so point
            // withholding; subType 2 gives 0, so plain withholding.
            if ((signedModel.getSubType() & 0x01) == 0x01) {
                isPointWithholding = true;
            }

            if (!wechatSign(isPointWithholding, signedModel.getSignature())) {
                exception(PAY_EXCEPTION_CODE_START);
            }
        } else {
            exception(PAY_EXCEPTION_CODE_BRAND_ID);
        }

    }

    private boolean wechatSign(boolean isPointWithholding, String sign) {
        if (isPointWithholding) {
            isShouldHandleWeChat = true;
            // This path always returns true; its outcome comes later through OnResultByNumber and
            // handleResult, not through the return value.
            PayWithholding.openWechatPaymentPointWithholding(sign, PayWithholding.INSTANCE.getSOURCE_FROM_API_CALL(),
                    false, new OnResultByNumber() {
                        @Override
                        public void onResult(int result) {
                            handleResult(result);
                        }
                    });
            return true;
        } else {
            // The plain path returns whether the wallet could be opened; false makes onCreate
            // report PAY_EXCEPTION_CODE_START.
            return PayWithholding.openWechatWithholding(sign, PayWithholding.INSTANCE.getSOURCE_FROM_API_CALL());
        }
    }

    /**
     * Result 0 reports onUnknown and finishes; any other value shows the WeChat upgrade prompt,
     * whose button reports the failure and finishes through exception().
     */
    private void handleResult(int result) {
        if (result == 0) {
            isShouldHandleWeChat = false;
            if (sSignResultCallback != null) {
                sSignResultCallback.onUnknown();
            }
            processFinish();
        } else {
            AlertUtils.showErrorInfo(
                    PayAgreementSignedActivity.this,
                    "需更新微信至最新版本",
                    "好的",
                    "PAY_EXCEPTION_CODE_WECHAR_UPGRADE",
                    new CtripDialogHandleEvent() {
                        @Override
                        public void callBack() {
                            exception(PAY_EXCEPTION_CODE_WECHAR_UPGRADE);
                        }
                    });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Holds the return URI until the next onResume reads it; a null intent leaves the
            // earlier value in place.
            mAliPayResultUri = intent.getData();
        }
    }

    private void exception(int exceptionCode) {
        if (sSignResultCallback != null) {
            sSignResultCallback.exception(exceptionCode);
        }

        finishCurrentActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mIsFirst) {
            mIsFirst = false;
            return;
        }

        // No listener is left, because a result was already reported or the field was cleared, so
        // the screen just finishes.
        if (sSignResultCallback == null) {
            finishCurrentActivity();
            return;
        }

        if ("AlipayQuick".equalsIgnoreCase(brandId)) {
            handleAliPaySign();
        } else if ("WechatQuick".equalsIgnoreCase(brandId)) {
            handleWechatPaySign();
        } else {
            processFinish();
        }
    }

    private void handleWechatPaySign() {
        if (!isShouldHandleWeChat) {
            return;
        }
        //微信免密支付签约，结果不确定
        sSignResultCallback.onUnknown();
        processFinish();
    }

    private void handleAliPaySign() {
        // Success needs a URI with a non-empty agreement_no and a status of NORMAL in any case,
        // such as "normal"; a missing URI, an empty agreement_no or any other status is reported
        // as onUnknown.
        if (mAliPayResultUri != null && !TextUtils.isEmpty(mAliPayResultUri.getQueryParameter("agreement_no"))
                && "NORMAL".equalsIgnoreCase(mAliPayResultUri.getQueryParameter("status"))) {
            sSignResultCallback.onSuccess();
        } else {
            sSignResultCallback.onUnknown();
        }

        processFinish();
    }

    private void processFinish() {
        // Cleared before finishing so that a later resume finds no listener and cannot report
        // again.
        sSignResultCallback = null;
        finishCurrentActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Otherwise the static field would keep the caller's callback alive after this screen is
        // gone. A screen the system destroys to rebuild keeps it for the rebuilt one.
        if (isFinishing()) {
            sSignResultCallback = null;
        }
    }
}
