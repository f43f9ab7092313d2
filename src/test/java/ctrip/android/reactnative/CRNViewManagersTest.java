/*
 * Tests the view managers of the first CRNProvider package. Each view is created with a props map,
 * as the renderer would do, and the applied values are read back. setUp indexes the managers by
 * getName(), and create() calls createView with a fixed tag and a themed context on a bare
 * ReactApplicationContext. The two HtmlText tests instead build their themed context on a host
 * started with CRNTestApp.startHost(). The scroll test drives the manager's addView and getChildAt
 * directly, and the last test compares each manager's name with its @ReactModule annotation where
 * one is present.
 */
package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManager;
import com.lorbetec.views.LorbeTecView.LorbeTecView;

import org.junit.Before;
import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.android.reactnative.views.CtripLoadingLayout;
import ctrip.android.reactnative.views.htmltext.HtmlTextManager;
import ctrip.android.reactnative.views.htmltext.HtmlTextView;
import ctrip.android.reactnative.views.flash_list.CellContainerImpl;
import ctrip.android.reactnative.views.scrollview.CustomScrollView;
import ctrip.android.reactnative.views.scrollview.ScrollHeader;
import ctrip.android.reactnative.views.tabbar.view.TabBarItemView;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarView;
import ctrip.business.crnviews.videoplayer.CRNCTVideoPlayerView;
import ctrip.android.reactnative.views.swipeview.SwipeLayout;
import ctrip.android.reactnative.views.tabbar.view.TabBar;

/** The core view managers as a host gets them: each creates its view and applies its props. */
@RunWith(RobolectricTestRunner.class)
public class CRNViewManagersTest {
    /**
     * Keyed by getName(); a later manager with the same name replaces an earlier one.
     */
    private final Map<String, ViewManager> managers = new HashMap<>();
    private ThemedReactContext themedContext;

