/*
 * Covers the second-generation city selector. A full open through CitySelector hands the tapped
 * city back and closes the page, and the page survives being recreated. It also checks how
 * CitySelectorDataSource.dataHandler rewrites a model whose tab-top list has a located section.
 * The model helper builds the smallest selector model that shows cities: one "Domestic" tab with
 * one grid section. findCity locates the grid cell that shows a given name in the real view tree.
 */
package ctrip.business.cityselectorv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctrip.business.cityselectorv2.business.activity.CitySelectorActivity;
import ctrip.business.cityselectorv2.business.activity.data.CitySelectorDataSource;
import ctrip.business.cityselectorv2.business.section.gridcity.widget.CsGridCityWidget;
import ctrip.business.cityselectorv2.config.CitySelectorConfig;
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel;
import ctrip.business.cityselectorv2.data.bean.CitySelectorHorizontalModel;
import ctrip.business.cityselectorv2.data.bean.CitySelectorLocationModel;
import ctrip.business.cityselectorv2.data.bean.CitySelectorModel;
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel;
import ctrip.business.cityselectorv2.data.bean.CitySelectorVerticalModel;
import ctrip.foundation.FoundationContextHolder;

/** The city selector as the CRN module opens it: a page of city sections; a tapped city is handed back. */
@RunWith(RobolectricTestRunner.class)
public class CitySelectorTest {

    @Before
    public void setUp() {
        // Selector code reads its context from FoundationContextHolder, so it is set before every
        // test.
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tappedCityIsHandedBackAndThePageCloses() {
        final List<CitySelectorCityModel> picked = new ArrayList<>();
        // The helper gives Shanghai globalId 1 and Beijing globalId 2, so this test checks the
        // picked city by name, not by position.
        CitySelectorConfig config = CitySelectorConfig.newBuilder().biztype("test").selectorModel(model("Shanghai", "Beijing"))
                .callback(new CitySelectorConfig.CitySelectorCallback() {
                    @Override
                    public void onSelected(CitySelectorCityModel model) {
                        picked.add(model);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).build();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // the selector ignores a second open within half a second of the last (counted from boot)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CitySelector.open(host, config);
        // The intent is null when the open is ignored, which happens for an open within half a
        // second of boot without the idle above.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        // The looper is run after setup so the page binds its sections before the cells are
        // searched.
        CitySelectorActivity page = Robolectric.buildActivity(CitySelectorActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CsGridCityWidget beijing = findCity(page.getWindow().getDecorView(), "Beijing");
        assertNotNull(beijing);
        // No looper run follows the click, so the callback and the finishing state checked next
        // must happen during performClick.
        beijing.performClick();

        assertEquals(1, picked.size());
        assertEquals("Beijing", picked.get(0).name);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theSelectorStaysOpenWhenItsPageIsRecreated() {
        CitySelectorConfig config = CitySelectorConfig.newBuilder().biztype("test").selectorModel(model("Shanghai")).build();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The page is started through its own start method, not through CitySelector.open, so no
        // idle is needed first, and the config has no callback.
        CitySelectorActivity.start(host, config);
        // recreate tears the set-up page down and builds it again with the same intent, as a
        // configuration change does. The rebuilt page must not finish itself.
        CitySelectorActivity page = Robolectric.buildActivity(CitySelectorActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().recreate().get();
        assertFalse(page.isFinishing());
    }

    @Test
    public void aLocatedSectionCutFromTheTabTopListLeavesTheLocationEntryToTheFirstTab() {
        CitySelectorModel model = model("Shanghai");
        // The first section of the first tab's first vertical list is marked as having a location
        // city.
        CitySelectorSectionModel tabSection = model.horizontalModelList.get(0).verticalModelList.get(0).sectionModelList.get(0);
        tabSection.locationModel = new CitySelectorLocationModel();
        tabSection.locationModel.hasLocationCity = true;
        // the tab-top list keeps its first two sections; the located one is its third
        CitySelectorVerticalModel tabTop = new CitySelectorVerticalModel();
        for (int i = 0; i < 3; i++) {
            tabTop.sectionModelList.add(new CitySelectorSectionModel());
        }
        // Only the third tab-top section carries a location, so trimming to two sections removes
        // exactly the located one.
        tabTop.sectionModelList.get(2).locationModel = new CitySelectorLocationModel();
        tabTop.sectionModelList.get(2).locationModel.hasLocationCity = true;
        model.tabTopCityListModel = tabTop;

        // dataHandler changes the model in place, so its effect is read from the same objects
        // afterwards.
        new CitySelectorDataSource().dataHandler(model);

        // Three sections are cut to two, which drops the located section from the tab-top list.
        assertEquals(2, model.tabTopCityListModel.sectionModelList.size());
        // With the tab-top copy gone, the first tab's section gets a city of type
        // InnerCityLocation at index 0, ahead of Shanghai.
        assertEquals(CitySelectorCityModel.Type.InnerCityLocation, tabSection.cityList.get(0).type);
    }

    /**
     * The section is of type SectionGridCity. globalId is each name's position plus one, for
     * example Shanghai 1 and Beijing 2, and geoCategoryId is always 3. With no names the section
     * is empty. The lists are filled with add, so the beans must create them non-null.
     */
    private static CitySelectorModel model(String... names) {
        CitySelectorSectionModel section = new CitySelectorSectionModel();
        section.type = CitySelectorSectionModel.Type.SectionGridCity;
        for (int i = 0; i < names.length; i++) {
            CitySelectorCityModel city = new CitySelectorCityModel();
            city.name = names[i];
            city.globalId = i + 1;
            city.geoCategoryId = 3;
            section.cityList.add(city);
        }
        CitySelectorVerticalModel vertical = new CitySelectorVerticalModel();
        vertical.sectionModelList.add(section);
        CitySelectorHorizontalModel horizontal = new CitySelectorHorizontalModel();
        horizontal.title = "Domestic";
        horizontal.verticalModelList.add(vertical);
        CitySelectorModel model = new CitySelectorModel();
        model.horizontalModelList.add(horizontal);
        return model;
    }

    /**
     * This is a depth-first search returning the first CsGridCityWidget with a direct TextView
     * child whose text equals name, or null if there is none. The widget is returned typed so the
     * caller can click it directly.
     */
    private static CsGridCityWidget findCity(View view, String name) {
        if (view instanceof CsGridCityWidget) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && name.contentEquals(((TextView) child).getText())) {
                    return (CsGridCityWidget) view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CsGridCityWidget found = findCity(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
