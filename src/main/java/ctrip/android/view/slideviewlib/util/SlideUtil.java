/*
 * Keeps the running check's request model and listener in static fields: start replaces them, and
 * the success, fail and cancel hooks read them. Success and cancel end the check by clearing the
 * listener. Fail keeps the listener, so the user can try again. The class also holds the encoding,
 * signing and coordinate-formatting helpers that both dialogs use.
 */
package ctrip.android.view.slideviewlib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Base64;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import ctrip.android.view.slideviewlib.ISlideCheckAPI;
import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.widget.LoginVerifySlideDialog;

/**
 * The state of the running check (its request model and listener) and the helpers both captcha
 * dialogs share.
 */
public class SlideUtil {
    /**
     * Starts as an empty model, so getRequestModel returns a non-null model before the first
     * start.
     */
    private static CheckLoginManager.CheckLoginRequestModel requestModel = new CheckLoginManager.CheckLoginRequestModel();
    private static ISlideCheckAPI.SlideCheckListener listener;

    /**
     * A second start replaces the listener without notifying the previous one.
     */
    public static void start(CheckLoginManager.CheckLoginRequestModel model, ISlideCheckAPI.SlideCheckListener checkListener) {
        requestModel = model;
        listener = checkListener;
    }

    public static CheckLoginManager.CheckLoginRequestModel getRequestModel() {
        return requestModel;
    }

    public static void showSliderDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new LoginVerifySlideDialog().show(activity.getFragmentManager(), "SlideDialog");
    }

    public static void onSuccess(String token, String rid) {
        ISlideCheckAPI.SlideCheckListener l = listener;
        // Cleared before the call, so a repeated success, or a cancel that comes later, reaches no
        // one.
        listener = null;
        if (l != null) {
            l.onSuccess(token, rid);
        }
    }

    public static void onFail(String message) {
        ISlideCheckAPI.SlideCheckListener l = listener;
        if (l != null) {
            l.onFail(message);
        }
    }

    public static void onCancel() {
        ISlideCheckAPI.SlideCheckListener l = listener;
        listener = null;
        if (l != null) {
            l.onCancel();
        }
    }

    /** the message as the service takes it (Base64 of its UTF-8 bytes) */
    public static String encrypt(String plain) {
        if (plain == null) {
            return "";
        }
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** inverse of encrypt; "" for null or malformed input */
    public static String decrypt(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            // The DEFAULT flag also accepts line breaks in the input.
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** lower-case hex MD5 of the signed fields joined in order (null as "") */
    public static String getMd5Sign(String... values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            sb.append(v == null ? "" : v);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives an int from 0 to 255, so each byte prints as exactly two hex
                // digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** the slide track as [[x,y],...] */
    public static String getCoordinatesJsonStr(ArrayList<Point> points) {
        JSONArray array = new JSONArray();
        if (points != null) {
            for (Point p : points) {
                JSONArray xy = new JSONArray();
                xy.put(p.x);
                xy.put(p.y);
                array.put(xy);
            }
        }
        return array.toString();
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 is 27.5, which becomes 28.
        return (int) (dipValue * scale + 0.5f);
    }
}
