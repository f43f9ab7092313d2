/*
 * Shows each dialog type through CtripDialogManager.showDialogFragment on a CtripBaseActivity and
 * checks texts, buttons and callbacks. The show helper flushes fragment transactions and the main
 * looper, so the fragment's view exists before a test reads it. The callbacks append to the shared
 * events list, whose printed order is what the tests compare. Confirm, single, progress and custom
 * dialogs are covered, plus a model with no text, which shows nothing.
 */
package ctrip.common.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.common.R;

@RunWith(RobolectricTestRunner.class)
public class CtripDialogManagerTest {

    private CtripBaseActivity activity;
    /**
     * Filled by the callbacks and compared through toString, so the expected string lists the
     * calls in order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    /**
     * Returns whatever the manager returns, which is null when nothing is shown.
     */
    private CtripBaseDialogFragmentV2 show(CtripDialogExchangeModel model, CtripDialogCallBackContainer callBack) {
        CtripBaseDialogFragmentV2 dialog = CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), model, callBack, null, activity);
        // Without flushing the transaction and then idling the looper, getView on the returned
        // fragment could still be null.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void confirmDialogShowsItsTextsAndReportsThePositiveButton() {
        CtripDialogCallBackContainer callBack = new CtripDialogCallBackContainer();
        callBack.positiveClickCallBack = () -> events.add("positive");
        // An EXCUTE dialog under the tag "quit" with content, positive and negative texts.
        CtripDialogExchangeModel model = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, "quit")
                .setDialogContext("Leave the page?").setPostiveText("Leave").setNegativeText("Stay").creat();
        CtripBaseDialogFragmentV2 dialog = show(model, callBack);

        // The activity keeps the tags of the dialog fragments it shows.
        assertTrue(activity.getDialogFragmentTags().contains("quit"));
        assertEquals("Leave the page?", ((TextView) dialog.getView().findViewById(R.id.content_text)).getText().toString());
        TextView positive = dialog.getView().findViewById(R.id.right_btn);
        assertEquals("Leave", positive.getText().toString());
        positive.performClick();
        // Flushed so the dismissal started by the click is applied before the fragment lookup
        // below.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertEquals("[positive]", events.toString());
        // The positive click both runs the callback and removes the fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("quit"));
    }

    @Test
    public void singleDialogCallsItsButtonCallback() {
        CtripDialogCallBackContainer callBack = new CtripDialogCallBackContainer();
        callBack.singleClickCallBack = () -> events.add("single");
        // A SINGLE dialog whose one button calls singleClickCallBack.
        CtripDialogExchangeModel model = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, "info")
                .setDialogContext("Saved").creat();
        show(model, callBack).getView().findViewById(R.id.single_btn).performClick();
        assertEquals("[single]", events.toString());
    }

    @Test
    public void loadingDialogOffersCancelOnlyWhenTheBusinessAllowsIt() {
        // With business cancel turned off, the progress dialog's cancel button is GONE.
        CtripDialogExchangeModel model = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "loading")
                .setBussinessCancleable(false).setDialogContext("Loading").creat();
        CtripProcessDialogFragmentV2 locked = (CtripProcessDialogFragmentV2) show(model, null);
        assertEquals(android.view.View.GONE, locked.getView().findViewById(R.id.process_btn_cancel).getVisibility());

        // A CLICKABLE_PROGRESS dialog built without setBussinessCancleable shows a cancel button.
        CtripDialogExchangeModel cancelable = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.CLICKABLE_PROGRESS, "loading2")
                .setDialogContext("Loading").creat();
        CtripProcessDialogFragmentV2 dialog = (CtripProcessDialogFragmentV2) show(cancelable, null);
        // The callback is set after showing, and the click passes the dialog's tag to it.
        dialog.setSingleDialogFragmentCallBack(tag -> events.add("cancel " + tag));
        dialog.getView().findViewById(R.id.process_btn_cancel).performClick();
        assertEquals("[cancel loading2]", events.toString());
    }

    @Test
    public void customDialogShowsTheCallersViewAndAModelWithoutTextShowsNothing() {
        CtripDialogCallBackContainer callBack = new CtripDialogCallBackContainer();
        TextView mine = new TextView(activity);
        // Given explicit 100 by 100 layout params. The last test covers a view that has none.
        mine.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        callBack.customView = mine;
        CtripBaseDialogFragmentV2 dialog = show(new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.CUSTOMER, "custom")
                .setDialogContext("").creat(), callBack);
        assertSame(dialog.getView(), mine.getParent());

        assertNull(show(new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, "empty")
                .setDialogContext(null).creat(), null));
        // And no fragment is added under its tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("empty"));
    }

    @Test
    public void customDialogShowsACallersViewThatHasNoLayoutParams() {
        CtripDialogCallBackContainer callBack = new CtripDialogCallBackContainer();
        TextView mine = new TextView(activity);
        callBack.customView = mine;
        CtripBaseDialogFragmentV2 dialog = show(new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.CUSTOMER, "plain")
                .setDialogContext("").creat(), callBack);
        // A custom view without layout params is still placed directly in the fragment's view.
        assertSame(dialog.getView(), mine.getParent());
    }
}
