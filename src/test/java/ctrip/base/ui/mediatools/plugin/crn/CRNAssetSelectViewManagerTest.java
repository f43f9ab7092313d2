/*
 * Builds the asset-select view through its view manager while a test provider is registered under
 * the media store authority. The provider answers every query with JPEG rows built column by
 * column from whatever projection the caller asks for, so it fits any column set the view's
 * loaders use. One test lays the view out until the media grid shows both cells, taps the second
 * and reads the event sent to JS. The other asks for albums right after creation and waits for
 * them. Both poll the same way: sleep, then run main-looper tasks, for up to 100 rounds.
 */
package ctrip.base.ui.mediatools.plugin.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo;
import ctrip.foundation.FoundationContextHolder;

/** The "CRNAssetSelectView" the app registers with its CRN view managers: it lists the phone's images and sends the tapped one to JS. */
@RunWith(RobolectricTestRunner.class)
public class CRNAssetSelectViewManagerTest {

    /** The media store with two JPEG images, newest first. */
    public static class TwoImagesProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /** Pages after the first are empty. */
        @Override
        public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
            // Any page after the first gets zero rows, so a paged loader sees exactly two images
            // and then stops.
            boolean firstPage = queryArgs == null || queryArgs.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) == 0;
            return rows(projection, firstPage ? 2 : 0);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Queries without paging arguments, such as an album query, always get both rows.
            return rows(projection, 2);
        }

        private static Cursor rows(String[] projection, int count) {
            // The columns come from the caller's projection, so each row matches whatever the view
            // asked for. Row i is filled value by value below.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 1; i <= count; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = value(projection[c], i);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        private static Object value(String column, int i) {
            switch (column) {
                case MediaStore.MediaColumns._ID: return String.valueOf(i);
                // Row 1 is photo1.jpg and row 2 is photo2.jpg; the tap test later expects the
                // second cell to be photo2.
                case MediaStore.MediaColumns.DATA: return "/sdcard/DCIM/photo" + i + ".jpg";
                case MediaStore.MediaColumns.MIME_TYPE: return "image/jpeg";
                case MediaStore.MediaColumns.DISPLAY_NAME: return "photo" + i + ".jpg";
                case MediaStore.MediaColumns.WIDTH: return 400;
                case MediaStore.MediaColumns.HEIGHT: return 300;
                // Both rows share one bucket, so the album list holds a single "Camera" album.
                case MediaStore.Images.Media.BUCKET_ID: return "camera";
                case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: return "Camera";
                // Any other column gets a number that falls as i rises, so row 1 carries the
                // larger value.
                default: return String.valueOf(1700000000L - i);
            }
        }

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
    public void tappedImageIsSentToJs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        // Read permissions for storage and for the newer media types are granted up front, so the
        // view can query without asking.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        // Registering under MediaStore.AUTHORITY sends the view's media-store queries to the
        // provider above.
        Robolectric.buildContentProvider(TwoImagesProvider.class).create(MediaStore.AUTHORITY);
        ReactApplicationContext context = new ReactApplicationContext(app);
        ThemedReactContext themedContext = new ThemedReactContext(context, app, "Test", 1);
        CRNAssetSelectViewManager manager = new CRNAssetSelectViewManager();

        // crnParamData is a JSON string asking for one image tab and a cap of three selected
        // assets.
        CRNAssetSelectView view = (CRNAssetSelectView) manager.createView(9, themedContext,
                JavaOnlyMap.of("crnParamData", "{\"tabs\":[\"CTAssetCollectionTypeKeyImage\"],\"maxSelectedNumbers\":3}"));
        // The view gets the same id, 9, that it was created with.
        view.setId(9);
        RecyclerView list = null;
        // Each of up to 100 rounds lays the view out at 480 by 800 and sleeps 20 ms to give
        // loading threads time. It then runs the main looper's queued tasks and looks for the grid
        // again, stopping once the grid has two children.
        for (int i = 0; i < 100 && (list == null || list.getChildCount() < 2); i++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            list = mediaList(view);
        }
        assertNotNull(list);
        // Two rows on the first page and an empty second page give exactly two items.
        assertEquals(2, list.getAdapter().getItemCount());

        // Child 1 is the second cell, which is bound to row 2, photo2.
        list.getChildAt(1).performClick();

        List<Object[]> calls = context.getJSCalls();
        // The newest JS call is taken as the one the tap produced; index 3 holds the event name
        // and index 4 its payload map.
        Object[] event = calls.get(calls.size() - 1);
        assertEquals("onSelectAssetCallback", event[3]);
        ReadableMap image = ((ReadableMap) event[4]).getArray("imagesInfo").getMap(0);
        assertEquals("/sdcard/DCIM/photo2.jpg", image.getString("imagePath"));
    }

    @Test
    public void albumsAskedForBeforeTheFirstQueryEndsAreDelivered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        Robolectric.buildContentProvider(TwoImagesProvider.class).create(MediaStore.AUTHORITY);
        ThemedReactContext themedContext = new ThemedReactContext(new ReactApplicationContext(app), app, "Test", 1);
        CRNAssetSelectView view = (CRNAssetSelectView) new CRNAssetSelectViewManager().createView(9, themedContext,
                JavaOnlyMap.of("crnParamData", "{\"tabs\":[\"CTAssetCollectionTypeKeyImage\"],\"maxSelectedNumbers\":3}"));

        final List<String> names = new ArrayList<>();
        // queryAlbumList is called straight after creation, with no layout or looper run, so the
        // view's own first load is still pending.
        view.queryAlbumList(albums -> {
            for (CTMediaSelectorAlbumInfo album : albums) {
                names.add(album.getName());
            }
        });
        // Same polling as above, ending as soon as any album name arrives or after 100 rounds.
        for (int i = 0; i < 100 && names.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // If Camera is missing, the failure message lists the names that did arrive.
        assertTrue(names.toString(), names.contains("Camera"));
    }

    /** The media grid: a RecyclerView showing media cells, not the ViewPager2's own pager. */
    private static RecyclerView mediaList(ViewGroup group) {
        // Searches depth first and returns the first MyRecyclerView. It returns null while none is
        // attached yet, which keeps the caller's polling loop going.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ctrip.base.ui.mediatools.selector.list.MyRecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = mediaList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
