/*
 * Opens the large-image page and the thumbnail grid through Gallery's static entry points. Each
 * activity the Gallery calls start is then built from the intent the caller recorded. Images carry
 * a category, and the category bar holds one tab for all images plus one per category. Picking a
 * tab filters the pager or grid to that category. The page's title and "n/total" counter follow
 * the shown image.
 */
package ctrip.common.view.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import ctrip.common.R;
import ctrip.foundation.FoundationContextHolder;

/** The older photo browser as the first H5 util plugin opens it: large images grouped by category. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Before
    public void setUp() {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Resets a static flag on Gallery so one test's value does not carry into the next.
     */
    @After
    public void tearDown() {
        Gallery.isShowGallaryFromLargeImage = false;
    }

    /**
     * The large URL is a file URL made from the name, and the name is what the title shows.
     */
    private static ImageItem item(String name, String category) {
        ImageItem item = new ImageItem();
        item.name = name;
        item.largeUrl = "file:///" + name + ".jpg";
        item.category = category;
        return item;
    }

    /**
     * Three images: "lobby" and "room" under Hotel, and "beach" under Around.
     */
    private static ArrayList<ImageItem> images() {
        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(item("lobby", "Hotel"));
        images.add(item("room", "Hotel"));
        images.add(item("beach", "Around"));
        return images;
    }

    @Test
    public void largeImagesOpenAtTheIndexAndACategoryTabShowsOnlyItsImages() {
        ArrayList<ImageItem> images = images();
        Activity h5 = Robolectric.buildActivity(Activity.class).setup().get();

        // Index 9 is past the end of the three images.
        Gallery.showLargeImages(h5, images, 9);
        GalleryDetailActivity page = Robolectric.buildActivity(GalleryDetailActivity.class,
                shadowOf(h5).getNextStartedActivity()).setup().get();
        // Lets posted work on the main looper run before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        // an index past the end shows the last image
        ViewPager pager = page.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("beach", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("3/3", ((TextView) page.findViewById(R.id.page_num)).getText().toString());

        // tabs: all, Hotel, Around
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.categoryContainer)).getChildAt(0);
        // One "all" tab plus the Hotel and Around tabs.
        assertEquals(3, tabs.getChildCount());
        // Tab 1 is Hotel, leaving lobby and room, and the page moves to the first of them:
        // "lobby", "1/2".
        tabs.getChildAt(1).performClick();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("lobby", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("1/2", ((TextView) page.findViewById(R.id.page_num)).getText().toString());
    }

    @Test
    public void rotatingBackToPortraitShowsTheCategoryBarAgain() {
        Activity h5 = Robolectric.buildActivity(Activity.class).setup().get();
        Gallery.showLargeImages(h5, images(), 0);
        GalleryDetailActivity page = Robolectric.buildActivity(GalleryDetailActivity.class,
                shadowOf(h5).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        // A copy of the current configuration, so only the orientation changes.
        Configuration config = new Configuration(page.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        page.onConfigurationChanged(config);
        // In landscape the category bar is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.categoryContainer).getVisibility());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        page.onConfigurationChanged(config);
        // Back in portrait it shows again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.categoryContainer).getVisibility());
    }

    @Test
    public void aThumbnailOfACategoryOpensThatImageLarge() {
        Activity h5 = Robolectric.buildActivity(Activity.class).setup().get();
        // showSmallImages opens the thumbnail grid, GalleryActivity, not the detail page.
        Gallery.showSmallImages(h5, images());
        GalleryActivity grid = Robolectric.buildActivity(GalleryActivity.class, shadowOf(h5).getNextStartedActivity()).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) grid.findViewById(R.id.categoryContainer)).getChildAt(0);
        // Tab 2 is Around, which holds only "beach".
        tabs.getChildAt(2).performClick();
        GridView thumbnails = grid.findViewById(R.id.grid);
        assertEquals(1, thumbnails.getAdapter().getCount());

        // Clicking thumbnail 0 of the filtered grid opens the detail page on that one image:
        // "beach", "1/1".
        thumbnails.performItemClick(null, 0, 0);
        GalleryDetailActivity page = Robolectric.buildActivity(GalleryDetailActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("beach", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("1/1", ((TextView) page.findViewById(R.id.page_num)).getText().toString());
    }
}
