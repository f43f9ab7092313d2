/*
 * Runs the CRN "Photo" native module inside a started React host and drives the album it opens
 * with real touches. setUp writes a small JPEG and a short clip file, and registers MediaProvider
 * so the album's queries return one photo row and one video row. It also resumes the React context
 * on a host page, from which the module starts the album. Each test calls selectImage or
 * selectImageAndVideo with a callback that stores its arguments in answer, opens the album from
 * the recorded intent, and taps through it. It then waits for answer and reads the sent path or
 * metadata.
 */
package ctrip.business.pic.album.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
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
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ctrip.android.ctmediatools.R;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.business.plugin.crn.module.NativePhotoModule;
import ctrip.common.crn.CRNTurboModuleInit;

/** The album the CRN "Photo" module opens, used by touch: what is tapped where a finger lands goes back to JS. */
@RunWith(RobolectricTestRunner.class)
public class PicSelectActivityTest {

    /** The media store: one real JPEG photo and one MP4 video of 8 s. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; setUp fills both paths before
         * registering it, and query reads them on each call.
         */
        static String photo;
        static String video;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The Bundle form of query goes to the older one, so both return the same single row
         * whatever the selection or sort.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
            return query(uri, projection, null, null, null);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has exactly the columns asked for, in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Thumbnail queries get no rows, so only full-size paths are offered.
            if (uri.toString().contains("thumbnails")) {
                return cursor;
            }
            // Any URI containing "video" is served the clip row; every other URI gets the photo
            // row.
            boolean isVideo = uri.toString().contains("video");
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.MediaColumns.DATA: row[c] = isVideo ? video : photo; break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[c] = isVideo ? "video/mp4" : "image/jpeg"; break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[c] = isVideo ? "clip.mp4" : "photo.jpg"; break;
                    // DATE_TAKEN is given in ms and DATE_MODIFIED in seconds, the units the last
                    // test's expected numbers rely on.
                    case MediaStore.Video.Media.DURATION: row[c] = "8000"; break;
                    case MediaStore.Video.Media.DATE_TAKEN: row[c] = "1600000000000"; break;
                    case MediaStore.Video.Media.DATE_MODIFIED: row[c] = "1700000000"; break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = "Camera"; break;
                    // Every other requested column reads "1".
                    default: row[c] = "1";
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * The provider is read-only: it reports no type, inserts nothing and deletes or updates no
         * rows.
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

    /**
     * One-slot holder the callbacks write into, since a lambda cannot assign a local; answer[0] is
     * the whole argument array and its index 1 holds the result map.
     */
    private final Object[][] answer = new Object[1][];
    private NativePhotoModule photoModule;
    private FragmentActivity page;

