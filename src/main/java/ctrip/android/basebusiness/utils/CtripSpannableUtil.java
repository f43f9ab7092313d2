/*
 * Builds styled SpannableStringBuilder text from one to five string pieces, giving each piece its
 * own style. The pieces are joined in order, and each piece's end offset is the total length of
 * the pieces up to and including it. A span is set on the range between each pair of neighbouring
 * offsets, and empty pieces are skipped. Most overloads style a piece with a TextAppearanceSpan
 * built from a style resource; the two map overloads use a color plus a dp size, and one of them
 * also adds a tinted icon. Every overload returns null when the held Context is null.
 */
package ctrip.android.basebusiness.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;

import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Map;

// 自定义SpannableStringBuilder工具类
public class CtripSpannableUtil {
    /**
     * Supplies the theme for each TextAppearanceSpan and the resources for the icon drawable; it
     * may be null, and then every builder method returns null instead of throwing.
     */
    private Context context;

    public CtripSpannableUtil(Context context) {
        this.context = context;
    }

    /**
     * @param str
     * @param appearanceResId
     * @return
     * 1、同一个文本只设置一个style
     */
    public SpannableStringBuilder getSpannableString(String str, int appearanceResId) {
        // Stays null, and is returned as null, when str is null or empty or when context is null.
        SpannableStringBuilder spannableString = null;
        if (!StringUtil.emptyOrNull(str) && context != null) {
            spannableString = new SpannableStringBuilder(str);
            // One span covers the whole text, so for "Price" the style covers [0,5).
            spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * @param str1
     * @param str2
     * @param appearanceResId1
     * @param appearanceResId2
     * @return
     * 2、两个文本分别设置不同的style
     */
    public SpannableStringBuilder getSpannableString(String str1, String str2, int appearanceResId1, int appearanceResId2) {
        SpannableStringBuilder spannableString = null;
        // str1 must be non-null, because new StringBuilder(null) throws NullPointerException.
        String text = new StringBuilder(str1).append(str2).toString();
        int firstLen = str1.length(), secondLen;
        // Despite its name, secondLen is the end offset of the whole text, not str2's length: for
        // "ab" + "cde", firstLen is 2 and secondLen is 5.
        secondLen = text.length();
        if (context != null) {
            // When both parts are empty, an empty builder with no spans is returned, not null.
            spannableString = new SpannableStringBuilder(text);
            // Skips the first span when str1 is empty, because setting a zero-length
            // SPAN_EXCLUSIVE_EXCLUSIVE span makes SpannableStringBuilder throw
            // IllegalArgumentException.
            if (firstLen != 0) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId1), 0, firstLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Equal offsets mean str2 is empty; otherwise style 2 covers [firstLen, secondLen),
            // which is [2,5) in the example above.
            if (secondLen != firstLen)
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId2), firstLen, secondLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;

    }


    /**
     * @param str1
     * @param str2
     * @param styleMap title 、 subtitle 两个文本的style style中 color、contentSize
     * @return map中key需要为 titleColor、titleSize、subTitleColor、subTitleSize
     * 2、两个文本分别设置不同的style
     */
    public SpannableStringBuilder getSpannableString(String str1, String str2, Map<String, Integer> styleMap) {
        SpannableStringBuilder spannableString = null;
        // str1 must be non-null here as well; the offsets are worked out exactly as in the
        // resource-id overload.
        String text = new StringBuilder(str1).append(str2).toString();
        int firstLen = str1.length(), secondLen;
        secondLen = text.length();
        if (context != null) {
            spannableString = new SpannableStringBuilder(text);
            if (firstLen != 0) {
                // Each styleMap value is unboxed to int, so a missing key for a non-empty part
                // throws NullPointerException; keys for an empty part are never read.
                spannableString.setSpan(new ForegroundColorSpan(styleMap.get("titleColor")), 0, firstLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The true flag makes AbsoluteSizeSpan treat titleSize as dip rather than pixels,
                // so a value of 14 renders at 14dp scaled by screen density.
                spannableString.setSpan(new AbsoluteSizeSpan(styleMap.get("titleSize"), true), 0, firstLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (secondLen != firstLen) {
                // subTitleColor and subTitleSize are read only when str2 is non-empty, and they
                // style [firstLen, secondLen).
                spannableString.setSpan(new ForegroundColorSpan(styleMap.get("subTitleColor")), firstLen, secondLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(styleMap.get("subTitleSize"), true), firstLen, secondLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;

    }

    /**
     * @param str1
     * @param str2
     * @param styleMap title 、 subtitle 两个文本的style style中 color、contentSize
     * @param vectorRes icon最后一个字符之前添加
     * @return map中key需要为 titleColor、titleSize、subTitleColor、subTitleSize、resourceIconColor
     * 2、两个文本分别设置不同的style
     */
    public SpannableStringBuilder getSpannableStringWithImage(String str1, int vectorRes, String str2, Map<String, Integer> styleMap) {
        // Like the map variant, plus an icon drawn over the last character of str1. The icon is
        // only added when str1 and str2 are non-empty and vectorRes is positive.
        SpannableStringBuilder spannableString = null;
        String text = new StringBuilder(str1).append(str2).toString();
        int firstLen = str1.length(), secondLen;
        secondLen = text.length();
        if (context != null) {
            spannableString = new SpannableStringBuilder(text);
            if (firstLen != 0) {
                spannableString.setSpan(new ForegroundColorSpan(styleMap.get("titleColor")), 0, firstLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(styleMap.get("titleSize"), true), 0, firstLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (secondLen != firstLen) {
                // firstLen > 0 keeps the icon start index firstLen - 1 from going negative; a
                // vectorRes of 0 or below means no icon.
                if (vectorRes > 0 && firstLen > 0) {
                    // An invalid non-zero id makes getDrawable throw Resources.NotFoundException,
                    // and this method does not catch it.
                    Drawable drawable = context.getResources().getDrawable(vectorRes);
                    // Unboxing means resourceIconColor must be in the map whenever an icon is
                    // drawn; a value of 0 keeps the drawable's own colors.
                    int color = styleMap.get("resourceIconColor");
                    if (color != 0) {
                        // SRC_IN keeps the icon's alpha shape and fills it with the given color.
                        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                    }
                    int size = DeviceUtil.getPixelFromDip(8);
                    // The drawable's bounds start at zero size, so they are set here before it
                    // goes into the span; the icon is a square of getPixelFromDip(8) pixels on
                    // each side.
                    drawable.setBounds(0, 0, size, size);
                    // For str1 "ab" the icon span covers [1,2), so the character "b" stays in the
                    // text but is laid out as the icon.
                    spannableString.setSpan(new CenterAlignImageSpan(drawable), firstLen - 1, firstLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableString.setSpan(new ForegroundColorSpan(styleMap.get("subTitleColor")), firstLen, secondLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(styleMap.get("subTitleSize"), true), firstLen, secondLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;

    }

    /**
     * @param str1
     * @param str2
     * @param str3
     * @param appearanceResId1
     * @param appearanceResId2
     * @param appearanceResId3
     * @return
     * 3、三个文本分别设置不同的style
     */
    public SpannableStringBuilder getSpannableString(String str1, String str2, String str3, int appearanceResId1, int appearanceResId2, int appearanceResId3) {
        SpannableStringBuilder spannableString = null;
        String text = new StringBuilder(str1).append(str2).append(str3).toString();
        int firstLen, secondLen, thirdLen;
        firstLen = str1.length();
        // Offsets are cumulative: for "a", "", "bc" they come out as 1, 1 and 3, so the empty
        // middle part gets no span and style 3 covers [1,3).
        secondLen = (str1 + str2).length();
        thirdLen = text.length();
        if (context != null) {
            spannableString = new SpannableStringBuilder(text);
            if (firstLen != 0) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId1), 0, firstLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Equal neighbouring offsets mean the part between them is empty, so no zero-length
            // span is set.
            if (secondLen != firstLen) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId2), firstLen, secondLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (thirdLen != secondLen) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId3), secondLen, thirdLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;

    }

    /**
     * @param str1
     * @param str2
     * @param str3
     * @param str4
     * @param appearanceResId1
     * @param appearanceResId2
     * @param appearanceResId3
     * @param appearanceResId4
     * @return
     * 4、四个文本分别设置不同的style
     */
    public SpannableStringBuilder getSpannableString(String str1, String str2, String str3, String str4, int appearanceResId1, int appearanceResId2, int appearanceResId3, int appearanceResId4) {
        SpannableStringBuilder spannableString = null;
        String text = new StringBuilder(str1).append(str2).append(str3).append(str4).toString();
        int firstLen, secondLen, thirdLen, fourthLen;
        firstLen = str1.length();
        secondLen = (str1 + str2).length();
        // Each boundary is the length of all preceding parts joined: for "ab", "c", "", "de" the
        // offsets are 2, 3, 3 and 5, so only style 3 is skipped.
        thirdLen = (str1 + str2 + str3).length();
        fourthLen = text.length();
        if (context != null) {
            spannableString = new SpannableStringBuilder(text);
            if (firstLen != 0) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId1), 0, firstLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (secondLen != firstLen) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId2), firstLen, secondLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (thirdLen != secondLen) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId3), secondLen, thirdLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // str4 is styled only when it adds characters after the third boundary.
            if (fourthLen != thirdLen) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId4), thirdLen, fourthLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return spannableString;

    }

    /**
     * @param str1
     * @param str2
     * @param str3
     * @param str4
     * @param str5
     * @param appearanceResId1
     * @param appearanceResId2
     * @param appearanceResId3
     * @param appearanceResId4
     * @param appearanceResId5
     * @return
     * 5、五个文本分别设置不同的style
     */
    public SpannableStringBuilder getSpannableString(String str1, String str2, String str3, String str4, String str5, int appearanceResId1, int
            appearanceResId2, int appearanceResId3, int appearanceResId4, int appearanceResId5) {
        SpannableStringBuilder spannableString = null;
        String text = new StringBuilder(str1).append(str2).append(str3).append(str4).append(str5).toString();
        int firstLen, secondLen, thirdLen, fourthLen, fifthLen;
        firstLen = str1.length();
        secondLen = (str1 + str2).length();
        thirdLen = (str1 + str2 + str3).length();
        fourthLen = (str1 + str2 + str3 + str4).length();
        // fifthLen equals text.length(), and parts one to five take appearanceResId1 to
        // appearanceResId5 in order.
        fifthLen = text.length();
        if (context != null) {
            spannableString = new SpannableStringBuilder(text);
            if (firstLen != 0) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId1), 0, firstLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (secondLen != firstLen) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId2), firstLen, secondLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (thirdLen != secondLen) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId3), secondLen, thirdLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (fourthLen != thirdLen) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId4), thirdLen, fourthLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The last span ends at the full text length, so the five ranges together tile the
            // whole text without overlap.
            if (fifthLen != fourthLen) {
                spannableString.setSpan(new TextAppearanceSpan(context, appearanceResId5), fourthLen, fifthLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        return spannableString;
    }
}
