/*
 * Covers the first-generation city selector. A full open through CTCitySelectorManager hands the
 * tapped city to the configured callback and closes the page. Two further tests cover single
 * widgets. One rebinds a start/end text row to a city without a pair, and the other expands a long
 * section's adapter with its more row, counting rows from the adapter's change notifications. Each
 * test sets the application context in FoundationContextHolder first. findCity walks the real view
 * tree to locate a city cell by its visible name.
 */
package ctrip.business.cityselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctrip.business.cityselector.business.section.citytwoline.CSCityWidget;
import ctrip.business.cityselector.business.section.startendtext.CSStartEndTextItemWidget;
import ctrip.business.cityselector.data.CTCitySelectorAnchorModel;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.cityselector.data.CTCitySelectorConfig;
import ctrip.business.cityselector.data.CTCitySelectorModel;
import ctrip.foundation.FoundationContextHolder;

/** The first city selector as the CRN "CitySelector" module opens it: a tapped city is handed back. */
@RunWith(RobolectricTestRunner.class)
public class CTCitySelectorManagerTest {

    @Before
    public void setUp() {
        // The selector code takes its context from FoundationContextHolder, so both the
        // application and the context are set before each test.
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tappedCityIsHandedBack() {
        // One tab, "Domestic", holds one vertical list, "Hot", with one section of type 3 that
        // lists Shanghai (globalId 2) and then Beijing (globalId 1). Tapping Beijing therefore
        // picks the second cell, not the first.
        CTCitySelectorModel model = JSON.parseObject("{\"horizontalModelList\":[{\"title\":\"Domestic\",\"verticalModelList\":[{\"title\":\"Hot\","
                + "\"anchorModelList\":[{\"type\":3,\"title\":\"Hot cities\",\"cityList\":[{\"name\":\"Shanghai\",\"globalId\":2,\"geoCategoryId\":3},"
                + "{\"name\":\"Beijing\",\"globalId\":1,\"geoCategoryId\":3}]}]}]}]}", CTCitySelectorModel.class);
        // The callback adds each selected city here, so the size shows how often onSelected ran.
        final List<CTCitySelectorCityModel> picked = new ArrayList<>();
        CTCitySelectorConfig config = new CTCitySelectorConfig.Builder().setBizType("test").setTitle("Cities").setCTCitySelectorModel(model)
                .setCallback(new CTCitySelectorConfig.CTCitySelectorCallback() {
                    @Override
                    public void onSelected(CTCitySelectorCityModel city) {
                        picked.add(city);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).build();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // the selector ignores a second open within half a second of the last (counted from boot)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CTCitySelectorManager.open(host, config);
        // open starts the selector page from the host instead of returning it. The intent is null
        // if the open was ignored, for example when it comes within half a second of boot without
        // the idle above.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        // The selector page is built from the recorded intent, and the looper is then run so the
        // list binds its city cells.
        CTCitySelectorActivity page = Robolectric.buildActivity(CTCitySelectorActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View beijing = findCity(page.getWindow().getDecorView(), "Beijing");
        assertNotNull(beijing);
        // The click goes to the CSCityWidget itself, not to its name text, and the looper is run
        // afterwards so callback and finish work posted to the main thread completes.
        beijing.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, picked.size());
        // A globalId of 1 is Beijing, so the callback received the tapped city and not simply the
        // first one in the list.
        assertEquals(1, picked.get(0).getGlobalId());
        assertTrue(page.isFinishing());
    }

    @Test
    public void startEndRowRecycledForCityWithoutPairHidesOldNames() {
        // The row is built directly without a list, so onBind can be called twice in a row as a
        // recycled holder would be. The second argument is passed as null.
        CSStartEndTextItemWidget row = new CSStartEndTextItemWidget(RuntimeEnvironment.getApplication());
        // The first bind fills a start and an end name with their English forms, so the row shows
        // a paired name and a second line.
        row.onBind(JSON.parseObject("{\"name\":\"Shanghai\",\"endName\":\"Hongqiao\",\"eName\":\"SH\",\"endEName\":\"HQ\"}",
                CTCitySelectorCityModel.class), null);
        // Rebinding with a city that has only a name must clear what the first bind showed.
        row.onBind(JSON.parseObject("{\"name\":\"Beijing\"}", CTCitySelectorCityModel.class), null);

        // the main line keeps its space but no longer shows "Shanghai - Hongqiao"; the second line goes
        assertEquals(View.INVISIBLE, row.getChildAt(0).getVisibility());
        assertEquals(View.GONE, row.getChildAt(1).getVisibility());
    }

    @Test
    public void tappingMoreInALongSectionReportsTheHiddenCitiesAsAddedRows() {
        // Eight cities without data are enough to make the section longer than what it shows while
        // collapsed.
        List<CTCitySelectorCityModel> cities = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            cities.add(new CTCitySelectorCityModel());
        }
        CTCitySelectorAnchorModel section = new CTCitySelectorAnchorModel();
        section.setTitle("Hot cities");
        section.setCTCitySelectorCityModels(cities);
        CTCitySelectorTextCityAdapter adapter = new CTCitySelectorTextCityAdapter();
        // The section is loaded with the second flag off, and hasMore is then turned on so the
        // adapter ends its rows with a more row.
        adapter.setData(section, false);
        adapter.setHasMore(true);
        // the rows a list showing this adapter holds, as it learns of them from the notifications
        final int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                rows[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                rows[0] -= itemCount;
            }
        });
        // The more holder is bound by hand at position 5, which sets up its click without a
        // RecyclerView; its view is a plain View.
        CTCitySelectorTextCityAdapter.MoreHolder more = new CTCitySelectorTextCityAdapter.MoreHolder(new View(RuntimeEnvironment.getApplication()));
        adapter.onBindViewHolder(more, 5);

        more.itemView.performClick();

        // After the click the adapter holds all eight cities, and the notified inserts and removes
        // also bring the tracked count from its start to eight. A list driven only by those
        // notifications therefore shows the same rows as the adapter.
        assertEquals(8, adapter.getItemCount());
        assertEquals(8, rows[0]);
    }

    /**
     * Walks the tree depth first and returns the first CSCityWidget that has a direct TextView
     * child whose text equals name; the result is null if there is none. A widget without a match
     * is still searched inside, and contentEquals compares text of any CharSequence type,
     * including spanned text.
     */
    private static View findCity(View view, String name) {
        if (view instanceof CSCityWidget) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && name.contentEquals(((TextView) child).getText())) {
                    return view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findCity(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
