/*
 * Builds Android view trees that show additional order details in the pay screens. getDetailView
 * turns a list of detail models into a vertical stack of rows. For each item's nested list it
 * calls itself with isMain false, so second-level rows sit inside the first-level row, beside its
 * name. Every row after the first is preceded by a separator from getHorizontalLine. Pixel margins
 * come from DIP10 and DIP15, computed once when the class loads, and text appearance comes from
 * the TextStyle style ids. getDescriptionView separately stacks an optional title over an optional
 * description.
 */
package ctrip.android.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.pay.R;
import ctrip.android.pay.foundation.util.ViewUtil;
import ctrip.business.pay.bus.model.PayOrderAdditionalDetailInfoModel;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PayOrderAdditionalInfoViewUtil {
    /**
     * Converted to pixels once at class initialization, so a later density change is not
     * reflected; DIP10 spaces separators vertically and DIP15 sets side margins.
     */
    private static int DIP10 = ViewUtil.INSTANCE.dp2px(10);
    private static int DIP15 = ViewUtil.INSTANCE.dp2px(15);

    public PayOrderAdditionalInfoViewUtil() {
    }

    /**
     * Reads the private mSpanCount field of the span text by reflection. It starts two
     * superclasses above the runtime class, and moves one level higher if that class's parent has
     * the simple name SpannableStringInternal, ignoring case. Returns 1 for null input, or when
     * the field is missing or inaccessible; only those two reflection exceptions are caught, so
     * any other failure propagates to the caller.
     */
    private static int getSpannableSpanCount(SpannableString spanTxt) {
        int mSpanCount = 1;

        try {
            if (spanTxt != null) {
                Class<?> spanKlass = spanTxt.getClass().getSuperclass().getSuperclass();
                Class<?> spanParentKlass = spanKlass.getSuperclass();
                if ("SpannableStringInternal".equalsIgnoreCase(spanParentKlass.getSimpleName())) {
                    spanKlass = spanParentKlass;
                }

                Field spanField = spanKlass.getDeclaredField("mSpanCount");
                spanField.setAccessible(true);
                mSpanCount = (Integer) spanField.get(spanTxt);
            }

            return mSpanCount;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }

        return mSpanCount;
    }

    /**
     * Returns a vertical layout with up to two ellipsized text views: the title limited to one
     * line, the description to two. A null title or description is skipped, so with both null the
     * layout is empty. Both children share one MATCH_PARENT by WRAP_CONTENT parameter object with
     * vertical-center gravity.
     */
    private static View getDescriptionView(Context context, Spannable title, Spannable description) {

        LinearLayout descLayout = new LinearLayout(context);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(-1, -2);
        para.gravity = 16;
        descLayout.setOrientation(1);
        TextView preView;
        if (title != null) {
            preView = new TextView(context);
            preView.setMaxLines(1);
            preView.setEllipsize(TextUtils.TruncateAt.END);
            preView.setText(title);
            descLayout.addView(preView, para);
        }

        if (description != null) {
            preView = new TextView(context);
            preView.setMaxLines(2);
            preView.setEllipsize(TextUtils.TruncateAt.END);
            preView.setText(description);
            descLayout.addView(preView, para);
        }
        return descLayout;
    }

    /**
     * Returns null when the context or the list is null, and an empty vertical layout for an empty
     * list. For each model it builds a column: a horizontal row holding the name and then either a
     * nested list or a value, with an optional remark below that row. Main rows get a 15dp left
     * margin and nested rows a 15dp right margin.
     */
    private static View getDetailView(Context context, ArrayList<PayOrderAdditionalDetailInfoModel> detailList, boolean isMain) {
        if (context == null || detailList == null) {
            return null;
        }

        LinearLayout insideBG = new LinearLayout(context);
        insideBG.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams insideBGParam = new LinearLayout.LayoutParams(-1, -2);
        insideBGParam.gravity = 3;
        if (isMain) {
            insideBGParam.leftMargin = DIP15;
        } else {
            insideBGParam.rightMargin = DIP15;
        }

        LinearLayout.LayoutParams paramWP = new LinearLayout.LayoutParams(-1, -2);
         LinearLayout.LayoutParams paramClampt = new LinearLayout.LayoutParams(ViewUtil.INSTANCE.dp2px(90), -2);
         LinearLayout.LayoutParams paramHAL = new LinearLayout.LayoutParams(0, -2, 3f);
         LinearLayout.LayoutParams paramWPF = new LinearLayout.LayoutParams(-2, -2);
        for (int i = 0; i < detailList.size(); i++) {
            final PayOrderAdditionalDetailInfoModel detail = detailList.get(i);
            LinearLayout subDetailLL = new LinearLayout(context);
            subDetailLL.setOrientation(LinearLayout.VERTICAL);
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            if (!TextUtils.isEmpty(detail.name)) {
                TextView nameText = new TextView(context);
                nameText.setEllipsize(TextUtils.TruncateAt.END);
                String nameString = detail.name;
                //一级标签，字数不得多于4
                if (isMain && nameString.length() > 4) {
                    // Example: a first-level name "Discounts" of nine characters is shown as
                    // "Disc".
                    nameString = nameString.substring(0, 4);
                }
                nameText.setText(nameString);
                if (isMain) {
                    //一级标签
                    nameText.setTextAppearance(context, TextStyle.nameStyle);
                } else {
                    //二级标签
                    nameText.setTextAppearance(context, TextStyle.valueStyle);
                }

                // A second-level name that has a value is clamped to the 90dp column so the value
                // can follow it; without a value the name spans the row on one line.
                if (!isMain) {
                    //二级标签
                    if (TextUtils.isEmpty(detail.value)) {
                        nameText.setMaxLines(1);
                        ll.addView(nameText, paramWP);
                    } else {
                        ll.addView(nameText, paramClampt);
                    }
                } else {
                    //一级标签
                    nameText.setMaxLines(1);
                    ll.addView(nameText, paramClampt);
                }
            } else {
                // An empty name still takes the 90dp column, so values and nested lists stay
                // aligned with named rows.
                View space = new View(context);
                //空格
                ll.addView(space, paramClampt);
            }
            subDetailLL.addView(ll, paramWP);
            //添加二级标签
            if (detail.subDetailInfoList != null && detail.subDetailInfoList.size() > 0) {
                // Nested rows go into the horizontal row to the right of the name, and this item's
                // own value and remark are then not shown.
                ll.addView(getDetailView(context, detail.subDetailInfoList, false), paramWP);
            } else {
                if (!TextUtils.isEmpty(detail.value)) {
                    TextView valueText = new TextView(context);
                    valueText.setMaxLines(1);
                    // Second-level values are right-aligned and use nameStyle, the reverse of
                    // first-level rows, which use valueStyle for values.
                    if (!isMain) {
                        valueText.setGravity(Gravity.RIGHT);
                    }
                    valueText.setEllipsize(TextUtils.TruncateAt.END);
                    valueText.setText(detail.value);
                    if (isMain) {
                        //一级标签
                        valueText.setTextAppearance(context, TextStyle.valueStyle);
                        LinearLayout.LayoutParams paramTextVale = new LinearLayout.LayoutParams(-1, -2);
                        paramTextVale.rightMargin = DIP15;
                        ll.addView(valueText, paramTextVale);
                    } else {
                        //二级标签
                        valueText.setTextAppearance(context, TextStyle.nameStyle);
                        ll.addView(valueText, paramWP);
                    }
                }

                if (!TextUtils.isEmpty(detail.remark)) {
                    TextView remarkText = new TextView(context);
                    remarkText.setMaxLines(2);
                    remarkText.setEllipsize(TextUtils.TruncateAt.END);
                    remarkText.setText(detail.remark);
                    remarkText.setTextAppearance(context, TextStyle.remarkStyle);
                    if (isMain) {
                        //一级标签
                        LinearLayout.LayoutParams paramTextReverse = new LinearLayout.LayoutParams(-1, -2);
                        paramTextReverse.rightMargin = DIP15;
                        // The 90dp left margin equals the label column width, so the remark lines
                        // up under the value rather than under the name.
                        paramTextReverse.leftMargin = ViewUtil.INSTANCE.dp2px(90);
                        subDetailLL.addView(remarkText, paramTextReverse);
                    } else {
                        //二级标签
                        subDetailLL.addView(remarkText, paramWP);
                    }
                }
            }
            if (isMain) {
                // A separator goes before every row but the first, so three rows get two lines;
                // first-level separators are also inset 15dp on the left.
                if (i > 0) {
                    View line = getHorizontalLine(context);
                    LinearLayout.LayoutParams horizontalLineParam = (LinearLayout.LayoutParams) line.getLayoutParams();
                    horizontalLineParam.leftMargin = DIP15;
                    line.setLayoutParams(horizontalLineParam);
                    insideBG.addView(line);
                }
                insideBG.addView(subDetailLL, insideBGParam);
            } else {
                if (i > 0) {
                    View line1 = getHorizontalLine(context);
                    LinearLayout.LayoutParams horizontalLineParam2 = (LinearLayout.LayoutParams) line1.getLayoutParams();
                    line1.setLayoutParams(horizontalLineParam2);
                    insideBG.addView(line1);
                }
                insideBG.addView(subDetailLL, insideBGParam);
            }
        }
        return insideBG;
    }

    /**
     * Full-width, left-gravity parameters with a 15dp margin on both sides.
     */
    private static LinearLayout.LayoutParams getParentParams(Context context) {
        LinearLayout.LayoutParams paramHL = new LinearLayout.LayoutParams(-1, -2);
        paramHL.gravity = 3;
        paramHL.rightMargin = DIP15;
        paramHL.leftMargin = DIP15;
        return paramHL;
    }

    /**
     * Creates a 1px-high, full-width light grey separator with 10dp above and below. It sets
     * LinearLayout.LayoutParams on the view itself, which getDetailView relies on when it casts
     * and adjusts them.
     */
    protected static View getHorizontalLine(Context context) {
        View line = new View(context);
        LinearLayout.LayoutParams paramHAL = new LinearLayout.LayoutParams(-1, 1);
        paramHAL.topMargin = DIP10;
        paramHAL.bottomMargin = DIP10;

        paramHAL.rightMargin = 0;
        paramHAL.leftMargin = 0;
        line.setLayoutParams(paramHAL);
        line.setBackgroundColor(Color.argb(255, 228, 228, 228));
        return line;
    }

    /**
     * Style resource ids for names, values and remarks. The fields are public, static and
     * non-final, so a caller can swap a style for every view built afterwards.
     */
    public static class TextStyle {
        public static int nameStyle = R.style.payV2_text_14_666666;
        public static int valueStyle = R.style.pay_text_14_333333;
        public static int remarkStyle = R.style.pay_text_13_999999;

        public TextStyle() {
        }
    }
}
