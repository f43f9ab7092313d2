/*
 * Walks the app from a launcher start through the consent dialog, the welfare home, the floating
 * debug entry and each debug page, ending on the hybrid test's web page. Every touch goes through
 * tap or tapText. These first require the view to be shown, sized, on the screen and reachable at
 * its point, then dispatch a down and up pair and idle the looper. open builds each started
 * activity, prints and draws it with show, and checks every clickable control with assertControls.
 * The steps must run in order, because each one reads the intent or dialog the previous touch
 * produced.
 */
package com.ctrip.b.welfare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ctrip.android.basebusiness.debug.CtripFloatDebugView;
import ctrip.common.BaseLibInit;
import ctrip.common.MainApplication;
import ctrip.foundation.storage.CTKVStorage;
import standin.gateway.GatewayStandInServer;

/**
 * The way in by touch from the launcher on a phone of 360 by 740 dp, with native graphics: each
 * screen's views are printed with their size and place and drawn to target/screens, and each
 * control the walk touches must have a size, lie on the screen and take the touch it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    @Test
    public void eachControlOnTheWayInFromTheStartIsShownAndTakesItsTouch() throws Exception {
        // The gateway's host and port are written to the SystemParams store before the splash is
        // built, so they are in place when the app starts.
        GatewayStandInServer gateway = new GatewayStandInServer();
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", gateway.getPort());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show("splash", splash.getWindow().getDecorView());

        // Unlike the entry tests, no consent is recorded here, so the splash shows the consent
        // dialog and the latest dialog is that one.
        Dialog consent = ShadowDialog.getLatestDialog();
        View window = consent.getWindow().getDecorView();
        show("consent", window);
        TextView text = consent.findViewById(R.id.tv_content);
        assertShown(window, text);
        assertShown(window, consent.findViewById(R.id.tv_cancel));
        // the service agreement link in the text opens its page
        String service = RuntimeEnvironment.getApplication().getString(R.string.dialog_privacy_service);
        // Taps one character into the service agreement's text, so the touch lands inside that
        // span rather than on its leading edge. For example, if the span starts at offset 40,
        // offset 41 is tapped.
        tapText(window, text, text.getText().toString().indexOf(service) + 1);
        Intent agreement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(agreement.getDataString().startsWith(BaseLibInit.getWelfareLicenseH5Url()));

        // Points nativeLibraryDir at the first java.library.path entry before the confirm tap, so
        // libraries loaded after consent are looked up in the test JVM's path.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        tap(window, consent.findViewById(R.id.tv_confirm));
        // Five seconds of looper time let the work posted by the confirm tap, including any
        // delayed start, run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(consent.isShowing());

        Intent next;
        Intent home = null;
        // Drains every intent the application started and keeps the last one whose extras mention
        // the welfare home url.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (String.valueOf(next.getExtras()).contains(BaseLibInit.getWelfareHomeH5Url())) {
                home = next;
            }
        }
        assertNotNull(home);
        // Builds whichever class the home intent names, so the walk follows the app's own choice
        // of container.
        Activity page = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName())
                .asSubclass(Activity.class), home).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = page.getWindow().getDecorView();
        show("home", screen);
        assertShown(screen, page.findViewById(R.id.h5_webview_container));
        // the home hides its title bar; the floating back button stands in while it loads
        tap(screen, page.findViewById(R.id.left_btn_back_arrow_2));
        // The WebView is the first child of the H5 container, and the back tap must reach the page
        // as evaluated JavaScript that mentions back.
        assertTrue(shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.h5_webview_container)).getChildAt(0))
                .getLastEvaluatedJavascript().contains("back"));

        // outside production the floating debug entry opens the debug pages, each a screen of its own
        tap(screen, ((CtripFloatDebugView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(1)).getImageView());
        // The page started the debug list, so the intent is read from the page's shadow rather
        // than the application's.
        Activity debug = open(shadowOf(page).getNextStartedActivity());
        RecyclerView rows = debug.findViewById(R.id.recyclerView);
        Activity opened = null;
        // Only rows already laid out are children of the RecyclerView, so only those rows are
        // tapped. Each tap either starts a page, which open checks, or shows a dialog, which is
        // checked and dismissed. opened keeps the last page started.
        for (int i = 0; i < rows.getChildCount(); i++) {
            tap(debug.getWindow().getDecorView(), rows.getChildAt(i).findViewById(R.id.title));
            Intent started = shadowOf(debug).getNextStartedActivity();
            if (started != null) {
                opened = open(started);
            } else {
                // getLatestDialog may still return one dismissed after an earlier row, so
                // isShowing tells a new dialog apart from a dismissed one.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    show("debug-dialog", dialog.getWindow().getDecorView());
                    assertControls(dialog.getWindow().getDecorView(), dialog.getWindow().getDecorView());
                    dialog.dismiss();
                }
            }
        }
        // the last page, the hybrid test, opens a web page in the web container, with its title bar this time
        ((TextView) opened.findViewById(R.id.url_et)).setText(BaseLibInit.getWelfareLicenseH5Url());
        // The web page's intent is taken from the application's queue, whereas the debug pages'
        // intents were taken from the activity that started them.
        tap(opened.getWindow().getDecorView(), opened.findViewById(R.id.go_to_h5));
        Activity web = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // This time the title bar's left button is tapped, and the same back JavaScript is
        // expected as from the home's floating arrow.
        tap(web.getWindow().getDecorView(), web.findViewById(R.id.common_titleview_btn_left));
        assertTrue(shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.h5_webview_container)).getChildAt(0))
                .getLastEvaluatedJavascript().contains("back"));
        gateway.close();
    }

    /**
     * Builds the activity the intent names and idles one second for posted work, then draws it and
     * checks its controls. Class.forName throws if the component class is not found, and
     * asSubclass throws if that class is not an Activity.
     */
    private static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        show(activity.getClass().getSimpleName(), screen);
        assertControls(screen, screen);
        return activity;
    }

    /** Each shown control that takes clicks has a size and, outside a scrolling list, is on the screen and reached. */
    private static void assertControls(View root, View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view.hasOnClickListeners()) {
            assertShown(root, view);
        }
        // Scrolling containers are not descended into, because their children may lie off the
        // screen until scrolled.
        if (view instanceof ViewGroup && !(view instanceof ScrollView || view instanceof RecyclerView || view instanceof AbsListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertControls(root, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The view has a size, lies whole on the screen, and a touch at its centre reaches it. */
    private static void assertShown(View root, View view) {
        assertNotNull(view);
        Rect place = place(view);
        String name = describe(view) + " " + place;
        assertTrue(name + " is shown", view.isShown() && place.width() > 0 && place.height() > 0);
        // The screen rectangle comes from the root's size, and place uses window coordinates, so
        // both share the decor view's origin.
        assertTrue(name + " is on the screen", new Rect(0, 0, root.getWidth(), root.getHeight()).contains(place));
        // A null hit means nothing clickable lies under the centre, which passes. Otherwise the
        // reached view must be the view itself, inside it, or an ancestor of it, such as a
        // clickable row holding the checked text.
        View reached = hit(root, place.centerX(), place.centerY());
        assertTrue(name + " is under " + (reached == null ? "" : describe(reached)),
                reached == null || within(reached, view) || within(view, reached));
    }

    private static boolean within(View view, View group) {
        // Climbs parents until one is not a View, which stops the loop at the top of the
        // hierarchy.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == group) {
                return true;
            }
        }
        return false;
    }

    private static void tap(View root, View view) {
        assertShown(root, view);
        Rect place = place(view);
        // Unlike assertShown, a tap needs something clickable at the centre.
        assertNotNull(describe(view) + " takes no touch", hit(root, place.centerX(), place.centerY()));
        touch(root, place.centerX(), place.centerY());
    }

    private static void tapText(View root, TextView text, int offset) {
        assertShown(root, text);
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // x adds the text's window position, its left padding and the character's horizontal
        // offset in the layout, minus any scroll. For example, a view at x 20 with 8 px of padding
        // and the character at 120 px gives x = 148 when unscrolled.
        int x = at[0] + text.getTotalPaddingLeft() + (int) layout.getPrimaryHorizontal(offset) - text.getScrollX();
        // y is the middle of the offset's line, measured the same way from the view's top and its
        // top padding.
        int y = at[1] + text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2 - text.getScrollY();
        assertTrue(new Rect(0, 0, root.getWidth(), root.getHeight()).contains(x, y));
        touch(root, x, y);
    }

    private static void touch(View root, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Down and up share one point, and the up comes 50 ms later, well under the long-press
        // timeout, so it counts as a click.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        // Idling afterwards runs the click handling that the up event posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The topmost shown view under the point that takes clicks, or null. */
    private static View hit(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited last to first, which is drawing order reversed, so the topmost
            // child under the point is tried first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // A child is searched only when it is VISIBLE and its window rectangle holds the
                // point. If a child yields nothing clickable, the search moves on to the sibling
                // drawn beneath it.
                View found = child.getVisibility() == View.VISIBLE && place(child).contains(x, y) ? hit(child, x, y) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        // The view itself is returned only when no child claimed the point, and isClickable
        // decides, not whether a listener is set.
        return view.isClickable() ? view : null;
    }

    private static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static String describe(View view) {
        // A view without an id, whose getId is View.NO_ID (-1), is described by its class name
        // alone.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id);
    }

    /** Prints each shown view with its size and place, and draws the screen to target/screens. */
    private static void show(String screen, View root) throws Exception {
        print(root, "");
        // The bitmap takes the root's current size, so the root must already be laid out, because
        // createBitmap rejects a zero width or height.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and mkdirs creates target/screens on
        // first use.
        File file = new File("target/screens/" + screen + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are left out together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only a text's first line is printed, keeping each view on one output line.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText().toString().split("\n")[0] + "\"" : "";
        System.out.println(indent + describe(view) + " " + place(view) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
