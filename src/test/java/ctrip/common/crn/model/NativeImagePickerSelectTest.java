package ctrip.common.crn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import ctrip.android.reactnative.CRNTestApp;
import ctrip.business.plugin.crn.module.NativePhotoModuleTest;
import ctrip.common.R;
import ctrip.common.crn.CRNTurboModuleInit;
import ctrip.common.pic.imagepick.ImagePickerActivity;

/** The CRN "ImagePicker" module's selectImages opens the older picker, whose picked photo goes back to JS. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeImagePickerSelectTest {

    @Test
    public void pickedImageIsSentToJs() throws Exception {
        CRNTestApp.init();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        File photo = new File(app.getCacheDir(), "legacy.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        NativePhotoModuleTest.OneImageProvider.path = photo.getAbsolutePath();
        Robolectric.buildContentProvider(NativePhotoModuleTest.OneImageProvider.class).create(MediaStore.AUTHORITY);
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        context.onHostResume(page);
        ReadableNativeMap params = new ReadableNativeMap();
        params.putInt("maxPhotoCount", 1);
        final Object[][] answer = new Object[1][];

        ((NativeImagePickerModule) context.getNativeModule("ImagePicker")).selectImages(params, args -> answer[0] = args);

        Intent started = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), started.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started).setup().get();
        android.widget.ListView albums = picker.findViewById(R.id.lv_album);
        for (int i = 0; i < 100 && (albums.getAdapter() == null || albums.getAdapter().getCount() < 1); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // the album list first, its first album named for all photos, then its photo grid
        View allPhotos = albums.getAdapter().getView(0, null, albums);
        assertEquals("所有相片", ((android.widget.TextView) allPhotos.findViewById(R.id.album_name)).getText().toString());
        albums.performItemClick(allPhotos, 0, 0);
        RecyclerView grid = null;
        for (int i = 0; i < 100 && (grid == null || grid.getChildCount() < 1); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            grid = picker.findViewById(R.id.album_pic_recycler);
            if (grid != null) {
                grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 480, 800);
            }
        }
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.album_pic_select_btn).performClick();
        android.widget.TextView done = picker.findViewById(R.id.album_done_btn);
        assertEquals("完成", done.getText().toString());
        done.performClick();
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }

        assertNotNull(answer[0]);
        ReadableMap picked = (ReadableMap) answer[0][1];
        // the scaled copy, removed again once the page has it (cleanUp)
        assertTrue(picked.getArray("imagePathList").getString(0).endsWith("/scaled_legacy.jpg"));
        assertEquals(1, picked.getArray("photoList").size());
    }
}
