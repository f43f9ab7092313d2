/*
 * Checks CtripEventCenter's routing. Listeners are filed by owner and message name, and a message
 * reaches every listener under its name. Owners can drop one name or all of theirs.
 */
package ctrip.android.basebusiness.eventbus;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CtripEventCenterTest {

    @Test
    public void messagesReachTheOwnersRegisteredUnderTheName() throws Exception {
        final List<String> got = new ArrayList<>();
        Object pageA = new Object();
        Object pageB = new Object();
        CtripEventCenter center = CtripEventCenter.getInstance();
        center.register(pageA, "cityPicked", (tag, json) -> got.add("A:" + json.optString("city")));
        center.register(pageB, "cityPicked", (tag, json) -> got.add("B:" + json.optString("city")));
        center.register(pageB, "closed", (tag, json) -> got.add("B closed"));

        center.sendMessage("cityPicked", new JSONObject().put("city", "Shanghai"));
        // Both owners registered under cityPicked are called; the order between them is not
        // checked.
        assertEquals(2, got.size());

        center.unregister(pageA, "cityPicked");
        center.sendMessage("cityPicked", new JSONObject().put("city", "Beijing"));
        assertEquals("B:Beijing", got.get(2));

        center.unregisterAll(pageB);
        center.sendMessage("cityPicked", new JSONObject());
        center.sendMessage("closed", new JSONObject());
        // After unregisterAll, neither of pageB's names reaches it, so the list stays at three.
        assertEquals(3, got.size());
    }
}
