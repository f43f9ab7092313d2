/*
 * Drives the image editor end to end under Robolectric with native graphics. A white PNG is
 * written to the cache and opened through the editor manager on a host activity, and the editor
 * activity is then built from the intent that the host recorded. One test draws a horizontal blue
 * stroke across the editor view and completes it. It then checks that the callback got one result
 * whose edited file has changed at its centre while the original file stays white. The other test
 * checks that the callback filed under the intent's id is gone once the editor activity is
 * destroyed.
 */
package ctrip.business.pic.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctrip.base.ui.mediatools.styleimpl.editor.IImageEditor;
import ctrip.base.ui.mediatools.styleimpl.editor.ImageEditorManager;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.business.plugin.model.ImageEditParams;
import ctrip.foundation.FoundationContextHolder;

/** Single-image editor job: a line doodled across the image is in the edited copy handed back; the original stays as it was. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CTImageEditActivityTest {

    @Test
    public void doodleIsSavedIntoTheEditedCopy() throws Exception {
        // The editor code reaches the application through FoundationContextHolder, so both holders
        // are pointed at the Robolectric application before any editor call.
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        File original = new File(app.getCacheDir(), "white.png");
        // A 200x200 all-white bitmap gives a known pixel colour to compare against, and PNG is
        // lossless, so the saved file stays exactly white.
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(original)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEditParams params = new ImageEditParams();
        params.originImagePath = original.getAbsolutePath();
        // A final list collects the results because the anonymous callback can only capture
        // effectively final locals; the asserts read it after complete().
        final List<CTImageEditImageModel> results = new ArrayList<>();
        // setup() takes the host through create, start and resume so that it can start the editor
        // activity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the editor ignores a second open within half a second of device uptime
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));

        ImageEditorManager.getInstance().openImageEditor(host, params, false, new IImageEditor.OpenImageEditCallback() {
            @Override
            public void onResult(ArrayList<CTImageEditImageModel> resultList) {
                results.addAll(resultList);
            }

            @Override
            public void onCancel() {
            }
        });
        // The manager starts the editor from the host, and Robolectric only records that intent;
        // the test pops it here and builds the activity itself.
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        CTImageEditActivity editor = Robolectric.buildActivity(CTImageEditActivity.class, started).setup().visible().get();
        CTImageEditView view = editor.getEditView();
        // The view is given a fixed 400x400 size so that the touch coordinates below fall at known
        // places on it.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        // Doodle mode and a blue pen are chosen before the touches so that the gesture is drawn as
        // a stroke in a colour other than white.
        editor.selectMode(CTImageEditMode.DOODLE);
        view.setPenColor(Color.BLUE);
        long now = SystemClock.uptimeMillis();
        // Down at x 20, a move to x 380, and up at x 380, all at y 200: a line across the middle
        // of the 400-pixel view, which the asserts expect to cross the 200-pixel image's centre
        // pixel (100, 100).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 380, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 380, 200, 0));
        // complete() delivers the result list to the callback before it returns, which is why the
        // asserts follow without any looper idling.
        editor.complete();

        assertEquals(1, results.size());
        assertEquals(original.getAbsolutePath(), results.get(0).getOrgImagePath());
        Bitmap edited = BitmapFactory.decodeFile(results.get(0).getEditImagePath());
        assertNotNull(edited);
        // A width of 200 shows that the edited copy keeps the image's own size, not the 400-pixel
        // size of the view.
        assertEquals(200, edited.getWidth());
        int middle = edited.getPixel(100, 100);
        // The centre pixel was white in the original and must have changed under the stroke.
        assertNotEquals(Color.WHITE, middle);
        // The original file is decoded again to show that the edit was written to a separate file
        // and not over the source.
        assertEquals(Color.WHITE, BitmapFactory.decodeFile(original.getAbsolutePath()).getPixel(100, 100));
    }

    @Test
    public void aClosedEditorNoLongerHoldsTheCallersCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        // A blank 20x20 bitmap is enough here, since this test never looks at pixels.
        File original = new File(app.getCacheDir(), "small.png");
        try (FileOutputStream out = new FileOutputStream(original)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEditParams params = new ImageEditParams();
        params.originImagePath = original.getAbsolutePath();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The same one-second clock advance as in the first test, to get past the editor's guard
        // against repeated opens.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ImageEditorManager.getInstance().openImageEditor(host, params, false, new IImageEditor.OpenImageEditCallback() {
            @Override
            public void onResult(ArrayList<CTImageEditImageModel> resultList) {
            }

            @Override
            public void onCancel() {
            }
        });
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        // intent_id_key is the extra under which the caller's callback is filed; finding the
        // callback before the editor runs shows that it was registered.
        String intentId = started.getStringExtra("intent_id_key");
        assertNotNull(CTImageEditManger.getCallbackByIntentId(intentId));

        // The editor runs through its lifecycle to destroy without completing or cancelling, and
        // that alone must release the callback.
        Robolectric.buildActivity(CTImageEditActivity.class, started).setup().pause().stop().destroy();

        assertNull(CTImageEditManger.getCallbackByIntentId(intentId));
    }
}
