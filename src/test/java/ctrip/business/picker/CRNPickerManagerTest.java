/*
 * Checks the CRNPicker view manager and DateTimePicker under Robolectric. Views are created
 * through createView with a JavaOnlyMap of initial props, as the bridge sends them, and are
 * changed through updateProperties or setItems. The tests then read the picker's adapter and
 * current row. The last test calls DateTimePicker.normalize directly to check rounding to the
 * minute step, clamping to the max date, and the floor that applies when past dates are turned
 * off.
 */
package ctrip.business.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The "CRNPicker" view the app registers with its CRN view managers, driven by JS props. */
@RunWith(RobolectricTestRunner.class)
public class CRNPickerManagerTest {
    /**
     * A themed context for createView, rebuilt before every test so that no view state carries
     * over.
     */
    private ThemedReactContext themedContext;

    @Before
    public void setUp() {
        // createView needs a ThemedReactContext that wraps a ReactApplicationContext, and both sit
        // over the Robolectric application here.
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        themedContext = new ThemedReactContext(context, RuntimeEnvironment.getApplication(), "Test", 1);
    }

    /**
     * Builds the items prop the way the bridge sends it: an array of maps, each with a label key,
     * in the order given.
     */
    private static JavaOnlyArray items(String... labels) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (String label : labels) {
            array.pushMap(JavaOnlyMap.of("label", label));
        }
        return array;
    }

    @Test
    public void itemsAndSelectionFromPropsAreCommittedTogether() {
        CRNPickerManager manager = new CRNPickerManager();
        // The selected index arrives as a double, the way JS numbers cross the bridge; 2.0 picks
        // the third label.
        CRNPicker picker = (CRNPicker) manager.createView(3, themedContext,
                JavaOnlyMap.of("items", items("Economy", "Business", "First"), "selected", 2.0));
        assertEquals(3, picker.getAdapter().getItemsCount());
        // The selection resolves against the items sent in the same prop map, so index 2 of three
        // labels is "First".
        assertEquals("First", picker.getAdapter().getItem(picker.getCurrentItem()));
        // indexOf gives a label's position, and -1 for a label that isn't in the list.
        assertEquals(1, picker.getAdapter().indexOf("Business"));
        assertEquals(-1, picker.getAdapter().indexOf("Premium"));
    }

    @Test
    public void theRowTheUserTurnedToStaysWhenOnlyTheItemsChange() {
        CRNPickerManager manager = new CRNPickerManager();
        CRNPicker picker = (CRNPicker) manager.createView(5, themedContext,
                JavaOnlyMap.of("items", items("Economy", "Business", "First"), "selected", 2.0));
        // This stands for the user turning the wheel to row 0; the update below carries items only
        // and no selected prop.
        picker.setCurrentItem(0);
        manager.updateProperties(picker, JavaOnlyMap.of("items", items("Economy", "Business", "First", "Premium")));
        // The row stays at "Economy" even though the earlier selected prop was 2, so an update
        // that changes only the items keeps the current row.
        assertEquals("Economy", picker.getAdapter().getItem(picker.getCurrentItem()));
    }

    @Test
    public void nullItemsClearTheList() {
        CRNPickerManager manager = new CRNPickerManager();
        CRNPicker picker = (CRNPicker) manager.createView(4, themedContext, JavaOnlyMap.of("items", items("A")));
        // A null items value removes the adapter itself rather than leaving an empty one.
        manager.setItems(picker, null);
        assertNull(picker.getAdapter());
    }

    @Test
    public void dateTimePickerRoundsToTheMinuteIntervalWithinItsRange() {
        DateTimePicker picker = new DateTimePicker(RuntimeEnvironment.getApplication());
        Calendar calendar = Calendar.getInstance();
        // The time is 37 minutes 20 seconds past the hour; with a 15-minute step, normalize lands
        // on minute 30 with seconds and milliseconds at zero.
        calendar.set(2030, Calendar.MAY, 10, 14, 37, 20);
        picker.setMinuteInterval(15);
        Calendar expected = (Calendar) calendar.clone();
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), picker.normalize(calendar.getTimeInMillis()));

        // With the max set one second before the rounded time, normalize returns the max itself,
        // which is not on a 15-minute step, so clamping is applied after rounding.
        picker.setMaxDate(expected.getTimeInMillis() - 1000);
        assertEquals(expected.getTimeInMillis() - 1000, picker.normalize(calendar.getTimeInMillis()));

        // With past dates turned off, normalize must lift time 0 to no earlier than one second
        // before the current time.
        picker.enableDisplayPast(false);
        assertTrue(picker.normalize(0) >= System.currentTimeMillis() - 1000);
    }
}
