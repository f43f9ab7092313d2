/*
 * Round-trips data through ReactNativeJson. A JS map becomes a POJO or a plain HashMap with whole
 * numbers kept as integers. JSON becomes nested readable maps and back, with nulls kept. A JS map
 * becomes a string map, where text stays as is and nested values are written as JSON.
 */
package ctrip.crn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONObject;
import org.junit.Test;


import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** The converter between JS maps, JSON and POJOs that the modules and plugins use. */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeJsonTest {

    /**
     * A public-field POJO target for convertToPOJO, with a string, an int and a string list.
     */
    public static class Person {
        public String name;
        public int age;
        public List<String> tags;
    }

    @Test
    public void mapsBecomePojosWithWholeNumbers() {
        // age is given as the integer 30.
        JavaOnlyMap map = JavaOnlyMap.of("name", "Li", "age", 30, "tags", JavaOnlyArray.of("a", "b"));
        Person person = ReactNativeJson.convertToPOJO(map, Person.class);
        assertEquals("Li", person.name);
        assertEquals(30, person.age);
        assertEquals(2, person.tags.size());
        HashMap<String, Object> plain = ReactNativeJson.toHashMap(map);
        // The plain map must hold Integer 30, which equals this expected value. A Double 30.0
        // would not.
        assertEquals(30, plain.get("age"));
    }

    @Test
    public void jsonBecomesNestedMapsAndBack() throws Exception {
        // A fractional number, a nested array holding a number, a string and null, and a top-level
        // null.
        JSONObject json = new JSONObject("{\"a\":1.5,\"b\":{\"c\":[1,\"x\",null]},\"d\":null}");
        ReadableMap map = ReactNativeJson.convertJsonToMap(json);
        assertEquals(1.5, map.getDouble("a"), 0);
        // A JSON null becomes a Null entry, not a missing key.
        assertEquals(ReadableType.Null, map.getType("d"));
        assertEquals("x", map.getMap("b").getArray("c").getString(1));
        JSONObject back = ReactNativeJson.convertMapToJson(map);
        // Converting back, the array's 1 can be read as an int.
        assertEquals(1, back.getJSONObject("b").getJSONArray("c").getInt(0));
        // The null survives the round trip.
        assertTrue(back.isNull("d"));
    }

    @Test
    public void stringMapsKeepTextAndWriteNestedValuesAsJson() {
        JavaOnlyMap map = JavaOnlyMap.of("s", "v", "n", 2, "m", JavaOnlyMap.of("k", true));
        HashMap<String, String> strings = ReactNativeJson.toStringHashMap(map);
        assertEquals("v", strings.get("s"));
        // The number 2 becomes the text "2".
        assertEquals("2", strings.get("n"));
        // The nested map is written as compact JSON text.
        assertEquals("{\"k\":true}", strings.get("m"));
    }
}
