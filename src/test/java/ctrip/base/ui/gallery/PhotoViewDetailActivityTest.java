/*
 * Opens PhotoViewDetailActivity the way callers do, through Gallery.openPhotoViewDetailPage. The
 * test captures the Intent the caller started and builds the page from it. It checks that the
 * pager shows one image and grows to two when a RefreshImageItemsEvent is posted on CtripEventBus.
 * It then checks that two finish calls notify the caller's close callback once.
 */
package ctrip.base.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.commoncomponent.R;
import ctrip.foundation.FoundationContextHolder;

/** The photo browser as the H5 and CRN plugins open it through Gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewDetailActivityTest {

    @Before
    public void setUp() {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds an image with the URL as both its large URL and its name. groupId tells the first
     * image apart from the one added later.
     */
    private static ImageItem item(String url, int groupId) {
        ImageItem item = new ImageItem();
        item.largeUrl = url;
        item.name = url;
        item.groupId = groupId;
        return item;
    }

    @Test
    public void openedPageShowsTheImagesTakesMoreAndTellsTheCallerOnClose() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] closed = {0};
        PhotoViewDetailOption option = new PhotoViewDetailOption();
        option.images = new ArrayList<>(Collections.singletonList(item("file:///a.jpg", 1)));
        option.businessCode = "test";
        Gallery.openPhotoViewDetailPage(caller, option, () -> closed[0]++);

        // Robolectric records a started activity instead of launching it, so the page must be
        // built from this Intent.
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(PhotoViewDetailActivity.class.getName(), started.getComponent().getClassName());
        // Building from the captured Intent gives the page the options that
        // openPhotoViewDetailPage put into it.
        PhotoViewDetailActivity page = Robolectric.buildActivity(PhotoViewDetailActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = page.findViewById(R.id.pager);
        assertNotNull(pager.getAdapter());
        assertEquals(1, pager.getAdapter().getCount());

        PhotoViewDetailActivity.RefreshImageItemsEvent more = new PhotoViewDetailActivity.RefreshImageItemsEvent();
        more.photoList = new ArrayList<>(Collections.singletonList(item("file:///b.jpg", 2)));
        // Delivery is given 50 ms on the main looper. The count going from 1 to 2 shows the new
        // image is added to the first rather than replacing it.
        CtripEventBus.post(more);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals(2, pager.getAdapter().getCount());

        // finish is called twice, yet the close callback must run only once.
        page.finish();
        page.finish();
        assertEquals(1, closed[0]);
        assertTrue(page.isFinishing());
    }
}
