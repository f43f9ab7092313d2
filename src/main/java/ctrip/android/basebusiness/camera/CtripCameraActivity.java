/*
 * Runs a one-shot photo capture. onCreate creates a timestamped file in the cache dir, exposes it
 * through the app's FileProvider and starts the system capture intent. onActivityResult then
 * returns the file path, or cancels when the capture failed or the file is missing, and finishes.
 * The file path survives recreation through onSaveInstanceState, and a restored instance skips
 * launching a second capture and only waits for the result.
 */
package ctrip.android.basebusiness.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

/**
 * Takes one photo with the device camera and hands back its file under "image-path". The
 * "portrait_url" extra names the outline the photo should follow (e.g. an ID card); the device
 * camera shows no overlay, so it is only passed on in the result.
 */
public class CtripCameraActivity extends CtripBaseActivity {

    private static final int REQUEST_CAPTURE = 1;
    private static final String KEY_PHOTO = "photo_path";
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance keeps the saved file because the pending capture writes to its URI.
        // Starting over would create a second file and a second capture.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO) != null) {
            photo = new File(savedInstanceState.getString(KEY_PHOTO));
            return;
        }
        photo = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        // The write grant lets the capture app store the photo at the content URI.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photo != null) {
            outState.putString(KEY_PHOTO, photo.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // RESULT_OK with no file on disk is still reported as cancelled.
        if (resultCode == RESULT_OK && photo != null && photo.exists()) {
            setResult(RESULT_OK, new Intent()
                    .putExtra("image-path", photo.getAbsolutePath())
                    .putExtra("portrait_url", getIntent().getStringExtra("portrait_url")));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
