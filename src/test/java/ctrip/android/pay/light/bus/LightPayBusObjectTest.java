package ctrip.android.pay.light.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.pay.business.component.PayEditText;
import ctrip.android.pay.business.utils.MiniPayErrorUtil;
import ctrip.android.pay.business.verify.password.GiftCardMiniPayDialog;
import ctrip.android.pay.foundation.activity.CtripPayActivity2;
import ctrip.android.pay.view.hybrid.H5PaymentBusinessJob;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import android.content.ComponentName;
import android.content.IntentFilter;
import ctrip.android.network.GatewayTestSupport;
import ctrip.android.pay.light.PayAgreementSignedActivity;
import ctrip.android.pay.light.common.callback.IAgreementSignedResult;
import ctrip.android.pay.business.common.model.PayAgreementSignedModel;
import ctrip.common.MainApplication;
import standin.gateway.GatewayStandInServer;
import standin.pay.PayGatewayStandInServer;
import ctrip.common.R;

/**
 * Light-pay withholding signing as H5 reaches it (business code 13005 through the payment host's
 * hybrid jobs to payLight/agreementSign): the channel check and the answer H5 gets; and the pay
 * password job (12000), whose password the pay service checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LightPayBusObjectTest {
    /**
     * Host page: the signing flow's first screen is started from it and the password dialogs are
     * shown in its fragment manager.
     */
    private CtripBaseActivity page;
    /**
     * Empty fragment passed to the jobs as the H5 caller.
     */
    private Fragment h5;
    /**
     * Response JSON of each job answer, in order; the code and error are not kept.
     */
    private final List<JSONObject> answers = new ArrayList<>();

    @Before
    public void setUp() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // the app's start after the privacy consent (native libraries from the build, README)
        app.getApplicationInfo().nativeLibraryDir = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        app.initCtripLibs();
        page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        h5 = new Fragment();
        // commitNow attaches the fragment at once, so the job sees it already added to the page.
        page.getSupportFragmentManager().beginTransaction().add(h5, "h5").commitNow();
    }

    private void sign(JSONObject model) {
        // The Bus hands out the payment host's hybrid job object, asked for without a context.
        H5BusinessJob job = (H5BusinessJob) Bus.callData(null, "payment/hybridBusinessJob");
        job.doBusinessJob(H5PaymentBusinessJob.BUSINESS_CODE_THIRD_PAY_SIGN, h5, model, (code, response, error) -> answers.add(response));
    }

    @Test
    public void alipaySigningWithoutAlipayAnswersNotInstalled() throws Exception {
        sign(new JSONObject().put("brandId", "AlipayQuick").put("busType", 1).put("orderId", 1001));
        // Signing first starts CtripPayActivity2 from the page; Robolectric does not launch it, so
        // it is built below from the same intent.
        Intent flow = shadowOf(page).getNextStartedActivity();
        assertEquals(CtripPayActivity2.class.getName(), flow.getComponent().getClassName());
        CtripPayActivity2 payPage = Robolectric.buildActivity(CtripPayActivity2.class, flow).setup().get();
        ShadowLooper.idleMainLooper();

        // With no Alipay app present the pay page shows the alert tagged isSupportAlipaySign; its
        // single button ends the flow with resultCode 4.
        DialogFragment alert = (DialogFragment) payPage.getSupportFragmentManager().findFragmentByTag("isSupportAlipaySign");
        alert.getView().findViewById(R.id.single_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, answers.get(0).getInt("resultCode"));
    }

    @Test
    public void alipaySigningAsksThePayServiceAndOpensTheSigningPage() throws Exception {
        // the start's gateway stand-in, with the pay stand-in for the pay services (SOTP too)
        GatewayStandInServer gateway = GatewayTestSupport.start();
        PayGatewayStandInServer pay = new PayGatewayStandInServer();
        try {
            gateway.addHandler(pay::handle);
            ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Launcher");
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            // Registers an Alipay launcher activity so the package manager reports the wallet as
            // installed.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(alipay);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(alipay, launcher);
            sign(new JSONObject().put("brandId", "AlipayQuick").put("busType", 1).put("orderId", 1001));
            // The started pay page is built from the page's next started intent; later starts are
            // read from the application.
            Robolectric.buildActivity(CtripPayActivity2.class, shadowOf(page).getNextStartedActivity()).setup();
            Intent signing = null;
            // Up to 100 rounds of 50 ms until the application records a started screen.
            for (int i = 0; i < 100 && signing == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                signing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // the contract is left to sign in the wallet: the signing page opens with its signature
            assertTrue(pay.received.toString(), pay.received.get(0).startsWith("PaymentSignContract ") && pay.received.get(0).contains("AlipayQuick"));
            assertEquals(PayAgreementSignedActivity.class.getName(), signing.getComponent().getClassName());
        } finally {
            pay.close();
            gateway.close();
        }
    }

    @Test
    public void weChatPointSigningOnAnOldWeChatReportsTheFailure() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // Static callback read by the signing screen, so it is set before the screen is built.
        PayAgreementSignedActivity.sSignResultCallback = new IAgreementSignedResult() {
            @Override
            public void onSuccess() { }

            @Override
            public void onUnknown() { }

            @Override
            public void exception(int code) {
                codes.add(code);
            }
        };
        PayAgreementSignedModel model = new PayAgreementSignedModel();
        model.setBrandId("WechatQuick");
        // Subtype 1 on WechatQuick is the point withholding case.
        model.setSubType(1);
        model.setSignature("S-1");
        // no WeChat here, so it is too old for point withholding: the user is told to update it
        PayAgreementSignedActivity signing = Robolectric.buildActivity(PayAgreementSignedActivity.class,
                new Intent(page, PayAgreementSignedActivity.class).putExtra("THIRD_PAY_SIGN_MODEL", model)).setup().get();
        ShadowLooper.idleMainLooper();
        // Without WeChat the screen shows the upgrade prompt under this tag; its button reports
        // the upgrade code exactly once.
        DialogFragment prompt = (DialogFragment) signing.getSupportFragmentManager().findFragmentByTag("PAY_EXCEPTION_CODE_WECHAR_UPGRADE");
        prompt.getView().findViewById(R.id.single_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(PayAgreementSignedActivity.PAY_EXCEPTION_CODE_WECHAR_UPGRADE), codes);
    }

    @Test
    public void alipaySigningScreenRebuiltOnTheUsersReturnReportsWithoutReopeningTheWallet() {
        List<String> outcomes = new ArrayList<>();
        PayAgreementSignedActivity.sSignResultCallback = new IAgreementSignedResult() {
            @Override
            public void onSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onUnknown() {
                outcomes.add("unknown");
            }

            @Override
            public void exception(int code) {
                outcomes.add("exception " + code);
            }
        };
        PayAgreementSignedModel model = new PayAgreementSignedModel();
        model.setBrandId("AlipayQuick");
        model.setSignature("alipays://platformapi/startapp?appId=60000157");
        // Clears earlier starts so the checks below see only this screen's starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<PayAgreementSignedActivity> signing = Robolectric.buildActivity(PayAgreementSignedActivity.class,
                new Intent(page, PayAgreementSignedActivity.class).putExtra("THIRD_PAY_SIGN_MODEL", model)).setup();
        // the screen is rebuilt (a rotation) as the user comes back from the wallet
        signing.recreate();
        ShadowLooper.idleMainLooper();
        // The rebuilt screen reports one unknown outcome, neither success nor an exception.
        assertEquals(List.of("unknown"), outcomes);
        // Exactly one VIEW start across creation and recreation: the wallet link is opened once,
        // not again on rebuild.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The password typed, digit by digit, into the pay password dialog and committed. */
    private void enterPassword(String password) {
        // Runs pending work so the password dialog fragment exists before it is looked up by its
        // class name.
        ShadowLooper.idleMainLooper();
        View dialog = page.getSupportFragmentManager().findFragmentByTag(GiftCardMiniPayDialog.class.getName()).getView();
        for (char digit : password.toCharArray()) {
            ((PayEditText) dialog.findViewById(ctrip.android.pay.business.R.id.edit_text_show_input)).getmEditText().append(String.valueOf(digit));
        }
        dialog.findViewById(ctrip.android.pay.business.R.id.commit_btn).performClick();
    }

    @Test
    public void payPasswordJobTakesOnlyTheAccountsPaymentPassword() throws Exception {
        GatewayStandInServer gateway = GatewayTestSupport.start();
        PayGatewayStandInServer pay = new PayGatewayStandInServer();
        try {
            gateway.addHandler(pay::handle);
            pay.paymentPassword = "135790";
            H5BusinessJob job = (H5BusinessJob) Bus.callData(null, "payment/hybridBusinessJob");
            job.doBusinessJob(H5PaymentBusinessJob.BUSINESS_CODE_GET_PAY_PASSWORD, h5, new JSONObject(), (code, response, error) -> answers.add(response));
            // A wrong password with one differing digit; no answer may reach H5 for it.
            enterPassword("135791");
            Fragment wrong = null;
            // Polls up to 100 × 50 ms for the error dialog tagged by MiniPayErrorUtil.
            for (int i = 0; i < 100 && wrong == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                wrong = page.getSupportFragmentManager().findFragmentByTag(MiniPayErrorUtil.TAG);
            }
            // a wrong password is refused (the travel ticket password check, by SOTP); the user types again
            assertTrue(pay.received.toString(), pay.received.get(0).startsWith("CustomerTicketVerify ") && pay.received.get(0).contains("135791"));
            assertEquals("密码错误", ((TextView) wrong.getView().findViewById(R.id.content_text)).getText().toString());
            assertEquals(0, answers.size());
            // The error dialog's left button returns to the password entry for a second try.
            wrong.getView().findViewById(R.id.lef_btn).performClick();
            enterPassword("135790");
            for (int i = 0; i < 100 && answers.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // Success answers resultCode 0 with the password Base64 encoded without line wraps in
            // pwd.
            assertEquals(0, answers.get(0).getInt("resultCode"));
            assertEquals("135790", new String(Base64.decode(answers.get(0).getString("pwd"), Base64.NO_WRAP)));
        } finally {
            pay.close();
            gateway.close();
        }
    }

    @Test
    public void signingWithoutChannelOrBusinessIsRefused() throws Exception {
        // No brandId gives toast code Pay3001; a brandId without busType gives Pay3002; neither
        // starts a screen or answers H5.
        sign(new JSONObject().put("busType", 1));
        assertEquals("系统繁忙,请稍后重试(Pay3001)", ShadowToast.getTextOfLatestToast());
        sign(new JSONObject().put("brandId", "WechatQuick"));
        assertEquals("系统繁忙,请稍后重试(Pay3002)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(0, answers.size());
    }
}
