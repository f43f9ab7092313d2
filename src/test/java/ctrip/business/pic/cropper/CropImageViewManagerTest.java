/*
 * Opens the crop screen for a 400 by 200 red PNG with a square aspect ratio and a finish label
 * "OK", presses that label, and checks the file the callback reports. openCropScreen writes the
 * image, calls openCropImage from a host, and builds the recorded CropImageActivity visible.
 * confirm forces an 800 by 1200 layout, finds the OK text by search and clicks it. The second test
 * recreates the activity first, as a rotation would, and still expects a path rather than
 * "cancel".
 */
package ctrip.business.pic.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumCutConfig;
import ctrip.foundation.FoundationContextHolder;

/** Crop job: the album's crop opens the crop screen, and confirm saves the framed part at the asked aspect ratio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewManagerTest {

    @Test
    public void confirmSavesTheFramedPartAtTheAspectRatio() throws Exception {
        // One-slot holder for the callback's answer: a path on result, "cancel" on cancel.
        final String[] result = new String[1];
        confirm(openCropScreen(result).get());

        assertTrue(result[0] != null && new File(result[0]).exists());
        Bitmap cropped = BitmapFactory.decodeFile(result[0]);
        // Aspect ratio 1.0 asks for a square; from a 200 px source height the crop must keep more
        // than 150 px.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertTrue(cropped.getHeight() > 150);
    }

    @Test
    public void confirmAfterARotationStillReportsTheCroppedPath() throws Exception {
        final String[] result = new String[1];
        ActivityController<CropImageActivity> controller = openCropScreen(result);
        // Destroys the activity and builds a new one in its place, as a configuration change does;
        // confirm then runs on the new instance.
        controller.recreate();
        confirm(controller.get());

        // Each id reports once, so a cancel at the rotation would leave "cancel" here.
        assertTrue(result[0] != null && new File(result[0]).exists());
    }

    private static ActivityController<CropImageActivity> openCropScreen(final String[] result) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        File image = new File(app.getCacheDir(), "wide.png");
        // Wider than tall, so a square frame cannot cover the whole image and the ratio decides
        // its shape.
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumConfig albumConfig = new AlbumConfig();
        // The finish text set here is the label confirm searches for.
        albumConfig.setCutConfig(new AlbumCutConfig().setAspectRatio(1.0).setFinishText("OK"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        CropImageViewManager.openCropImage(host, image.getAbsolutePath(), false, albumConfig, new CropImageViewManager.CropImageViewCallback() {
            @Override
            public void onResult(String url) {
                result[0] = url;
            }

            @Override
            public void onCancel() {
                result[0] = "cancel";
            }
        });
        // The crop screen is only recorded as started; building it from that intent keeps its
        // extras, and visible attaches it to a window.
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CropImageActivity.class, started).setup().visible();
    }

    private static void confirm(CropImageActivity activity) {
        View root = activity.findViewById(android.R.id.content);
        // Forces an exact 800 by 1200 layout so the crop view has a size, and so a frame, before
        // the click.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1200);
        findText((ViewGroup) root, "OK").performClick();
        // Runs what the click posts, so it has happened before the test reads result.
        ShadowLooper.idleMainLooper();
    }

    private static TextView findText(ViewGroup group, String text) {
        // Depth-first search in child order: the first TextView whose text equals the label wins,
        // and null means none, so performClick would throw.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = findText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
