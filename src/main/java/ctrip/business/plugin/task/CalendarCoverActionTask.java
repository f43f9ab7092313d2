/*
 * Runs calendar page actions sent as params and reports each outcome to a listener as a
 * JSONObject. Only the "showDialog" action is handled: it switches to the UI thread, requires the
 * current activity to be CalendarSelectActivity, and shows a two-button dialog. A tap reports
 * {"clickBtn":"btn1"} or {"clickBtn":"btn2"}; errors report "errorMsg" with an empty "clickBtn".
 * The listener may be null, in which case results are dropped.
 */
package ctrip.business.plugin.task;

import android.app.Activity;

import ctrip.android.basecupui.dialog.CtripUIDialog;
import ctrip.android.basecupui.dialog.CtripUIDialogConfig;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.base.ui.ctcalendar.CalendarSelectActivity;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class CalendarCoverActionTask {

    public interface OnCalendarCoverActionListener {
        void onResult(JSONObject jsonObject);
    }

    /**
     * Null params report "params error" at once on the calling thread; an actionName other than
     * "showDialog" returns without calling the listener.
     */
    public static void coverCalendarPageAction(CalendarCoverParams params, OnCalendarCoverActionListener listener) {
        if (params == null) {
            if (listener != null) {
                listener.onResult(buildErrorResult("params error"));
            }
            return;
        }
        // Compared case-insensitively, so "SHOWDIALOG" also matches.
        if ("showDialog".equalsIgnoreCase(params.actionName)) {
            showDialog(params.dialogParams, listener);
        }

    }

    private static void showDialog(CalendarDialogParams params, OnCalendarCoverActionListener listener) {
        // Everything below runs later on the UI thread, so even the error results for this action
        // reach the listener from that thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (params == null) {
                    if (listener != null) {
                        listener.onResult(buildErrorResult("params error"));
                    }
                    return;
                }
                Activity activity = FoundationContextHolder.getCurrentActivity();
                // The dialog is shown only over the calendar page; any other current activity, or
                // none, reports an error and shows nothing.
                if (!(activity instanceof CalendarSelectActivity)) {
                    if (listener != null) {
                        listener.onResult(buildErrorResult("current activity is not CalendarSelectActivity"));
                    }
                    return;
                }
                CtripUIDialogConfig dialogConfig = new CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL);
                dialogConfig.setTitle(params.title);
                dialogConfig.setText(params.content);
                dialogConfig.setCancelAble(true);
                // btn1 becomes the minor button and btn2 the primary one; the click tags below
                // follow the same mapping.
                dialogConfig.setMinorBtn0Text(params.btn1);
                dialogConfig.setPrimaryBtnText(params.btn2);
                dialogConfig.setPrimaryBtnClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
                    @Override
                    public void onClick() {
                        if (listener != null) {
                            listener.onResult(buildSuccessResult("btn2"));
                        }
                    }
                });
                dialogConfig.setMinorBtn0ClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
                    @Override
                    public void onClick() {
                        if (listener != null) {
                            listener.onResult(buildSuccessResult("btn1"));
                        }
                    }
                });
                // A failure while creating or showing the dialog is reported through the listener
                // with the exception text as errorMsg.
                try {
                    new CtripUIDialog(activity, dialogConfig).show();
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onResult(buildErrorResult(e.toString()));
                    }
                }
            }
        });
    }
    /**
     * put with a string key and value is not expected to throw, so the ignored catch only
     * satisfies the checked exception.
     */
    private static JSONObject buildErrorResult(String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("errorMsg", msg);
            result.put("clickBtn", "");

        } catch (JSONException ignored) {

        }
        return result;
    }

    private static JSONObject buildSuccessResult(String btnClickTag) {
        JSONObject result = new JSONObject();
        try {
            result.put("clickBtn", btnClickTag);
        } catch (JSONException ignored) {

        }
        return result;
    }
    @ProguardKeep
    public static class CalendarCoverParams {
        /**
         * Matched against "showDialog" ignoring case; other values do nothing.
         */
        public String actionName;
        public CalendarDialogParams dialogParams;
    }
    @ProguardKeep
    public static class CalendarDialogParams {
        public String title;
        public String content;
        /**
         * Label of the minor button, reported back as "btn1".
         */
        public String btn1;
        public String btn2;
    }

}
