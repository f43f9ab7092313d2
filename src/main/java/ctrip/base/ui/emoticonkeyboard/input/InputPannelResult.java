package ctrip.base.ui.emoticonkeyboard.input;

import java.util.List;

import ctrip.base.ui.emoticonkeyboard.input.at.AtUserInfo;

/**
 * What the user sends: the text (emoticons as codes), the users it mentions and the picked image.
 */
public class InputPannelResult {
    public String text;
    public List<AtUserInfo> atUsers;
    public String imageUrl;
}