    @Before
    public void setUp() throws Exception {
        CRNTestApp.init();
        Application app = RuntimeEnvironment.getApplication();
        // Both the older storage permission and the newer per-media permissions are granted, so
        // access holds whichever the running SDK checks.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 JPEG, so anything that decodes the photo succeeds.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The clip is 64 zero bytes; the tests only compare its path.
            out.write(new byte[64]);
        }
        MediaProvider.photo = photo.getAbsolutePath();
        MediaProvider.video = video.getAbsolutePath();
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        // Business modules are registered before the host starts, so the "Photo" module exists in
        // the context looked up below.
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Resuming the host with page makes it the context's current activity; the album is
        // started from it, which is where openAlbum looks.
        context.onHostResume(page);
        photoModule = (NativePhotoModule) context.getNativeModule("Photo");
    }

    private PicSelectActivity openAlbum() {
        // Robolectric only records the start; the album is built from that same intent so the
        // module's extras reach it.
        Intent albumIntent = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(PicSelectActivity.class.getName(), albumIntent.getComponent().getClassName());
        return Robolectric.buildActivity(PicSelectActivity.class, albumIntent).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 20 ms sleep plus 50 ms of looper time, about 4 s of sleep at most;
        // sleeping lets other threads progress and idling runs what they post to the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Checked once more after the loop, so a condition never met fails the test here.
        assertTrue(done.getAsBoolean());
    }

    /** A finger on the middle of the view: the touch goes through the window, to whatever is shown there. */
    private static void tap(Activity activity, View view) throws InterruptedException {
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances only 50 ms of looper time rather than draining the whole queue.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // taps closer than the album's double-tap guard count as one
        Thread.sleep(600);
    }

    private String pickedImagePath() throws InterruptedException {
        await(() -> answer[0] != null);
        // Reads args[1].imagesInfo[0].imagePath from the stored arguments; an empty list or
        // missing key fails the test.
        return ((ReadableMap) answer[0][1]).getArray("imagesInfo").getMap(0).getString("imagePath");
    }

    @Test
    public void photoTickedInTheGridIsSentByTheDoneButton() throws Exception {
        // Up to 3 photos may be picked; the callback stores its arguments for pickedImagePath.
        photoModule.selectImage(JavaOnlyMap.of("maxSelectableCount", 3), args -> answer[0] = args);
        PicSelectActivity album = openAlbum();
        RecyclerView grid = album.findViewById(R.id.pic_select_image_recycler);
        // Two cells mean the grid has bound the provider's photo after the camera tile.
        await(() -> grid.getChildCount() >= 2);

        // cell 0 is the camera tile, cell 1 the photo
        tap(album, grid.getChildAt(1).findViewById(R.id.pic_select_pic_panel));
        // Tapping the photo's panel ticks it; the done button then sends the selection.
        TextView done = album.findViewById(R.id.pic_select_image_next_widget);
        tap(album, done);

        // Only checks that the sent path names an existing file, not that it equals the provider's
        // path.
        assertTrue(new File(pickedImagePath()).isFile());
    }

    @Test
    public void photoOpenedFullSizeIsTickedAndSentFromThePreview() throws Exception {
        photoModule.selectImage(JavaOnlyMap.of("maxSelectableCount", 3), args -> answer[0] = args);
        PicSelectActivity album = openAlbum();
        RecyclerView grid = album.findViewById(R.id.pic_select_image_recycler);
        await(() -> grid.getChildCount() >= 2);

        // Tapping the image rather than its panel opens the full-size preview.
        tap(album, grid.getChildAt(1).findViewById(R.id.pic_select_pic_imgview));
        // The preview's panel is looked up afresh each round, since it exists only once the
        // preview is shown and laid out.
        await(() -> album.findViewById(R.id.preview_select_panel) != null && album.findViewById(R.id.preview_select_panel).getHeight() > 0);
        // Ticks the photo in the preview; the preview's own next button then sends it.
        tap(album, album.findViewById(R.id.preview_select_panel));
        tap(album, album.findViewById(R.id.preview_select_image_next_widget));

        assertTrue(new File(pickedImagePath()).isFile());
    }

    @Test
    public void videoTabOfTheMixedAlbumSendsTheTappedVideo() throws Exception {
        // The mixed picker shows picture and video tabs.
        photoModule.selectImageAndVideo(JavaOnlyMap.of("maxSelectableCount", 3), args -> answer[0] = args);
        PicSelectActivity album = openAlbum();
        View tabs = album.findViewById(R.id.pic_select_mul_select_tab_widget);
        await(() -> tabs.getHeight() > 0);
        // the bar holds the back button, then the picture and video tabs side by side
        TextView videoTab = (TextView) ((ViewGroup) ((ViewGroup) tabs).getChildAt(1)).getChildAt(1);
        tap(album, videoTab);
        // The video grid is looked up by id after the tab switch and counts as ready once the
        // clip's cell is bound.
        await(() -> album.findViewById(R.id.pic_select_video_recycler) != null
                && ((RecyclerView) album.findViewById(R.id.pic_select_video_recycler)).getChildCount() >= 2);
        RecyclerView grid = album.findViewById(R.id.pic_select_video_recycler);

        // cell 0 takes a video, cell 1 is the clip
        tap(album, grid.getChildAt(1));

        // A tapped video answers without any done step, and its path must be exactly the
        // provider's clip path.
        await(() -> answer[0] != null);
        assertEquals(MediaProvider.video, ((ReadableMap) answer[0][1]).getString("videoPath"));
    }

    @Test
    public void tappedVideoIsSentWithItsTakenAndModifiedDates() throws Exception {
        photoModule.selectImageAndVideo(JavaOnlyMap.of("maxSelectableCount", 3), args -> answer[0] = args);
        PicSelectActivity album = openAlbum();
        View tabs = album.findViewById(R.id.pic_select_mul_select_tab_widget);
        await(() -> tabs.getHeight() > 0);
        // Same tab path as above: the bar's second child, then that child's second child.
        tap(album, ((ViewGroup) ((ViewGroup) tabs).getChildAt(1)).getChildAt(1));
        await(() -> album.findViewById(R.id.pic_select_video_recycler) != null
                && ((RecyclerView) album.findViewById(R.id.pic_select_video_recycler)).getChildCount() >= 2);
        tap(album, ((RecyclerView) album.findViewById(R.id.pic_select_video_recycler)).getChildAt(1));

        await(() -> answer[0] != null);
        // The dates sit under videosInfo[0].videoMetadata of the result map.
        ReadableMap metadata = ((ReadableMap) answer[0][1]).getArray("videosInfo").getMap(0).getMap("videoMetadata");
        // creation is the date taken (ms), modification the date modified (s, widened to ms)
        assertEquals(1600000000000d, metadata.getDouble("creationDate"), 0);
        // 1700000000 s times 1000 gives 1700000000000 ms, while the taken date 1600000000000 is
        // already in ms and passes through unchanged.
        assertEquals(1700000000000d, metadata.getDouble("modificationDate"), 0);
    }
}
