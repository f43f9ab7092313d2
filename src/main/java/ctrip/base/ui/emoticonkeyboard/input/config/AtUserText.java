package ctrip.base.ui.emoticonkeyboard.input.config;

import java.util.List;

import ctrip.base.ui.emoticonkeyboard.input.at.AtUserInfo;

/**
 * A text that may mention users: each "{@userId}" in it stands for "@nickName" of that user.
 */
public class AtUserText {
    public String text;
    public List<AtUserInfo> atUserList;

    public AtUserText() {
    }

    public AtUserText(String text) {
        this.text = text;
    }
}
