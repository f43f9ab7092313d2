/*
 * Drives the multi-image editor end to end under Robolectric. A real host activity asks the
 * manager to start editing, and the test catches the intent that was started and builds the editor
 * activity from it, so the editor gets the extras the manager put in. The first test completes
 * with no edits and checks what comes back through the callback. The second checks the manager's
 * callback registry, looked up by the id the intent carries, before and after the editor is torn
 * down.
 */
package ctrip.base.ui.imageeditor.multipleedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditConfig;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditImageModel;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditResult;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.filestorage.CTFileStorageManager;

/** Multi-image editor job: the editor opens with the images and done hands them back, unedited ones with their source as edited file. */
@RunWith(RobolectricTestRunner.class)
public class CTMultipleImagesEditManagerTest {

    @Test
    public void doneHandsBackTheImages() {
        Application app = RuntimeEnvironment.getApplication();
        // The context holder is filled before the storage manager or any activity is touched, so
        // it is in place for anything that reads it.
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The image need not exist on disk; it only has to sit under the storage manager's
        // directory and come back unchanged.
        String path = new File(CTFileStorageManager.getInstance().getPath(), "photo.jpg").getAbsolutePath();
        CTMultipleImagesEditImageModel image = new CTMultipleImagesEditImageModel();
        image.setImagePath(path);
        ArrayList<CTMultipleImagesEditImageModel> images = new ArrayList<>();
        images.add(image);
        CTMultipleImagesEditConfig config = new CTMultipleImagesEditConfig();
        config.setImages(images);
        final List<CTMultipleImagesEditResult> results = new ArrayList<>();

        CTMultipleImagesEditManager.setupImagesMultiEdit(host, config, new CTMultipleImagesEditManager.CTMultipleImagesEditCallback() {
            @Override
            public void onResultCallback(CTMultipleImagesEditResult result) {
                results.add(result);
            }
        });
        // Robolectric only records the intent the host started, so the editor is built from that
        // intent to receive the manager's config and callback id.
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        CTMultipleImagesEditActivity editor = Robolectric.buildActivity(CTMultipleImagesEditActivity.class, started).setup().get();
        editor.complete();

        assertEquals(1, results.size());
        assertEquals(path, results.get(0).getImages().get(0).getImagePath());
        // With no edits the edited path equals the source path, the same absolute path under the
        // storage directory.
        assertEquals(path, results.get(0).getImages().get(0).getEditPath());
    }

    @Test
    public void aClosedEditorNoLongerHoldsItsCallback() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CTMultipleImagesEditImageModel image = new CTMultipleImagesEditImageModel();
        image.setImagePath(new File(CTFileStorageManager.getInstance().getPath(), "photo.jpg").getAbsolutePath());
        ArrayList<CTMultipleImagesEditImageModel> images = new ArrayList<>();
        images.add(image);
        CTMultipleImagesEditConfig config = new CTMultipleImagesEditConfig();
        config.setImages(images);

        CTMultipleImagesEditManager.setupImagesMultiEdit(host, config, new CTMultipleImagesEditManager.CTMultipleImagesEditCallback() {
        });
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        // The id travels in the intent, and it is the key for looking the callback up in the
        // manager.
        String callbackId = started.getStringExtra(CTMultipleImagesEditManager.CALLBACK_ID_KEY);
        ActivityController<CTMultipleImagesEditActivity> editor = Robolectric.buildActivity(CTMultipleImagesEditActivity.class, started).setup();
        // While the editor is alive, the id still resolves to the callback.
        assertNotNull(CTMultipleImagesEditManager.getCallbackByCallbackId(callbackId));
        editor.get().complete();
        // The editor is taken through pause, stop and destroy after complete, so the lookup below
        // checks the state at the end of that lifecycle, not right after complete.
        editor.pause().stop().destroy();

        assertNull(CTMultipleImagesEditManager.getCallbackByCallbackId(callbackId));
    }
}
