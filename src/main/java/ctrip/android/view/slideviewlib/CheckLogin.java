/*
 * Constant strings grouped by prefix: STRING_SLIDE_ for the slider dialog and STRING_SELECT_ for
 * the character-pick dialog. They are compile-time constants, so Java copies them into each class
 * that reads them, and changing one means recompiling those classes.
 */
package ctrip.android.view.slideviewlib;

/**
 * Texts the slider and the select-captcha dialogs show.
 */
public class CheckLogin {
    public static final String STRING_SLIDE_TITLE = "请完成安全验证";
    public static final String STRING_SLIDE_PROCESS = "向右滑动完成验证";
    public static final String STRING_SLIDE_SUCCESS = "验证通过";
    public static final String STRING_SLIDE_FAIL = "验证失败，请重试";
    public static final String STRING_NETWORK_FAIL = "网络不给力，请重试";
    public static final String STRING_SELECT_CLICKABLE_TRUE = "请按顺序点击图中文字";
    public static final String STRING_SELECT_CLICKABLE_FALSE = "请依次点击";
    public static final String STRING_SELECT_REFRESH = "换一张";
    public static final String STRING_SELECT_SUBMIT = "提交";
}
