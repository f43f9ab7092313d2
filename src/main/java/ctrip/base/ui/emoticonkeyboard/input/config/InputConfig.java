package ctrip.base.ui.emoticonkeyboard.input.config;

/**
 * Input limits: the most characters (negative: no limit) with the toast shown when they are
 * reached, and the least lines the input shows (1 to 7).
 */
public class InputConfig {
    public int maxLength = -1;
    public String exceedMaxLengthToast;
    public int minInputHeightLineCount = 1;
}
