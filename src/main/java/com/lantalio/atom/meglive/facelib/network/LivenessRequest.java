/*
 * Holds the fields of one checkFace submission and sends them as a UTF-8 form POST to the
 * check-face URL from ConfigConstants. Callers fill token, ext, checkType, delta and images, and
 * after a failure use the two build methods for actions and errorCode. startRequest then snapshots
 * the signed form and runs the call on a background thread. The TaskPatchCallBack hears onNetStart
 * on the calling thread. On the main thread it then gets onMsgSearchComplete for status 200 or
 * onNetError otherwise, followed by onNetEnd in both cases.
 */
package com.lantalio.atom.meglive.facelib.network;

import android.os.Handler;
import android.os.Looper;

import com.lantalio.atom.meglive.facelib.constact.ConfigConstants;
import com.lantalio.atom.meglive.facelib.network.netcell.NetworkResponse;
import com.lantalio.atom.meglive.facelib.network.netcell.TaskPatchCallBack;
import com.megvii.livenessdetection.Detector;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The checkFace request of the old kit: a form POST to the caller's check-face URL carrying the
 * token, the actions done, the detector's delta and the images (or the failure code).
 */
public class LivenessRequest {

    /**
     * One shared worker thread, so requests from every instance run one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public String token;
    public String ext;
    public String actions = "";
    public String checkType;
    public String delta;
    public String images;
    public String errorCode;

    /** The failed action as the server names it. */
    public void buildErrorCode(Detector.DetectionFailedType failedType) {
        // Uses the enum constant's name, for example TIMEOUT; null gives an empty code.
        errorCode = failedType == null ? "" : failedType.name();
    }

    /** After a failure only the images taken are reported: best, env and the actions done. */
    public void buildRequestActions(HashMap<String, byte[]> images) {
        StringBuilder done = new StringBuilder();
        if (images != null) {
            // substring(6) cuts the "image_" prefix, so present keys add "best" and "env".
            for (String name : new String[]{"image_best", "image_env"}) {
                if (images.containsKey(name)) {
                    done.append(name.substring(6)).append(',');
                }
            }
            // Counts action1, action2 and so on, stopping at the first missing number: action1 and
            // action3 without action2 report only action1.
            for (int i = 1; images.containsKey("image_action" + i); i++) {
                done.append("action").append(i).append(',');
            }
        }
        // Drops the trailing comma, so best, env and action1 give "best,env,action1"; no images or
        // a null map give "".
        actions = done.length() == 0 ? "" : done.substring(0, done.length() - 1);
    }

    Map<String, String> form() {
        // Insertion order fixes the parameter order in the body; the sign is read from
        // ConfigConstants on each call.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("token", token);
        form.put("ext", ext);
        form.put("checkType", checkType);
        form.put("actions", actions);
        form.put("delta", delta);
        form.put("images", images);
        form.put("errorCode", errorCode);
        form.put("sign", ConfigConstants.getHttpSign());
        return form;
    }

    public void startRequest(final TaskPatchCallBack callBack, final String key) {
        callBack.onNetStart(key);
        // Built now on the calling thread, so field changes after this call do not reach this
        // request.
        final Map<String, String> form = form();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final NetworkResponse response = new NetworkResponse();
                response.key = key;
                HttpURLConnection connection = null;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : form.entrySet()) {
                        // Null fields are left out of the body; values are URL-encoded, while keys
                        // are written as they are.
                        if (entry.getValue() != null) {
                            body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                    }
                    connection = (HttpURLConnection) new URL(ConfigConstants.getCheckFaceUrl()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    response.code = connection.getResponseCode();
                    // HttpURLConnection throws from getInputStream for statuses of 400 and up, so
                    // the result then holds the exception message while the status code stays set.
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream text = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            text.write(buffer, 0, n);
                        }
                        response.result = text.toString("UTF-8");
                    }
                } catch (Exception e) {
                    // Connection, write and read failures all end up here, and are reported
                    // through the message text rather than thrown.
                    response.result = e.getMessage();
                } finally {
                    if (connection != null) {
                        // Any error stream is closed before disconnecting; try-with-resources
                        // skips a null stream.
                        try (InputStream error = connection.getErrorStream()) {
                            // nothing to read; the stream is only released
                        } catch (Exception ignored) {
                        }
                        connection.disconnect();
                    }
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 200 counts as success; other 2xx codes go to onNetError too.
                        if (response.code == 200) {
                            callBack.onMsgSearchComplete(response);
                        } else {
                            callBack.onNetError(response);
                        }
                        // onNetEnd follows either branch, on the main thread.
                        callBack.onNetEnd(response);
                    }
                });
            }
        });
    }
}