    @Before
    public void setUp() {
        CRNTestApp.init();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        themedContext = new ThemedReactContext(context, RuntimeEnvironment.getApplication(), "Test", 1);
        // Only the first package is indexed; every manager name used below is looked up in it.
        List<ViewManager> list = CRNProvider.provideReactPackages().get(0).createViewManagers(context);
        for (ViewManager manager : list) {
            managers.put(manager.getName(), manager);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T create(String name, JavaOnlyMap props) {
        // Fails with NullPointerException if no manager has this name. Every view gets tag 7, and
        // the unchecked cast gives it the caller's declared type.
        return (T) managers.get(name).createView(7, themedContext, props);
    }

    @Test
    public void loadingViewTakesItsTextFromProps() {
        CtripLoadingLayout view = create("CRNLoadingView", JavaOnlyMap.of("loadingText", "loading"));
        assertEquals("loading", view.getLoadingText().toString());
    }

    @Test
    public void orderViewAppliesItsOrderKey() {
        LorbeTecView view = create("A11yOrderView", JavaOnlyMap.of("orderKey", "3"));
        assertEquals("3", view.getOrderKey());
    }

    @Test
    public void swipeoutRowTakesItsSpacingAndAutoClose() {
        // Numbers are given as doubles, the way JS sends them. The spacing is only checked to be
        // positive, not to equal 80.
        SwipeLayout view = create("CRNSwipeoutView", JavaOnlyMap.of("maxRightSpacing", 80.0, "autoClose", true));
        assertTrue(view.isAutoClose());
        assertTrue(view.getMaxRightLenght() > 0);
    }

    @Test
    public void tabBarBuildsOneItemPerTab() {
        TabBar view = create("CRNTabBar", JavaOnlyMap.of("tabCount", 3.0));
        // One child in the navigation view for each of the three tabs.
        assertEquals(3, view.tabLayoutWrapView.tabNavigationView.getChildCount());
    }

    @Test
    public void htmlTextShowsItsHtmlOnceConfigured() {
        // Unlike the other views, HtmlText is built on the context of a started host rather than
        // on the bare context from setUp.
        ReactApplicationContext hostContext = (ReactApplicationContext) CRNTestApp.startHost().getCurrentReactContext();
        ThemedReactContext pageContext = new ThemedReactContext(hostContext, RuntimeEnvironment.getApplication(), "Test", 1);
        android.widget.TextView view = (android.widget.TextView) managers.get("CRNHtmlText").createView(9, pageContext,
                JavaOnlyMap.of("html", "<b>Hi</b> <a href=\"https://m.example/x\">there</a>", "configNew", "{\"fontSize\":14}"));
        // Markup is dropped and only text remains: "Hi", the space and the link text give "Hi
        // there".
        assertEquals("Hi there", view.getText().toString());
    }

    @Test
    public void htmlTextShowsTheLatestHtmlWhenConfigComesLast() {
        ReactApplicationContext hostContext = (ReactApplicationContext) CRNTestApp.startHost().getCurrentReactContext();
        ThemedReactContext pageContext = new ThemedReactContext(hostContext, RuntimeEnvironment.getApplication(), "Test", 1);
        HtmlTextManager manager = (HtmlTextManager) managers.get("CRNHtmlText");
        HtmlTextView view = (HtmlTextView) manager.createView(10, pageContext, JavaOnlyMap.of("html", "<b>Old</b>"));
        // setHtml runs before setConfigNew, so applying the config last must not bring back the
        // "Old" html given at creation.
        manager.setHtml(view, "<b>New</b>");
        manager.setConfigNew(view, "{\"fontSize\":14}");
        assertEquals("New", view.getText().toString());
    }

    @Test
    public void tabBarItemAndCellContainerTakeTheirProps() {
        TabBarItemView item = create("CRNTabBarItem", JavaOnlyMap.of("title", "Orders"));
        assertEquals("Orders", item.getTitle());
        // index is given as an int here, and getIndex returns the same 4.
        CellContainerImpl cell = create("CellContainer", JavaOnlyMap.of("index", 4));
        assertEquals(4, cell.getIndex());
    }

    @Test
    public void calendarViewShowsTheMonthsItsParamsName() {
        // The params arrive as a JSON string; this date range yields exactly one child view.
        CtripCalendarView view = create("CRNCalendarView", JavaOnlyMap.of("crnParamData", "{\"startDate\":\"20260101\",\"endDate\":\"20260331\"}"));
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void videoPlayerViewPlaysTheVideoItsParamsName() {
        CRNCTVideoPlayerView view = create("CRNVideoPlayerView", JavaOnlyMap.of("crnParamData", "{\"videoUrl\":\"file:///data/local/tmp/v.mp4\"}"));
        assertEquals("file:///data/local/tmp/v.mp4", view.getPlayerModel().getVideoUrl());
    }

    @Test
    public void videoPlayerViewTakesParamsThatNameNoVideo() {
        // Params without a videoUrl still build the player model and keep their other fields.
        CRNCTVideoPlayerView view = create("CRNVideoPlayerView", JavaOnlyMap.of("crnParamData", "{\"describeText\":\"Lake view\"}"));
        assertEquals("Lake view", view.getPlayerModel().getDescribeText());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void customScrollViewTakesItsHeaderFooterAndContent() {
        CustomScrollView scroll = create("CRNCustomScrollView", new JavaOnlyMap());
        ScrollHeader header = create("CRNScrollHeaderView", JavaOnlyMap.of("enable", false));
        // "enable" set to false turns refresh off on the header.
        assertEquals(false, header.enableRefresh());
        ViewGroupManager<CustomScrollView> manager = (ViewGroupManager<CustomScrollView>) managers.get("CRNCustomScrollView");
        android.widget.ScrollView content = new android.widget.ScrollView(themedContext);
        // Header, content and footer go in at indexes 0, 1 and 2, the order JS adds them, and
        // getChildAt must find the header and content at those positions.
        manager.addView(scroll, header, 0);
        manager.addView(scroll, content, 1);
        manager.addView(scroll, create("CRNScrollFooterView", new JavaOnlyMap()), 2);
        assertEquals(header, manager.getChildAt(scroll, 0));
        assertEquals(content, manager.getChildAt(scroll, 1));
    }

    @Test
    public void everyManagerIsRegisteredUnderItsModuleName() {
        for (ViewManager manager : managers.values()) {
            // Managers without the annotation are skipped; for the rest, the class name serves as
            // the failure message.
            ReactModule annotation = manager.getClass().getAnnotation(ReactModule.class);
            if (annotation != null) {
                assertEquals(manager.getClass().getName(), annotation.name(), manager.getName());
            }
        }
    }
}
