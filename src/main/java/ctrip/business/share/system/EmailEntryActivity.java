/*
 * Builds a mailto intent from the extras and starts it for a result. It then turns the outcome
 * into one report call that may toast, notifies the static listener and finishes the screen.
 */
package ctrip.business.share.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ctrip.business.share.CTShare;
import ctrip.business.share.R;
import ctrip.business.share.util.CTUtil;

/**
 * Opens a mail app with the share title as subject and the text and page link as body. The result of that screen goes to the static listener CTShare set: done
 * (RESULT_OK) is success, anything else cancel; a screen that cannot be opened is a failure.
 */
public class EmailEntryActivity extends Activity {
    private static final int REQUEST_SHARE = 1;
    public static CTShare.CTShareResultListener shareResultListener;
    public static CTShare.CTShareType shareTypeEnum;
    private boolean showResultToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After re-creation the mail screen is not opened a second time.
        if (savedInstanceState != null) {
            return;
        }
        Intent source = getIntent();
        // The toast flag defaults to true when the extra is missing.
        showResultToast = source.getBooleanExtra("email_show_result_toast", true);
        try {
            startActivityForResult(buildShareIntent(source), REQUEST_SHARE);
        } catch (RuntimeException e) {
            // Reached when no app handles mailto, since startActivityForResult then throws
            // ActivityNotFoundException.
            report(CTShare.CTShareResult.CTShareResultFail, getString(R.string.share_sdk_failure));
        }
    }

    static Intent buildShareIntent(Intent source) {
        String text = source.getStringExtra("email_share_content");
        String page = source.getStringExtra("email_share_webpage_url");
        // ACTION_SENDTO with a mailto uri lets only mail apps answer; no recipient is set.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, source.getStringExtra("email_share_title"));
        // Without a page the body is the text alone, which may be null; with one, text "Hi" and
        // page P give "Hi\nP", and a null text gives just P.
        intent.putExtra(Intent.EXTRA_TEXT, CTUtil.emptyOrNull(page) ? text : (text == null ? "" : text + "\n") + page);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SHARE) {
            return;
        }
        // Only RESULT_OK counts as success, so a mail app that returns nothing is reported as a
        // cancel.
        if (resultCode == RESULT_OK) {
            report(CTShare.CTShareResult.CTShareResultSuccess, getString(R.string.share_sdk_success));
        } else {
            report(CTShare.CTShareResult.CTShareResultCancel, getString(R.string.share_sdk_cancel));
        }
    }

    private void report(CTShare.CTShareResult result, String message) {
        if (showResultToast) {
            CTUtil.showToast(this, message);
        }
        if (shareResultListener != null) {
            shareResultListener.onShareResultBlock(result, shareTypeEnum, message);
        }
        finish();
    }
}
