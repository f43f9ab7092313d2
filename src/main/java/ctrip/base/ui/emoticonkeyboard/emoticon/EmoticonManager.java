/*
 * Singleton that maps emoticon codes to Emoticon objects, built once from a fixed table, and reads
 * the default row of out-of-keyboard codes from the mobile config. Lookups need the exact code
 * string, brackets included, so "[Happy]" matches but "Happy" does not. The map is filled only in
 * the private constructor and never changed afterwards, so listings always follow the table's
 * order.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ctrip.base.ui.emoticonkeyboard.EmoticonMcdConfig;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.EmoticonConfigModel;

/**
 * The emoticons the keyboard offers, by code, in panel order. Each code is shown as a system emoji.
 */
public class EmoticonManager {

    private static final String[][] EMOJI = {
            {"[Happy]", "😊"}, {"[Joyful]", "😄"}, {"[Laugh]", "😆"}, {"[Tongue]", "😛"},
            {"[Askance]", "😒"}, {"[Grin]", "😁"}, {"[Trick]", "😜"}, {"[JoyTears]", "😂"},
            {"[Wink]", "😉"}, {"[Cool]", "😎"}, {"[Love]", "😍"}, {"[Kiss]", "😘"},
            {"[Sweat]", "😅"}, {"[Think]", "🤔"}, {"[Surprised]", "😮"}, {"[Sleepy]", "😴"},
            {"[Cry]", "😢"}, {"[Angry]", "😠"}, {"[Shock]", "😱"}, {"[Sick]", "😷"},
            {"[ThumbsUp]", "👍"}, {"[Clap]", "👏"}, {"[OK]", "👌"}, {"[Heart]", "❤"},
    };

    private static final EmoticonManager instance = new EmoticonManager();

    /**
     * A LinkedHashMap keeps the table's order, which is the order getEmoticons returns and the
     * panel shows; a duplicate code in the table would keep its first position but take the later
     * emoji.
     */
    private final Map<String, Emoticon> emoticons = new LinkedHashMap<>();

    private EmoticonManager() {
        for (String[] item : EMOJI) {
            emoticons.put(item[0], new Emoticon(item[0], item[1]));
        }
    }

    public static EmoticonManager getInstance() {
        return instance;
    }

    /**
     * The emoticon for the code, or null for an unknown code.
     */
    public Emoticon getEmoticon(String code) {
        // Exact match only; codes not in the table give null, and callers such as the span scanner
        // and the delete check rely on that null to skip them.
        return code == null ? null : emoticons.get(code);
    }

    public List<Emoticon> getEmoticons() {
        // Returns a read-only copy, so callers can neither change the manager's map nor see it
        // through the returned list.
        return Collections.unmodifiableList(new ArrayList<>(emoticons.values()));
    }

    /**
     * Read from the mobile config on every call; without one the model's lists are null.
     */
    public EmoticonConfigModel getConfig() {
        EmoticonConfigModel model = new EmoticonConfigModel();
        JSONObject content = EmoticonMcdConfig.getContent();
        // A missing config, or a "defaultOutEmoticons" entry that is missing or not an array,
        // leaves the list null rather than empty.
        JSONArray codes = content == null ? null : content.optJSONArray("defaultOutEmoticons");
        if (codes != null) {
            model.defaultOutEmoticons = new ArrayList<>();
            for (int i = 0; i < codes.length(); i++) {
                model.defaultOutEmoticons.add(codes.optString(i));
            }
        }
        return model;
    }
}
