/*
 * Runs selectImages end to end. The module opens ImagePickerActivity from the resumed page, the
 * test drives the activity's album list, photo grid and done button, and the picked result comes
 * back through the JS callback. A content provider registered under the media store authority
 * supplies the gallery rows: one file in the first test, two files with the same name in the
 * second. Albums, grid cells and the callback all arrive asynchronously, so each stage is reached
 * by polling with short sleeps and main-looper idling. Media read permissions are granted up front
 * so the picker can query the gallery.
 */
package ctrip.common.crn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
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
        // Granted on the application's shadow before the picker opens, covering both the old
        // storage permission and the newer per-media ones.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        File photo = new File(app.getCacheDir(), "legacy.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Points the borrowed provider at the file just written, before it is created under the
        // media store authority.
        NativePhotoModuleTest.OneImageProvider.path = photo.getAbsolutePath();
        Robolectric.buildContentProvider(NativePhotoModuleTest.OneImageProvider.class).create(MediaStore.AUTHORITY);
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Makes page the host's current activity; selectImages starts the picker from it, which is
        // why the started intent is read from page's shadow.
        context.onHostResume(page);
        ReadableNativeMap params = new ReadableNativeMap();
        // Limits the selection to one photo, matching the single entry expected in photoList.
        params.putInt("maxPhotoCount", 1);
        final Object[][] answer = new Object[1][];

        ((NativeImagePickerModule) context.getNativeModule("ImagePicker")).selectImages(params, args -> answer[0] = args);

        Intent started = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), started.getComponent().getClassName());
        // The picker is built from the exact intent the module started, so any extras the module
        // set reach it.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started).setup().get();
        android.widget.ListView albums = picker.findViewById(R.id.lv_album);
        // Albums load asynchronously, so the loop sleeps and pumps the looper until the adapter
        // holds at least one album, for at most 100 rounds.
        for (int i = 0; i < 100 && (albums.getAdapter() == null || albums.getAdapter().getCount() < 1); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // the album list first, its first album named for all photos, then its photo grid
        View allPhotos = albums.getAdapter().getView(0, null, albums);
        // The label is read from a view built by the adapter itself, at position 0.
        assertEquals("所有相片", ((android.widget.TextView) allPhotos.findViewById(R.id.album_name)).getText().toString());
        // Clicking the first album opens its photo grid.
        albums.performItemClick(allPhotos, 0, 0);
        RecyclerView grid = null;
        // The grid exists only after the click and fills asynchronously; measuring and laying it
        // out at a fixed 480x800 on each pass gives the RecyclerView a size so it binds child
        // views.
        for (int i = 0; i < 100 && (grid == null || grid.getChildCount() < 1); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            grid = picker.findViewById(R.id.album_pic_recycler);
            if (grid != null) {
                grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 480, 800);
            }
        }
        // Ticks the select button of the last bound cell in the grid.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.album_pic_select_btn).performClick();
        android.widget.TextView done = picker.findViewById(R.id.album_done_btn);
        // The done button's label is checked before it is clicked.
        assertEquals("完成", done.getText().toString());
        done.performClick();
        // Finishing the picker answers JS asynchronously, so the looper is pumped until the
        // callback runs; after 100 rounds the loop gives up and assertNotNull reports the failure.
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

    /** Two gallery rows whose files share one name in different folders. */
    public static class SameNameImagesProvider extends ContentProvider {
        /**
         * Set by the test before the provider is created; each entry becomes one row, with _ID
         * equal to its index plus 1.
         */
        public static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
            return query(uri, projection, null, null, null);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Thumbnail queries get an empty cursor with the requested columns, so only the images
            // query yields rows.
            if (uri.toString().contains("thumbnails")) {
                return cursor;
            }
            // Fills only the requested columns, in the caller's order. DISPLAY_NAME is the same on
            // every row, so both files share one name, and any other column gets "1".
            for (int r = 0; r < paths.length; r++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case MediaStore.MediaColumns._ID: row[c] = String.valueOf(r + 1); break;
                        case MediaStore.MediaColumns.DATA: row[c] = paths[r]; break;
                        case MediaStore.MediaColumns.MIME_TYPE: row[c] = "image/jpeg"; break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[c] = "same.jpg"; break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = "Camera"; break;
                        default: row[c] = "1";
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void twoPickedImagesWithTheSameFileNameGetTwoScaledCopies() throws Exception {
        CRNTestApp.init();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        String[] paths = new String[2];
        // Two folders each get a same.jpg, 40 and 50 pixels wide, so the files differ in content
        // but not in name.
        for (int i = 0; i < 2; i++) {
            File folder = new File(app.getCacheDir(), "folder" + i);
            folder.mkdirs();
            File photo = new File(folder, "same.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40 + 10 * i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths[i] = photo.getAbsolutePath();
        }
        SameNameImagesProvider.paths = paths;
        // Registered under the media store authority so the picker's gallery queries reach these
        // two rows.
        Robolectric.buildContentProvider(SameNameImagesProvider.class).create(MediaStore.AUTHORITY);
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        context.onHostResume(page);
        ReadableNativeMap params = new ReadableNativeMap();
        // A limit of two lets both same-named photos be selected.
        params.putInt("maxPhotoCount", 2);
        final Object[][] answer = new Object[1][];

        ((NativeImagePickerModule) context.getNativeModule("ImagePicker")).selectImages(params, args -> answer[0] = args);

        Intent started = Shadows.shadowOf(page).getNextStartedActivity();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started).setup().get();
        android.widget.ListView albums = picker.findViewById(R.id.lv_album);
        for (int i = 0; i < 100 && (albums.getAdapter() == null || albums.getAdapter().getCount() < 1); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        View allPhotos = albums.getAdapter().getView(0, null, albums);
        albums.performItemClick(allPhotos, 0, 0);
        RecyclerView grid = null;
        // Waits for at least two bound cells, since both are clicked by index.
        for (int i = 0; i < 100 && (grid == null || grid.getChildCount() < 2); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            grid = picker.findViewById(R.id.album_pic_recycler);
            if (grid != null) {
                grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 480, 800);
            }
        }
        grid.getChildAt(0).findViewById(R.id.album_pic_select_btn).performClick();
        grid.getChildAt(1).findViewById(R.id.album_pic_select_btn).performClick();
        picker.<android.widget.TextView>findViewById(R.id.album_done_btn).performClick();
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }

        assertNotNull(answer[0]);
        ReadableMap picked = (ReadableMap) answer[0][1];
        // Both selections come back as two separate paths.
        assertEquals(2, picked.getArray("imagePathList").size());
        // each picture keeps its own scaled copy, not the other one's
        assertNotEquals(picked.getArray("imagePathList").getString(0), picked.getArray("imagePathList").getString(1));
    }
}
