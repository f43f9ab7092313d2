/*
 * Opens the side tool box dialog against a local gateway server that is started before each test
 * and closed after it. Routes keyed by service and method return fixed JSON bodies, and
 * GatewayTestSupport.await waits until the dialog's product row reflects them. Two tests call the
 * utilities directly: one turns a history entry into a display model, and the other screenshots an
 * activity window. The default tab is set through setDefaultTab, so tests that depend on it set it
 * first, and the favourites test puts it back to empty in finally.
 */
package ctrip.base.ui.sidetoolbox;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import ctrip.android.network.GatewayTestSupport;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxProductDetailModel;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxProductHistoryModel;
import ctrip.common.R;
import standin.gateway.GatewayStandInServer;

/** The side tool box as the H5 title bar opens it: history and favourites come over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class CTSideToolBoxDialogTest {
    /**
     * A fresh server is started in setUp and closed in tearDown, so routes never carry over from
     * one test to the next.
     */
    private GatewayStandInServer gateway;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayTestSupport.start();
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    @Test
    public void historyLoadedOverHttpFillsTheProductRow() throws Exception {
        // One history entry priced at 199.8; favourites come back empty, so only the History tab
        // shows.
        gateway.route("11298/json/getBrowseHistorySimple", body -> "{\"historyInfos\":[{\"indexKey\":\"h1\","
                + "\"title\":\"Lake Hotel\",\"urlForApp\":\"/hotel/1\",\"price\":199.8,\"currencySymbol\":\"$\"}]}");
        gateway.route("10279/json/GetMyFavoritesLite", body -> "{\"ResultList\":[]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CTSideToolBoxDialog dialog = new CTSideToolBoxDialog(activity,
                new CTSideToolBoxConfig.Builder().setOwnerActivity(activity).build());
        dialog.show();
        final RecyclerView row = dialog.findViewById(R.id.side_tool_box_product_rv);
        // Waits until loading has filled the adapter from the HTTP answers.
        GatewayTestSupport.await(() -> row.getAdapter() != null && row.getAdapter().getItemCount() > 0);

        // the history entry and the trailing "more" entry, under the single History tab
        assertEquals(2, row.getAdapter().getItemCount());
        // The single-tab label must carry the History tab's text.
        assertEquals("浏览历史", ((TextView) dialog.findViewById(R.id.side_tool_box_product_single_tab_tv)).getText().toString());
    }

    @Test
    public void historyPriceKeepsWholeUnitsAndHidesZero() {
        CTSideToolBoxProductHistoryModel history = new CTSideToolBoxProductHistoryModel();
        history.currencySymbol = "$";
        history.price = 199.8;
        history.priceUnit = "/pp";
        CTSideToolBoxProductDetailModel detail = CTSideToolBoxUtils.historyToDetail(history);
        // 199.8 keeps only its whole units: the symbol, then 199, then the unit, giving "$199/pp".
        // The decimals are dropped, not rounded up.
        assertEquals("$199/pp", detail.price.toString());
        assertEquals("history", detail.tab);

        history.price = 0.9;
        // 0.9 has no whole unit, so the price becomes an empty string rather than "$0/pp".
        assertEquals("", CTSideToolBoxUtils.historyToDetail(history).price.toString());
    }

    @Test
    public void aScreenshotBelowTheTitleBarIsAsTallAsTheHeightAskedFor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // The window is laid out at 200 by 300 px so the screenshot has real pixels to copy.
        decor.layout(0, 0, 200, 300);

        // the 20 px title bar is cut off and the 280 px below it reach the bottom of the window
        Bitmap shot = CTSideToolBoxUtils.shotActivity(activity, 20, 280);

        // The width is the full window width; only the height is cut.
        assertEquals(200, shot.getWidth());
        assertEquals(280, shot.getHeight());
    }

    @Test
    public void deletingFromTheOnlyHistoryListRemovesTheRow() throws Exception {
        gateway.route("11298/json/getBrowseHistorySimple", body -> "{\"historyInfos\":[{\"indexKey\":\"h1\",\"title\":\"Lake Hotel\"}]}");
        gateway.route("10279/json/GetMyFavoritesLite", body -> "{\"ResultList\":[]}");
        gateway.route("11298/json/delBrowseHistory", body -> "{\"result\":{\"resultCode\":0}}");
        // Clears any remembered tab so the History tab opens.
        CTSideToolBoxUtils.setDefaultTab("");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CTSideToolBoxDialog dialog = new CTSideToolBoxDialog(activity, new CTSideToolBoxConfig.Builder().setOwnerActivity(activity).build());
        dialog.show();
        final RecyclerView row = dialog.findViewById(R.id.side_tool_box_product_rv);
        GatewayTestSupport.await(() -> row.getAdapter() != null && row.getAdapter().getItemCount() > 0);
        assertEquals(2, row.getAdapter().getItemCount());

        // Measure and layout bind the view holders; without them findViewHolderForAdapterPosition
        // returns null.
        row.measure(1000, 1000);
        row.layout(0, 0, 1000, 1000);
        // Position 0 is the history entry, and its delete button sends delBrowseHistory, which
        // answers success.
        row.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.side_tool_box_product_delete_tv).performClick();
        // Waits for the adapter to drop the deleted entry.
        GatewayTestSupport.await(() -> row.getAdapter().getItemCount() == 1);
        // only "more" is left
        assertEquals(1, row.getAdapter().getItemCount());
    }

    @Test
    public void rememberedFavouritesTabOpensAndADeleteRemovesTheItemOnlyWhenTheServerDidIt() throws Exception {
        gateway.route("11298/json/getBrowseHistorySimple", body -> "{\"historyInfos\":[{\"indexKey\":\"h1\",\"title\":\"Lake Hotel\"}]}");
        gateway.route("10279/json/GetMyFavoritesLite", body -> "{\"ResultList\":[{\"FarvoriteID\":\"f1\",\"Title\":\"Pier\"},"
                + "{\"FarvoriteID\":\"f2\",\"Title\":\"Tower\"}]}");
        final AtomicInteger deletes = new AtomicInteger();
        // The first delete answers ResultCode 1 and every later one answers 0. The counter also
        // records how many delete requests reached the server.
        gateway.route("10108/json/MyFavoritesDelete", body -> "{\"ResultCode\":" + (deletes.getAndIncrement() == 0 ? 1 : 0) + "}");
        // Favourites open first because this tab is remembered; it is reset in finally so later
        // tests are unaffected.
        CTSideToolBoxUtils.setDefaultTab("favorite");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            CTSideToolBoxDialog dialog = new CTSideToolBoxDialog(activity, new CTSideToolBoxConfig.Builder().setOwnerActivity(activity).build());
            dialog.show();
            final RecyclerView row = dialog.findViewById(R.id.side_tool_box_product_rv);
            GatewayTestSupport.await(() -> row.getAdapter() != null && row.getAdapter().getItemCount() > 0);
            // the two favourites and "more"
            assertEquals(3, row.getAdapter().getItemCount());

            // the server refuses the first delete: the item stays, the user is told, and it can be deleted again
            row.measure(1000, 1000);
            row.layout(0, 0, 1000, 1000);
            final View delete = row.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.side_tool_box_product_delete_tv);
            delete.performClick();
            // The toast shows that the refused answer has been handled.
            GatewayTestSupport.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(activity.getString(R.string.side_tool_box_delete_fail), ShadowToast.getTextOfLatestToast());
            // Still three items: a refused delete leaves the item in the list.
            assertEquals(3, row.getAdapter().getItemCount());
            // The same button is clicked again, with the item still at position 0; this time the
            // server answers 0.
            delete.performClick();
            GatewayTestSupport.await(() -> row.getAdapter().getItemCount() == 2);
            // Two requests in all: one refused and one accepted.
            assertEquals(2, deletes.get());
            assertEquals(2, row.getAdapter().getItemCount());
        } finally {
            CTSideToolBoxUtils.setDefaultTab("");
        }
    }
}
