/*
 * Converts between string maps and lists of protobuf key/value entries, and turns trace tags into
 * one raw text.
 */
package com.ctrip.ubt.mobile.util;

import com.ctrip.ubt.protobuf.MapFieldEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Conversions between maps and protobuf tag entries. */
public class TypeConvertUtil {
    public static Map<String, String> mapFieldEntryToMap(List<MapFieldEntry> entries) {
        // A LinkedHashMap keeps the order of the entries. For a key that appears twice, the later
        // value replaces the earlier one. Null entries and entries with a null key are dropped.
        Map<String, String> map = new LinkedHashMap<>();
        if (entries != null) {
            for (MapFieldEntry e : entries) {
                if (e != null && e.key != null) map.put(e.key, e.value);
            }
        }
        return map;
    }

    public static List<MapFieldEntry> mapToMapFieldEntry(Map<String, ?> map) {
        List<MapFieldEntry> list = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                if (e.getKey() != null) {
                    // A null value is stored as "" and any other value as String.valueOf; for
                    // example, {"n": 3} gives key "n" with value "3". Entries with a null key are
                    // skipped.
                    list.add(new MapFieldEntry.Builder().key(e.getKey()).value(e.getValue() == null ? "" : String.valueOf(e.getValue())).build());
                }
            }
        }
        return list;
    }

    /** the raw text of a trace: its "data" tag when present, else the tags as JSON */
    public static String getTraceRawData(Map<String, String> tags) {
        if (tags == null) return "";
        // When the key "data" is present, its value is returned as is, even if that value is null,
        // and the other tags are ignored.
        if (tags.containsKey("data")) return tags.get("data");
        // For example, the tags {"a":"1"} give {"a":"1"} as JSON text.
        return new org.json.JSONObject(tags).toString();
    }
}
