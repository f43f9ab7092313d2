package ctrip.base.ui.emoticonkeyboard.emoticon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.input.at.AtUserInfo;
import ctrip.base.ui.emoticonkeyboard.input.config.AtUserText;

/**
 * Shows emoticon codes in text as their emoji: the text keeps the codes ("[Happy]"), spans draw
 * the emoji in their place.
 */
public class CTEmoticon {

    public static CharSequence convertToSpannableString(TextView textView, CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        setEmoticonSpans(spannable, 0, spannable.length());
        return spannable;
    }

    /**
     * Puts an emoji span on every known code between start and end; codes that already have one
     * keep it.
     */
    public static void setEmoticonSpans(Spannable text, int start, int end) {
        EmoticonManager manager = EmoticonManager.getInstance();
        int open = -1;
        for (int i = Math.max(0, start); i < Math.min(end, text.length()); i++) {
            char c = text.charAt(i);
            if (c == '[') {
                open = i;
            } else if (c == ']' && open >= 0) {
                Emoticon emoticon = manager.getEmoticon(text.subSequence(open, i + 1).toString());
                if (emoticon != null && text.getSpans(open, i + 1, EmoticonSpan.class).length == 0) {
                    text.setSpan(new EmoticonSpan(emoticon), open, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                open = -1;
            }
        }
    }

    /**
     * The text with each "{@userId}" of its users written as "@nickName".
     */
    public static String replaceAtUser(AtUserText atUserText) {
        if (atUserText == null || atUserText.text == null) {
            return "";
        }
        String text = atUserText.text;
        if (atUserText.atUserList != null) {
            for (AtUserInfo user : atUserText.atUserList) {
                text = text.replace("{@" + user.userId + "}", "@" + user.nickName);
            }
        }
        return text;
    }

    /**
     * Draws an emoticon's emoji over its code.
     */
    public static class EmoticonSpan extends ReplacementSpan {
        public final Emoticon emoticon;

        EmoticonSpan(Emoticon emoticon) {
            this.emoticon = emoticon;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.measureText(emoticon.emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(emoticon.emoji, x, y, paint);
        }
    }
}
