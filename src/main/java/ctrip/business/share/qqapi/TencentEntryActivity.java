/*
 * Works as a short-lived bridge: onCreate builds a send intent from the extras and starts the QQ
 * app. Either onActivityResult or a failed start then calls report, which may toast, notifies the
 * listener and finishes. The listener and type are static fields that CTShare sets before starting
 * this screen, so only one share at a time is tracked.
 */
package ctrip.business.share.qqapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ctrip.business.share.CTShare;
import ctrip.business.share.R;
import ctrip.business.share.util.CTUtil;

/**
 * Hands the share to the QQ app (QQ or Qzone): the title, summary and page link as text, or the local image. The result of that screen goes to the static listener CTShare set: done
 * (RESULT_OK) is success, anything else cancel; a screen that cannot be opened is a failure.
 */
public class TencentEntryActivity extends Activity {
    private static final int REQUEST_SHARE = 1;
    public static CTShare.CTShareResultListener shareResultListener;
    public static CTShare.CTShareType shareTypeEnum;
    private boolean showResultToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created screen does not start the share again; the pending result still arrives in
        // onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent source = getIntent();
        // Toasts default to on when the extra is absent.
        showResultToast = source.getBooleanExtra("tencent_result_toast", true);
        try {
            startActivityForResult(buildShareIntent(source), REQUEST_SHARE);
        } catch (RuntimeException e) {
            report(CTShare.CTShareResult.CTShareResultFail, getString(R.string.share_sdk_failure));
        }
    }

    static Intent buildShareIntent(Intent source) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.tencent.mobileqq");
        String local = source.getStringExtra("imageLocalUrl");
        // The image path is used only when req_type is 5 and a local path is given; otherwise,
        // including a missing req_type, which defaults to 1, the share is text.
        if (source.getIntExtra("req_type", 1) == 5 && !CTUtil.emptyOrNull(local)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(local)));
        } else {
            String title = source.getStringExtra("title");
            String summary = source.getStringExtra("summary");
            String target = source.getStringExtra("targetUrl");
            StringBuilder text = new StringBuilder();
            // Non-empty parts are joined by line breaks in this order: title T, an empty summary
            // and link L give "T\nL".
            for (String part : new String[]{title, summary, target}) {
                if (!CTUtil.emptyOrNull(part)) {
                    text.append(text.length() > 0 ? "\n" : "").append(part);
                }
            }
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SHARE) {
            return;
        }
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
