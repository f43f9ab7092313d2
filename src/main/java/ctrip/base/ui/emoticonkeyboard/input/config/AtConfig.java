package ctrip.base.ui.emoticonkeyboard.input.config;

/**
 * Mentions: the page (a router url) where the user picks whom to mention, and whether the
 * panel shows its @ button. The page answers with the "EmojiKeyboardAtUserSelectEvent" event:
 * {"users": [{"userId": ..., "nickName": ...}]}.
 */
public class AtConfig {
    public String atUserListUrl;
    public boolean isShowAtBtn = true;
}
