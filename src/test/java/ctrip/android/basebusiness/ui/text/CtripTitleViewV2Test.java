/*
 * Checks CtripTitleViewV2. A theme name recolours the title text and the bar background from
 * NativeTitleBarEnum, and an unknown name falls back to the blue theme without touching the title
 * text. The left back button calls its listener or, with none set, finishes the activity.
 */
package ctrip.android.basebusiness.ui.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.ui.NativeTitleBarEnum;
import ctrip.android.basebusinessui.R;

@RunWith(RobolectricTestRunner.class)
public class CtripTitleViewV2Test {

    @Test
    public void themeByNameRecoloursTheBarAndUnknownNamesGiveBlue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CtripTitleViewV2 titleView = new CtripTitleViewV2(activity);
        titleView.setTitleText("Orders");
        TextView title = titleView.findViewById(R.id.common_titleview_text);

        // WHITE matches WHITE_TITLE_BAR, whose title and background colours are then applied to
        // the text view and to the content view's ColorDrawable.
        titleView.setNavBarStyle("WHITE", activity);
        assertEquals(NativeTitleBarEnum.WHITE_TITLE_BAR.getTitleColor(), title.getCurrentTextColor());
        assertEquals(NativeTitleBarEnum.WHITE_TITLE_BAR.getBackgroundColor(),
                ((ColorDrawable) titleView.findViewById(R.id.common_ctrip_titleviewv2_content).getBackground()).getColor());

        // An unmatched name gives the blue bar rather than keeping the white one.
        titleView.setNavBarStyle("no-such-theme", activity);
        assertEquals(NativeTitleBarEnum.BLUE_TITLE_BAR.getTitleColor(), title.getCurrentTextColor());
        assertEquals("Orders", title.getText().toString());
    }

    @Test
    public void backButtonGoesToTheLeftListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CtripTitleViewV2 titleView = new CtripTitleViewV2(activity);
        final List<String> clicks = new ArrayList<>();
        titleView.setLeftImgClickListener(() -> clicks.add("back"));
        // The click reaches the listener; the test does not check whether the page also finishes.
        titleView.findViewById(R.id.common_titleview_btn_left_iconfont).performClick();
        assertEquals("[back]", clicks.toString());
    }

    @Test
    public void backButtonWithoutAListenerLeavesThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no left listener set, the back button finishes the hosting activity.
        new CtripTitleViewV2(activity).findViewById(R.id.common_titleview_btn_left_iconfont).performClick();
        assertTrue(activity.isFinishing());
    }
}
