/*
 * showSaveImageDialog shows a two-item list; choosing the first item runs saveImage on a
 * background thread. saveImage decodes the image, inserts it into the media store and posts a
 * toast with the outcome back to the UI thread.
 */
package ctrip.android.view.h5v2.util;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.InputStream;
import java.net.URL;

import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Long-pressing an image in a page offers to save it to the gallery (http(s) or data: URLs).
 */
public class H5DialogUtil {
    public static void showSaveImageDialog(final String imageUrl, FragmentManager fragmentManager, final FragmentActivity activity) {
        if (activity == null || activity.isFinishing() || imageUrl == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"保存图片", "取消"}, (dialog, which) -> {
                    if (which == 0) {
                        ThreadUtils.runOnBackgroundThread(() -> saveImage(imageUrl, activity));
                    }
                })
                .show();
    }

    private static void saveImage(String imageUrl, final FragmentActivity activity) {
        Bitmap bitmap = null;
        try {
            if (imageUrl.startsWith("data:image")) {
                // For a data URL, the Base64 payload is the part after the first comma.
                byte[] bytes = Base64.decode(imageUrl.substring(imageUrl.indexOf(',') + 1), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else {
                // The download blocks, which is why it runs off the main thread;
                // try-with-resources closes the stream.
                try (InputStream in = new URL(imageUrl).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception ignored) {
        }
        // A failed download or decode leaves bitmap null, and insertImage returns null when it
        // cannot store the image; either case shows the failure toast.
        String saved = bitmap == null ? null
                : MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "image_" + System.currentTimeMillis(), null);
        final boolean ok = saved != null;
        // Toasts must be shown from the UI thread, so the result is posted there.
        ThreadUtils.runOnUiThread(() -> Toast.makeText(activity, ok ? "图片已保存到相册" : "图片保存失败", Toast.LENGTH_SHORT).show());
    }
}
