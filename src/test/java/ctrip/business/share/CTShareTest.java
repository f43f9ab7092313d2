/*
 * Exercises CTShare's single-channel path and two entry screens that relay a channel's result to a
 * static listener. Each test sets the foundation context itself, as the class has no @Before, and
 * the copy and system-share tests also set EncodeUtil as the app's start does. The listener
 * appends the result and then the share type to results, so index 0 holds the first report's
 * result and index 1 its type.
 */
package ctrip.business.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ctrip.business.share.system.SMSEntryActivity;
import ctrip.business.share.util.CTShareUtil;
import ctrip.business.share.wxapi.WXBaseEntryActivity;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.EncodeUtil;

/** One-channel shares: copying the text, the system share, and the SMS screen reporting the messaging app's result. */
@RunWith(RobolectricTestRunner.class)
public class CTShareTest {

    /**
     * Filled in pairs by the listener, result then type; the message is dropped.
     */
    private final List<Object> results = new ArrayList<>();
    private final CTShare.CTShareResultListener listener = new CTShare.CTShareResultListener() {
        @Override
        public void onShareResultBlock(CTShare.CTShareResult result, CTShare.CTShareType type, String message) {
            results.add(result);
            results.add(type);
        }
    };

    @Test
    public void copyPutsTheShareTextOnTheClipboard() {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        EncodeUtil.setInfo(true, RuntimeEnvironment.getApplication()); // as the app's start does (CTShare decodes the WeChat app id)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Only the model's second and third arguments reach the clipboard, the message and then
        // the link with nothing between them; the title does not.
        new CTShare(activity, "test").doOneShare(new CTShareModel("Title", "Gift card for you", "https://m.giftcard.example/x", ""),
                CTShare.CTShareType.CTShareTypeCopy, listener);
        // Drains main-thread work the share posts before the clipboard is read.
        ShadowLooper.idleMainLooper();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // the copied text is the message followed by the page link
        assertEquals("Gift card for youhttps://m.giftcard.example/x", String.valueOf(clipboard.getText()));
    }

    @Test
    public void systemShareOfAModelWithAMessageButNoTitleStillSharesTheMessage() {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        EncodeUtil.setInfo(true, RuntimeEnvironment.getApplication());
        CTShareUtil.getInstance().resetInstance(); // the next instance takes this test's context
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Title and link are empty; the message alone must still become the EXTRA_TEXT of the send
        // intent.
        new CTShare(activity, "test").doOneShare(new CTShareModel("", "See you there", "", ""),
                CTShare.CTShareType.CTShareTypeOSMore, listener);
        ShadowLooper.idleMainLooper();

        // The chooser is read from the application's shadow, not the activity's, and the actual
        // send intent sits inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("See you there", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void smsScreenSendsTheTextAndReportsTheResult() {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        // The screen reads its listener and share type from static fields, so both are set before
        // it is built; they keep their values for later tests in the same process.
        SMSEntryActivity.shareResultListener = listener;
        SMSEntryActivity.shareTypeEnum = CTShare.CTShareType.CTShareTypeSMS;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SMSEntryActivity.class)
                .putExtra("sms_share_content", "See you there").putExtra("sms_show_result_toast", false);
        SMSEntryActivity activity = Robolectric.buildActivity(SMSEntryActivity.class, start).setup().get();

        // On create the screen starts the messaging app for a result: ACTION_SENDTO to an empty
        // smsto: address, with the text passed on as sms_body.
        Intent sms = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("See you there", sms.getStringExtra("sms_body"));

        // A cancelled result is reported as CTShareResultCancel with the SMS type, and the screen
        // finishes itself.
        shadowOf(activity).receiveResult(sms, Activity.RESULT_CANCELED, null);
        assertEquals(CTShare.CTShareResult.CTShareResultCancel, results.get(0));
        assertEquals(CTShare.CTShareType.CTShareTypeSMS, results.get(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatAnswerWithAnUnlistedCodeReportsAFailureAndCloses() {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        WXBaseEntryActivity.shareResultListener = listener;
        WXBaseEntryActivity.shareTypeEnum = CTShare.CTShareType.CTShareTypeWeixinFriend;
        // All three statics are set before the activity exists, since it reports through them.
        WXBaseEntryActivity.isShowResultToast = false;
        // the WeChat SDK does not load on this JVM (its api is made in onCreate): its answer is handed in as it would hand it
        WXBaseEntryActivity activity = Robolectric.buildActivity(WXBaseEntryActivity.class).get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // ERR_UNSUPPORT is reported as CTShareResultFail, and the screen finishes after reporting.
        resp.errCode = BaseResp.ErrCode.ERR_UNSUPPORT;
        activity.onResp(resp);
        assertEquals(CTShare.CTShareResult.CTShareResultFail, results.get(0));
        assertEquals(CTShare.CTShareType.CTShareTypeWeixinFriend, results.get(1));
        assertTrue(activity.isFinishing());
    }
}
