/*
 * Drives PayHalfFragmentUtil through one activity's FragmentManager. The first go2HalfFragment
 * opens a PayHomeHalfScreenFragment host, and a second call stacks its page inside that same host.
 * removeHalfScreenAllFragment then takes the host away. Each step is followed by idling the main
 * looper, so pending work such as committed fragment transactions runs before state is read. Pages
 * are DescriptionFragments that differ only in their text, and a TextView walk confirms the first
 * page's text was rendered.
 */
package ctrip.android.pay.business.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.business.R;
import ctrip.common.MainApplication;

/**
 * The half-screen sheet the pay pages stack in: the first page opens the sheet, the next one
 * goes on top of it inside the sheet, and closing the sheet removes them all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayHalfFragmentUtilTest {

    /**
     * Builds a DescriptionFragment showing text. Every other argument, including an empty Rect and
     * a fixed text style, is the same for each page, so two pages can be told apart only by their
     * text.
     */
    private static DescriptionFragment page(String text) {
        return DescriptionFragment.Companion.newInstance(text, null, false, false, "规则", new Rect(), R.style.pay_text_15_666666, false);
    }

    /**
     * Same depth-first TextView walk as in the toast test: each TextView's text in tree order, and
     * nothing from views of other types.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    @Test
    public void pagesStackInOneSheetUntilItCloses() {
        CtripBaseActivity activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        PayHalfFragmentUtil util = PayHalfFragmentUtil.INSTANCE;

        DescriptionFragment first = page("首页说明");
        util.go2HalfFragment(fragments, first);
        ShadowLooper.idleMainLooper();
        // The host shows after just one page, so the first page opened the sheet by itself.
        assertTrue(util.isHalfHomeShowing(fragments));
        assertSame(first, util.getTopHalfScreenFragment(fragments));
        // The collected texts serve as the failure message, so a miss prints what the page did
        // show.
        assertTrue(texts(first.getView()).toString(), texts(first.getView()).contains("首页说明"));

        DescriptionFragment second = page("第二页");
        util.go2HalfFragment(fragments, second);
        ShadowLooper.idleMainLooper();
        // The second page is now the top one within the sheet.
        assertSame(second, util.getTopHalfScreenFragment(fragments));
        // Exactly one host among the activity's fragments: the second page went into the existing
        // sheet instead of opening another.
        assertEquals(1, fragments.getFragments().stream().filter(f -> f instanceof PayHomeHalfScreenFragment).count());

        util.removeHalfScreenAllFragment(fragments);
        ShadowLooper.idleMainLooper();
        // Removing everything also removes the host, so isHalfHomeShowing turns false again.
        assertFalse(util.isHalfHomeShowing(fragments));
    }
}
