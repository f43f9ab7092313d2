/*
 * Exercises three Photo module methods from a resumed React context. selectImage is checked end to
 * end: a provider registered under the media store authority serves one real JPEG, and the album
 * built from the recorded intent lists it. The test taps the photo's cell and the next button, and
 * JS must receive a path to an existing file. performTakePhoto is followed only as far as the
 * camera intent, whose filter config must carry the page's mask URL and biz type. imageEdit is
 * opened on a JPEG and completed unchanged through the view labelled with the complete text.
 */
package ctrip.business.plugin.crn.module;

import static org.junit.Assert.assertEquals;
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

import com.facebook.react.bridge.JavaOnlyMap;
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
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ctrip.android.ctmediatools.R;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.ui.CameraFilterActivity;
import ctrip.business.pic.album.ui.PicSelectActivity;
import ctrip.business.pic.edit.CTImageEditActivity;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.common.crn.CRNTurboModuleInit;

/** The CRN "Photo" module the app registers: selectImage opens the album, and the picked photo goes back to JS. */
@RunWith(RobolectricTestRunner.class)
public class NativePhotoModuleTest {

    /** The media store with one real JPEG image. */
    public static class OneImageProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the path
         * before registering it, and each image row reads it.
         */
        public static String path;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as ready for queries.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
            // The Bundle form of query is routed to the selection form, so both return the same
            // rows.
            return query(uri, projection, null, null, null);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The columns follow the caller's projection, so whatever column set the album asks
            // for gets a matching row.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Thumbnail queries get no rows; only the other queries return the single photo.
            if (uri.toString().contains("thumbnails")) {
                return cursor;
            }
            // The one row fills the known columns from the fake photo and puts "1" in every other
            // column; MatrixCursor parses that string when the column is read as a number.
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.MediaColumns.DATA: row[c] = path; break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[c] = "image/jpeg"; break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[c] = "photo.jpg"; break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = "Camera"; break;
                    default: row[c] = "1";
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * The album only reads, so type, insert, delete and update return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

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
    public void selectedAlbumImageIsSentToJs() throws Exception {
        CRNTestApp.init();
        Application app = RuntimeEnvironment.getApplication();
        // The storage and media read permissions are granted up front, covering both the older and
        // the newer permission names.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x30 JPEG gives the album a real, decodable image to list and copy.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        OneImageProvider.path = photo.getAbsolutePath();
        // Registering under MediaStore.AUTHORITY makes this provider answer the album's media
        // store queries.
        Robolectric.buildContentProvider(OneImageProvider.class).create(MediaStore.AUTHORITY);
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        context.onHostResume(page);
        final Object[][] answer = new Object[1][];

        NativePhotoModule photoModule = (NativePhotoModule) context.getNativeModule("Photo");
        // Asks for up to three images, though only one is picked below.
        photoModule.selectImage(JavaOnlyMap.of("maxSelectableCount", 3), args -> answer[0] = args);

        Intent albumIntent = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(PicSelectActivity.class.getName(), albumIntent.getComponent().getClassName());
        PicSelectActivity album = Robolectric.buildActivity(PicSelectActivity.class, albumIntent).setup().get();
        RecyclerView grid = album.findViewById(R.id.pic_select_image_recycler);
        // The album loads its list asynchronously, so each round sleeps, drains the main looper
        // and lays out the grid again, stopping once at least two cells exist or after 100 rounds.
        for (int i = 0; i < 100 && grid.getChildCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The grid is measured and laid out by hand at 480x800 so that the RecyclerView
            // creates its child cells.
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
        }
        // Cell 0 is the camera tile; cell 1 the photo.
        grid.getChildAt(1).findViewById(R.id.pic_select_pic_panel).performClick();
        // Taps closer than the app's double-tap guard count as one.
        Thread.sleep(600);
        // The next button confirms the selection, which leads to the answer sent to JS.
        album.findViewById(R.id.pic_select_image_next_widget).performClick();
        // Up to 300 rounds of sleeping and idling the looper wait for the answer, which arrives
        // after the album's processing.
        for (int i = 0; i < 300 && answer[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }

        assertNotNull(answer[0]);
        // The first entry of imagesInfo describes the picked photo, and its imagePath must name an
        // existing file.
        ReadableMap image = ((ReadableMap) answer[0][1]).getArray("imagesInfo").getMap(0);
        assertTrue(new File(image.getString("imagePath")).isFile());
    }

    @Test
    public void performTakePhotoOpensTheCameraWithThePagesMask() {
        CRNTestApp.init();
        // Only the camera permission is granted, because this test never opens the album.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        context.onHostResume(page);
        ReadableNativeMap params = new ReadableNativeMap();
        params.putString("biztype", "crn_test");
        // The mask URL and the biz type are the two values followed into the camera's filter
        // config.
        params.putString("cameraMaskImageUrl", "https://m.example/mask.png");

        ((NativePhotoModule) context.getNativeModule("Photo")).performTakePhoto(params, args -> { });
        // Idling the main looper lets the module start the camera activity.
        ShadowLooper.idleMainLooper();

        Intent camera = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(CameraFilterActivity.class.getName(), camera.getComponent().getClassName());
        // The filter config travels in the camera intent as a Serializable extra and is read back
        // here to compare both values.
        AlbumFilterConfig config = (AlbumFilterConfig) camera.getSerializableExtra("mFlterConfig");
        assertEquals("https://m.example/mask.png", config.getCameraMaskImageUrl());
        assertEquals("crn_test", config.getBizType());
    }

    /**
     * NATIVE graphics mode gives the editor real bitmap decoding and encoding.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageEditAnswersTheEditedCopy() throws Exception {
        CRNTestApp.init();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 60x40 JPEG is the image that opens in the editor.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        context.onHostResume(page);
        // the editor ignores a second open within half a second of device uptime
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ReadableNativeMap params = new ReadableNativeMap();
        params.putString("originImagePath", photo.getAbsolutePath());
        final Object[][] answer = new Object[1][];

        ((NativePhotoModule) context.getNativeModule("Photo")).imageEdit(params, args -> answer[0] = args);
        Intent editorIntent = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(CTImageEditActivity.class.getName(), editorIntent.getComponent().getClassName());
        CTImageEditActivity editor = Robolectric.buildActivity(CTImageEditActivity.class, editorIntent).setup().visible().get();
        java.util.ArrayList<View> done = new java.util.ArrayList<>();
        // The complete button is found by the text the language manager supplies for it, and the
        // first match is clicked.
        editor.getWindow().getDecorView().findViewsWithText(done, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCompleteData()), View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();

        // The answer is read straight after the click; the second callback argument holds
        // imagesInfo, whose first imagePath must be a file.
        String edited = ((ReadableMap) answer[0][1]).getArray("imagesInfo").getMap(0).getString("imagePath");
        assertTrue(new File(edited).isFile());
    }
}
