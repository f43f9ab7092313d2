/*
 * Holds shared string keys and color ints for the city selector, with each color parsed once when
 * the class loads.
 */
package ctrip.business.cityselector;

import android.graphics.Color;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public final class CTCitySelectorConstants {

    /**
     * city_selector constants
     */
    public static final String PAGE_CODE = "city_select";

    public static final String SECOND_PAGE_TAG = "SECOND_PAGE_TAG";


    /**
     * Color.parseColor turns a six-digit "#RRGGBB" string into an opaque ARGB int, so "#111111"
     * gives 0xFF111111.
     */
    public static final int COLOR_BLACK = Color.parseColor("#111111");

    public static final int COLOR_BLUE = Color.parseColor("#006FF6");

    public static final int COLOR_555555 = Color.parseColor("#555555");

    public static final int COLOR_888888 = Color.parseColor("#888888");

    public static final int COLOR_GRAY = Color.parseColor("#F4F4F4");

    /**
     * Readers look these keys up by their exact string value, so changing a value breaks any code
     * that stores or reads it under the old one.
     */
    public static final String KEY_SEARCH_HINT = "KEY_SEARCH_HINT";
    public static final String KEY_SEARCH_EXTENSION = "KEY_SEARCH_EXTENSION";

    /**
     * Unlike the other keys, this value is lowercase and differs from the constant's name, so a
     * lookup must use the value as written.
     */
    public static final String KEY_HIDE_SEARCH_PAGE_WHEN_EMPTY_SEARCH = "key_hide_search_page_when_empty_search";


    public static final String KEY_FRAGMENT_CLZ = "KEY_FRAGMENT_CLZ";


    public static final String KEY_CRN_URL = "KEY_CRN_URL";
    public static final String KEY_EXTRA_CRN_URL = "KEY_EXTRA_CRN_URL";
    public static final String KEY_EXTRA_SHOW_TYPE = "KEY_EXTRA_SHOW_TYPE";
    public static final String KEY_EXTRA_FRAGMENT_CLZ = "KEY_EXTRA_FRAGMENT_CLZ";



}
