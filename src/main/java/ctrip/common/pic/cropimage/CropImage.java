/*
 * Does all its work in onCreate: it decodes the source, crops it with the static crop method, and
 * then ends with a result chosen by the extras. A missing source or a failed write ends with
 * RESULT_CANCELED. For picker type 1, the activity stays open until the uploader's complete
 * callback sets the result and finishes. Every other path finishes at once.
 */
package ctrip.common.pic.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import ctrip.common.pic.imagepick.CtripFileUploader;
import ctrip.common.pic.support.GalleryHelper;

/**
 * Crops the image at "image-path" to the centre area of ratio aspectX:aspectY, scaled to
 * outputX x outputY when given. With "return-data" the result carries the bitmap as "data";
 * otherwise the crop is written beside the source and returned as "image-path". Picker type 1
 * ("PARAM_PICKER_TYPE") also uploads the crop and returns "image_native_path"/"image_remote_path".
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra("image-path");
        // A missing path extra skips decoding, and decodeFile returns null for an unreadable or
        // non-image file; both cases cancel.
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Missing extras default to 0, which crop treats as no ratio and no scaling.
        Bitmap cropped = crop(source, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0),
                intent.getIntExtra("outputX", 0), intent.getIntExtra("outputY", 0));
        Intent result = new Intent();
        if (intent.getBooleanExtra("return-data", false)) {
            // No file is written on this path: the caller gets the bitmap plus the original source
            // path.
            result.putExtra("data", cropped);
            result.putExtra("image-path", path);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        // The crop is written into the source's folder under "crop_" followed by what
        // GalleryHelper.getFileName returns for the source; FileOutputStream replaces any file
        // already there.
        String cropPath = new File(new File(path).getParentFile(), "crop_" + GalleryHelper.getFileName(path)).getAbsolutePath();
        try (OutputStream out = new FileOutputStream(cropPath)) {
            // Always JPEG at quality 90, whatever the source format.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        result.putExtra("image-path", cropPath);
        // Type 1 hands finishing over to upload; the result already carries the crop's path.
        if (intent.getIntExtra("PARAM_PICKER_TYPE", 0) == 1) {
            upload(intent, cropPath, result);
            return;
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private void upload(Intent intent, final String cropPath, final Intent result) {
        CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
        option.filePath = cropPath;
        option.channel = intent.getStringExtra("PARAM_PICKER_CHANNEL");
        option.isPublic = intent.getBooleanExtra("PARAM_PICKER_PUBLIC", false);
        option.needExif = intent.getBooleanExtra("PARAM_PICKER_PICINFO", false);
        // Only a positive limit overrides the option's default maximum size.
        int maxSize = intent.getIntExtra("PARAM_MAX_IMAGE_FILE_SIZE", 0);
        if (maxSize > 0) {
            option.maxSize = maxSize;
        }
        ArrayList<CtripFileUploader.ImageUploadOption> options = new ArrayList<>();
        options.add(option);
        new CtripFileUploader().uploadImageFileList(options, new CtripFileUploader.ExtraConfig(), new CtripFileUploader.UploadFileListCallBack() {
            // Per-file progress is ignored; the activity waits for complete.
            @Override
            public void process(CtripFileUploader.UploadResultInfo info) {
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> infos) {
                // Only the first result is read, since one file was queued; a null or empty list
                // counts as failure.
                CtripFileUploader.UploadResultInfo info = infos == null || infos.isEmpty() ? null : infos.get(0);
                if (info == null || !info.uploadResult) {
                    setResult(RESULT_CANCELED);
                } else {
                    result.putExtra("image_native_path", cropPath);
                    result.putExtra("image_remote_path", info.remoteFilePath);
                    setResult(RESULT_OK, result);
                }
                // Both branches finish, so the activity closes whether or not the upload
                // succeeded.
                finish();
            }
        });
    }

    /**
     * The largest centred area of the given ratio (the whole image when no ratio is given),
     * scaled to the output size when one is given.
     */
    static Bitmap crop(Bitmap source, int aspectX, int aspectY, int outputX, int outputY) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            // Compares the image ratio with aspectX:aspectY by cross-multiplying in long. A
            // relatively wider image is narrowed, otherwise the height is cut. E.g. 4000x3000 at
            // 1:1: 4000 > 3000, so cropWidth = 3000.
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = height * aspectX / aspectY;
            } else {
                // E.g. 1080x1920 at 16:9: 1080*9 = 9720 is not more than 1920*16 = 30720, so
                // cropHeight = 1080*9/16 = 607 after integer division.
                cropHeight = width * aspectY / aspectX;
            }
        }
        // The offsets centre the area: 4000x3000 cut to 3000 wide gives x = 500, y = 0.
        // Math.max(1, ...) keeps each side at least one pixel when integer division yields 0.
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
        if (outputX > 0 && outputY > 0) {
            // Scaling ignores the crop's ratio, so an output size that differs from
            // aspectX:aspectY stretches the image.
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        return cropped;
    }
}
