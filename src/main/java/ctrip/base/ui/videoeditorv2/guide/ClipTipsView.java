/*
 * Shows a top tip saying how long the selected video may be at most, with the duration drawn in a
 * highlight colour. Every constructor chains to init, which inflates the tips layout into this
 * view and finds the text view, so setContentTv can be called as soon as the view exists.
 * setContentTv turns its argument into a minutes/seconds string with getStrTime and builds the
 * sentence. highStr then wraps each occurrence of that string in a coloured font tag and parses
 * the result as HTML.
 */
package ctrip.base.ui.videoeditorv2.guide;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;

/**
 * Clip顶部引导
 */
public class ClipTipsView extends FrameLayout {
    /**
     * Set once by init; every text update goes through this view.
     */
    private TextView mContentTv;

    public ClipTipsView(Context context) {
        this(context, null);
    }

    public ClipTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.common_multiple_video_editor_clip_tips_layout, this, true);

        mContentTv = findViewById(R.id.clip_tips_content_tv);
    }

    public void setContentTv(long timeBySecond) {
        // getStrTime divides by 1000, so the argument is read as milliseconds; for example, 125000
        // gives "2分钟05秒".
        String time = getStrTime(timeBySecond);
        String content = "视频最长选取时间" + String.format("%1$s", time) + ", 结尾将被截取~";
        // Passing the duration string as the highlight colours only the duration, not the rest of
        // the sentence.
        mContentTv.setText(highStr(content, time));
    }

    /** 改变文本部分内容的颜色 */
    public static Spanned highStr(String text, String high) {
        // split treats high as a regular expression, and a highlight is re-inserted between the
        // pieces. When text is only repetitions of high, split returns an empty array, so the
        // highlight is emitted alone.
        if (text.contains(high)) {
            String[] strs = text.split(high);
            String txt = "";
            if (strs.length == 0) {
                txt += "<font color=\"#4DAAF8\">" + high + "</font>";
            } else {
                for (int i = 0; i < strs.length; i++) {
                    // 因为是通过split来区分的，所以需要在每个分隔后面都需要加上高亮显示的字段
                    txt += strs[i];
                    // The highlight goes only between pieces, for example "a X b" split on "X"
                    // gives ["a ", " b"] and becomes "a <font…>X</font> b".
                    if (i < strs.length - 1) {
                        txt += "<font color=\"#4DAAF8\">" + high + "</font>";
                    }
                }
            }
            return Html.fromHtml(txt);
        } else {
            // Without a match the text is wrapped as-is and never parsed as HTML, so markup
            // characters in it stay literal.
            return new SpannedString(text);
        }
    }

    private String getStrTime(long millisecond) {
        long second = millisecond / 1000;
        // Whole minutes are checked first, so 120000 gives "2分钟" and 0 gives "0分钟" rather than
        // "0秒".
        if (second % 60 == 0) {
            return (second / 60) + "分钟";
        }
        if (second >= 0 && second < 60) {
            return second + "秒";
        }
        long minute = second / 60;
        second = second - minute * 60;
        // Seconds 1 to 9 get a leading zero, for example 125 seconds gives minute 2 and second 5,
        // which yields "2分钟05秒"; 130 seconds gives "2分钟10秒".
        String prefix = second > 0 && second <= 9 ? minute + "分钟0" : minute + "分钟";
        return prefix + second + "秒";
    }
}
