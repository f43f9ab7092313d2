/*
 * A bar with the calendar's confirm button and up to three labelled values: two dates and a price.
 * It can also show a describe text, or a "selected N days" message instead of the rows. setData
 * has to run first: it chooses which rows are visible, estimates text widths from sample strings
 * and sizes the button. Later selection changes arrive through updateKey1AndKey2Value,
 * updateValue3, updateDescribe, updateSingleMessageSelectedCount and updateComfimBtnStyle.
 * isShowVertical is fixed at construction; it picks the layout and turns off both button width
 * fitting and describe shortening. Button clicks go to the OnComfimBtnClickListener.
 */
package ctrip.base.ui.ctcalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.CtripCalendarTheme;
import ctrip.base.ui.ctcalendar.model.ConfirmTopInfoModel;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Calendar;

public class ConfirmBtnTopView extends FrameLayout {
    private TextView key1Tv;
    private TextView key2Tv;
    private TextView key3Tv;
    private TextView key1ValueTv;
    private TextView key2ValueTv;
    private TextView key2ValueDescribeTv;
    private TextView key3ValueTv;
    private TextView comfimBtn;
    private ViewGroup confimBtnLayout;
    private TextView singlemessageTv;
    private int disableColor;
    private int blackColor;
    private int priceColor;
    private Calendar mCurrentDate;
    private OnComfimBtnClickListener mListener;
    private boolean isShowWeekName;

    /**
     * Estimated pixel widths of the date, price and weekday text, taken from the screen width when
     * sizing the button.
     */
    private int maxDateWidth;
    private int maxPriceWidth;

    private int maxWeekNameWidth;

    private int describeColor;

    private boolean isShowVertical; // 是否显示为竖排样式

    public ConfirmBtnTopView(Context context) {
        super(context);
        init();
    }

    public ConfirmBtnTopView(Context context, boolean isShowVertical) {
        super(context);
        // Must be set before init, because init uses it to pick the layout; the other constructors
        // leave it false.
        this.isShowVertical = isShowVertical;
        init();
    }

    public ConfirmBtnTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConfirmBtnTopView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        disableColor = Color.parseColor("#CCCCCC");
        blackColor = Color.parseColor("#111111");
        priceColor = CtripCalendarTheme.CALENDAR_BLUE;
        int layoutId = isShowVertical ? R.layout.common_calendar_comfim_vertical_layout : R.layout.common_calendar_comfim_top_layout;
        View v = LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        key1Tv = (TextView) v.findViewById(R.id.calendar_comfim_top_key1_tv);
        key2Tv = (TextView) v.findViewById(R.id.calendar_comfim_top_key2_tv);
        key3Tv = (TextView) v.findViewById(R.id.calendar_comfim_top_key3_tv);

        key1ValueTv = (TextView) v.findViewById(R.id.calendar_comfim_top_key1_value_tv);
        key2ValueTv = (TextView) v.findViewById(R.id.calendar_comfim_top_key2_value_tv);
        key3ValueTv = (TextView) v.findViewById(R.id.calendar_comfim_top_key3_value_tv);
        key2ValueDescribeTv = (TextView)v.findViewById(R.id.calendar_comfim_top_describe_tv);

        comfimBtn = (TextView) v.findViewById(R.id.calendar_comfim_top_btn);
        confimBtnLayout = (ViewGroup) v.findViewById(R.id.calendar_comfim_top_btn_layout);

        singlemessageTv = (TextView) v.findViewById(R.id.calendar_comfim_top_singlemessage_tv);
        singlemessageTv.setText("");

        comfimBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored.
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });
    }

    public void setData(ConfirmTopInfoModel model, Calendar currendDate) {
        mCurrentDate = currendDate;
        // A null model is replaced by a default one, so the steps below never see null.
        if (model == null) {
            model = new ConfirmTopInfoModel();
        }

        Integer multipleSelectedCount = model.multipleSelectedCount;
        // In count mode all three keys are cleared, so every row hides and only the count message
        // shows.
        if (multipleSelectedCount != null) {
            model.key1 = "";
            model.key2 = "";
            model.key3 = "";

        }

        describeColor = model.describeColor;
        isShowWeekName = model.isShowWeekName;

        // Widths are measured with each TextView's own paint on the widest expected sample text,
        // plus a pixel or two for the truncating int cast.
        maxDateWidth = (int) getTextViewLength(key2Tv, "离: 99-99(二十一天)") + 1;
        maxWeekNameWidth = isShowWeekName ? (int) getTextViewLength(key2ValueTv,"周五") : 0;
        // Without a price row its width is 0, which also caps the price view at width 0.
        maxPriceWidth = TextUtils.isEmpty(model.key3) ? 0 : (int) getTextViewLength(key3ValueTv, "￥99999999起") + 2;
        key3ValueTv.setMaxWidth(maxPriceWidth);

        // 适配确认按钮，对于竖版的日历不进行该项处理
        if (!isShowVertical) {
            adaptaConfimBtnWidth();
        }

        String key1 = model.key1;
        String key2 = model.key2;
        String key3 = model.key3;
        comfimBtn.setText("确认");

        if (StringUtil.isEmpty(key1)) {
            key1Tv.setVisibility(View.GONE);
            key1ValueTv.setVisibility(View.GONE);
        } else {
            key1Tv.setVisibility(View.VISIBLE);
            key1ValueTv.setVisibility(View.VISIBLE);
            key1Tv.setText(key1);
            // Both value views reset to their placeholders until a date is chosen.
            updateKey1AndKey2Value(null, null);
        }

        if (StringUtil.isEmpty(key2)) {
            key2Tv.setVisibility(View.GONE);
            key2ValueTv.setVisibility(View.GONE);
            key2ValueDescribeTv.setVisibility(View.GONE);
        } else {
            key2Tv.setVisibility(View.VISIBLE);
            key2ValueTv.setVisibility(View.VISIBLE);
            key2Tv.setText(key2);
            updateKey1AndKey2Value(null, null);
            // The describe view becomes visible here, but updateDescribe at the end sets its text
            // and, in vertical mode, may hide it again.
            key2ValueDescribeTv.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isEmpty(key3)) {
            key3Tv.setVisibility(View.GONE);
            key3ValueTv.setVisibility(View.GONE);
        } else {
            key3Tv.setVisibility(View.VISIBLE);
            key3ValueTv.setVisibility(View.VISIBLE);
            key3Tv.setText(key3);
            // The price row starts with the model's default value, or "--" when that is empty.
            updateValue3(model.value3Default);
        }

        if (multipleSelectedCount == null) {
            singlemessageTv.setVisibility(View.GONE);
        } else {
            singlemessageTv.setVisibility(View.VISIBLE);
            updateSingleMessageSelectedCount(multipleSelectedCount);
        }

        final String describe = model.describe;
        updateDescribe(describe);
    }

    /**
     * 更新确定按钮的样式
     */
    public void updateComfimBtnStyle(boolean isSelected) {
        // A new rounded drawable is built on each call: the theme blue when selected, a light grey
        // otherwise.
        GradientDrawable corner = new GradientDrawable();
        corner.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        corner.setCornerRadius(DeviceUtil.getPixelFromDip(6));

        corner.setColor(isSelected ? CtripCalendarTheme.CALENDAR_BLUE : Color.parseColor("#EEEEEE"));
        comfimBtn.setTextColor(isSelected ? Color.parseColor("#FFFFFF") : disableColor);
        // Disabling the button when nothing is selected also stops clicks from reaching the
        // listener.
        comfimBtn.setEnabled(isSelected);
        comfimBtn.setBackground(corner);
    }

    public void updateKey1Value(Calendar key1Calendar) {
        String key1ValueStr = calendar2DateStr(key1Calendar);
        // A null calendar gives an empty string, which shows the placeholder in grey.
        if (StringUtil.isEmpty(key1ValueStr)) {
            key1ValueTv.setText("请选择日期");
            key1ValueTv.setTextColor(disableColor);
        } else {
            key1ValueTv.setText(key1ValueStr);
            key1ValueTv.setTextColor(blackColor);
        }
    }

    public void updateKey1AndKey2Value(Calendar key1Calendar,
                                       Calendar key2Calendar) {
        // Three cases are handled: nothing chosen, start only, and start plus end. A null start
        // with a non-null end matches none of them and leaves the text unchanged.
        if (key1Calendar == null && key2Calendar == null) {
            key1ValueTv.setText("请选择日期");
            key1ValueTv.setTextColor(disableColor);

            key2ValueTv.setText("--");
            key2ValueTv.setTextColor(disableColor);

        } else if (key1Calendar != null && key2Calendar == null) {
            key1ValueTv.setText(calendar2DateStr(key1Calendar));
            key1ValueTv.setTextColor(blackColor);


            key2ValueTv.setText("请选择日期");
            key2ValueTv.setTextColor(disableColor);
            // In horizontal mode the describe text hides until an end date is chosen.
            if(!isShowVertical) {
                key2ValueDescribeTv.setVisibility(View.GONE);
            }
        } else if (key1Calendar != null && key2Calendar != null) {
            key1ValueTv.setText(calendar2DateStr(key1Calendar));
            key1ValueTv.setTextColor(blackColor);


            key2ValueTv.setText(calendar2DateStr(key2Calendar));
            key2ValueTv.setTextColor(blackColor);
            if(!isShowVertical) {
                key2ValueDescribeTv.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateValue3(String value3) {

        // An empty price shows "--", and both the label and the value turn grey.
        if (!TextUtils.isEmpty(value3)) {
            key3ValueTv.setText(value3);
            key3Tv.setTextColor(blackColor);
            key3ValueTv.setTextColor(priceColor);
        } else {
            key3ValueTv.setText("--");
            key3Tv.setTextColor(disableColor);
            key3ValueTv.setTextColor(disableColor);

        }

    }

    /**
     * 更新描述持久化描述文本
     *
     * @param describe 描述文本
     */
    public void updateDescribe(String describe) {
        // 呈现为横向时需要对文本进行最大个数限制以防显示不下
        if (isShowVertical) {
            // Vertical mode shows the full text. describeColor 1 and 2 each pick a fixed color,
            // and any other value uses the default dark text.
            if (!TextUtils.isEmpty(describe)) {
                key2ValueDescribeTv.setVisibility(VISIBLE);
                key2ValueDescribeTv.setText(describe);
                // 设置不同的文本颜色
                if(describeColor == 1) {
                    key2ValueDescribeTv.setTextColor(Color.parseColor("#006FF6"));
                } else if (describeColor == 2) {
                    key2ValueDescribeTv.setTextColor(Color.parseColor("#FF5500"));
                } else {
                    key2ValueDescribeTv.setTextColor(Color.parseColor("#111111"));
                }
            } else {
                key2ValueDescribeTv.setVisibility(GONE);
            }
        } else {
            // Horizontal mode shortens the text to four characters and wraps it in brackets, e.g.
            // "ABCDEF" becomes "(ABC...)". Null or empty text clears the view.
            final String limitedDescribe = limitStr(describe, 4);
            key2ValueDescribeTv.setText(TextUtils.isEmpty(limitedDescribe) ? "" :  ("(" + limitedDescribe + ")"));
        }
    }

    /**
     * 更新顶部已选天数的显示内容
     *
     * @param count 已选的天数
     */
    public void updateSingleMessageSelectedCount(int count) {
        // Square brackets mark the part to highlight; the zero message has none and so stays
        // plain.
        String selectedMessage = count == 0 ? "已选 0 天" : "已选 [" + count + "] 天";
        singlemessageTv.setText(getTextHighLightSP(selectedMessage));
        singlemessageTv.setVisibility(VISIBLE);
    }

    /**
     * 根据预估的文本最大宽度对确认按钮宽度进行适配
     */
    public void adaptaConfimBtnWidth() {
        // The margin dimension is doubled to cover both sides.
        final int CONFIRM_BTN_MARGIN_LEFT_AND_RIGHT = (int)(getResources().getDimension(R.dimen.calendar_confirmbtn_margin_left_right) * 2);
        ViewGroup.LayoutParams layoutParams = confimBtnLayout.getLayoutParams();
        // Example: screen 1080, margins 60, date 200, price 250 and weekday 60 give 510, which is
        // then clamped to between 40dp and 140dp.
        int rightBtnLayoutWidth = DeviceUtil.getScreenWidth() - CONFIRM_BTN_MARGIN_LEFT_AND_RIGHT - maxDateWidth - maxPriceWidth - maxWeekNameWidth;
        // 不可以超出预期的最大宽度
        if (rightBtnLayoutWidth > DeviceUtil.getPixelFromDip(140)) {
            rightBtnLayoutWidth = DeviceUtil.getPixelFromDip(140);
        }
        // 不可过窄
        if (rightBtnLayoutWidth < DeviceUtil.getPixelFromDip(40)) {
            rightBtnLayoutWidth = DeviceUtil.getPixelFromDip(40);
        }
        layoutParams.width = rightBtnLayoutWidth;
        confimBtnLayout.setLayoutParams(layoutParams);
    }

    private String calendar2DateStr(Calendar calendar) {
        if (calendar == null) {
            return "";
        }

        // Calendar.MONTH is zero-based, hence the +1.
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);

        String ds = isShowWeekName ? getWeekName(calendar) : "";

        // e.g. a Monday, 3 March, with weekday names on gives "03-03周一".
        return tranInt(m) + "-" + tranInt(d) + ds;
    }

    private String getWeekName(Calendar mCalendar) {
        String[] weekNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

        // DAY_OF_WEEK runs from Sunday as 1, so index 0 is Sunday.
        int weekIndex = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;

        if (weekIndex < 0 || weekIndex > 6) {
            return "";
        }

        return weekNames[weekIndex];
    }

    private static String tranInt(int time) {
        if (time >= 10) {
            return "" + time;
        } else {
            return "0" + time;
        }
    }

    private static float getTextViewLength(TextView view, String textStr) {
        // Null input measures as 0.
        if (textStr == null || view == null) {
            return 0;
        }

        TextPaint paint = view.getPaint();

        return paint.measureText(textStr);
    }

    private static String limitStr(String text, int limitLength) {
        if (text != null && text.length() > limitLength) {
            // Keeps limitLength - 1 characters and adds "...": with limit 4, "ABCDE" becomes
            // "ABC...". Text of exactly four characters stays unchanged.
            return text.substring(0, limitLength - 1) + "...";
        }
        return text;
    }

    /**
     * 获取高亮显示字符串
     *
     * @param selectedMessage 要显示的字符串
     * @return 高亮了指定数字的字符串
     */
    private SpannableStringBuilder getTextHighLightSP(String selectedMessage) {

        // 默认为蓝色
        if (selectedMessage.contains("[") && selectedMessage.contains("]")) {
            // Both brackets become "@@" before splitting, so the pieces at odd indexes are the
            // bracketed ones. e.g. "已选 [5] 天" splits into "已选 ", "5", " 天", and only "5" gets the
            // price color.
            selectedMessage = selectedMessage.replace("[", "@@").replace("]", "@@");
            String[] strs = selectedMessage.split("@@");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            for (int i = 0; i < strs.length; i++) {
                String source = strs[i];
                if (i % 2 == 0) {
                    spannableStringBuilder.append(source);
                } else {
                    SpannableString spannableString = new SpannableString(strs[i]);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(priceColor);
                    spannableString.setSpan(foregroundColorSpan, 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.append(spannableString);
                }
            }
            return spannableStringBuilder;
        } else {
            return new SpannableStringBuilder(selectedMessage);
        }
    }

    public void setOnComfimBtnClickListener(OnComfimBtnClickListener l) {
        mListener = l;
    }

    public interface OnComfimBtnClickListener {
        void onClick();

    }

    public interface OnBottomInfoBtnClickListener {

        void onCloseCalendar();

        void onBotInfoClick();
    }

}
