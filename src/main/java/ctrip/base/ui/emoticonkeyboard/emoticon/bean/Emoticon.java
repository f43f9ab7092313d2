package ctrip.base.ui.emoticonkeyboard.emoticon.bean;

/**
 * One emoticon: the code written into the text (such as "[Happy]") and the emoji shown for it.
 */
public class Emoticon {
    public String code;
    public String emoji;

    public Emoticon(String code, String emoji) {
        this.code = code;
        this.emoji = emoji;
    }
}
